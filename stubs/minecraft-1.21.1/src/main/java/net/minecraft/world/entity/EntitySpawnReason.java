// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

/** 26.x: why an entity is being made (EntityType.create). */
public enum EntitySpawnReason {
	MOB_SUMMONED,
	SPAWN_ITEM_USE,
	LOAD
}
