// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

/** The connection between the local client and the server: the registered payloads, delivered for the connected player. */
public final class Network {
	private record Registration<T extends CustomPacketPayload>(StreamCodec<? super RegistryFriendlyByteBuf, T> codec,
			IPayloadHandler<T> handler, String version) {
	}

	private static final Map<ResourceLocation, Registration<?>> TO_SERVER = new LinkedHashMap<>();
	@Nullable
	private static Supplier<? extends Player> connected;

	private Network() {
	}

	/** The host says which server-side player the local client speaks for (else standin.Client.serverPlayer() is asked). */
	public static void connect(Supplier<? extends Player> player) {
		connected = player;
	}

	/** Forgets the connected client (the registered payloads stay: registration runs once per JVM). */
	public static void reset() {
		connected = null;
	}

	public static List<String> payloadTypes() {
		List<String> ids = new ArrayList<>();
		TO_SERVER.keySet().forEach(id -> ids.add(id.toString()));
		return ids;
	}

	public static <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type,
			StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler, String version) {
		if (TO_SERVER.putIfAbsent(type.id(), new Registration<>(codec, handler, version)) != null) {
			throw new IllegalStateException("Duplicate payload type " + type.id());
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends CustomPacketPayload> void toServer(T payload) {
		Registration<T> registration = (Registration<T>) TO_SERVER.get(payload.type().id());
		if (registration == null) {
			throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the server");
		}
		Player player = connected != null ? connected.get() : Client.serverPlayer();
		if (player == null) {
			throw new IllegalStateException("No client connected to a server");
		}
		RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer());
		registration.codec().encode(buf, payload);
		// The payload is encoded and decoded in memory, not sent over a connection, so a codec
		// that writes fewer or more bytes than it reads fails here at once.
		T received = registration.codec().decode(buf);
		if (buf.readableBytes() > 0) {
			throw new IllegalStateException("Payload " + payload.type().id() + " left " + buf.readableBytes() + " bytes unread");
		}
		registration.handler().handle(received, new IPayloadContext() {
			@Override
			public Player player() {
				return player;
			}

			@Override
			public CompletableFuture<Void> enqueueWork(Runnable task) {
				// The task runs at once on the calling thread and the returned future is already
				// complete, unlike NeoForge, which hands the task to the main game thread.
				task.run();
				return CompletableFuture.completedFuture(null);
			}
		});
	}
}
