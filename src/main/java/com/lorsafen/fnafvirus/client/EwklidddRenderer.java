/*
 * Draws the entity with GeckoLib through EwklidddModel and sets its shadow radius to 0.3.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.renderer.GeoEntityRenderer;
import com.lorsafen.fnafvirus.EwklidddEntity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;

public final class EwklidddRenderer extends GeoEntityRenderer<EwklidddEntity, LivingEntityRenderState> {
    public EwklidddRenderer(EntityRendererProvider.Context context) {
        super(context, new EwklidddModel());
        this.shadowRadius = 0.3F;
    }
}
