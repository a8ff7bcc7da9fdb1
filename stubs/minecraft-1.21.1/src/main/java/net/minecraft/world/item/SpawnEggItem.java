// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/** Spawns its creature on the clicked face. */
public class SpawnEggItem extends Item {
	private final EntityType<?> defaultType;

	/**
	 * Both colours are ignored here, unlike the game, which keeps them for tinting the egg.
	 */
	public SpawnEggItem(EntityType<? extends Mob> defaultType, int backgroundColor, int highlightColor, Properties properties) {
		super(properties);
		this.defaultType = defaultType;
	}

	/** 26.x: the type comes from Properties.spawnEgg. */
	public SpawnEggItem(Properties properties) {
		super(properties);
		this.defaultType = properties.spawnEgg;
	}

	/**
	 * Always the constructor's type, unlike the game, which reads an entity id from the stack's
	 * entity data first.
	 */
	public EntityType<?> getType(ItemStack stack) {
		return defaultType;
	}

	@Override
	public InteractionResult useOn(UseOnContext context) {
		Level level = context.getLevel();
		if (level.isClientSide()) {
			return InteractionResult.SUCCESS;
		}
		BlockPos pos = context.getClickedPos();
		if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
			pos = pos.relative(context.getClickedFace());
		}
		Entity entity = getType(context.getItemInHand()).create(level);
		if (entity == null) {
			return InteractionResult.FAIL;
		}
		float yaw = context.getPlayer() == null ? 0.0F
				: Direction.fromYRot(context.getPlayer().getYRot()).getOpposite().toYRot();
		entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, yaw, 0.0F);
		if (entity instanceof Mob mob) {
			mob.setYHeadRot(yaw);
			mob.setYBodyRot(yaw);
		}
		if (context.getItemInHand().has(net.minecraft.core.component.DataComponents.CUSTOM_NAME)) {
			entity.setCustomName(context.getItemInHand().getHoverName());
		}
		level.addFreshEntity(entity);
		context.getItemInHand().consume(1, context.getPlayer());
		return InteractionResult.CONSUME;
	}
}
