// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelData;

/**
 * A server's level. The chunks within {@link #VIEW_DISTANCE} of a player, the overworld's spawn chunks and the ticketed
 * chunks are loaded; entities elsewhere are held (not found, not ticked) until their chunk loads.
 */
public class ServerLevel extends Level {
	public static final int VIEW_DISTANCE = 10;

	private final MinecraftServer server;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	/** Where the players were at the last chunk update: the chunks a player leaves unload at the next one. */
	private final List<BlockPos> watched = new ArrayList<>();

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
		super(dimension, false);
		this.server = server;
	}

	@Override
	public MinecraftServer getServer() {
		return server;
	}

	@Override
	public GameRules getGameRules() {
		return server.getGameRules();
	}

	public ServerChunkCache getChunkSource() {
		return chunkSource;
	}

	/** The world's saved data (the overworld's storage is the server's; no other level keeps any here). */
	public DimensionDataStorage getDataStorage() {
		return server.getDataStorage();
	}

	/** 26.x: where players (re)spawn, the world spawn in the overworld. */
	public LevelData.RespawnData getRespawnData() {
		return new LevelData.RespawnData(OVERWORLD, server.overworld().getSharedSpawnPos(), 0.0F, 0.0F);
	}

	@Override
	public List<ServerPlayer> players() {
		List<ServerPlayer> players = new ArrayList<>();
		for (Player player : super.players()) {
			if (player instanceof ServerPlayer serverPlayer) {
				players.add(serverPlayer);
			}
		}
		return players;
	}

	public void addNewPlayer(ServerPlayer player) {
		addFreshEntity(player);
	}

	public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
		player.remove(reason);
		forget(player);
	}

	public boolean isChunkLoaded(int chunkX, int chunkZ) {
		List<BlockPos> around = new ArrayList<>(watched);
		super.players().forEach(player -> around.add(player.blockPosition()));
		for (BlockPos at : around) {
			if (Math.abs((at.getX() >> 4) - chunkX) <= VIEW_DISTANCE && Math.abs((at.getZ() >> 4) - chunkZ) <= VIEW_DISTANCE) {
				return true;
			}
		}
		if (dimension().equals(OVERWORLD)) {
			BlockPos spawn = getSharedSpawnPos();
			if (Math.abs((spawn.getX() >> 4) - chunkX) <= 2 && Math.abs((spawn.getZ() >> 4) - chunkZ) <= 2) {
				return true;
			}
		}
		return chunkSource.isTicketed(chunkX, chunkZ);
	}

	@Override
	public boolean isLoaded(BlockPos pos) {
		return isChunkLoaded(pos.getX() >> 4, pos.getZ() >> 4);
	}

	/** One server tick of this level: time, chunk tickets, then each loaded entity but the players. */
	public void tick() {
		gameTime++;
		dayTime++;
		watched.clear();
		super.players().forEach(player -> watched.add(player.blockPosition()));
		chunkSource.tick();
		for (Entity entity : getAllEntities()) {
			if (!(entity instanceof Player) && isActive(entity)) {
				entity.setOldPosAndRot();
				entity.tickCount++;
				entity.tick();
			}
		}
	}
}
