/*
 * Builds a GeckoLib entity renderer around an AnimatronicModel for one kind; ClientEvents creates
 * one renderer per registered kind.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.lorsafen.fnafvirus.AnimatronicEntity;
import com.lorsafen.fnafvirus.AnimatronicKind;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

/** Renders one animatronic kind with GeckoLib. */
public final class AnimatronicRenderer extends GeoEntityRenderer<AnimatronicEntity, LivingEntityRenderState> {
    public AnimatronicRenderer(EntityRendererProvider.Context context, AnimatronicKind kind) {
        super(context, new AnimatronicModel(kind));
        // Draws a small ground shadow with a radius of 0.3 blocks.
        shadowRadius = 0.3F;
    }
}
