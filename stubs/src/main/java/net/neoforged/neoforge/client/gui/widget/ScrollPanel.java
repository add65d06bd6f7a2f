// Stand-in for NeoForge's scrolling panel widget, not the real class.
package net.neoforged.neoforge.client.gui.widget;

import net.minecraft.client.gui.GuiGraphicsExtractor;

public abstract class ScrollPanel {
    protected void drawBackground(GuiGraphicsExtractor guiGraphics, float partialTick) {
    }
}
