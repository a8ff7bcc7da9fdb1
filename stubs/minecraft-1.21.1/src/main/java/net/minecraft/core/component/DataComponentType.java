// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;

public interface DataComponentType<T> {
	@Nullable
	Codec<T> codec();

	@Nullable
	StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec();

	static <T> Builder<T> builder() {
		return new Builder<>();
	}

	class Builder<T> {
		@Nullable
		private Codec<T> codec;
		@Nullable
		private StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

		public Builder<T> persistent(Codec<T> codec) {
			this.codec = codec;
			return this;
		}

		public Builder<T> networkSynchronized(StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
			this.streamCodec = streamCodec;
			return this;
		}

		/**
		 * Leaves the stream codec null when none was set, while the game derives one from the
		 * persistent codec and fails when both are missing.
		 */
		public DataComponentType<T> build() {
			return new SimpleType<>(codec, streamCodec);
		}
	}

	final class SimpleType<T> implements DataComponentType<T> {
		@Nullable
		private final Codec<T> codec;
		@Nullable
		private final StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec;

		SimpleType(@Nullable Codec<T> codec, @Nullable StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec) {
			this.codec = codec;
			this.streamCodec = streamCodec;
		}

		@Nullable
		@Override
		public Codec<T> codec() {
			return codec;
		}

		@Nullable
		@Override
		public StreamCodec<? super RegistryFriendlyByteBuf, T> streamCodec() {
			return streamCodec;
		}

		@Override
		public String toString() {
			return String.valueOf(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(this));
		}
	}
}
