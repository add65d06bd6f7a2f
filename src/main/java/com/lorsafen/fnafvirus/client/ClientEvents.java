/*
 * Wires client game events to ClientHooks and MenuInterfaceController. A screen opening passes
 * first through ClientHooks' death and lock filtering, then the pause-screen swap, then the menu
 * controller, so each later step sees the screen chosen earlier. The nested ModBus class registers
 * a renderer for every entity type and a GUI layer for the daylight message.
 */
package com.lorsafen.fnafvirus.client;

import com.lorsafen.fnafvirus.FnafVirusMod;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.resources.Identifier;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

@EventBusSubscriber(modid = "fnafvirus", value = Dist.CLIENT)
public final class ClientEvents {
    private ClientEvents() {
    }

    @SubscribeEvent
    public static void openingScreen(ScreenEvent.Opening event) {
        ClientHooks.replaceDeathScreen(event);
        // In singleplayer, the vanilla pause screen is replaced with the non-pausing one. The
        // subclass check stops that replacement from being replaced again.
        if (event.getNewScreen() instanceof PauseScreen && !(event.getNewScreen() instanceof NonPausingPauseScreen) &&
            Minecraft.getInstance().hasSingleplayerServer()) {
            event.setNewScreen(new NonPausingPauseScreen(true));
        }
        MenuInterfaceController.screenOpening(event.getCurrentScreen(), event.getNewScreen());
    }

    @SubscribeEvent
    public static void backgroundRendered(ScreenEvent.Render.Background event) {
        MenuInterfaceController.renderScreenBackground(event.getScreen(), event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void screenInitialized(ScreenEvent.Init.Post event) {
        MenuInterfaceController.screenInitialized(event.getScreen());
    }

    @SubscribeEvent
    public static void beforeScreenRendered(ScreenEvent.Render.Pre event) {
        MenuInterfaceController.prepareScreenForRender(event.getScreen());
        MenuInterfaceController.renderScreenBackground(event.getScreen(), event.getGuiGraphics());
    }

    @SubscribeEvent
    public static void clientTick(ClientTickEvent.Post event) {
        // ClientHooks ticks before the menu controller, so a screen it reopens this tick is
        // already current when the controller runs.
        ClientHooks.clientTick();
        MenuInterfaceController.clientTick();
    }

    @EventBusSubscriber(modid = "fnafvirus", value = Dist.CLIENT)
    public static final class ModBus {
        private ModBus() {
        }

        @SubscribeEvent
        public static void renderers(EntityRenderersEvent.RegisterRenderers event) {
            // Each animatronic kind gets its own renderer bound to that kind, so its model reads
            // that kind's resources.
            FnafVirusMod.ENTITIES.forEach((kind, type) ->
                event.registerEntityRenderer(type.get(), context -> new AnimatronicRenderer(context, kind)));
            event.registerEntityRenderer(FnafVirusMod.EWKLIDDD.get(), EwklidddRenderer::new);
            event.registerEntityRenderer(FnafVirusMod.SPECIAL.get(), SpecialRenderer::new);
            event.registerEntityRenderer(FnafVirusMod.SAVIOUR.get(), SaviourRenderer::new);
        }

        @SubscribeEvent
        public static void guiLayers(RegisterGuiLayersEvent event) {
            // Registered above all other layers so the daylight message stays visible over the
            // HUD.
            event.registerAboveAll(
                Identifier.fromNamespaceAndPath("fnafvirus", "buddy_message"),
                (graphics, deltaTracker) ->
                    ClientHooks.renderBuddyDaylightMessage(graphics, deltaTracker.getGameTimeDeltaPartialTick(false))
            );
        }
    }
}
