/*
 * Builds the container menu shown for a lootling: its chest rows, the player's inventory shifted
 * to fit them, and two module sockets, added in one fixed slot order that quickMoveStack depends
 * on. On the server the menu wraps the lootling's own inventory and upgrade containers and
 * registers a viewer that removed() later drops. On the client it is built from an entity id and
 * row count read from the buffer, with empty containers of matching size. Button presses arrive in
 * clickMenuButton, which validates the id, checks ownership or management rights, then applies an
 * order, toggle, paint or inventory action and broadcasts the changes.
 */
package io.github.garnonor.lootlings.v1_21_1.menu;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.item.LootlingChestItem;
import io.github.garnonor.lootlings.v1_21_1.registry.ModItems;
import io.github.garnonor.lootlings.v1_21_1.registry.ModMenus;

import javax.annotation.Nullable;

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

public class LootlingMenu extends AbstractContainerMenu {

    public static final int BUTTON_FOLLOW = 0;
    public static final int BUTTON_STAY = 1;
    public static final int BUTTON_WANDER = 2;
    public static final int BUTTON_COLLECT = 3;
    public static final int BUTTON_GUARD = 4;
    public static final int BUTTON_SORT = 5;
    public static final int BUTTON_DEPOSIT = 6;
    public static final int BUTTON_TAKE = 7;
    public static final int BUTTON_LOCK = 8;
    /** Deposit only matching items. */
    public static final int BUTTON_DEPOSIT_MATCHING = 9;
    /** The show toggles occupy 10..14. */
    public static final int BUTTON_SHOW_BANDS = 10;
    /**
     * Ids 11 and 12 also fall in the show range; clickMenuButton passes id minus 10, so 0 through
     * 4, to toggleShown.
     */
    public static final int BUTTON_SHOW_LOCK = 13;
    public static final int BUTTON_SHOW_NAME = 14;
    public static final int BUTTON_SLEEP = 15;
    /** Paint the lock; one id per dye color from here on. */
    public static final int BUTTON_COLOR = 16;

    private final Container container;
    /** null when the entity couldn't be found on the client. */
    @Nullable private final Lootling lootling;
    private final int rows;
    /** The lootling's upgrade sockets. */
    private final Container upgrades;

    public LootlingMenu(int id, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // The entity id is read first, then the row count, since Java evaluates arguments left to
        // right; the server must write them in that order, and lookup gives null if the entity
        // isn't loaded on the client.
        this(id, playerInventory, lookup(playerInventory, buf.readVarInt()), buf.readVarInt(), null, null);
    }

    public LootlingMenu(int id, Inventory playerInventory, Lootling lootling) {
        this(id, playerInventory, lootling, lootling.getTier().rows(),
                lootling.getInventory(), lootling.getUpgrades());
        // Only this server-side path adds a viewer; removed() takes one away only on the server,
        // keeping the two calls paired.
        lootling.addViewer();
    }

    private LootlingMenu(int id, Inventory playerInventory, @Nullable Lootling lootling, int rows,
                         @Nullable Container container, @Nullable Container upgrades) {
        super(ModMenus.LOOTLING.get(), id);
        this.lootling = lootling;
        this.rows = rows;
        this.container = container != null ? container : new SimpleContainer(rows * 9);
        this.upgrades = upgrades != null ? upgrades : new SimpleContainer(2);
        // Fails if the container holds fewer than rows times 9 slots.
        checkContainerSize(this.container, rows * 9);

        for (int row = 0; row < rows; row++) {
            for (int col = 0; col < 9; col++) {
                // Chest slots are row-major: index col + row*9 at x 8 + col*18, y 18 + row*18.
                addSlot(new Slot(this.container, col + row * 9, 8 + col * 18, 18 + row * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        // No lootling chests inside a lootling.
                        return !(stack.getItem() instanceof LootlingChestItem);
                    }
                });
            }
        }

        // The player inventory shifts down with the chest rows.
        int yOffset = (rows - 4) * 18;
        // Main inventory indices 9 to 35; with 3 rows yOffset is -18 and the first row sits at y
        // 85, with 6 rows it is +36 and y 139.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                addSlot(new Slot(playerInventory, col + row * 9 + 9, 8 + col * 18, 103 + row * 18 + yOffset));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0 to 8, always 58 pixels below the first main-inventory row.
            addSlot(new Slot(playerInventory, col, 8 + col * 18, 161 + yOffset));
        }

        // Socket slots for the magnet charm and the ender link.
        int panelX = 180;
        // The sockets are added last, so their menu indices are rows*9+36 and rows*9+37.
        addSlot(new UpgradeSlot(this.upgrades, 0, panelX + ScreenLayout.SOCKET_COLUMNS[1], ScreenLayout.SOCKETS_Y, ModItems.MAGNET_CHARM.get()));
        addSlot(new UpgradeSlot(this.upgrades, 1, panelX + ScreenLayout.SOCKET_COLUMNS[2], ScreenLayout.SOCKETS_Y, ModItems.ENDER_LINK.get()));
    }

    /**
     * A socket holding a single item of its kind; only players who can manage
     * the lootling may take it out.
     */
    private final class UpgradeSlot extends Slot {
        private final Item kind;

        UpgradeSlot(Container container, int slot, int x, int y, Item kind) {
            super(container, slot, x, y);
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

        @Override
        public boolean mayPickup(Player player) {
            // With no lootling, as when the client lookup failed, pickup is not limited here.
            return lootling == null || lootling.canBeManagedBy(player);
        }
    }

    @Nullable
    private static Lootling lookup(Inventory inventory, int entityId) {
        return inventory.player.level().getEntity(entityId) instanceof Lootling lootling ? lootling : null;
    }

    public int rows() {
        return rows;
    }

    @Nullable
    public Lootling lootling() {
        return lootling;
    }

    @Override
    public boolean stillValid(Player player) {
        // A client menu without a lootling is never closed by this check.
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
        // With the sixteen dye colors, paint ids run 16 to 31.
        boolean color = id >= BUTTON_COLOR && id < BUTTON_COLOR + DyeColor.values().length;
        boolean show = id >= BUTTON_SHOW_BANDS && id <= BUTTON_SHOW_NAME;
        boolean sleep = id == BUTTON_SLEEP;
        // Rejected with false: no lootling, a non-server player, negative ids, the lock button,
        // and any id above 9 that is not a paint, show or sleep id.
        if (lootling == null || !(player instanceof ServerPlayer) || id < BUTTON_FOLLOW
                || id == BUTTON_LOCK || (id > BUTTON_DEPOSIT_MATCHING && !(color || show || sleep))) {
            return false;
        }
        /*
         * Orders and sleep belong to the owner; painting and the show toggles
         * need a manager; the remaining buttons are open to anyone in the menu.
         */
        boolean allowed = id <= BUTTON_GUARD || sleep
                ? lootling.isOwnedBy(player) : !color && !show || lootling.canBeManagedBy(player);
        if (!allowed) {
            lootling.refuse(player);
            // A refused press still counts as handled.
            return true;
        }
        if (color) {
            // For example id 20 paints DyeColor.byId(4).
            lootling.paintLock(DyeColor.byId(id - BUTTON_COLOR));
            return true;
        }
        if (show) {
            lootling.toggleShown(id - BUTTON_SHOW_BANDS);
            return true;
        }
        if (sleep) {
            if (lootling.isDormant()) lootling.wakeUp();
            else lootling.fallAsleep();
            return true;
        }

        // Movement orders wake it.
        if (id <= BUTTON_WANDER) lootling.wakeUp();

        switch (id) {
            case BUTTON_FOLLOW -> lootling.setMode(LootlingMode.FOLLOW);
            case BUTTON_STAY -> lootling.setMode(LootlingMode.STAY);
            case BUTTON_WANDER -> lootling.setMode(LootlingMode.WANDER);
            case BUTTON_COLLECT, BUTTON_GUARD -> {
                int flag = id == BUTTON_COLLECT ? Lootling.FLAG_COLLECT : Lootling.FLAG_GUARD;
                // Each press flips the current flag value.
                boolean on = !lootling.hasFlag(flag);
                lootling.setFlag(flag, on);
                // Turning guard off drops its target.
                if (flag == 2 && !on) lootling.setTarget(null);
            }
            case BUTTON_SORT -> {
                // sortInventory, deposit and takeAll return counts, and cheer or gulp only follow
                // a count above zero.
                if (lootling.sortInventory() > 0) lootling.cheer();
            }
            case BUTTON_DEPOSIT, BUTTON_DEPOSIT_MATCHING -> {
                if (lootling.deposit(player, id == BUTTON_DEPOSIT_MATCHING) > 0) lootling.gulp();
            }
            // Only BUTTON_TAKE reaches the default branch, since every other id was handled
            // earlier, routed by another case or rejected above.
            default -> {
                if (lootling.takeAll(player) > 0) lootling.cheer();
            }
        }
        // Sends the slot changes from sort, deposit or take to the viewing client.
        broadcastChanges();
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack copy = ItemStack.EMPTY;
        // Index layout with 3 rows, for example: chest 0 to 26, player 27 to 62 (main then
        // hotbar), sockets 63 and 64.
        Slot slot = this.slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            copy = stack.copy();
            int containerSlots = rows * 9;
            int playerEnd = containerSlots + 36;
            if (index >= containerSlots && index < playerEnd) {
                // Modules go to their sockets first.
                boolean socketed = (stack.is(ModItems.MAGNET_CHARM.get()) && moveItemStackTo(stack, playerEnd, playerEnd + 1, false))
                        || (stack.is(ModItems.ENDER_LINK.get()) && moveItemStackTo(stack, playerEnd + 1, playerEnd + 2, false));
                // A module whose socket is already filled falls back to the chest; returning EMPTY
                // when nothing moved ends the shift-click.
                if (!socketed && !moveItemStackTo(stack, 0, containerSlots, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, containerSlots, playerEnd, true)) {
                // Items from the chest or a socket go into the player inventory searched from its
                // end, the hotbar, backwards.
                return ItemStack.EMPTY;
            }
            if (stack.isEmpty()) {
                // An emptied slot is cleared through setByPlayer; a partly moved stack is only
                // marked changed.
                slot.setByPlayer(ItemStack.EMPTY);
            } else {
                slot.setChanged();
            }
        }
        return copy;
    }
}
