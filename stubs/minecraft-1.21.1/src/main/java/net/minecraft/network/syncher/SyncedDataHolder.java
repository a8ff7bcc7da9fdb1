// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.syncher;

/** What owns synched data and hears about its changes. */
public interface SyncedDataHolder {
	void onSyncedDataUpdated(EntityDataAccessor<?> key);
}
