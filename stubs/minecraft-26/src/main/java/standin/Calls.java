// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.block.Block;

/** The host's calls on Item, whose shape differs between game versions, and the vanilla content only 26.x has (each stand-in has its own); the host is shared. */
public final class Calls {
	public static final String VERSION = "26.3";
	private static final EquipmentSlot[] EQUIPMENT = {EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST,
			EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

	static {
		// The vanilla content 26.x has beyond 1.21.1's Blocks and Items: the pale oak and poplar woods' planks.
		for (String planks : List.of("pale_oak_planks", "poplar_planks")) {
			Block block = Registry.register(BuiltInRegistries.BLOCK, Identifier.withDefaultNamespace(planks), new Block(Block.Properties.of()));
			Registry.register(BuiltInRegistries.ITEM, Identifier.withDefaultNamespace(planks), new BlockItem(block, new Item.Properties()));
		}
	}

	private Calls() {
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
			ItemStack stack = inventory.getItem(i);
			EquipmentSlot slot = i < 36 ? (i == inventory.getSelectedSlot() ? EquipmentSlot.MAINHAND : null) : EQUIPMENT[i - 36];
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
