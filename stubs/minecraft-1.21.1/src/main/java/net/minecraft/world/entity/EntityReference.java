// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.world.level.Level;

/** An entity known by its UUID, found in a level when needed. */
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

	@Nullable
	public T getEntity(Level level, Class<T> type) {
		Entity entity = level.getEntity(uuid);
		return type.isInstance(entity) ? type.cast(entity) : null;
	}
}
