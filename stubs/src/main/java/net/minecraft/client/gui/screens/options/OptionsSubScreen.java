// Stand-in for a settings sub-screen, not the real class.
package net.minecraft.client.gui.screens.options;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class OptionsSubScreen extends Screen {
    public OptionsSubScreen(Component title) {
        super(title);
    }
}
