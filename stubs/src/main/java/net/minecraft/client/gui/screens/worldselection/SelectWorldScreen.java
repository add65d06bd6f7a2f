// Stand-in for the world selection screen, not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class SelectWorldScreen extends Screen {
    public SelectWorldScreen() {
        super(Component.translatable("selectWorld.title"));
    }

    @Override
    protected void init() {
        addRenderableWidget(new AbstractSelectionList<Object>(0, 48, width, height - 112) {
        });
        // The press action is empty here; in the game this button opens world creation.
        addRenderableWidget(Button.builder(Component.translatable("selectWorld.create"), button -> {
        }).bounds(width / 2 - 100, height - 52, 200, 20).build());
    }
}
