package io.github.garnonor.lootlings.v26_2.menu;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v26_2.entity.Lootling;
import io.github.garnonor.lootlings.v26_2.item.LootlingChestItem;
import io.github.garnonor.lootlings.v26_2.registry.ModItems;
import io.github.garnonor.lootlings.v26_2.registry.ModMenus;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/** The lootling's inventory menu: the tiered container slots, the player inventory and two
 *  upgrade sockets (magnet charm, ender link). Button ids are handled in
 *  {@link #clickMenuButton}. */
public class LootlingMenu extends AbstractContainerMenu {
    public static final int BUTTON_FOLLOW = 0;
    public static final int BUTTON_STAY = 1;
    public static final int BUTTON_WANDER = 2;
    public static final int BUTTON_COLLECT = 3;
    public static final int BUTTON_GUARD = 4;
    public static final int BUTTON_SORT = 5;
    public static final int BUTTON_DEPOSIT = 6;
    public static final int BUTTON_TAKE = 7;
    /** Ignored server-side. */
    public static final int BUTTON_LOCK = 8;
    /** Like {@link #BUTTON_DEPOSIT}, but passes the matching flag to the deposit. */
    public static final int BUTTON_DEPOSIT_MATCHING = 9;
    /** Display toggles occupy ids 10..14. */
    public static final int BUTTON_SHOW_BANDS = 10;
    public static final int BUTTON_SHOW_LOCK = 13;
    public static final int BUTTON_SHOW_NAME = 14;
    /** Toggles between asleep and awake. */
    public static final int BUTTON_SLEEP = 15;
    /** Repaint the lock: 16 + dye id. */
    public static final int BUTTON_COLOR = 16;

    private final Container container;
    private final Container upgrades;
    private final int rows;
    private final @Nullable Lootling lootling; // null when the client could not resolve the entity

    /** Factory used when the client reads the entity id off the open-container buffer. */
    public LootlingMenu(int containerId, Inventory playerInventory, RegistryFriendlyByteBuf buf) {
        // Java evaluates arguments left to right, so the entity id is read before the row count
        // and the writer must send them in that order. The client gets no inventories and builds
        // empty local containers.
        this(containerId, playerInventory, lookup(playerInventory, buf.readVarInt()), buf.readVarInt(), null, null);
    }

    /** Server-side constructor over the living entity. */
    public LootlingMenu(int containerId, Inventory playerInventory, Lootling lootling) {
        this(containerId, playerInventory, lootling, lootling.getTier().rows(),
                lootling.getInventory(), lootling.getUpgrades());
        // Each server-side open registers a viewer; removed() unregisters it on the server only,
        // keeping the count paired.
        lootling.addViewer();
    }

    private LootlingMenu(int containerId, Inventory playerInventory, @Nullable Lootling lootling,
                         int rows, @Nullable Container container, @Nullable Container upgrades) {
        super(ModMenus.LOOTLING.get(), containerId);
        this.lootling = lootling;
        this.rows = rows;
        this.container = container != null ? container : new SimpleContainer(rows * 9);
        this.upgrades = upgrades != null ? upgrades : new SimpleContainer(2);
        // Fails if the backing container has fewer than rows * 9 slots.
        checkContainerSize(this.container, rows * 9);

        // The lootling's inventory, tiered height.
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < 9; c++) {
                addSlot(new Slot(this.container, c + r * 9, 8 + c * 18, 18 + r * 18) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return !(stack.getItem() instanceof LootlingChestItem); // no chest-in-chest
                    }
                });
            }
        }

        // Player inventory, shifted by the container's height relative to four rows.
        int invY = (rows - 4) * 18;
        // E.g. six rows give invY = 36, so the main grid starts at y 139; four rows leave it at
        // 103.
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 9; c++) {
                // Player inventory indices 9..35 are the main grid; 0..8, placed below, are the
                // hotbar.
                addSlot(new Slot(playerInventory, c + r * 9 + 9, 8 + c * 18, 103 + r * 18 + invY));
            }
        }
        for (int c = 0; c < 9; c++) {
            addSlot(new Slot(playerInventory, c, 8 + c * 18, 161 + invY));
        }

        // Upgrade sockets in the side panel: magnet charm, then ender link.
        int panelX = 180;
        // Socket 0 takes the magnet charm and socket 1 the ender link; quickMoveStack targets them
        // in that order.
        addSlot(new UpgradeSlot(this.upgrades, 0, panelX + ScreenLayout.SOCKET_COLUMNS[1], ScreenLayout.SOCKETS_Y, ModItems.MAGNET_CHARM.get()));
        addSlot(new UpgradeSlot(this.upgrades, 1, panelX + ScreenLayout.SOCKET_COLUMNS[2], ScreenLayout.SOCKETS_Y, ModItems.ENDER_LINK.get()));
    }

    /** Socket holding a single item of one upgrade kind; taking it out needs management rights. */
    private final class UpgradeSlot extends Slot {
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

        @Override
        public boolean mayPickup(Player player) {
            // Without a resolved entity nothing here blocks taking an item out.
            return lootling == null || lootling.canBeManagedBy(player);
        }
    }

    private static @Nullable Lootling lookup(Inventory inventory, int entityId) {
        return inventory.player.level().getEntity(entityId) instanceof Lootling found ? found : null;
    }

    public int rows() {
        return rows;
    }

    /** The menu's entity, or null when the client could not resolve it. */
    public @Nullable Lootling lootling() {
        return lootling;
    }

    @Override
    public boolean stillValid(Player player) {
        // An unresolved entity never closes the menu from here.
        return lootling == null || lootling.stillValidFor(player);
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        if (lootling != null && !player.level().isClientSide()) {
            lootling.removeViewer();
        }
    }

    /** Mode, action, display, sleep and color buttons — handled server-side only. */
    @Override
    public boolean clickMenuButton(Player player, int id) {
        // With DyeColor's 16 colors, ids 16..31 repaint. Ids 11 and 12 also pass as display
        // toggles.
        boolean color = id >= BUTTON_COLOR && id < BUTTON_COLOR + DyeColor.values().length;
        boolean show = id >= BUTTON_SHOW_BANDS && id <= BUTTON_SHOW_NAME;
        boolean sleep = id == BUTTON_SLEEP;
        // Rejected with false: no entity, a client-side player, negative ids, the lock id, and any
        // id above 9 that is not a color, display or sleep id, e.g. 32.
        if (lootling == null || !(player instanceof ServerPlayer) || id < BUTTON_FOLLOW
                || id == BUTTON_LOCK || id > BUTTON_DEPOSIT_MATCHING && !color && !show && !sleep) return false;
        // Modes, toggles (0..4) and sleep need the owner; display and color toggles need
        // management rights; the actions 5..9 are open to anyone using the menu.
        boolean allowed = id <= BUTTON_GUARD || sleep
                ? lootling.isOwnedBy(player)
                : !color && !show || lootling.canBeManagedBy(player);
        if (!allowed) {
            // A refusal still reports the click as handled.
            lootling.refuse(player);
            return true;
        }
        if (color) {
            // E.g. id 20 paints the lock with dye id 4.
            lootling.paintLock(DyeColor.byId(id - BUTTON_COLOR));
            return true;
        }
        if (show) {
            // Ids 10..14 map to toggle indices 0..4, e.g. BUTTON_SHOW_LOCK to 3.
            lootling.toggleShown(id - BUTTON_SHOW_BANDS);
            return true;
        }
        if (sleep) {
            if (lootling.isDormant()) lootling.wakeUp();
            else lootling.fallAsleep();
            return true;
        }
        if (id <= BUTTON_WANDER) lootling.wakeUp(); // a mode change also wakes it
        switch (id) {
            case BUTTON_FOLLOW -> lootling.setMode(LootlingMode.FOLLOW);
            case BUTTON_STAY -> lootling.setMode(LootlingMode.STAY);
            case BUTTON_WANDER -> lootling.setMode(LootlingMode.WANDER);
            case BUTTON_COLLECT, BUTTON_GUARD -> {
                int flag = id == BUTTON_COLLECT ? Lootling.FLAG_COLLECT : Lootling.FLAG_GUARD;
                boolean on = !lootling.hasFlag(flag);
                lootling.setFlag(flag, on);
                if (flag == 2 && !on) lootling.setTarget(null);
            }
            case BUTTON_SORT -> {
                if (lootling.sortInventory() > 0) lootling.cheer();
            }
            case BUTTON_DEPOSIT, BUTTON_DEPOSIT_MATCHING -> {
                if (lootling.deposit(player, id == BUTTON_DEPOSIT_MATCHING) > 0) lootling.gulp();
            }
            // Only BUTTON_TAKE reaches here; every other id returned earlier or matched a case.
            default -> {
                if (lootling.takeAll(player) > 0) lootling.cheer();
            }
        }
        broadcastChanges();
        return true;
    }


    /** Shift-click between the lootling inventory, the upgrade sockets and the player inventory. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack copy = ItemStack.EMPTY;
        Slot slot = this.slots.get(index);
        if (slot.hasItem()) {
            ItemStack stack = slot.getItem();
            copy = stack.copy();
            // E.g. three rows: container 0..26, player 27..62, sockets 63 and 64.
            int containerSlots = rows * 9;
            int playerEnd = containerSlots + 36;
            // From the player inventory, items go to a socket or the container. From any other
            // slot, container or socket, they go to the player inventory, searched from its end.
            if (index >= containerSlots && index < playerEnd) {
                // A charm or link tries its socket first; when the socket is full or refuses it,
                // the stack falls through to the container.
                boolean socketed = stack.is(ModItems.MAGNET_CHARM.get())
                        && moveItemStackTo(stack, playerEnd, playerEnd + 1, false)
                        || stack.is(ModItems.ENDER_LINK.get())
                        && moveItemStackTo(stack, playerEnd + 1, playerEnd + 2, false);
                if (!socketed && !moveItemStackTo(stack, 0, containerSlots, false)) return ItemStack.EMPTY;
            } else if (!moveItemStackTo(stack, containerSlots, playerEnd, true)) {
                return ItemStack.EMPTY;
            }
            // Emptied slots are cleared; the returned copy holds the stack as it was before the
            // move.
            if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
            else slot.setChanged();
        }
        return copy;
    }
}
