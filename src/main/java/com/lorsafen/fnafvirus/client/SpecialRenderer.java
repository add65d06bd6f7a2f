/*
 * Draws the special entity through GeckoLib's entity renderer using a SpecialModel, with a shadow
 * radius of 0.3.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.lorsafen.fnafvirus.SpecialEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class SpecialRenderer extends GeoEntityRenderer<SpecialEntity, LivingEntityRenderState> {
    public SpecialRenderer(final EntityRendererProvider.Context context) {
        super(context, new SpecialModel());
        shadowRadius = 0.3F;
    }
}
