// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/** The server: the overworld, the nether and the end, their players, the game rules and the advancements. */
public class MinecraftServer {
	private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
	private final PlayerList playerList = new PlayerList(this);
	private final GameRules gameRules = new GameRules();
	private final ServerAdvancementManager advancements = new ServerAdvancementManager();
	private final DimensionDataStorage dataStorage;
	private final boolean dedicated;

	public MinecraftServer(Path worldPath, boolean dedicated) {
		this.dedicated = dedicated;
		this.dataStorage = new DimensionDataStorage(worldPath.resolve("data"));
		for (ResourceKey<Level> dimension : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
			levels.put(dimension, new ServerLevel(this, dimension));
		}
	}

	public ServerLevel overworld() {
		return levels.get(Level.OVERWORLD);
	}

	@Nullable
	public ServerLevel getLevel(ResourceKey<Level> dimension) {
		return levels.get(dimension);
	}

	public Iterable<ServerLevel> getAllLevels() {
		return levels.values();
	}

	public PlayerList getPlayerList() {
		return playerList;
	}

	public ServerAdvancementManager getAdvancements() {
		return advancements;
	}

	public HolderLookup.Provider registryAccess() {
		return standin.Data.registries();
	}

	public GameRules getGameRules() {
		return gameRules;
	}

	/** The world's saved data (26.x asks the server for it; 1.21.1 asks the overworld, which hands on this). */
	public DimensionDataStorage getDataStorage() {
		return dataStorage;
	}

	public boolean isDedicatedServer() {
		return dedicated;
	}

	/**
	 * One tick: ServerTickEvent.Pre, each level (time, tickets, entities), each player (PlayerTickEvent.Pre, its own tick,
	 * its inventory's items, its open menu), ServerTickEvent.Post.
	 */
	public void tickServer() {
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Pre(this));
		for (ServerLevel level : levels.values()) {
			level.tick();
		}
		for (ServerPlayer player : playerList.getPlayers()) {
			if (playerList.getPlayer(player.getUUID()) == player) {
				tickPlayer(player);
			}
		}
		NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
	}

	private void tickPlayer(ServerPlayer player) {
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Pre(player));
		player.setOldPosAndRot();
		player.tickCount++;
		player.tick();
		standin.Calls.tickInventory(player);
		if (player.containerMenu != player.inventoryMenu && !player.containerMenu.stillValid(player)) {
			player.closeContainer();
		}
		player.containerMenu.broadcastChanges();
		NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(player));
	}

	/** Writes the saved data. */
	public void saveAllChunks() {
		dataStorage.save();
	}
}
