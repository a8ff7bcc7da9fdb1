// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tame animal targets whatever its owner last hurt. */
public class OwnerHurtTargetGoal extends OwnerHurtByTargetGoal {
	/**
	 * Here this goal is a subclass of OwnerHurtByTargetGoal; in the game the two are separate
	 * classes.
	 */
	public OwnerHurtTargetGoal(TamableAnimal tameAnimal) {
		super(tameAnimal, LivingEntity::getLastHurtMob, LivingEntity::getLastHurtMobTimestamp);
	}
}
