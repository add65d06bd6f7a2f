// Stand-in for the flat world customisation screen, not the real class.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class CreateFlatWorldScreen extends Screen {
    public CreateFlatWorldScreen() {
        super(Component.translatable("createWorld.customize.flat.title"));
    }
}
