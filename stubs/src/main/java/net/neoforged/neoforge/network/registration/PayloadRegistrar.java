// Stand-in for NeoForge's payload registrar, not the real class.
package net.neoforged.neoforge.network.registration;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import io.netty.buffer.Unpooled;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public class PayloadRegistrar {
    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> REGISTERED = new LinkedHashMap<>();
    private final String version;

    /**
     * The version is only recorded on each registration and never compared, unlike NeoForge, which
     * checks it against the other side.
     */
    public PayloadRegistrar(String version) {
        this.version = version;
    }

    // Every payload type registered so far, in registration order.
    public static Map<CustomPacketPayload.Type<?>, Registration<?>> registrations() {
        return Collections.unmodifiableMap(REGISTERED);
    }

    /**
     * Returns void, so calls cannot be chained as on NeoForge's registrar, which returns a
     * registrar.
     */
    public <T extends CustomPacketPayload> void playToClient(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration<>(version, type, codec, handler, false));
    }

    public <T extends CustomPacketPayload> void playToServer(CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        add(new Registration<>(version, type, codec, handler, true));
    }

    private static synchronized void add(Registration<?> registration) {
        if (REGISTERED.putIfAbsent(registration.type(), registration) != null) {
            throw new IllegalStateException("Payload type registered twice: " + registration.type().id());
        }
    }

    public record Registration<T extends CustomPacketPayload>(String version, CustomPacketPayload.Type<T> type,
            StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, boolean toServer) {
        // Encodes the payload into a fresh buffer and decodes it again, as the wire would.
        @SuppressWarnings("unchecked")
        public T transfer(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf(Unpooled.buffer());
            codec.encode(buffer, (T) payload);
            return codec.decode(buffer);
        }

        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, IPayloadContext context) {
            handler.handle((T) payload, context);
        }

        // The registration for a payload sent in the given direction; throws if there is none.
        public static Registration<?> of(CustomPacketPayload payload, boolean toServer) {
            // Lookup is by type alone, and a type registered for the other direction throws;
            // NeoForge can register one type for both directions.
            Registration<?> registration = REGISTERED.get(payload.type());
            if (registration == null || registration.toServer() != toServer) {
                throw new IllegalStateException("No " + (toServer ? "server" : "client") + "-bound payload registered for "
                    + payload.type().id());
            }
            return registration;
        }
    }
}
