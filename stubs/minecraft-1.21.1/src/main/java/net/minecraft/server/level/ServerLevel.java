// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server.level;

import java.nio.file.Path;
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

/**
 * A server's level. The chunks within {@link #VIEW_DISTANCE} of a player, the overworld's spawn chunks and the ticketed
 * chunks are loaded; entities elsewhere are held (not found, not ticked) until their chunk loads.
 */
public class ServerLevel extends Level {
	public static final int VIEW_DISTANCE = 10;

	private final MinecraftServer server;
	private final ServerChunkCache chunkSource = new ServerChunkCache(this);
	private final DimensionDataStorage dataStorage;

	public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
		super(dimension, false);
		this.server = server;
		this.dataStorage = new DimensionDataStorage(folder.resolve("data"), registryAccess());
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

	public DimensionDataStorage getDataStorage() {
		return dataStorage;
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
		for (Player player : super.players()) {
			BlockPos at = player.blockPosition();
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
		chunkSource.tick();
		for (Entity entity : getAllEntities()) {
			if (!(entity instanceof Player) && isActive(entity)) {
				entity.setOldPosAndRot();
				entity.tickCount++;
				entity.tick();
			}
		}
	}

	/** Writes the level's saved data. */
	public void save() {
		dataStorage.save();
	}
}
