// Stand-in for a scrolling list widget, not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Only a background is drawn; the game's list also draws its entries.
 */
public abstract class AbstractSelectionList<E> extends AbstractWidget {
    protected AbstractSelectionList(int x, int y, int width, int height) {
        super(x, y, width, height, Component.empty());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractListBackground(graphics);
    }

    protected void extractListBackground(GuiGraphicsExtractor graphics) {
        graphics.fill(getX(), getY(), getX() + getWidth(), getY() + getHeight(), 0x80000000);
    }
}
