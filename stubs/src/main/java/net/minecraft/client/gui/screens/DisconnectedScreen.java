// Stand-in for the disconnection screen, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

public class DisconnectedScreen extends Screen {
    private final Component reason;

    public DisconnectedScreen(Component title, Component reason) {
        super(title);
        this.reason = reason;
    }

    /**
     * Draws the title and reason only, with no button back to the menu.
     */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 2 - 30, 0xFFAAAAAA);
        graphics.centeredText(font, reason, width / 2, height / 2, 0xFFFFFFFF);
    }
}
