/*
 * Holds client state that server packets drive: a death video and a day countdown, both forced
 * back on screen until they finish, flags that decide what a disconnect shows, a lock that pins
 * the player and turns them toward an entity, a timed daylight message, and sounds bound to
 * entities. Packet handlers set this state. replaceDeathScreen filters every screen opening, and
 * clientTick advances and enforces the state each tick.
 */
package com.lorsafen.fnafvirus.client;

import com.mojang.logging.LogUtils;
import com.lorsafen.fnafvirus.FnafNetwork;
import com.lorsafen.fnafvirus.FnafVirusMod;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.DisconnectedScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.resources.sounds.EntityBoundSoundInstance;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.ScreenEvent;

import org.slf4j.Logger;

/**
 * Static client state for the death video, buddy countdown, Ewkliddd lock and entity-following
 * sounds. It outlives any single world.
 */
public final class ClientHooks {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Cleared through deathVideoFinished. Between finishing and being cleared it is still set,
     * which is why checks also test isFinished.
     */
    private static DeathVideoScreen activeDeathVideo;
    private static BuddyCountdownScreen activeBuddyCountdown;
    /**
     * Set when this client asks the server for an its-me disconnect, and cleared once the sound
     * plays after the connection is gone.
     */
    private static boolean itsMeDisconnectPending;
    private static boolean buddyFaultDisconnectPending;
    private static boolean ewklidddLocked;
    /**
     * Holds -1 while unlocked. While locked, if this id is not in the level, the fallback focus is
     * used instead.
     */
    private static int ewklidddEntityId = -1;
    private static Vec3 ewklidddFallbackFocus = Vec3.ZERO;
    private static Vec3 ewklidddLockedPosition = Vec3.ZERO;
    private static final Component BUDDY_DAYLIGHT_MESSAGE = Component.literal("SEE YOU NEXT TIME :)");
    private static final int BUDDY_DAYLIGHT_MESSAGE_DURATION = 200;
    private static int buddyDaylightMessageTicks;
    /**
     * Keyed by entity id, so a new packet for the same entity stops that entity's previous sound.
     */
    private static final Map<Integer, EntityBoundSoundInstance> ENTITY_FOLLOWING_SOUNDS = new HashMap<>();
    private static ClientLevel followingSoundLevel;

    private ClientHooks() {
    }

    public static void playDeathSequence(FnafNetwork.DeathSequencePacket packet) {
        // A new death packet is ignored while a video is still playing.
        if (activeDeathVideo != null && !activeDeathVideo.isFinished()) {
            return;
        }
        Minecraft minecraft = Minecraft.getInstance();
        activeDeathVideo = new DeathVideoScreen(packet.sequenceId(), packet.videoType(), packet.variant(),
            packet.disconnectAfter(), packet.buddyFaultAfter(), packet.closeGameAfter());
        minecraft.gui.setScreen(activeDeathVideo);
    }

    public static void playBuddyCountdown(FnafNetwork.BuddyCountdownPacket packet) {
        // A repeat packet for the same day is ignored while its countdown plays; a packet for a
        // different day replaces it.
        if (activeBuddyCountdown != null && !activeBuddyCountdown.isFinished() &&
            activeBuddyCountdown.daySerial() == packet.daySerial()) {
            return;
        }
        activeBuddyCountdown = new BuddyCountdownScreen(packet.daySerial(), packet.daysLeft());
        Minecraft.getInstance().gui.setScreen(activeBuddyCountdown);
    }

    public static void replaceDeathScreen(ScreenEvent.Opening event) {
        // A pending buddy fault is checked first, so its disconnect shows BuddyFaultScreen even
        // while the lock is held.
        if (event.getNewScreen() instanceof DisconnectedScreen && buddyFaultDisconnectPending) {
            buddyFaultDisconnectPending = false;
            event.setNewScreen(new BuddyFaultScreen());
            return;
        }
        // A disconnect releases the lock and then opens normally. While locked, any other non-null
        // screen is cancelled by keeping the current one, but closing to no screen is allowed.
        if (ewklidddLocked && event.getNewScreen() instanceof DisconnectedScreen) {
            releaseEwklidddLock();
        }
        if (ewklidddLocked && event.getNewScreen() != null && !(event.getNewScreen() instanceof DisconnectedScreen)) {
            event.setNewScreen(event.getCurrentScreen());
            return;
        }
        if (event.getNewScreen() instanceof DisconnectedScreen && itsMeDisconnectPending) {
            return;
        }
        // The vanilla death screen is always replaced: by the playing death video, or otherwise by
        // keeping the current screen.
        if (event.getNewScreen() instanceof DeathScreen) {
            if (activeDeathVideo != null && !activeDeathVideo.isFinished()) {
                event.setNewScreen(activeDeathVideo);
            } else {
                event.setNewScreen(event.getCurrentScreen());
            }
        }
    }

    static void deathVideoFinished(DeathVideoScreen screen) {
        if (activeDeathVideo == screen) {
            activeDeathVideo = null;
        }
    }

    static void buddyCountdownFinished(BuddyCountdownScreen screen) {
        if (activeBuddyCountdown == screen) {
            activeBuddyCountdown = null;
        }
    }

    public static void beginItsMeDisconnect() {
        if (itsMeDisconnectPending) {
            return;
        }
        itsMeDisconnectPending = true;
        FnafNetwork.requestItsMeDisconnect();
    }

    public static void beginBuddyFaultDisconnect() {
        if (buddyFaultDisconnectPending) {
            return;
        }
        buddyFaultDisconnectPending = true;
        FnafNetwork.requestBuddyFaultDisconnect();
    }

    public static void clientTick() {
        Minecraft minecraft = Minecraft.getInstance();
        syncFollowingSoundLevel(minecraft);
        if (buddyDaylightMessageTicks > 0) {
            // The message counts down only while in a world; leaving the world clears it at once.
            if (minecraft.player != null && minecraft.level != null) {
                --buddyDaylightMessageTicks;
            } else {
                buddyDaylightMessageTicks = 0;
            }
        }
        tickEwklidddLock(minecraft);
        if (activeDeathVideo != null && !activeDeathVideo.isFinished()) {
            activeDeathVideo.clientTick();
        }
        // While another screen covers the countdown, its timer is advanced here; when the
        // countdown is the current screen, the game ticks it instead.
        if (activeBuddyCountdown != null && !activeBuddyCountdown.isFinished() &&
            minecraft.gui.screen() != activeBuddyCountdown) {
            activeBuddyCountdown.tick();
        }
        // Both sequences are pushed back on screen each tick unless a disconnect screen is
        // showing. The death video has priority, so the countdown waits until the video is gone or
        // finished.
        if (activeDeathVideo != null && !activeDeathVideo.isFinished() && minecraft.gui.screen() != activeDeathVideo &&
            !(minecraft.gui.screen() instanceof DisconnectedScreen)) {
            minecraft.gui.setScreen(activeDeathVideo);
        }
        if ((activeDeathVideo == null || activeDeathVideo.isFinished()) && activeBuddyCountdown != null &&
            !activeBuddyCountdown.isFinished() && minecraft.gui.screen() != activeBuddyCountdown &&
            !(minecraft.gui.screen() instanceof DisconnectedScreen)) {
            minecraft.gui.setScreen(activeBuddyCountdown);
        }
        if (!itsMeDisconnectPending) {
            return;
        }
        // The its-me sound waits until both the level and the connection are gone, then plays
        // once.
        if (minecraft.level != null || minecraft.getConnection() != null) {
            return;
        }
        playItsMeSound();
    }

    public static void showBuddyDaylightMessage() {
        buddyDaylightMessageTicks = BUDDY_DAYLIGHT_MESSAGE_DURATION;
    }

    public static void updateEntityFollowingSound(FnafNetwork.EntityFollowingSoundPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        syncFollowingSoundLevel(minecraft);
        // Any sound already tied to this entity is stopped first, so a packet with playing false
        // only stops it.
        EntityBoundSoundInstance previous = ENTITY_FOLLOWING_SOUNDS.remove(packet.entityId());
        if (previous != null) {
            minecraft.getSoundManager().stop(previous);
        }
        if (!packet.playing() || minecraft.level == null) {
            return;
        }

        Entity entity = minecraft.level.getEntity(packet.entityId());
        if (entity == null) {
            return;
        }
        BuiltInRegistries.SOUND_EVENT.getOptional(packet.soundId()).ifPresent(sound -> {
            // Unknown sound ids are skipped. The seed puts the entity id in the high bits and XORs
            // in the sound id's hash; entity 5 gives 5 << 32 = 21474836480 before the XOR, so the
            // same pair always gets the same seed.
            long seed = ((long) packet.entityId() << 32) ^ packet.soundId().hashCode();
            EntityBoundSoundInstance attached = new EntityBoundSoundInstance(
                sound, SoundSource.HOSTILE, 1.0F, 1.0F, entity, seed);
            ENTITY_FOLLOWING_SOUNDS.put(packet.entityId(), attached);
            minecraft.getSoundManager().play(attached);
        });
    }

    private static void syncFollowingSoundLevel(Minecraft minecraft) {
        // Compares by reference, so any change of level object, including to null, stops and
        // forgets every following sound.
        if (followingSoundLevel == minecraft.level) {
            return;
        }
        for (EntityBoundSoundInstance sound : ENTITY_FOLLOWING_SOUNDS.values()) {
            minecraft.getSoundManager().stop(sound);
        }
        ENTITY_FOLLOWING_SOUNDS.clear();
        followingSoundLevel = minecraft.level;
    }

    public static void renderBuddyDaylightMessage(GuiGraphicsExtractor graphics, float partialTick) {
        Minecraft minecraft = Minecraft.getInstance();
        if (buddyDaylightMessageTicks <= 0 || minecraft.player == null || minecraft.level == null) {
            return;
        }
        // Ticks elapsed since the message was shown, plus the partial tick, so the pulse moves
        // smoothly between ticks.
        float elapsed = BUDDY_DAYLIGHT_MESSAGE_DURATION - buddyDaylightMessageTicks + partialTick;
        // pulse runs from 0 to 1, so scale spans 0.92 to 1.06 and alpha spans 96 to 255. For
        // example, pulse 0.5 gives scale 0.99 and alpha 96 + 79 = 175.
        float pulse = 0.5F + 0.5F * Mth.sin(elapsed * 0.35F);
        float scale = 0.92F + pulse * 0.14F;
        int alpha = 96 + Mth.floor(pulse * 159.0F);
        int color = alpha << 24;
        graphics.pose().pushMatrix();
        // The origin sits at the horizontal centre, 70 units above the bottom, so scaling grows
        // the text around that point.
        graphics.pose().translate(graphics.guiWidth() / 2.0F, graphics.guiHeight() - 70.0F);
        graphics.pose().scale(scale, scale);
        graphics.centeredText(minecraft.font, BUDDY_DAYLIGHT_MESSAGE, 0, 0, color);
        graphics.pose().popMatrix();
    }

    public static void beginEwklidddSequence(FnafNetwork.EwklidddLockPacket packet) {
        Minecraft minecraft = Minecraft.getInstance();
        ewklidddLocked = true;
        ewklidddEntityId = packet.entityId();
        // The fallback focus is the packet position raised 0.9 blocks, used whenever the entity
        // cannot be found.
        ewklidddFallbackFocus = new Vec3(packet.entityX(), packet.entityY() + 0.9D, packet.entityZ());
        ewklidddLockedPosition = new Vec3(packet.lockedX(), packet.lockedY(), packet.lockedZ());
        KeyMapping.releaseAll();
        // Any open screen is closed and the lock is applied within this call, without waiting for
        // the next tick.
        if (minecraft.gui.screen() != null) {
            minecraft.gui.setScreen(null);
        }
        tickEwklidddLock(minecraft);
    }

    public static boolean isEwklidddLocked() {
        return ewklidddLocked;
    }

    public static void finishEwklidddSequence() {
        Minecraft minecraft = Minecraft.getInstance();
        releaseEwklidddLock();
        minecraft.stop();
    }

    private static void tickEwklidddLock(Minecraft minecraft) {
        if (!ewklidddLocked) {
            return;
        }
        // The lock drops itself once the player, level or connection is gone, or the player is dead.
        if (minecraft.player == null || minecraft.level == null || minecraft.getConnection() == null ||
            minecraft.player.isDeadOrDying()) {
            releaseEwklidddLock();
            return;
        }
        // Applied every tick: keys are released, motion is zeroed, and the position and previous
        // position are both set to the locked point, so rendering has nothing to interpolate
        // between.
        KeyMapping.releaseAll();
        minecraft.player.setDeltaMovement(Vec3.ZERO);
        minecraft.player.setSprinting(false);
        minecraft.player.setShiftKeyDown(false);
        minecraft.player.setPos(ewklidddLockedPosition.x, ewklidddLockedPosition.y, ewklidddLockedPosition.z);
        minecraft.player.xo = ewklidddLockedPosition.x;
        minecraft.player.yo = ewklidddLockedPosition.y;
        minecraft.player.zo = ewklidddLockedPosition.z;
        Vec3 focus = ewklidddFallbackFocus;
        Entity entity = minecraft.level.getEntity(ewklidddEntityId);
        if (entity != null) {
            focus = entity.position().add(0.0D, entity.getBbHeight() * 0.5D, 0.0D);
        }
        double dx = focus.x - minecraft.player.getX();
        double dy = focus.y - minecraft.player.getEyeY();
        double dz = focus.z - minecraft.player.getZ();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        // Yaw follows Minecraft's convention, where 0 faces +Z, hence the minus 90. A focus
        // straight along +Z (dx 0, dz 1) gives atan2 = 90 degrees and yaw 0.
        float yaw = (float) (Mth.atan2(dz, dx) * Mth.RAD_TO_DEG) - 90.0F;
        // Pitch is negated because looking up is a negative pitch, so a focus above the eyes gives
        // a negative value.
        float pitch = (float) (-Mth.atan2(dy, horizontal) * Mth.RAD_TO_DEG);
        minecraft.player.setYRot(yaw);
        minecraft.player.setXRot(pitch);
        // The previous rotations are set to match the new ones so the view does not interpolate
        // from the old angle.
        minecraft.player.yRotO = yaw;
        minecraft.player.xRotO = pitch;
        minecraft.player.setYHeadRot(yaw);
        minecraft.player.setYBodyRot(yaw);
    }

    private static void releaseEwklidddLock() {
        ewklidddLocked = false;
        ewklidddEntityId = -1;
        ewklidddFallbackFocus = Vec3.ZERO;
        ewklidddLockedPosition = Vec3.ZERO;
        KeyMapping.releaseAll();
    }

    private static void playItsMeSound() {
        itsMeDisconnectPending = false;
        Minecraft.getInstance().getSoundManager().play(
            SimpleSoundInstance.forUI(FnafVirusMod.ITS_ME_SOUND.get(), 1.0F, 0.175F));
    }
}
