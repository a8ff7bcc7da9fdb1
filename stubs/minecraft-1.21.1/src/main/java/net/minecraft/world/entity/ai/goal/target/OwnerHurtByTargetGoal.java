// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.TamableAnimal;

/** A tame animal targets whatever last hurt its owner. */
public class OwnerHurtByTargetGoal extends TargetGoal {
	private final TamableAnimal tameAnimal;
	private LivingEntity ownerLastHurtBy;
	private int timestamp;

	public OwnerHurtByTargetGoal(TamableAnimal tameAnimal) {
		super(tameAnimal, false);
		this.tameAnimal = tameAnimal;
		setFlags(EnumSet.of(Flag.TARGET));
	}

	@Override
	public boolean canUse() {
		LivingEntity owner = tameAnimal.getOwner();
		if (!tameAnimal.isTame() || tameAnimal.isOrderedToSit() || owner == null) {
			return false;
		}
		ownerLastHurtBy = owner.getLastHurtByMob();
		return owner.getLastHurtByMobTimestamp() != timestamp && canAttack(ownerLastHurtBy, false)
				&& tameAnimal.wantsToAttack(ownerLastHurtBy, owner);
	}

	@Override
	public void start() {
		mob.setTarget(ownerLastHurtBy);
		LivingEntity owner = tameAnimal.getOwner();
		if (owner != null) {
			timestamp = owner.getLastHurtByMobTimestamp();
		}
		super.start();
	}
}
