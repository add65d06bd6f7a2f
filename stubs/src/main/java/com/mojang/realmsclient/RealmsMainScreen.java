// Stand-in for the online worlds screen, not the real class.
package com.mojang.realmsclient;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class RealmsMainScreen extends Screen {
    public RealmsMainScreen() {
        super(Component.translatable("menu.online"));
    }
}
