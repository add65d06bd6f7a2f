// Stand-in for the pack selection screen, not the real class.
package net.minecraft.client.gui.screens.packs;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class PackSelectionScreen extends Screen {
    public PackSelectionScreen() {
        super(Component.translatable("resourcePack.title"));
    }
}
