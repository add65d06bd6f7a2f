/*
 * Supplies GeckoLib with the fnafvirus model, texture and animation locations for the saviour
 * entity. The model and animation share the path entity/saviour, and each call builds a new
 * Identifier, ignoring the render state and entity passed in.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.lorsafen.fnafvirus.SaviourEntity;

import net.minecraft.resources.Identifier;

public final class SaviourModel extends GeoModel<SaviourEntity> {
    @Override
    public Identifier getModelResource(final GeoRenderState renderState) {
        return id("entity/saviour");
    }

    @Override
    public Identifier getTextureResource(final GeoRenderState renderState) {
        return id("textures/entity/saviour.png");
    }

    @Override
    public Identifier getAnimationResource(final SaviourEntity animatable) {
        return id("entity/saviour");
    }

    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath("fnafvirus", path);
    }
}
