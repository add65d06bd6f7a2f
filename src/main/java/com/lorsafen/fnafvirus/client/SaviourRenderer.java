/*
 * Draws the saviour entity through GeckoLib's entity renderer using a SaviourModel, with a shadow
 * radius of 0.3.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.lorsafen.fnafvirus.SaviourEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class SaviourRenderer extends GeoEntityRenderer<SaviourEntity, LivingEntityRenderState> {
    public SaviourRenderer(final EntityRendererProvider.Context context) {
        super(context, new SaviourModel());
        shadowRadius = 0.3F;
    }
}
