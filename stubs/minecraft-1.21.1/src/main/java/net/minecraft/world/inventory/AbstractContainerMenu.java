// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.inventory;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
	public static final int SLOT_CLICKED_OUTSIDE = -999;

	public final NonNullList<Slot> slots = NonNullList.create();
	private final NonNullList<ItemStack> lastSlots = NonNullList.create();
	private ItemStack carried = ItemStack.EMPTY;
	private ItemStack lastCarried = ItemStack.EMPTY;
	@Nullable
	private final MenuType<?> menuType;
	public final int containerId;
	@Nullable
	private ContainerSynchronizer synchronizer;

	protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
		this.menuType = menuType;
		this.containerId = containerId;
	}

	public MenuType<?> getType() {
		if (menuType == null) {
			throw new UnsupportedOperationException("Unable to construct this menu by type");
		}
		return menuType;
	}

	protected static void checkContainerSize(Container container, int minSize) {
		if (container.getContainerSize() < minSize) {
			throw new IllegalArgumentException("Container size " + container.getContainerSize() + " is smaller than expected " + minSize);
		}
	}

	protected Slot addSlot(Slot slot) {
		slot.index = slots.size();
		slots.add(slot);
		lastSlots.add(ItemStack.EMPTY);
		return slot;
	}

	public Slot getSlot(int index) {
		return slots.get(index);
	}

	public void setSynchronizer(ContainerSynchronizer synchronizer) {
		this.synchronizer = synchronizer;
		sendAllDataToRemote();
	}

	public void sendAllDataToRemote() {
		NonNullList<ItemStack> copies = NonNullList.create();
		for (int i = 0; i < slots.size(); i++) {
			ItemStack copy = slots.get(i).getItem().copy();
			lastSlots.set(i, copy);
			copies.add(copy.copy());
		}
		lastCarried = carried.copy();
		if (synchronizer != null) {
			// Data slots are not tracked in this stub, so the initial data always carries an empty
			// int array. The game's menu sends the values of its data slots here.
			synchronizer.sendInitialData(this, copies, lastCarried.copy(), new int[0]);
		}
	}

	/** Sends what changed since the last call to the synchronizer. */
	public void broadcastChanges() {
		for (int i = 0; i < slots.size(); i++) {
			ItemStack now = slots.get(i).getItem();
			if (!ItemStack.matches(lastSlots.get(i), now)) {
				ItemStack copy = now.copy();
				lastSlots.set(i, copy);
				if (synchronizer != null) {
					synchronizer.sendSlotChange(this, i, copy.copy());
				}
			}
		}
		if (!ItemStack.matches(lastCarried, carried)) {
			lastCarried = carried.copy();
			if (synchronizer != null) {
				synchronizer.sendCarriedChange(this, lastCarried.copy());
			}
		}
	}

	/** Applies a slot change that the server sent. */
	public void setItem(int slot, int stateId, ItemStack stack) {
		// The state id is ignored in this stub, while the game's menu stores it as its current
		// state id.
		getSlot(slot).set(stack);
	}

	public void initializeContents(int stateId, java.util.List<ItemStack> items, ItemStack carried) {
		for (int i = 0; i < items.size() && i < slots.size(); i++) {
			getSlot(i).set(items.get(i));
		}
		this.carried = carried;
	}

	public abstract ItemStack quickMoveStack(Player player, int index);

	public abstract boolean stillValid(Player player);

	public boolean clickMenuButton(Player player, int id) {
		return false;
	}

	public void removed(Player player) {
		if (!carried.isEmpty()) {
			ItemStack stack = carried;
			carried = ItemStack.EMPTY;
			if (!player.getInventory().add(stack) || !stack.isEmpty()) {
				player.drop(stack, false, false);
			}
		}
	}

	public ItemStack getCarried() {
		return carried;
	}

	public void setCarried(ItemStack stack) {
		carried = stack;
	}

	/** A click in the menu as the game handles it: pick up and place (button 0 all, 1 half or one), shift-click. */
	public void clicked(int slotId, int button, ClickType type, Player player) {
		// Only PICKUP and QUICK_MOVE clicks are handled here. Every other click type (swap, clone,
		// throw, quick craft, pickup all) does nothing in this stub, while the game's menu acts on
		// each of them. Item overrides for clicking one stack onto another, as bundles use, are
		// not consulted either.
		if (type == ClickType.PICKUP || type == ClickType.QUICK_MOVE) {
			if (button != 0 && button != 1) {
				return;
			}
			if (slotId == SLOT_CLICKED_OUTSIDE) {
				if (!carried.isEmpty()) {
					player.drop(button == 0 ? carried : carried.split(1), true, false);
					if (button == 0) {
						carried = ItemStack.EMPTY;
					}
				}
			} else if (slotId < 0) {
				return;
			} else if (type == ClickType.QUICK_MOVE) {
				Slot slot = slots.get(slotId);
				if (!slot.mayPickup(player)) {
					return;
				}
				for (ItemStack moved = quickMoveStack(player, slotId);
						!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved);
						moved = quickMoveStack(player, slotId)) {
				}
			} else {
				Slot slot = slots.get(slotId);
				ItemStack here = slot.getItem();
				if (here.isEmpty()) {
					if (!carried.isEmpty()) {
						carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
					}
				} else if (slot.mayPickup(player)) {
					if (carried.isEmpty()) {
						int count = button == 0 ? here.getCount() : (here.getCount() + 1) / 2;
						Optional<ItemStack> taken = slot.tryRemove(count, Integer.MAX_VALUE, player);
						taken.ifPresent(stack -> {
							carried = stack;
							slot.onTake(player, stack);
						});
					} else if (slot.mayPlace(carried)) {
						if (ItemStack.isSameItemSameComponents(here, carried)) {
							carried = slot.safeInsert(carried, button == 0 ? carried.getCount() : 1);
						} else if (carried.getCount() <= slot.getMaxStackSize(carried)) {
							ItemStack held = carried;
							carried = here;
							slot.setByPlayer(held);
						}
					} else if (ItemStack.isSameItemSameComponents(here, carried)) {
						slot.tryRemove(here.getCount(), carried.getMaxStackSize() - carried.getCount(), player)
								.ifPresent(stack -> {
									carried.grow(stack.getCount());
									slot.onTake(player, stack);
								});
					}
				}
				slot.setChanged();
			}
		}
	}

	/** Moves the stack into the slots [start, end): onto equal stacks first, then into the first free slot. */
	protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean reverse) {
		boolean moved = false;
		if (stack.isStackable()) {
			for (int i = reverse ? end - 1 : start; !stack.isEmpty() && (reverse ? i >= start : i < end); i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				ItemStack here = slot.getItem();
				if (!here.isEmpty() && ItemStack.isSameItemSameComponents(stack, here)) {
					int total = here.getCount() + stack.getCount();
					int max = slot.getMaxStackSize(here);
					if (total <= max) {
						stack.setCount(0);
						here.setCount(total);
						slot.setChanged();
						moved = true;
					} else if (here.getCount() < max) {
						stack.shrink(max - here.getCount());
						here.setCount(max);
						slot.setChanged();
						moved = true;
					}
				}
			}
		}
		if (!stack.isEmpty()) {
			for (int i = reverse ? end - 1 : start; reverse ? i >= start : i < end; i += reverse ? -1 : 1) {
				Slot slot = slots.get(i);
				if (slot.getItem().isEmpty() && slot.mayPlace(stack)) {
					slot.setByPlayer(stack.split(Math.min(stack.getCount(), slot.getMaxStackSize(stack))));
					slot.setChanged();
					moved = true;
					break;
				}
			}
		}
		return moved;
	}
}
