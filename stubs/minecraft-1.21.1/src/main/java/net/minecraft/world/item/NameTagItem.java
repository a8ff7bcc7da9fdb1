// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;

/** A renamed name tag names the creature it is used on. */
public class NameTagItem extends Item {
	public NameTagItem(Properties properties) {
		super(properties);
	}

	@Override
	public InteractionResult interactLivingEntity(ItemStack stack, Player player, LivingEntity target, InteractionHand hand) {
		Component name = stack.get(DataComponents.CUSTOM_NAME);
		if (name == null || target instanceof Player) {
			return InteractionResult.PASS;
		}
		if (!player.level().isClientSide() && target.isAlive()) {
			target.setCustomName(name);
			if (target instanceof Mob mob) {
				mob.setPersistenceRequired();
			}
			stack.shrink(1);
		}
		return InteractionResult.sidedSuccess(player.level().isClientSide());
	}
}
