// Stand-in for the GUI draw recorder, not the real class.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;

// Records what is drawn, with positions transformed by the pose.
public class GuiGraphicsExtractor {
    public final List<Fill> fills = new ArrayList<>();
    public final List<Blit> blits = new ArrayList<>();
    public final List<Text> texts = new ArrayList<>();
    public final List<Scissor> scissors = new ArrayList<>();
    private final Deque<Scissor> scissorStack = new ArrayDeque<>();
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
    private final int width;
    private final int height;

    public GuiGraphicsExtractor(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public Matrix3x2fStack pose() {
        return pose;
    }

    public int guiWidth() {
        return width;
    }

    public int guiHeight() {
        return height;
    }

    public void fill(int x1, int y1, int x2, int y2, int color) {
        Vector2f from = point(x1, y1);
        Vector2f to = point(x2, y2);
        fills.add(new Fill((int) from.x, (int) from.y, (int) to.x, (int) to.y, color));
    }

    /**
     * The pipeline, u, v and texture size are ignored, and width and height are kept unscaled by
     * the pose.
     */
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int textureWidth, int textureHeight) {
        Vector2f at = point(x, y);
        blits.add(new Blit(texture, (int) at.x, (int) at.y, width, height, scissorStack.peek()));
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        Vector2f at = point(x - font.width(text) / 2, y);
        texts.add(new Text(text.getString(), (int) at.x, (int) at.y, color));
    }

    /**
     * The rectangle is kept as given, whereas the game transforms it by the current pose.
     */
    public void enableScissor(int x1, int y1, int x2, int y2) {
        Scissor scissor = new Scissor(x1, y1, x2, y2);
        scissors.add(scissor);
        scissorStack.push(scissor);
    }

    public void disableScissor() {
        scissorStack.pop();
    }

    private Vector2f point(float x, float y) {
        return pose.transformPosition(x, y, new Vector2f());
    }

    public record Fill(int x1, int y1, int x2, int y2, int color) {
    }

    public record Blit(Identifier texture, int x, int y, int width, int height, Scissor scissor) {
    }

    public record Text(String text, int x, int y, int color) {
    }

    public record Scissor(int x1, int y1, int x2, int y2) {
    }
}
