// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Function;
import java.util.function.ToIntFunction;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tame animal targets whatever last hurt its owner. */
public class OwnerHurtByTargetGoal extends TargetGoal {
	private final TamableAnimal tameAnimal;
	private final Function<LivingEntity, LivingEntity> opponent;
	private final ToIntFunction<LivingEntity> when;
	private LivingEntity ownerOpponent;
	private int timestamp;

	public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
		this(tameAnimal, LivingEntity::getLastHurtByMob, LivingEntity::getLastHurtByMobTimestamp);
	}

	/** The owner's opponent and the time they last fought, as the goal reads them. */
	OwnerHurtByTargetGoal(TamableAnimal tameAnimal, Function<LivingEntity, LivingEntity> opponent,
			ToIntFunction<LivingEntity> when) {
		super(tameAnimal, false);
		this.tameAnimal = tameAnimal;
		this.opponent = opponent;
		this.when = when;
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		LivingEntity owner = tameAnimal.getOwner();
		if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit() || owner == null) {
			return false;
		}
		ownerOpponent = opponent.apply(owner);
		return when.applyAsInt(owner) != timestamp && canAttack(ownerOpponent, false)
				&& tameAnimal.wantsToAttack(ownerOpponent, owner);
	}

	@Override
	public void start() {
		mob.setTarget(ownerOpponent);
		LivingEntity owner = tameAnimal.getOwner();
		if (owner != null) {
			timestamp = when.applyAsInt(owner);
		}
		super.start();
	}
}
