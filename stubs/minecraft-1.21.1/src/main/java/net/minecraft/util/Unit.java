// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.Map;

public enum Unit {
	INSTANCE;

	public static final Codec<Unit> CODEC = Codec.of((ops, unit) -> ops.createMap(Map.of()), (ops, input) -> DataResult.success(INSTANCE));
}
