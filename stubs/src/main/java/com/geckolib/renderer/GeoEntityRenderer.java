// Stand-in for the animation library's entity renderer, not the real class.
package com.geckolib.renderer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;

import com.geckolib.animatable.GeoEntity;
import com.geckolib.model.GeoModel;
import com.geckolib.renderer.base.GeoRenderState;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.Entity;

// Rendering only opens the model and texture the GeoModel names; nothing is drawn.
public class GeoEntityRenderer<T extends Entity & GeoEntity, R extends GeoRenderState> extends EntityRenderer<T, R> {
    private final GeoModel<T> model;

    public GeoEntityRenderer(EntityRendererProvider.Context context, GeoModel<T> model) {
        super(context);
        this.model = model;
    }

    @Override
    public void render(Entity entity) {
        // The render state is a fresh empty one and is not filled from the entity as the library's
        // renderer does, so a GeoModel here sees only default values.
        GeoRenderState state = new LivingEntityRenderState();
        Identifier geometry = model.getModelResource(state);
        read(Identifier.fromNamespaceAndPath(geometry.getNamespace(), "geckolib/models/" + geometry.getPath() + ".geo.json"));
        read(model.getTextureResource(state));
    }

    private static void read(Identifier id) {
        ResourceManager resources = Minecraft.getInstance().getResourceManager();
        try (InputStream input = resources.open(id)) {
            input.readAllBytes();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
