// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.List;

import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;

/** The host's calls whose shape differs between game versions (each stand-in has its own); the rest of the host is shared. */
public final class Calls {
	public static final String VERSION = "26.3";
	private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
			EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

	private Calls() {
	}

	public static void moveTo(Entity entity, double x, double y, double z, float yRot, float xRot) {
		entity.snapTo(x, y, z, yRot, xRot);
	}

	/** A new entity of the type, made for the reason (an EntitySpawnReason name). */
	public static Entity create(EntityType<?> type, Level level, String reason) {
		return type.create(level, EntitySpawnReason.valueOf(reason));
	}

	public static boolean hurt(Entity entity, DamageSource source, float amount) {
		return entity.hurtServer((ServerLevel) entity.level(), source, amount);
	}

	public static CompoundTag save(Entity entity) {
		TagValueOutput output = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, entity.registryAccess());
		entity.saveWithoutId(output);
		return output.buildResult();
	}

	public static void load(Entity entity, CompoundTag tag) {
		entity.load(TagValueInput.create(ProblemReporter.DISCARDING, entity.registryAccess(), tag));
	}

	/** The item in hand used in the air (an item used up leaves the hand empty). */
	public static InteractionResult use(ServerPlayer player, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		InteractionResult result = stack.getItem().use(player.level(), player, hand);
		if (stack.isEmpty()) {
			player.setItemInHand(hand, ItemStack.EMPTY);
		}
		return result;
	}

	/** The player's inventory items tick: the selected hotbar item as the main hand, the armour and off hand in their slots. */
	public static void tickInventory(ServerPlayer player) {
		Inventory inventory = player.getInventory();
		for (int i = 0; i < inventory.getContainerSize(); i++) {
			EquipmentSlot slot = i < 36 ? (i == inventory.getSelectedSlot() ? EquipmentSlot.MAINHAND : null) : EQUIPMENT[i - 36];
			ItemStack stack = inventory.getItem(i);
			if (!stack.isEmpty()) {
				stack.getItem().inventoryTick(stack, player.level(), player, slot);
			}
		}
	}

	/** What the item adds to its stack's tooltip, as the stack's TooltipDisplay lets it. */
	public static void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
		stack.getItem().appendHoverText(stack, context, stack.getOrDefault(DataComponents.TOOLTIP_DISPLAY, TooltipDisplay.DEFAULT),
				lines::add, flag);
	}
}
