// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.block.entity;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.NonNullList;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.phys.Vec3;

/** A chest's 27 slots, with a loot table still to roll until someone first looks inside. */
public class ChestBlockEntity extends BlockEntity implements Container, MenuProvider {
	private NonNullList<ItemStack> items = NonNullList.withSize(27, ItemStack.EMPTY);
	@Nullable
	private ResourceKey<LootTable> lootTable;
	private long lootTableSeed;
	private int openCount;
	@Nullable
	private Component customName;

	public ChestBlockEntity(BlockPos pos, BlockState state) {
		super(pos, state);
	}

	@Nullable
	public ResourceKey<LootTable> getLootTable() {
		return lootTable;
	}

	public void setLootTable(@Nullable ResourceKey<LootTable> lootTable) {
		this.lootTable = lootTable;
	}

	public void setLootTable(@Nullable ResourceKey<LootTable> lootTable, long seed) {
		this.lootTable = lootTable;
		this.lootTableSeed = seed;
	}

	public long getLootTableSeed() {
		return lootTableSeed;
	}

	/** Rolls the loot table into the slots, once. */
	public void unpackLootTable(@Nullable Player player) {
		if (lootTable == null || level == null || level.isClientSide()) {
			return;
		}
		LootTable table = LootTable.byKey(lootTable);
		RandomSource random = lootTableSeed == 0L ? level.getRandom() : RandomSource.create(lootTableSeed);
		lootTable = null;
		table.fill(this, random);
		setChanged();
	}

	public int getOpenCount() {
		return openCount;
	}

	public void setCustomName(@Nullable Component name) {
		customName = name;
	}

	@Override
	public Component getDisplayName() {
		return customName != null ? customName : Component.translatable("container.chest");
	}

	@Override
	public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
		unpackLootTable(inventory.player);
		return ChestMenu.threeRows(containerId, inventory, this);
	}

	@Override
	public int getContainerSize() {
		return 27;
	}

	@Override
	public boolean isEmpty() {
		for (ItemStack stack : items) {
			if (!stack.isEmpty()) {
				return false;
			}
		}
		return true;
	}

	@Override
	public ItemStack getItem(int slot) {
		unpackLootTable(null);
		return items.get(slot);
	}

	@Override
	public ItemStack removeItem(int slot, int amount) {
		unpackLootTable(null);
		ItemStack taken = ContainerHelper.removeItem(items, slot, amount);
		if (!taken.isEmpty()) {
			setChanged();
		}
		return taken;
	}

	@Override
	public ItemStack removeItemNoUpdate(int slot) {
		unpackLootTable(null);
		return ContainerHelper.takeItem(items, slot);
	}

	@Override
	public void setItem(int slot, ItemStack stack) {
		unpackLootTable(null);
		items.set(slot, stack);
		stack.limitSize(getMaxStackSize(stack));
		setChanged();
	}

	@Override
	public boolean stillValid(Player player) {
		return level != null && level.getBlockEntity(worldPosition) == this
				&& player.position().distanceToSqr(Vec3.atCenterOf(worldPosition)) <= 64.0;
	}

	@Override
	public void clearContent() {
		items.clear();
	}

	@Override
	public void startOpen(Player player) {
		// Counts every opener, spectators too, and plays no sound, unlike the game's chest, which
		// skips spectators and removed chests and plays the opening sound for the first opener.
		openCount++;
	}

	@Override
	public void stopOpen(Player player) {
		openCount = Math.max(0, openCount - 1);
	}

	public NonNullList<ItemStack> getItems() {
		return items;
	}
}
