// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity.player;

import java.util.List;

import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Container;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armour slots and the offhand, numbered in that order. */
public class Inventory implements Container {
	public static final int INVENTORY_SIZE = 36;
	private static final int SELECTION_SIZE = 9;
	public static final int SLOT_OFFHAND = 40;
	public final NonNullList<ItemStack> items = NonNullList.withSize(INVENTORY_SIZE, ItemStack.EMPTY);
	public final NonNullList<ItemStack> armor = NonNullList.withSize(4, ItemStack.EMPTY);
	public final NonNullList<ItemStack> offhand = NonNullList.withSize(1, ItemStack.EMPTY);
	private final List<NonNullList<ItemStack>> compartments = List.of(items, armor, offhand);
	public int selected;
	public final Player player;

	public Inventory(Player player) {
		this.player = player;
	}

	public Component getDisplayName() {
		return Component.translatable("container.inventory");
	}

	public static int getSelectionSize() {
		return SELECTION_SIZE;
	}

	public static boolean isHotbarSlot(int slot) {
		return slot >= 0 && slot < SELECTION_SIZE;
	}

	/** 26.x. */
	public int getSelectedSlot() {
		return selected;
	}

	public ItemStack getSelected() {
		return isHotbarSlot(selected) ? items.get(selected) : ItemStack.EMPTY;
	}

	private int maxStackSize(ItemStack stack) {
		return Math.min(getMaxStackSize(), stack.getMaxStackSize());
	}

	private boolean hasRemainingSpaceForItem(ItemStack slot, ItemStack stack) {
		return !slot.isEmpty() && ItemStack.isSameItemSameComponents(slot, stack) && slot.getCount() < maxStackSize(slot);
	}

	public int getFreeSlot() {
		for (int i = 0; i < items.size(); i++) {
			if (items.get(i).isEmpty()) {
				return i;
			}
		}
		return -1;
	}

	/** The selected slot, the offhand, then the main slots in order. */
	public int getSlotWithRemainingSpace(ItemStack stack) {
		if (hasRemainingSpaceForItem(getItem(selected), stack)) {
			return selected;
		}
		if (hasRemainingSpaceForItem(getItem(SLOT_OFFHAND), stack)) {
			return SLOT_OFFHAND;
		}
		for (int i = 0; i < items.size(); i++) {
			if (hasRemainingSpaceForItem(items.get(i), stack)) {
				return i;
			}
		}
		return -1;
	}

	/** Moves as much of the stack in as fits (the stack shrinks); true if any went in. */
	public boolean add(ItemStack stack) {
		return add(-1, stack);
	}

	public boolean add(int slot, ItemStack stack) {
		if (stack.isEmpty()) {
			return false;
		}
		// The game puts a damaged stack whole into an empty main slot (or the given one) and skips
		// this merging loop.
		int before;
		do {
			before = stack.getCount();
			int target = slot;
			if (target == -1) {
				target = getSlotWithRemainingSpace(stack);
				if (target == -1) {
					target = getFreeSlot();
				}
			}
			if (target == -1) {
				break;
			}
			stack.setCount(addResource(target, stack));
		} while (!stack.isEmpty() && stack.getCount() < before);
		if (stack.getCount() == before && player.hasInfiniteMaterials()) {
			stack.setCount(0);
			return true;
		}
		return stack.getCount() < before;
	}

	private int addResource(int slot, ItemStack stack) {
		ItemStack existing = getItem(slot);
		int room = existing.isEmpty() ? maxStackSize(stack) : maxStackSize(existing) - existing.getCount();
		int moved = Math.min(stack.getCount(), room);
		if (moved <= 0) {
			return stack.getCount();
		}
		if (existing.isEmpty()) {
			// The game also sets a pop time of 5 on the stack in the slot, for the pickup
			// animation; this stub does not.
			setItem(slot, stack.copyWithCount(moved));
		} else {
			existing.grow(moved);
		}
		return stack.getCount() - moved;
	}

	@Override
	public int getContainerSize() {
		return items.size() + armor.size() + offhand.size();
	}

	@Override
	public boolean isEmpty() {
		for (NonNullList<ItemStack> list : compartments) {
			for (ItemStack stack : list) {
				if (!stack.isEmpty()) {
					return false;
				}
			}
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		for (NonNullList<ItemStack> list : compartments) {
			if (slot < list.size()) {
				return list.get(slot);
			}
			slot -= list.size();
		}
		return ItemStack.EMPTY;
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		for (NonNullList<ItemStack> list : compartments) {
			if (slot < list.size()) {
				list.set(slot, stack);
				return;
			}
			slot -= list.size();
		}
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		ItemStack stack = getItem(slot);
		return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		ItemStack stack = getItem(slot);
		setItem(slot, ItemStack.EMPTY);
		return stack;
	}

	public void removeItem(ItemStack stack) {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) {
				if (list.get(i) == stack) {
					list.set(i, ItemStack.EMPTY);
					return;
				}
			}
		}
	}

	/**
	 * Does nothing; in the game each call raises a change count read by getTimesChanged(), which
	 * this stub lacks.
	 */
	@Override
	public void setChanged() {
	}

	@Override
	public boolean stillValid(Player player) {
		return !this.player.isRemoved() && player.distanceToSqr(this.player) <= 64.0;
	}

	@Override
	public void clearContent() {
		for (NonNullList<ItemStack> list : compartments) {
			list.clear();
		}
	}

	/** Drops everything at the player (death without keepInventory). */
	public void dropAll() {
		for (NonNullList<ItemStack> list : compartments) {
			for (int i = 0; i < list.size(); i++) {
				ItemStack stack = list.get(i);
				if (!stack.isEmpty()) {
					player.drop(stack, true, false);
					list.set(i, ItemStack.EMPTY);
				}
			}
		}
	}

	public void replaceWith(Inventory other) {
		for (int i = 0; i < getContainerSize(); i++) {
			setItem(i, other.getItem(i));
		}
		selected = other.selected;
	}
}
