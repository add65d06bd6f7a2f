/*
 * Shown in place of the disconnect screen after a buddy-fault disconnect. It draws the translated
 * connection-lost title above a fixed message, with one button below.
 */
package com.lorsafen.fnafvirus.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public final class BuddyFaultScreen extends Screen {
    private static final Component MESSAGE = Component.literal("IT'S YOUR FAULT");

    public BuddyFaultScreen() {
        super(Component.translatable("disconnect.lost"));
    }

    @Override
    protected void init() {
        // Although labelled as a return to the menu, this button stops the whole client.
        addRenderableWidget(Button.builder(Component.translatable("gui.toMenu"), button -> minecraft.stop())
            .bounds(width / 2 - 100, height / 2 + 25, 200, 20)
            .build());
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.centeredText(font, title, width / 2, height / 2 - 50, 0xAAAAAA);
        graphics.centeredText(font, MESSAGE, width / 2, height / 2 - 20, 0xFFFFFF);
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean shouldCloseOnEsc() {
        // Escape is disabled, so the button is the only way to leave.
        return false;
    }
}
