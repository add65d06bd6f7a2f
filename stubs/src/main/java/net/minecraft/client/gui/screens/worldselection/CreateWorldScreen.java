// Stand-in for the world creation screen, not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.components.TabButton;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class CreateWorldScreen extends Screen {
    private static final String[] TABS = {"game", "world", "more"};

    public CreateWorldScreen() {
        super(Component.translatable("selectWorld.create"));
    }

    @Override
    protected void init() {
        for (int i = 0; i < TABS.length; i++) {
            // Only the tab headers, with no tab contents or bottom buttons.
            addRenderableWidget(new TabButton(width / 2 - 195 + i * 130, 0, 130, 24,
                Component.translatable("createWorld.tab." + TABS[i] + ".title")));
        }
    }
}
