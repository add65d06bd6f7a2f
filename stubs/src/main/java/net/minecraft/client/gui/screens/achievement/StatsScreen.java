// Stand-in for the statistics screen, not the real class.
package net.minecraft.client.gui.screens.achievement;

import net.minecraft.client.gui.components.AbstractSelectionList;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class StatsScreen extends Screen {
    public StatsScreen() {
        super(Component.translatable("gui.stats"));
    }

    @Override
    protected void init() {
        // One empty list, with no statistics in it.
        addRenderableWidget(new AbstractSelectionList<Object>(0, 32, width, height - 64) {
        });
    }
}
