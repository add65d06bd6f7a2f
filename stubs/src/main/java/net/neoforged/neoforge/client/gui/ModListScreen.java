// Stand-in for NeoForge's mod list screen, not the real class.
package net.neoforged.neoforge.client.gui;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.gui.widget.ScrollPanel;

public class ModListScreen extends Screen {
    public ModListScreen() {
        super(Component.translatable("fml.menu.mods.title"));
    }

    // The mod details panel; its background is what the mod's mixin hides.
    public static class InfoPanel extends ScrollPanel {
    }
}
