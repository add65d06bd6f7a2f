/*
 * Shows the vanilla pause menu but reports it as non-pausing, so the game keeps running behind it.
 */
package com.lorsafen.fnafvirus.client;

import net.minecraft.client.gui.screens.PauseScreen;

public final class NonPausingPauseScreen extends PauseScreen {
    public NonPausingPauseScreen(boolean showPauseMenu) {
        super(showPauseMenu);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
