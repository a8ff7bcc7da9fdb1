// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.gamerules;

/** 26.x: a game rule, here by its 1.21.1 name ("keepInventory"), read through GameRules.get. */
public record GameRule<T>(String id) {
}
