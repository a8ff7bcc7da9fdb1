// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import java.util.UUID;

/** 26.x: an entity known by its UUID. */
public final class EntityReference<T extends Entity> {
	private final UUID uuid;

	private EntityReference(UUID uuid) {
		this.uuid = uuid;
	}

	public static <T extends Entity> EntityReference<T> of(UUID uuid) {
		return new EntityReference<>(uuid);
	}

	public UUID getUUID() {
		return uuid;
	}
}
