// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.storage;

import com.mojang.serialization.Codec;

import javax.annotation.Nullable;

/** 26.x: where an object saves itself, named values and children. */
public interface ValueOutput {
	<T> void store(String key, Codec<T> codec, T value);

	<T> void storeNullable(String key, Codec<T> codec, @Nullable T value);

	void putBoolean(String key, boolean value);

	void putShort(String key, short value);

	void putInt(String key, int value);

	void putFloat(String key, float value);

	void putDouble(String key, double value);

	void putString(String key, String value);

	ValueOutput child(String key);

	<T> TypedOutputList<T> list(String key, Codec<T> codec);

	void discard(String key);

	interface TypedOutputList<T> {
		void add(T value);

		boolean isEmpty();
	}
}
