/*
 * Streams JPEG frames into one reusable dynamic texture. Each update call first collects a
 * finished decode on the calling thread. If the wanted frame differs from the one shown, it then
 * starts at most one background decode. The first decoded frame registers a DynamicTexture at a
 * fixed location, and later frames overwrite its pixels and upload them again. close frees the
 * texture and releases any image still being decoded.
 */
package com.lorsafen.fnafvirus.client;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;

import org.slf4j.Logger;

final class JpegFrameTexture {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * One pool of two threads serves every instance; daemon threads do not keep the JVM alive, and
     * they run below normal priority.
     */
    private static final ExecutorService DECODER = Executors.newFixedThreadPool(2, task -> {
        Thread thread = new Thread(task, "FNAF JPEG Frame Decoder");
        thread.setDaemon(true);
        thread.setPriority(Thread.NORM_PRIORITY - 1);
        return thread;
    });

    private final Identifier dynamicLocation;
    private final String debugName;
    private DynamicTexture texture;
    private CompletableFuture<DecodedFrame> pending;
    private Identifier requestedResource;
    private Identifier displayedResource;
    private boolean closed;

    JpegFrameTexture(String name) {
        this.debugName = "fnafvirus_" + name;
        this.dynamicLocation = Identifier.fromNamespaceAndPath("fnafvirus", "dynamic/" + name);
    }

    Identifier update(Minecraft minecraft, Identifier wantedResource) {
        consume(minecraft);
        // Only one decode runs at a time. Frames wanted while it runs are skipped, and the newest
        // one is requested on the next update after it completes.
        if (!closed && !wantedResource.equals(displayedResource) && pending == null) request(minecraft.getResourceManager(), wantedResource);
        // Returns null until the first frame has loaded.
        return texture == null ? null : dynamicLocation;
    }

    private void request(ResourceManager resources, Identifier resource) {
        requestedResource = resource;
        pending = CompletableFuture.supplyAsync(() -> {
            try (InputStream input = resources.open(resource)) {
                return new DecodedFrame(resource, readJpeg(input));
            } catch (IOException exception) {
                // Wrapping the exception lets join in consume rethrow it as a CompletionException
                // that carries the original cause.
                throw new CompletionException(exception);
            }
        }, DECODER);
    }

    private void consume(Minecraft minecraft) {
        // isDone never blocks, so a slow decode leaves the texture showing its previous frame.
        if (pending == null || !pending.isDone()) return;
        CompletableFuture<DecodedFrame> completed = pending;
        // Clearing pending before join means a failed decode is only logged, and the same frame is
        // requested again, since displayedResource is unchanged.
        pending = null;
        requestedResource = null;
        DecodedFrame decoded;
        try {
            decoded = completed.join();
        } catch (CompletionException exception) {
            LOGGER.error("Unable to decode FNAF JPEG frame", exception.getCause());
            return;
        }
        if (closed) {
            decoded.image().close();
            return;
        }

        NativeImage image = decoded.image();
        try {
            if (texture == null) {
                DynamicTexture newTexture = new DynamicTexture(() -> debugName, image);
                // The texture now owns the image, so nulling the local keeps the finally block
                // from closing it.
                image = null;
                try {
                    minecraft.getTextureManager().register(dynamicLocation, newTexture);
                    texture = newTexture;
                } catch (RuntimeException exception) {
                    // If registration fails, the unregistered texture is closed before the
                    // exception propagates.
                    newTexture.close();
                    throw exception;
                }
            } else {
                texture.setPixels(image);
                image = null;
                texture.upload();
            }
            displayedResource = decoded.resource();
        } finally {
            if (image != null) image.close();
        }
    }

    void close(Minecraft minecraft) {
        if (closed) return;
        closed = true;
        if (pending != null) {
            CompletableFuture<DecodedFrame> abandoned = pending;
            pending = null;
            // A decode still running cannot be cancelled, so its image is closed once it finishes.
            abandoned.whenComplete((decoded, error) -> {
                if (decoded != null) decoded.image().close();
            });
        }
        if (texture != null) {
            minecraft.getTextureManager().release(dynamicLocation);
            texture = null;
        }
        requestedResource = null;
        displayedResource = null;
    }

    static NativeImage readJpeg(InputStream input) throws IOException {
        BufferedImage source = ImageIO.read(input);
        // ImageIO.read returns null when no reader accepts the stream.
        if (source == null) throw new IOException("Unsupported or damaged JPEG image");

        int width = source.getWidth();
        int height = source.getHeight();
        // Reads all pixels with one bulk getRGB call instead of one call per pixel.
        int[] pixels = source.getRGB(0, 0, width, height, null, 0, width);
        NativeImage image = new NativeImage(width, height, false);
        for (int y = 0; y < height; y++) {
            int row = y * width;
            for (int x = 0; x < width; x++) image.setPixel(x, y, pixels[row + x]);
        }
        return image;
    }

    private record DecodedFrame(Identifier resource, NativeImage image) {
    }
}
