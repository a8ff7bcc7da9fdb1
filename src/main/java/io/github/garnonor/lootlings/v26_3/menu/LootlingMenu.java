/*
 * Container menu for a lootling's storage. Slots are laid out as rows*9 chest slots, then 36
 * player slots, then two upgrade sockets, and quickMoveStack relies on that index order. The
 * server constructor wraps the live entity's inventories and registers a viewer, which removed
 * unregisters. The client constructor reads an entity id and row count from the buffer and builds
 * local containers. clickMenuButton checks permissions, then turns button ids into calls on the
 * entity.
 */
package io.github.garnonor.lootlings.v26_3.menu;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v26_3.entity.Lootling;
import io.github.garnonor.lootlings.v26_3.item.LootlingChestItem;
import io.github.garnonor.lootlings.v26_3.registry.ModItems;
import io.github.garnonor.lootlings.v26_3.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public class LootlingMenu extends AbstractContainerMenu {

    // Button ids. Stable — the client sends the id, the server decides what it means.
    public static final int BUTTON_FOLLOW = 0;
    public static final int BUTTON_STAY = 1;
    public static final int BUTTON_WANDER = 2;
    public static final int BUTTON_COLLECT = 3;
    public static final int BUTTON_GUARD = 4;
    public static final int BUTTON_SORT = 5;
    public static final int BUTTON_DEPOSIT = 6;
    public static final int BUTTON_TAKE = 7;
    public static final int BUTTON_LOCK = 8;
    public static final int BUTTON_DEPOSIT_MATCHING = 9;
    /**
     * clickMenuButton treats ids 10 to 14 inclusive as display toggles, and toggleShown receives
     * the offset 0 to 4. Ids 11 and 12 have no constant here but pass the same range check.
     */
    public static final int BUTTON_SHOW_BANDS = 10;
    public static final int BUTTON_SHOW_LOCK = 13;
    public static final int BUTTON_SHOW_NAME = 14;
    public static final int BUTTON_SLEEP = 15;
    public static final int BUTTON_COLOR = 16; // one per DyeColor from here on

    /**
     * The chest inventory, at least rows*9 slots, as enforced by checkContainerSize.
     */
    private final Container container;
    /**
     * Two sockets: index 0 holds the magnet charm and index 1 the ender link.
     */
    private final Container upgrades;
    private final int rows;
    /**
     * Null on the client when lookup finds no Lootling with the sent id; every check below then
     * lets the action through or returns early.
     */
    private final @Nullable Lootling lootling;

    /** Client side: reads the entity id and the row count from the buffer. */
    public LootlingMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buffer) {
        // Java evaluates the arguments left to right, so the entity id is read before the row
        // count; the server must write them in that order.
        this(containerId, playerInventory, lookup(playerInventory, buffer.readVarInt()), buffer.readVarInt(), null, null);
    }

    /** Server side: backed by the live entity's inventories. */
    public LootlingMenu(int containerId, Inventory playerInventory, Lootling lootling) {
        this(containerId, playerInventory, lootling, lootling.getTier().rows(), lootling.getInventory(),
                lootling.getUpgrades());
        // Balanced by removeViewer in removed, which also runs only on the server.
        lootling.addViewer();
    }

    private LootlingMenu(int containerId, Inventory playerInventory, @Nullable Lootling lootling, int rows,
            @Nullable Container container, @Nullable Container upgrades) {
        super(ModMenus.LOOTLING.get(), containerId);
        this.lootling = lootling;
        this.rows = rows;
        // The client has no entity inventory, so it gets empty containers of the same size that
        // the server's slot updates fill.
        this.container = container != null ? container : new SimpleContainer(rows * 9);
        this.upgrades = upgrades != null ? upgrades : new SimpleContainer(2);
        // Throws if a passed container has fewer than rows*9 slots.
        checkContainerSize(this.container, rows * 9);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                // Chest slots take menu indices 0 to rows*9-1, laid out on an 18-pixel grid.
                addSlot(new Slot(this.container, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // A lootling chest item can never be placed inside a lootling.
                        return !(stack.getItem() instanceof LootlingChestItem);
                    }
                });
            }
        }

        // Moves the player inventory with the chest height: 4 rows gives 0, 6 rows gives 36, and 3
        // rows gives -18.
        int yOffset = (rows - 4) * 18;
        // Main inventory
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Player inventory indices 9 to 35 are the main grid; the hotbar (0 to 8) is added
                // after it, so the hotbar forms the last nine player slots in the menu.
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + yOffset));
            }
        }
        // Hotbar
        for (int col = 0; col < 9; col++) {
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 161 + yOffset));
        }

        // Upgrade sockets on the side panel.
        int panelX = 180;
        // The sockets land at menu indices rows*9+36 and rows*9+37, the playerEnd and playerEnd+1
        // that quickMoveStack targets, so this order must stay fixed.
        addSlot(new UpgradeSlot(this.upgrades, 0, panelX + ScreenLayout.SOCKET_COLUMNS[1], ScreenLayout.SOCKETS_Y,
                ModItems.MAGNET_CHARM.get()));
        addSlot(new UpgradeSlot(this.upgrades, 1, panelX + ScreenLayout.SOCKET_COLUMNS[2], ScreenLayout.SOCKETS_Y,
                ModItems.ENDER_LINK.get()));
    }

    /** An upgrade socket that accepts a single copy of one specific item. */
    private final class UpgradeSlot extends Slot {
        /**
         * The only item this socket accepts.
         */
        private final Item kind;

        UpgradeSlot(Container container, int index, int x, int y, Item kind) {
            super(container, index, x, y);
            this.kind = kind;
        }

        @Override
        public boolean mayPlace(ItemStack stack) {
            return stack.is(kind);
        }

        @Override
        public int getMaxStackSize() {
            return 1;
        }

        /** Only players who may manage the lootling can take its upgrades out. */
        @Override
        public boolean mayPickup(Player player) {
            // Without an entity, as on a client that couldn't resolve it, pickup is allowed.
            return lootling == null || lootling.canBeManagedBy(player);
        }
    }

    private static @Nullable Lootling lookup(Inventory inventory, int entityId) {
        // Yields null when the id is unknown to the level or belongs to a different kind of
        // entity.
        return inventory.player.level().getEntity(entityId) instanceof Lootling lootling ? lootling : null;
    }

    public int rows() {
        return rows;
    }

    public @Nullable Lootling lootling() {
        return lootling;
    }

    @Override
    public boolean stillValid(Player player) {
        return lootling == null || lootling.stillValidFor(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (lootling != null && !player.level().isClientSide()) {
            lootling.removeViewer();
        }
    }

    @Override
    public boolean clickMenuButton(Player player, int id) {
        // Color ids run from 16 to 16 plus the DyeColor count minus 1, so 16 to 31 with the 16 dye
        // colors.
        boolean color = id >= BUTTON_COLOR && id < BUTTON_COLOR + DyeColor.values().length;
        boolean show = id >= BUTTON_SHOW_BANDS && id <= BUTTON_SHOW_NAME;
        boolean sleep = id == BUTTON_SLEEP;
        // The click is rejected with false when there is no entity, on the client, for a negative
        // id, for the lock button, or for any id above 9 that isn't a display, sleep or color id
        // (e.g. 32).
        if (lootling == null || !(player instanceof ServerPlayer) || id < 0 || id == BUTTON_LOCK
                || id > BUTTON_DEPOSIT_MATCHING && !color && !show && !sleep) {
            return false;
        }
        // Modes, toggles and sleep need the owner; painting and display toggles need a manager;
        // the item actions are open to anyone viewing the menu.
        boolean allowed = id > BUTTON_GUARD && !sleep ? !color && !show || lootling.canBeManagedBy(player)
                : lootling.isOwnedBy(player);
        if (!allowed) {
            lootling.refuse(player);
            // A refused click still returns true, so it counts as handled.
            return true;
        }
        if (color) { // paint the lock
            // The offset from 16 selects the dye, so id 20 becomes DyeColor.byId(4).
            lootling.paintLock(DyeColor.byId(id - BUTTON_COLOR));
            return true;
        }
        if (show) { // toggle one part of the overhead display
            lootling.toggleShown(id - BUTTON_SHOW_BANDS);
            return true;
        }
        if (sleep) {
            if (lootling.isDormant()) {
                lootling.wakeUp();
            } else {
                lootling.fallAsleep();
            }
            return true;
        }
        // Only ids 0 to 2 wake the lootling; collect and guard toggles leave it as it is.
        if (id <= BUTTON_WANDER) { // any mode command wakes it
            lootling.wakeUp();
        }
        switch (id) {
            case BUTTON_FOLLOW -> lootling.setMode(LootlingMode.FOLLOW);
            case BUTTON_STAY -> lootling.setMode(LootlingMode.STAY);
            case BUTTON_WANDER -> lootling.setMode(LootlingMode.WANDER);
            case BUTTON_COLLECT, BUTTON_GUARD -> {
                int flag = id == BUTTON_COLLECT ? Lootling.FLAG_COLLECT : Lootling.FLAG_GUARD;
                // Each press flips the flag's current state.
                boolean on = !lootling.hasFlag(flag);
                lootling.setFlag(flag, on);
                if (flag == 2 && !on) {
                    lootling.setTarget(null); // turning guard off drops the current target
                }
            }
            case BUTTON_SORT -> {
                // Only cheer when something was actually sorted.
                if (lootling.sortInventory() > 0) {
                    lootling.cheer();
                }
            }
            case BUTTON_DEPOSIT, BUTTON_DEPOSIT_MATCHING -> {
                // Id 9 passes true, so only matching items are deposited; the gulp plays only when
                // something moved.
                if (lootling.deposit(player, id == BUTTON_DEPOSIT_MATCHING) > 0) {
                    lootling.gulp();
                }
            }
            // Only BUTTON_TAKE reaches here, because every other accepted id has a case or
            // returned earlier.
            default -> {
                if (lootling.takeAll(player) > 0) {
                    lootling.cheer();
                }
            }
        }
        // Pushes slot changes from the actions above to the client; the color, display, sleep and
        // refusal paths return before this.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            copy = stack.copy();
            // Example with 3 rows: chest 0 to 26, player 27 to 62, playerEnd 63, sockets 63 and
            // 64.
            int containerSlots = rows * 9;
            int playerEnd = containerSlots + 36;
            // From a player slot, an item tries its socket and then the chest. From a chest or
            // socket slot, it moves to the player inventory, filling from the end so the hotbar
            // comes first.
            if (index >= containerSlots && index < playerEnd) {
                // An upgrade shift-clicks into its socket before the chest.
                boolean socketed = (stack.is(ModItems.MAGNET_CHARM.get())
                        && moveItemStackTo(stack, playerEnd, playerEnd + 1, false))
                        || (stack.is(ModItems.ENDER_LINK.get())
                        && moveItemStackTo(stack, playerEnd + 1, playerEnd + 2, false));
                // moveItemStackTo consults each slot's mayPlace, so a lootling chest item finds no
                // room in the chest and the move fails.
                if (!socketed && !moveItemStackTo(stack, 0, containerSlots, false)) {
                    // Returning EMPTY signals that nothing moved, which ends the shift-click.
                    return ItemStack.EMPTY;
                }
            } else if (!moveItemStackTo(stack, containerSlots, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
            // A fully moved stack leaves the slot empty; a partial move only marks the slot
            // changed.
            if (stack.isEmpty()) {
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        // The caller gets a copy of the stack as it was before the move, or EMPTY for an empty
        // slot.
        return copy;
    }
}
