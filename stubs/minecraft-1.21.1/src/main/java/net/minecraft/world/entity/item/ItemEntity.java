// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.item;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

/** An item stack lying in the world: falls, floats, waits out its pick-up delay, and despawns after 5 minutes. */
public class ItemEntity extends Entity {
	private static final EntityDataAccessor<ItemStack> DATA_ITEM = SynchedEntityData.defineId(ItemEntity.class, EntityDataSerializers.ITEM_STACK);
	private int age;
	private int pickupDelay;
	private int health = 5;

	public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
		super(type, level);
		setYRot((float) (random.nextDouble() * 360.0));
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
		this(level, x, y, z, stack, level.getRandom().nextDouble() * 0.2 - 0.1, 0.2, level.getRandom().nextDouble() * 0.2 - 0.1);
	}

	public ItemEntity(Level level, double x, double y, double z, ItemStack stack, double dx, double dy, double dz) {
		this(EntityType.ITEM, level);
		setPos(x, y, z);
		setDeltaMovement(dx, dy, dz);
		setItem(stack);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(DATA_ITEM, ItemStack.EMPTY);
	}

	public ItemStack getItem() {
		return entityData.get(DATA_ITEM);
	}

	public void setItem(ItemStack stack) {
		entityData.set(DATA_ITEM, stack);
	}

	public void setDefaultPickUpDelay() {
		pickupDelay = 10;
	}

	public void setPickUpDelay(int delay) {
		pickupDelay = delay;
	}

	public boolean hasPickUpDelay() {
		return pickupDelay > 0;
	}

	@Override
	public void tick() {
		if (getItem().isEmpty()) {
			discard();
			return;
		}
		super.tick();
		if (pickupDelay > 0 && pickupDelay != 32767) {
			pickupDelay--;
		}
		Vec3 motion = getDeltaMovement();
		if (isInWater()) {
			setDeltaMovement(motion.x * 0.99, motion.y + (motion.y < 0.06 ? 5.0E-4 : 0.0), motion.z * 0.99);
		} else if (!isNoGravity()) {
			setDeltaMovement(motion.add(0.0, -0.04, 0.0));
		}
		// Close item entities of the same stack never merge here, unlike the game.
		move(MoverType.SELF, getDeltaMovement());
		// Ground friction is always 0.6; the game uses the block underneath, so ice lets items
		// slide there.
		float friction = onGround() ? 0.6F * 0.98F : 0.98F;
		setDeltaMovement(getDeltaMovement().multiply(friction, 0.98, friction));
		// The game leaves an item with age -32768 forever; here every item despawns once age
		// reaches 6000.
		if (!level().isClientSide() && ++age >= 6000) {
			discard();
		}
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
		if (isInvulnerableTo(source) || isRemoved()
				|| source.is(DamageTypeTags.IS_FIRE) && getItem().has(DataComponents.FIRE_RESISTANT)) {
			return false;
		}
		health -= (int) amount;
		if (health <= 0) {
			discard();
		}
		return true;
	}

	@Override
	public boolean fireImmune() {
		return getItem().has(DataComponents.FIRE_RESISTANT) || super.fireImmune();
	}

	/** A player touching it takes what fits once the delay is over. */
	@Override
	public void playerTouch(Player player) {
		// No owner check: the game lets only its target player pick up an item that has one.
		if (level().isClientSide() || pickupDelay != 0) {
			return;
		}
		ItemStack stack = getItem();
		int count = stack.getCount();
		if (player.getInventory().add(stack)) {
			player.take(this, count - stack.getCount());
			if (stack.isEmpty()) {
				discard();
			}
		}
	}

	@Override
	public boolean isAttackable() {
		return false;
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		output.putShort("Health", (short) health);
		output.putShort("Age", (short) age);
		output.putShort("PickupDelay", (short) pickupDelay);
		output.storeNullable("Item", ItemStack.CODEC, getItem().isEmpty() ? null : getItem());
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		health = input.getShortOr("Health", (short) 5);
		age = input.getShortOr("Age", (short) 0);
		pickupDelay = input.getShortOr("PickupDelay", (short) 0);
		setItem(input.read("Item", ItemStack.CODEC).orElse(ItemStack.EMPTY));
		if (getItem().isEmpty()) {
			discard();
		}
	}
}
