/*
 * Points GeckoLib at the fnafvirus model, texture and animation resources for the special entity.
 * The three Identifiers are built once as static constants and returned unchanged whatever render
 * state or entity is passed; model and animation share the path entity/special, and id fixes the
 * namespace.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.lorsafen.fnafvirus.SpecialEntity;

import net.minecraft.resources.Identifier;

public final class SpecialModel extends GeoModel<SpecialEntity> {
    private static final Identifier MODEL = id("entity/special");
    private static final Identifier TEXTURE = id("textures/entity/special.png");
    private static final Identifier ANIMATION = id("entity/special");

    @Override
    public Identifier getModelResource(final GeoRenderState renderState) {
        return MODEL;
    }

    @Override
    public Identifier getTextureResource(final GeoRenderState renderState) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(final SpecialEntity animatable) {
        return ANIMATION;
    }

    private static Identifier id(final String path) {
        return Identifier.fromNamespaceAndPath("fnafvirus", path);
    }
}
