// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;

import java.nio.charset.StandardCharsets;
import java.util.function.IntFunction;
import java.util.function.ToIntFunction;

public interface ByteBufCodecs {
	StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
	StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
	/** 7 bits a byte, low bits first; the high bit says another byte follows. */
	StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of((buf, value) -> {
		int v = value;
		while ((v & -128) != 0) {
			buf.writeByte(v & 127 | 128);
			v >>>= 7;
		}
		buf.writeByte(v);
	}, buf -> {
		int value = 0;
		for (int shift = 0; ; shift += 7) {
			if (shift >= 35) throw new IllegalArgumentException("VarInt too big");
			byte b = buf.readByte();
			value |= (b & 127) << shift;
			if ((b & 128) == 0) return value;
		}
	});
	StreamCodec<ByteBuf, String> STRING_UTF8 = stringUtf8(32767);

	/** The UTF-8 byte count as a VarInt, then the bytes; at most maxLength characters. */
	static StreamCodec<ByteBuf, String> stringUtf8(int maxLength) {
		return StreamCodec.of((buf, s) -> {
			if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
			byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
			VAR_INT.encode(buf, bytes.length);
			buf.writeBytes(bytes);
		}, buf -> {
			int length = VAR_INT.decode(buf);
			if (length > maxLength * 3 || length > buf.readableBytes()) throw new IllegalArgumentException("Bad string length " + length);
			String s = buf.readCharSequence(length, StandardCharsets.UTF_8).toString();
			if (s.length() > maxLength) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + maxLength + ")");
			return s;
		});
	}

	static <T> StreamCodec<ByteBuf, T> idMapper(IntFunction<T> byId, ToIntFunction<T> toId) {
		return VAR_INT.map(byId::apply, toId::applyAsInt);
	}
}
