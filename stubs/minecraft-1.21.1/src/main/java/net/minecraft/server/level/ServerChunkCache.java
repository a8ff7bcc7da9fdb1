// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.level.ChunkPos;

/** The chunk tickets of a level: each keeps the chunks within (distance - 2) of its chunk loaded with their entities. */
public class ServerChunkCache {
	private final ServerLevel level;
	private final List<Ticket<?>> tickets = new ArrayList<>();

	public record Ticket<T>(TicketType<T> type, ChunkPos pos, int distance, T value, long createdAt) {
		public int radius() {
			return Math.max(0, distance - 2);
		}
	}

	public ServerChunkCache(ServerLevel level) {
		this.level = level;
	}

	public <T> void addRegionTicket(TicketType<T> type, ChunkPos pos, int distance, T value) {
		tickets.add(new Ticket<>(type, pos, distance, value, level.getGameTime()));
	}

	/** 26.x's region ticket. */
	public void addTicketWithRadius(TicketType<?> type, ChunkPos pos, int radius) {
		tickets.add(new Ticket<>(type, pos, radius, null, level.getGameTime()));
	}

	/** Whether a ticket keeps the chunk loaded. */
	public boolean isTicketed(int chunkX, int chunkZ) {
		for (Ticket<?> ticket : tickets) {
			int r = ticket.radius();
			if (Math.abs(ticket.pos().x - chunkX) <= r && Math.abs(ticket.pos().z - chunkZ) <= r) {
				return true;
			}
		}
		return false;
	}

	/** Drops the tickets whose time is up. */
	public void tick() {
		long now = level.getGameTime();
		tickets.removeIf(t -> t.type().timeout() > 0 && now - t.createdAt() >= t.type().timeout());
	}
}
