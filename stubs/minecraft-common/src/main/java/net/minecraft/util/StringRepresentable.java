// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.function.Supplier;

/** Something written by a fixed name, like an enum constant in data files. */
public interface StringRepresentable {
	String getSerializedName();

	static <E extends Enum<E> & StringRepresentable> EnumCodec<E> fromEnum(Supplier<E[]> values) {
		return new EnumCodec<>(values.get());
	}

	final class EnumCodec<E extends Enum<E> & StringRepresentable> implements Codec<E> {
		private final E[] values;

		EnumCodec(E[] values) {
			this.values = values;
		}

		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, E input) {
			return DataResult.success(ops.createString(input.getSerializedName()));
		}

		@Override
		public <T> DataResult<E> parse(DynamicOps<T> ops, T input) {
			return ops.getStringValue(input).flatMap(name -> {
				for (E value : values) if (value.getSerializedName().equals(name)) return DataResult.success(value);
				return DataResult.error(() -> "Unknown element name: " + name);
			});
		}
	}
}
