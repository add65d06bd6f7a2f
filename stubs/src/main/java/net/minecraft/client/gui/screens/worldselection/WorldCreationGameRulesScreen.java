// Stand-in for the game rules screen, not the real class.
package net.minecraft.client.gui.screens.worldselection;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class WorldCreationGameRulesScreen extends Screen {
    public WorldCreationGameRulesScreen() {
        super(Component.translatable("editGamerule.title"));
    }
}
