// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/** Damage type tags; which types carry them is set with the types in DamageSources. */
public final class DamageTypeTags {
	private static final ResourceKey<Registry<DamageType>> REGISTRY =
			ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
	public static final TagKey<DamageType> BYPASSES_ARMOR = create("bypasses_armor");
	public static final TagKey<DamageType> BYPASSES_INVULNERABILITY = create("bypasses_invulnerability");
	public static final TagKey<DamageType> IS_DROWNING = create("is_drowning");
	public static final TagKey<DamageType> IS_FALL = create("is_fall");
	public static final TagKey<DamageType> IS_FIRE = create("is_fire");
	public static final TagKey<DamageType> NO_KNOCKBACK = create("no_knockback");

	private DamageTypeTags() {
	}

	private static TagKey<DamageType> create(String name) {
		return TagKey.create(REGISTRY, ResourceLocation.withDefaultNamespace(name));
	}
}
