// Stand-in for the client's GUI holder (screen and HUD layers), not the real class.
package net.minecraft.client.gui;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.neoforged.fml.ModLoader;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;

public class Gui {
    /**
     * A fixed size here; the game takes the GUI size from the window and its scale.
     */
    private static final int WIDTH = 854;
    private static final int HEIGHT = 480;
    private final Minecraft minecraft;
    private Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen newScreen) {
        ScreenEvent.Opening opening = NeoForge.EVENT_BUS.post(new ScreenEvent.Opening(screen, newScreen));
        Screen next = opening.getNewScreen();
        if (opening.isCanceled() || next == screen) {
            return;
        }
        if (screen != null) {
            screen.removed();
        }
        screen = next;
        if (next != null) {
            next.init(minecraft, WIDTH, HEIGHT);
            NeoForge.EVENT_BUS.post(new ScreenEvent.Init.Post(next));
        }
    }

    public GuiGraphicsExtractor extractFrame(boolean inWorld) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(WIDTH, HEIGHT);
        // Mouse position and partial tick are always zero here.
        if (screen != null && !NeoForge.EVENT_BUS.post(new ScreenEvent.Render.Pre(screen, graphics, 0, 0, 0.0F)).isCanceled()) {
            screen.extractRenderState(graphics, 0, 0, 0.0F);
        }
        if (inWorld) {
            DeltaTracker deltaTracker = runsNormally -> 0.0F;
            for (GuiLayer layer : ModLoader.guiLayers().values()) {
                layer.render(graphics, deltaTracker);
            }
        }
        return graphics;
    }
}
