// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.level;

import net.minecraft.core.BlockPos;

/** Why a chunk is kept loaded, and for how many ticks (0: until removed). */
public record TicketType<T>(String name, long timeout) {
	public static final TicketType<BlockPos> PORTAL = new TicketType<>("portal", 300);
}
