// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.animal;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** An ageable mob fed with its food to fall in love. */
public abstract class Animal extends AgeableMob {
	private int inLove;

	protected Animal(EntityType<? extends Animal> type, Level level) {
		super(type, level);
	}

	/** 26.x. */
	public static AttributeSupplier.Builder createAnimalAttributes() {
		return Mob.createMobAttributes();
	}

	public abstract boolean isFood(ItemStack stack);

	@Override
	public InteractionResult mobInteract(Player player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		// Food given to a baby is not used to make it grow, as the game does.
		if (isFood(stack) && getAge() == 0 && canFallInLove()) {
			if (!level().isClientSide()) {
				usePlayerItem(player, hand, stack);
				setInLove(player);
			}
			return InteractionResult.sidedSuccess(level().isClientSide());
		}
		return super.mobInteract(player, hand);
	}

	protected void usePlayerItem(Player player, InteractionHand hand, ItemStack stack) {
		stack.consume(1, player);
	}

	public boolean canFallInLove() {
		return inLove <= 0;
	}

	public void setInLove(Player player) {
		// The player is not kept as the love cause here, unlike the game.
		inLove = 600;
		level().broadcastEntityEvent(this, (byte) 18);
	}

	public boolean isInLove() {
		return inLove > 0;
	}

	public boolean canMate(Animal other) {
		return other != this && other.getClass() == getClass() && isInLove() && other.isInLove();
	}

	@Override
	public void aiStep() {
		super.aiStep();
		if (getAge() != 0) {
			inLove = 0;
		} else if (inLove > 0) {
			inLove--;
		}
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		output.putInt("InLove", inLove);
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		inLove = input.getIntOr("InLove", 0);
	}
}
