// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/** What a world keeps about itself; here only where players respawn (26.x). */
public interface LevelData {
	record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
	}
}
