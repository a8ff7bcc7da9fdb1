// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

/** The host's calls on Item, whose shape differs between game versions (each stand-in has its own); the host is shared. */
public final class Calls {
	public static final String VERSION = "1.21.1";

	private Calls() {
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
			ItemStack stack = inventory.getItem(i);
			int slot = i < 36 ? i : i < 40 ? i - 36 : i - 40;
			if (!stack.isEmpty()) {
				stack.getItem().inventoryTick(stack, player.level(), player, slot, inventory.getSelectedSlot() == slot);
			}
		}
	}

	/** What the item adds to its stack's tooltip. */
	public static void appendHoverText(ItemStack stack, Item.TooltipContext context, List<Component> lines, TooltipFlag flag) {
		stack.getItem().appendHoverText(stack, context, lines, flag);
	}
}
