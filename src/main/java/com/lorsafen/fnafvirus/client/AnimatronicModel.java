/*
 * Maps an animatronic kind to GeckoLib resource identifiers in the fnafvirus namespace, each path
 * built from the kind's id. AnimatronicRenderer creates one model per kind, and GeckoLib then asks
 * it for the geometry, texture and animation paths.
 */
package com.lorsafen.fnafvirus.client;

import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;
import com.lorsafen.fnafvirus.AnimatronicEntity;
import com.lorsafen.fnafvirus.AnimatronicKind;

import net.minecraft.resources.Identifier;

/** Resolves the geometry, animation and texture resources for one animatronic kind. */
public final class AnimatronicModel extends GeoModel<AnimatronicEntity> {
    /**
     * Fixed at construction and the render state is ignored, so every entity drawn through this
     * model uses the same three resources.
     */
    private final AnimatronicKind kind;

    public AnimatronicModel(AnimatronicKind kind) {
        this.kind = kind;
    }

    @Override
    public Identifier getModelResource(GeoRenderState renderState) {
        return id("entity/" + kind.id());
    }

    @Override
    public Identifier getTextureResource(GeoRenderState renderState) {
        return id("textures/entity/" + kind.id() + ".png");
    }

    @Override
    public Identifier getAnimationResource(AnimatronicEntity animatable) {
        return id("entity/" + kind.id());
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("fnafvirus", path);
    }
}
