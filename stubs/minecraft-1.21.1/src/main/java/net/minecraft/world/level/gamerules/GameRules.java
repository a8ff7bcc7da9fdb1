// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.gamerules;

/** 26.x's game rules (the values stay in the server's net.minecraft.world.level.GameRules). */
public final class GameRules {
	public static final GameRule<Boolean> KEEP_INVENTORY = new GameRule<>("keepInventory");

	private GameRules() {
	}
}
