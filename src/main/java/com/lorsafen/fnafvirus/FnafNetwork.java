/*
 * Defines the mod's custom network messages and routes them between server and client. register
 * must run during payload registration: it binds each payload type and codec to a handler, which
 * passes client-bound messages to ClientHooks and turns the two server-bound requests into a
 * disconnect of the sender with a fixed reason. The send and request helpers build payload records
 * and hand them to PacketDistributor (server to one player) or ClientPacketDistributor (client to
 * server). Each record pairs a type id in the fnafvirus namespace with a codec whose read order
 * mirrors its write order.
 */
package com.lorsafen.fnafvirus;

import com.lorsafen.fnafvirus.client.ClientHooks;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class FnafNetwork {
    /**
     * Protocol version given to the registrar, which NeoForge compares between client and server;
     * changing any codec's byte layout without changing this string lets builds with different
     * layouts connect and misread each other's bytes.
     */
    private static final String VERSION = "9";

    private FnafNetwork() {
    }

    /**
     * Every handler wraps its work in enqueueWork, so the work runs as a queued task on the main
     * game thread instead of inside the packet handling call.
     */
    public static void register(final RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar(VERSION);
        registrar.playToClient(DeathSequencePacket.TYPE, DeathSequencePacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientHooks.playDeathSequence(payload)));
        registrar.playToClient(ItsMePacket.TYPE, ItsMePacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(ClientHooks::beginItsMeDisconnect));
        // The payload has no fields; the server drops whoever sent it, using the player taken from
        // the handling context. requestItsMeDisconnect is the client-side sender.
        registrar.playToServer(DisconnectRequestPacket.TYPE, DisconnectRequestPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> disconnect(context.player(), "IT'S ME")));
        registrar.playToClient(EwklidddLockPacket.TYPE, EwklidddLockPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientHooks.beginEwklidddSequence(payload)));
        registrar.playToClient(EwklidddFinishPacket.TYPE, EwklidddFinishPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(ClientHooks::finishEwklidddSequence));
        registrar.playToClient(BuddyCountdownPacket.TYPE, BuddyCountdownPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientHooks.playBuddyCountdown(payload)));
        registrar.playToClient(BuddyDaylightMessagePacket.TYPE, BuddyDaylightMessagePacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(ClientHooks::showBuddyDaylightMessage));
        registrar.playToClient(EntityFollowingSoundPacket.TYPE, EntityFollowingSoundPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> ClientHooks.updateEntityFollowingSound(payload)));
        // Same pattern as the other request, differing only in the reason text shown to the
        // disconnected player.
        registrar.playToServer(BuddyFaultDisconnectRequestPacket.TYPE,
                BuddyFaultDisconnectRequestPacket.STREAM_CODEC,
                (payload, context) -> context.enqueueWork(() -> disconnect(context.player(), "IT'S YOUR FAULT")));
    }

    /**
     * Only a ServerPlayer has a connection to close, so if the context yields any other Player,
     * nothing happens.
     */
    private static void disconnect(final Player player, final String reason) {
        if (player instanceof ServerPlayer serverPlayer) {
            serverPlayer.connection.disconnect(Component.literal(reason));
        }
    }

    /**
     * Builds the id fnafvirus:path, and the generic T lets each record's TYPE field infer its own
     * payload type. Paths must be unique and match on both sides, because the id selects the codec
     * and handler for incoming bytes.
     */
    private static <T extends CustomPacketPayload> CustomPacketPayload.Type<T> payloadType(final String path) {
        return new CustomPacketPayload.Type<>(Identifier.fromNamespaceAndPath("fnafvirus", path));
    }

    /**
     * Sends to the given player only. All six values reach ClientHooks.playDeathSequence unchanged
     * through the record's codec.
     */
    public static void sendDeathSequence(final ServerPlayer player, final long sequenceId, final DeathVideoType videoType,
            final int videoVariant, final boolean disconnectAfter, final boolean buddyFaultAfter,
            final boolean closeGameAfter) {
        PacketDistributor.sendToPlayer(player,
                new DeathSequencePacket(sequenceId, videoType, videoVariant, disconnectAfter, buddyFaultAfter,
                        closeGameAfter));
    }

    public static void sendItsMe(final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new ItsMePacket());
    }

    /**
     * Callable only on the client, since ClientPacketDistributor sends over the client's
     * connection. The server answers by disconnecting this player with the reason IT'S ME.
     */
    public static void requestItsMeDisconnect() {
        ClientPacketDistributor.sendToServer(new DisconnectRequestPacket());
    }

    /**
     * Splits both Vec3 positions into six separate doubles because the record holds primitives.
     * The client gets the entity id, the entity's position and the locked player position.
     */
    public static void beginEwklidddSequence(final ServerPlayer player, final int entityId, final Vec3 entityPosition,
            final Vec3 lockedPlayerPosition) {
        PacketDistributor.sendToPlayer(player,
                new EwklidddLockPacket(entityId, entityPosition.x, entityPosition.y, entityPosition.z,
                        lockedPlayerPosition.x, lockedPlayerPosition.y, lockedPlayerPosition.z));
    }

    public static void finishEwklidddSequence(final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new EwklidddFinishPacket());
    }

    /**
     * daySerial travels as a VarLong and daysLeft as a VarInt, so small values take few bytes. A
     * negative daysLeft still encodes but takes five bytes.
     */
    public static void sendBuddyCountdown(final ServerPlayer player, final long daySerial, final int daysLeft) {
        PacketDistributor.sendToPlayer(player, new BuddyCountdownPacket(daySerial, daysLeft));
    }

    public static void sendBuddyDaylightMessage(final ServerPlayer player) {
        PacketDistributor.sendToPlayer(player, new BuddyDaylightMessagePacket());
    }

    /**
     * Builds one payload and sends it to every player in this level, at any distance. Players in
     * other levels get nothing, and an empty level sends nothing. The sound is sent as its
     * registry location, not as the SoundEvent object.
     */
    public static void sendEntityFollowingSound(final ServerLevel level, final int entityId, final SoundEvent sound,
            final boolean playing) {
        EntityFollowingSoundPacket payload = new EntityFollowingSoundPacket(entityId, sound.location(), playing);
        for (ServerPlayer player : level.players()) {
            PacketDistributor.sendToPlayer(player, payload);
        }
    }

    /**
     * Client-side only, like requestItsMeDisconnect. The server disconnects the sender with the
     * reason IT'S YOUR FAULT.
     */
    public static void requestBuddyFaultDisconnect() {
        ClientPacketDistributor.sendToServer(new BuddyFaultDisconnectRequestPacket());
    }

    public record DeathSequencePacket(long sequenceId, DeathVideoType videoType, int variant,
            boolean disconnectAfter, boolean buddyFaultAfter, boolean closeGameAfter) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DeathSequencePacket> TYPE =
                payloadType("death_sequence");
        public static final StreamCodec<RegistryFriendlyByteBuf, DeathSequencePacket> STREAM_CODEC =
                StreamCodec.of((buffer, payload) -> {
                    buffer.writeVarLong(payload.sequenceId);
                    // The enum is sent as its ordinal and rebuilt with DeathVideoType.byOrdinal,
                    // so reordering the enum's constants changes which video a number means unless
                    // both sides change together.
                    buffer.writeVarInt(payload.videoType.ordinal());
                    buffer.writeVarInt(payload.variant);
                    // The three flags must stay in this order, because the reader's three
                    // readBoolean calls map them back by position. For example, true, false, true
                    // is written as bytes 1, 0, 1 and decodes to disconnectAfter true,
                    // buddyFaultAfter false and closeGameAfter true.
                    buffer.writeBoolean(payload.disconnectAfter);
                    buffer.writeBoolean(payload.buddyFaultAfter);
                    buffer.writeBoolean(payload.closeGameAfter);
                }, buffer -> new DeathSequencePacket(buffer.readVarLong(),
                                DeathVideoType.byOrdinal(buffer.readVarInt()), buffer.readVarInt(),
                                buffer.readBoolean(), buffer.readBoolean(),
                                buffer.readBoolean()));

        /**
         * Each record returns its own TYPE, which NeoForge uses to pick the codec registered for
         * that id when sending.
         */
        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record ItsMePacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<ItsMePacket> TYPE =
                payloadType("its_me");
        /**
         * A unit codec writes no bytes and decodes every message to this single shared instance.
         * That works because the record has no fields to carry.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, ItsMePacket> STREAM_CODEC =
                StreamCodec.unit(new ItsMePacket());

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record DisconnectRequestPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<DisconnectRequestPacket> TYPE =
                payloadType("disconnect_request");
        public static final StreamCodec<RegistryFriendlyByteBuf, DisconnectRequestPacket> STREAM_CODEC =
                StreamCodec.unit(new DisconnectRequestPacket());

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record EwklidddLockPacket(int entityId, double entityX, double entityY, double entityZ,
            double lockedX, double lockedY, double lockedZ) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EwklidddLockPacket> TYPE =
                payloadType("ewkliddd_lock");
        public static final StreamCodec<RegistryFriendlyByteBuf, EwklidddLockPacket> STREAM_CODEC =
                StreamCodec.of((buffer, payload) -> {
                    // The entity id goes first as a VarInt, then the entity and locked coordinates
                    // as full 8-byte doubles, 48 bytes for all six. The reader takes them back in
                    // the same order.
                    buffer.writeVarInt(payload.entityId);
                    buffer.writeDouble(payload.entityX);
                    buffer.writeDouble(payload.entityY);
                    buffer.writeDouble(payload.entityZ);
                    buffer.writeDouble(payload.lockedX);
                    buffer.writeDouble(payload.lockedY);
                    buffer.writeDouble(payload.lockedZ);
                }, buffer -> new EwklidddLockPacket(buffer.readVarInt(), buffer.readDouble(), buffer.readDouble(),
                                buffer.readDouble(), buffer.readDouble(), buffer.readDouble(),
                                buffer.readDouble()));

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record EwklidddFinishPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EwklidddFinishPacket> TYPE =
                payloadType("ewkliddd_finish");
        public static final StreamCodec<RegistryFriendlyByteBuf, EwklidddFinishPacket> STREAM_CODEC =
                StreamCodec.unit(new EwklidddFinishPacket());

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Carries the countdown day values from server to client for ClientHooks.playBuddyCountdown.
     */
    public record BuddyCountdownPacket(long daySerial, int daysLeft) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BuddyCountdownPacket> TYPE =
                payloadType("buddy_countdown");
        public static final StreamCodec<RegistryFriendlyByteBuf, BuddyCountdownPacket> STREAM_CODEC =
                StreamCodec.of((buffer, payload) -> {
                    buffer.writeVarLong(payload.daySerial);
                    buffer.writeVarInt(payload.daysLeft);
                }, buffer -> new BuddyCountdownPacket(buffer.readVarLong(), buffer.readVarInt()));

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Field-less signal that makes the client run ClientHooks.showBuddyDaylightMessage.
     */
    public record BuddyDaylightMessagePacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BuddyDaylightMessagePacket> TYPE =
                payloadType("buddy_daylight_message");
        public static final StreamCodec<RegistryFriendlyByteBuf, BuddyDaylightMessagePacket> STREAM_CODEC =
                StreamCodec.unit(new BuddyDaylightMessagePacket());

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    /**
     * Sent to every player in a level by sendEntityFollowingSound. It names the entity by network
     * id and the sound by identifier.
     */
    public record EntityFollowingSoundPacket(int entityId, Identifier soundId, boolean playing)
            implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<EntityFollowingSoundPacket> TYPE =
                payloadType("entity_following_sound");
        public static final StreamCodec<RegistryFriendlyByteBuf, EntityFollowingSoundPacket> STREAM_CODEC =
                StreamCodec.of((buffer, payload) -> {
                    buffer.writeVarInt(payload.entityId);
                    // The identifier is written as a string and read back with readIdentifier. The
                    // sound must therefore exist under the same id on the client for the lookup to
                    // match.
                    buffer.writeIdentifier(payload.soundId);
                    buffer.writeBoolean(payload.playing);
                }, buffer -> new EntityFollowingSoundPacket(buffer.readVarInt(), buffer.readIdentifier(),
                                buffer.readBoolean()));

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }

    public record BuddyFaultDisconnectRequestPacket() implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<BuddyFaultDisconnectRequestPacket> TYPE =
                payloadType("buddy_fault_disconnect_request");
        /**
         * Unit codec like the other request records, so the message is only its type id with no
         * body.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, BuddyFaultDisconnectRequestPacket>
                STREAM_CODEC = StreamCodec.unit(new BuddyFaultDisconnectRequestPacket());

        public CustomPacketPayload.Type<? extends CustomPacketPayload> type() {
            return TYPE;
        }
    }
}
