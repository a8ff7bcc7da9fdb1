// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.netty.buffer.ByteBuf;

import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.network.codec.StreamCodec;

public final class UUIDUtil {
	/** A UUID as four ints. */
	public static final Codec<UUID> CODEC = Codec.INT_STREAM.comapFlatMap(stream -> {
		int[] a = stream.limit(5).toArray();
		return a.length == 4 ? DataResult.success(new UUID((long) a[0] << 32 | a[1] & 0xFFFFFFFFL, (long) a[2] << 32 | a[3] & 0xFFFFFFFFL))
				: DataResult.error(() -> "Input is not a list of 4 ints");
	}, uuid -> {
		long most = uuid.getMostSignificantBits(), least = uuid.getLeastSignificantBits();
		return IntStream.of((int) (most >> 32), (int) most, (int) (least >> 32), (int) least);
	});
	public static final StreamCodec<ByteBuf, UUID> STREAM_CODEC = StreamCodec.of((buf, uuid) -> {
		buf.writeLong(uuid.getMostSignificantBits());
		buf.writeLong(uuid.getLeastSignificantBits());
	}, buf -> new UUID(buf.readLong(), buf.readLong()));

	private UUIDUtil() {
	}
}
