/*
 * Hooks into NeoForge's ScrollPanel so the mod list screen's info panel skips its whole background
 * draw, while other scroll panels are left alone.
 */
package com.lorsafen.fnafvirus.mixin.client;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.neoforged.neoforge.client.gui.widget.ScrollPanel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = ScrollPanel.class, remap = false)
public abstract class ScrollPanelMixin {
    /**
     * This is a binary name, with $ before the nested class, because it is compared with
     * getClass().getName() of the running subclass instance.
     */
    private static final String MOD_INFO_PANEL_CLASS = "net.neoforged.neoforge.client.gui.ModListScreen$InfoPanel";

    /**
     * The HEAD injection runs before any of drawBackground's own code.
     */
    @Inject(method = "drawBackground", at = @At("HEAD"), cancellable = true)
    private void fnafvirus$hideModInfoBackground(GuiGraphicsExtractor graphics, float partialTick, CallbackInfo callback) {
        // Only the mod list's info panel skips its background; other scroll panels draw as usual
        if (getClass().getName().equals(MOD_INFO_PANEL_CLASS)) {
            // Cancelling at HEAD returns from drawBackground before its body runs, so none of the
            // background is drawn.
            callback.cancel();
        }
    }
}
