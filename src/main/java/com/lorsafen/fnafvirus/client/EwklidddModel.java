/*
 * Returns the same fixed GeckoLib model, texture and animation identifiers in the fnafvirus
 * namespace for every entity and render state.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.lorsafen.fnafvirus.EwklidddEntity;

import net.minecraft.resources.Identifier;

public final class EwklidddModel extends GeoModel<EwklidddEntity> {
    /**
     * The model and animation share one path; the texture path includes its folder and file
     * extension.
     */
    private static final Identifier MODEL = id("entity/ewkliddd");
    private static final Identifier TEXTURE = id("textures/entity/ewkliddd.png");
    private static final Identifier ANIMATION = id("entity/ewkliddd");

    @Override
    public Identifier getModelResource(GeoRenderState animatable) {
        return MODEL;
    }

    @Override
    public Identifier getTextureResource(GeoRenderState animatable) {
        return TEXTURE;
    }

    @Override
    public Identifier getAnimationResource(EwklidddEntity animatable) {
        return ANIMATION;
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("fnafvirus", path);
    }
}
