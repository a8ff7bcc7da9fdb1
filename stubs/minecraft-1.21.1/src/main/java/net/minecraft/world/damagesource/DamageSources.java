// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.damagesource;

import static net.minecraft.tags.DamageTypeTags.*;

import java.util.Set;

import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** The damage sources a level hands out (Level.damageSources()). */
public class DamageSources {
	private static final DamageType GENERIC = type("generic", BYPASSES_ARMOR);
	private static final DamageType MOB_ATTACK = type("mob");
	private static final DamageType PLAYER_ATTACK = type("player");
	private static final DamageType FALL = type("fall", IS_FALL, BYPASSES_ARMOR, NO_KNOCKBACK);
	private static final DamageType DROWN = type("drown", IS_DROWNING, BYPASSES_ARMOR, NO_KNOCKBACK);
	private static final DamageType OUT_OF_WORLD = type("outOfWorld", BYPASSES_ARMOR, BYPASSES_INVULNERABILITY, NO_KNOCKBACK);
	private static final DamageType LAVA = type("lava", IS_FIRE, NO_KNOCKBACK);
	private static final DamageType ON_FIRE = type("onFire", IS_FIRE, BYPASSES_ARMOR, NO_KNOCKBACK);

	@SafeVarargs
	private static DamageType type(String msgId, TagKey<DamageType>... tags) {
		return new DamageType(msgId, Set.of(tags));
	}

	/**
	 * Each call here makes a new source, whereas the game hands back one shared source for generic
	 * and for each other method here that takes no entity.
	 */
	public DamageSource generic() {
		return new DamageSource(GENERIC);
	}

	public DamageSource mobAttack(LivingEntity mob) {
		return new DamageSource(MOB_ATTACK, mob);
	}

	public DamageSource playerAttack(Player player) {
		return new DamageSource(PLAYER_ATTACK, player);
	}

	public DamageSource fall() {
		return new DamageSource(FALL);
	}

	public DamageSource drown() {
		return new DamageSource(DROWN);
	}

	public DamageSource fellOutOfWorld() {
		return new DamageSource(OUT_OF_WORLD);
	}

	public DamageSource lava() {
		return new DamageSource(LAVA);
	}

	public DamageSource onFire() {
		return new DamageSource(ON_FIRE);
	}
}
