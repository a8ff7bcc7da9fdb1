// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.neoforge.common;

import net.neoforged.bus.api.IEventBus;

import standin.GameBus;

public final class NeoForge {
	/** The game's bus (a real BusBuilder bus; each standin.ModLoading.load starts a fresh one behind this field). */
	public static final IEventBus EVENT_BUS = GameBus.INSTANCE;

	private NeoForge() {
	}
}
