// Stand-in for a tab header button, not the real class.
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public class TabButton extends AbstractWidget {
    public TabButton(int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
    }
}
