/*
 * Injects at the head of AbstractSelectionList.extractListBackground and cancels the call for each
 * list instance that MenuInterfaceController.hidesListBackground accepts. Cancelling at the head
 * skips the whole background step, and every other list draws as usual.
 */
package com.lorsafen.fnafvirus.mixin.client;

import com.lorsafen.fnafvirus.client.MenuInterfaceController;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractSelectionList;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(AbstractSelectionList.class)
public abstract class AbstractSelectionListMixin {
    @Inject(method = "extractListBackground", at = @At("HEAD"), cancellable = true)
    private void fnafvirus$hideListBackground(GuiGraphicsExtractor graphics, CallbackInfo callback) {
        // Only lists that MenuInterfaceController recorded on a menu skip their background.
        if (MenuInterfaceController.hidesListBackground(this)) {
            callback.cancel();
        }
    }
}
