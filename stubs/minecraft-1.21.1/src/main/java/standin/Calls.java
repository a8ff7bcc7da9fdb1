// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** The host's calls whose shape differs between game versions (each stand-in has its own); the rest of the host is shared. */
public final class Calls {
	public static final String VERSION = "1.21.1";

	private Calls() {
	}

	public static void moveTo(Entity entity, double x, double y, double z, float yRot, float xRot) {
		entity.moveTo(x, y, z, yRot, xRot);
	}

	/** A new entity of the type, made for the reason (26.x's EntitySpawnReason name; 1.21.1 has none). */
	public static Entity create(EntityType<?> type, Level level, String reason) {
		return type.create(level);
	}

	public static boolean hurt(Entity entity, DamageSource source, float amount) {
		return entity.hurt(source, amount);
	}

	public static CompoundTag save(Entity entity) {
		return entity.saveWithoutId(new CompoundTag());
	}

	public static void load(Entity entity, CompoundTag tag) {
		entity.load(tag);
	}

	/** The item in hand used in the air; what it turns into goes into the hand. */
	public static InteractionResult use(ServerPlayer player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		InteractionResultHolder<ItemStack> result = stack.getItem().use(player.level(), player, hand);
		ItemStack after = result.getObject();
		if (after != stack || after.isEmpty()) {
			player.setItemInHand(hand, after.isEmpty() ? ItemStack.EMPTY : after);
		}
		return result.getResult();
	}

	/** The player's inventory items tick: each compartment (main 36, armour 4, off hand 1) by its own slot index. */
	public static void tickInventory(ServerPlayer player) {
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			int slot = i < 36 ? i : i < 40 ? i - 36 : i - 40;
			ItemStack stack = inventory.getItem(i);
			if (!stack.isEmpty()) {
				stack.getItem().inventoryTick(stack, player.level(), player, slot, inventory.selected == slot);
			}
		}
	}

	/** What the item adds to its stack's tooltip. */
	public static void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
		stack.getItem().appendHoverText(stack, context, lines, flag);
	}
}
