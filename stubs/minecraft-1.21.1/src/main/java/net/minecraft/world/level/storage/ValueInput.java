// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.storage;

import java.util.Optional;

import com.mojang.serialization.Codec;

/** 26.x: what an object loads itself from, named values (with defaults) and children. */
public interface ValueInput {
	<T> Optional<T> read(String key, Codec<T> codec);

	ValueInput childOrEmpty(String key);

	<T> TypedInputList<T> listOrEmpty(String key, Codec<T> codec);

	boolean getBooleanOr(String key, boolean fallback);

	int getShortOr(String key, short fallback);

	int getIntOr(String key, int fallback);

	float getFloatOr(String key, float fallback);

	double getDoubleOr(String key, double fallback);

	String getStringOr(String key, String fallback);

	interface TypedInputList<T> extends Iterable<T> {
	}
}
