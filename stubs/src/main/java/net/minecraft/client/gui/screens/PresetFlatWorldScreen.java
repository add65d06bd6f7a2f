// Stand-in for the flat world presets screen, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class PresetFlatWorldScreen extends Screen {
    public PresetFlatWorldScreen() {
        super(Component.translatable("createWorld.customize.presets.title"));
    }
}
