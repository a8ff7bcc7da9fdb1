package io.github.garnonor.lootlings.v1_21_1.client;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.common.PanelFeedback;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;
import io.github.garnonor.lootlings.v1_21_1.menu.LootlingMenu;
import io.github.garnonor.lootlings.v1_21_1.network.RenamePayload;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.network.PacketDistributor;

public class LootlingScreen extends AbstractContainerScreen<LootlingMenu> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("lootlings", "textures/gui/lootling.png");

    /** Translation keys for the nine buttons, indexed by button id. */
    private static final String[] BUTTON_KEYS = {
            "follow", "stay", "wander", "collect", "guard", "sort", "deposit", "take", "lock"
    };

    private final int rows;
    private final PanelFeedback feedback;
    private boolean palette;
    /** The name strip's edit box, or null before {@link #init()} creates it. */
    @Nullable
    private EditBox nameField;

    public LootlingScreen(LootlingMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
        this.rows = menu.rows();
        // Wide enough to carry the side panel beside the chest window.
        this.imageWidth = 260;
        // With 3 rows this is 168 px, which puts the inventory label at 74.
        this.imageHeight = 114 + rows * 18;
        this.inventoryLabelY = this.imageHeight - 94;
        this.feedback = new PanelFeedback();
    }

    @Override
    protected void init() {
        super.init();
        // Only the glyphs show; the strip behind them is part of the blitted panel,
        // so the edit box's own background stays off.
        nameField = new EditBox(this.font, panelX() + ScreenLayout.NAME_X + 3,
                this.topPos + ScreenLayout.NAME_Y + 2,
                43, 10,
                Component.translatable("lootlings.screen.rename"));
        // No border or background: the strip behind the text is drawn from the panel texture.
        nameField.setBordered(false);
        nameField.setTextColor(0xFFFFFFFF);
        nameField.setMaxLength(Lootling.MAX_NAME);
        nameField.setVisible(false);
        // The box is added hidden. Its visibility is the only edit state, and editing() reads it.
        addRenderableWidget(nameField);
    }

    /** True while the name strip is a text box rather than a label. */
    private boolean editing() {
        return nameField != null && nameField.isVisible();
    }

    /** The lootling's display name, or the screen title while it is out of reach. */
    private Component name() {
        Lootling lootling = this.menu.lootling();
        // The title is the fallback while the menu has no lootling.
        return lootling != null ? lootling.getDisplayName() : this.title;
    }

    /** True while the open screen belongs to a lootling its player owns. */
    private boolean ownerHere() {
        Lootling lootling = this.menu.lootling();
        // Owner only, unlike managesHere: it gates the sleep toggle.
        return lootling != null && this.minecraft != null && this.minecraft.player != null
                && lootling.isOwnedBy(this.minecraft.player);
    }

    /**
     * True while the player may manage this lootling: rename it and toggle what it
     * shows of its name and worn sockets.
     */
    private boolean managesHere() {
        Lootling lootling = this.menu.lootling();
        return lootling != null && this.minecraft != null && this.minecraft.player != null
                && lootling.canBeManagedBy(this.minecraft.player);
    }

    /** True while the cursor sits on the sleep toggle — owners only. */
    private boolean sleepAt(double mouseX, double mouseY) {
        int x = panelX() + ScreenLayout.SLEEP_X;
        int y = this.topPos + ScreenLayout.SLEEP_Y;
        return ownerHere()
                && mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON
                && mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON;
    }

    /** The worn socket whose visibility eye is under the cursor, or -1 — managers only. */
    private int socketEyeAt(double mouseX, double mouseY) {
        Lootling lootling = this.menu.lootling();
        if (lootling == null || !managesHere()) return -1;
        for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
            // The +3 offset must match the eye drawn at sx + 3 in renderBg.
            int x = panelX() + ScreenLayout.SOCKET_COLUMNS[i] + 3;
            int y = this.topPos + ScreenLayout.SOCKET_EYE_Y;
            if (worn(lootling, i)
                    && mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON
                    && mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON) return i;
        }
        return -1;
    }

    /** True while the given charm socket's slot holds an item. */
    private boolean socketFilled(int socket) {
        // The index skips rows * 9 chest slots and the 36 player slots, so socket 1 reads the
        // first slot after them and socket 2 the next. With 3 rows, socket 1 is slot 63. Only
        // sockets 1 and 2 are passed here.
        return this.menu.slots.get(this.rows * 9 + 36 + socket - 1).hasItem();
    }

    /** True while the cursor sits on the name strip text itself. */
    private boolean nameAt(double mouseX, double mouseY) {
        int x = panelX() + ScreenLayout.NAME_X;
        int y = this.topPos + ScreenLayout.NAME_Y;
        // The strip stops one pixel short of the eye, so the two hit areas never overlap.
        return mouseX >= x && mouseX < x + ScreenLayout.EYE_X - 1
                && mouseY >= y && mouseY < y + ScreenLayout.NAME_H;
    }

    /** True while the cursor sits on the name's visibility eye. */
    private boolean eyeAt(double mouseX, double mouseY) {
        int x = panelX() + ScreenLayout.NAME_X + ScreenLayout.EYE_X;
        // The +1 matches the icons' y in drawNameRow.
        int y = this.topPos + ScreenLayout.NAME_Y + 1;
        return mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON
                && mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON;
    }

    /** Draws the name strip (and its icons) over the panel. */
    private void drawNameRow(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelX() + ScreenLayout.NAME_X;
        int y = this.topPos + ScreenLayout.NAME_Y;
        boolean manages = managesHere();
        if (!editing()) {
            // Editing hands the strip to the widget; until then a label that cuts itself
            // off with "..." when it runs out of room.
            int room = (manages ? 48 : 70)
                    - 5;
            String name = name().getString();
            if (this.font.width(name) > room) {
                name = this.font.plainSubstrByWidth(name,
                        room - this.font.width("...")) + "...";
            }
            boolean hover = manages && nameAt(mouseX, mouseY);
            g.drawString(this.font, name,
                    x + 3, y + 2,
                    hover ? 0xFFFFF3A0 : 0xFFFFFFFF, true);
        }
        // Managers get the rename icon and the name's visibility eye.
        if (manages) {
            // Not null here: drawNameRow is only called with a lootling, and managesHere also
            // checks for one.
            Lootling lootling = this.menu.lootling();
            int iy = y + 1;
            blit(g, x + ScreenLayout.PENCIL_X, iy,
                    ScreenLayout.PENCIL_U, ScreenLayout.SMALL_ICON_V,
                    ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
            blit(g, x + ScreenLayout.EYE_X, iy,
                    lootling.showsName() ? ScreenLayout.EYE_OPEN_U : ScreenLayout.EYE_SHUT_U,
                    ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
            // The eye is tested first, so hovering it never also lights the pencil.
            if (eyeAt(mouseX, mouseY)) {
                g.fill(x + ScreenLayout.EYE_X, iy, x + ScreenLayout.EYE_X + ScreenLayout.SMALL_ICON,
                        iy + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
            } else if (!editing() && nameAt(mouseX, mouseY)) {
                g.fill(x + ScreenLayout.PENCIL_X, iy,
                        x + ScreenLayout.PENCIL_X + ScreenLayout.SMALL_ICON,
                        iy + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
            }
        }
    }

    /** Opens the edit box over the strip, pre-filled with the current custom name. */
    private void startEditing() {
        Lootling lootling = this.menu.lootling();
        // Only the custom name pre-fills the box, never a default display name, so saving
        // untouched text sends nothing.
        nameField.setValue(lootling != null && lootling.hasCustomName()
                ? lootling.getCustomName().getString() : "");
        nameField.setVisible(true);
        setFocused(nameField);
    }

    /** Shuts the edit box, sending the rename only when asked to save a real change. */
    private void stopEditing(boolean save) {
        // Safe to call when not editing, which makes a second close a no-op.
        if (!editing()) return;
        // Surrounding whitespace is dropped before comparing. A blank entry only sends a rename
        // when the lootling has a custom name to clear.
        String typed = nameField.getValue().strip();
        nameField.setVisible(false);
        // Focus goes back to the screen so later keys reach it rather than the hidden box.
        setFocused(null);
        Lootling lootling = this.menu.lootling();
        // With no custom name, the comparison base is the empty string.
        String now = lootling != null && lootling.hasCustomName()
                ? lootling.getCustomName().getString() : "";
        if (save && !typed.equals(now)) {
            PacketDistributor.sendToServer(new RenamePayload(this.menu.containerId, typed));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        // The lootling's current name replaces the fixed title, so a rename shows at once.
        // Coordinates are relative to the image corner.
        g.drawString(this.font, name(), this.titleLabelX, this.titleLabelY, 0x404040, false);
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0x404040, false);
    }

    /** Screen x of the side panel, just right of the chest window. */
    private int panelX() {
        return this.leftPos + ScreenLayout.MAIN_WIDTH + ScreenLayout.PANEL_GAP;
    }

    /** Blits one piece of the atlas. */
    private void blit(GuiGraphics g, int x, int y, int u, int v, int w, int h) {
        // Passing the atlas size makes u and v pixel offsets within the texture.
        g.blit(TEXTURE, x, y, u, v, w, h,
                ScreenLayout.TEXTURE_SIZE, ScreenLayout.TEXTURE_SIZE);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        // This is the title strip plus the chest rows. With 3 rows it is 71 px, where the
        // inventory half starts.
        int top = rows * 18 + 17;
        // The two window halves: the chest rows, then the player inventory.
        blit(g, this.leftPos, this.topPos, 0, 0, ScreenLayout.MAIN_WIDTH, top);
        blit(g, this.leftPos, this.topPos + top, 0, ScreenLayout.INVENTORY_V,
                ScreenLayout.MAIN_WIDTH, ScreenLayout.INVENTORY_HEIGHT);
        // The side panel.
        int px = panelX();
        int py = this.topPos;
        blit(g, px, py, ScreenLayout.PANEL_U, ScreenLayout.PANEL_V,
                ScreenLayout.PANEL_WIDTH, ScreenLayout.PANEL_HEIGHT);
        // The lootling itself, looking at the cursor.
        Lootling lootling = this.menu.lootling();
        if (lootling != null) {
            int x0 = px + ScreenLayout.PREVIEW_X;
            int y0 = py + ScreenLayout.PREVIEW_Y;
            InventoryScreen.renderEntityInInventoryFollowsMouse(g,
                    x0, y0, x0 + ScreenLayout.PREVIEW_W, y0 + ScreenLayout.PREVIEW_H,
                    ScreenLayout.PREVIEW_SCALE, 0.25F, mouseX, mouseY, lootling);
            // Health bar: green, amber, then red as it drops.
            float health = lootling.getMaxHealth() <= 0
                    ? 0 : lootling.getHealth() / lootling.getMaxHealth();
            int hx = px + ScreenLayout.HEALTH_X;
            int hy = py + ScreenLayout.HEALTH_Y;
            // The bar is 70 px at full health, with the fraction clamped to 0 to 1. Half health
            // fills 35 px.
            int filled = Math.round(70.0F * Math.max(0.0F, Math.min(1.0F, health)));
            // The thresholds are strict: exactly 0.6 is amber and exactly 0.3 is red.
            int color = health > 0.6f ? 0xFF5BD16A : health > 0.3f ? 0xFFE8C33A : 0xFFE0503C;
            // A faint highlight along the bar's top edge.
            g.fill(hx, hy, hx + filled, hy + ScreenLayout.HEALTH_H, color);
            g.fill(hx, hy, hx + filled, hy + 1, 0x55FFFFFF);
            drawNameRow(g, mouseX, mouseY);
            // The sleep toggle is the owner's alone.
            if (ownerHere()) {
                int sx = px + ScreenLayout.SLEEP_X;
                int sy = py + ScreenLayout.SLEEP_Y;
                blit(g, sx, sy,
                        lootling.isDormant() ? ScreenLayout.SUN_U : ScreenLayout.MOON_U,
                        ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
                if (sleepAt(mouseX, mouseY)) {
                    g.fill(sx, sy, sx + ScreenLayout.SMALL_ICON, sy + ScreenLayout.SMALL_ICON,
                            0x50FFFFFF);
                }
            }
        }
        // The button grid, hidden while the palette is open.
        for (int c = 0; c < 3 && !this.palette; c++) {
            for (int r = 0; r < 3; r++) {
                // The table is indexed row then column. A negative id is an empty cell, skipped
                // both here and in buttonAt.
                int id = ScreenLayout.BUTTONS[r][c];
                if (id < 0) continue;
                int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
                int by = py + ScreenLayout.BUTTON_ROWS[r];
                boolean hover = mouseX >= bx && mouseX < bx + ScreenLayout.BUTTON_SIZE
                        && mouseY >= by && mouseY < by + ScreenLayout.BUTTON_SIZE;
                // A lit or just-pressed button shows its pressed frame, and its icon sinks a pixel.
                boolean pressed = this.feedback.isPressed(id);
                // A held press from feedback shows as lit even for a button whose state is off.
                int frame = isOn(id) || pressed
                        ? ScreenLayout.FRAME_ON_U
                        : (hover ? ScreenLayout.FRAME_HOVER_U : ScreenLayout.FRAME_NORMAL_U);
                blit(g, bx, by, frame, ScreenLayout.FRAME_V,
                        ScreenLayout.BUTTON_SIZE, ScreenLayout.BUTTON_SIZE);
                if (id == LootlingMenu.BUTTON_LOCK) {
                    // The lock's plate takes the bound color.
                    int fx = bx + 3 + ScreenLayout.LOCK_FILL_X;
                    // The plate sinks with the icon, using the same 3 or 4 px offset, so it stays
                    // under the lock.
                    int fy = by + (pressed ? 4 : 3) + ScreenLayout.LOCK_FILL_Y;
                    DyeColor lock = lockColor();
                    // The fill is drawn before the icon so the icon lies over the color. Grey
                    // stands for no bound color.
                    g.fill(fx, fy, fx + ScreenLayout.LOCK_FILL_W, fy + ScreenLayout.LOCK_FILL_H, lock == null ? 0xFF8A8A8A : lock.getTextureDiffuseColor());
                }
                // The button id picks the icon's atlas column, just as it indexes BUTTON_KEYS.
                blit(g, bx + 3,
                        by + (pressed ? 4 : 3),
                        id * ScreenLayout.ICON_SIZE, ScreenLayout.ICON_V,
                        ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
            }
        }
        if (this.palette) drawPalette(g, mouseX, mouseY);
        // The socket row: tier, magnet charm, ender link, lock.
        if (lootling != null) {
            // Codes in this array: zero or more is an atlas column drawn as is, -1 is a bound lock
            // drawn over its color, and below -1 is an empty charm socket whose column is the
            // negated value, drawn greyed. For example, -5 blits column 5 and then shades it.
            int[] icons = {
                    lootling.getTier().ordinal(),
                    socketFilled(1) ? 7 : -5,
                    socketFilled(2) ? 7 : -6,
                    lootling.getLockColor() != null
                            ? -1 : 7,
            };
            boolean manages = managesHere();
            int eye = socketEyeAt(mouseX, mouseY);
            for (int i = 0; i < icons.length; i++) {
                int sx = px + ScreenLayout.SOCKET_COLUMNS[i];
                int sy = py + ScreenLayout.SOCKETS_Y;
                // The below -1 test must come before the below 0 test, or empty charm sockets
                // would be taken for a bound lock.
                if (icons[i] < -1) {
                    // An empty charm socket: its icon greyed out.
                    blit(g, sx, sy, -icons[i] * ScreenLayout.ICON_SIZE,
                            ScreenLayout.UPGRADE_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
                    g.fill(sx, sy, sx + ScreenLayout.ICON_SIZE, sy + ScreenLayout.ICON_SIZE,
                            0xB08B8B8B);
                } else if (icons[i] < 0) {
                    // A bound lock: its color under the lock frame.
                    int fx = sx + ScreenLayout.LOCK_FILL_X;
                    int fy = sy + ScreenLayout.LOCK_FILL_Y;
                    g.fill(fx, fy, fx + ScreenLayout.LOCK_FILL_W, fy + ScreenLayout.LOCK_FILL_H, lootling.getLockColor().getTextureDiffuseColor());
                    // The color goes down first so the lock frame blitted here covers its edges.
                    blit(g, sx, sy, 128, ScreenLayout.UPGRADE_V,
                            ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
                } else {
                    blit(g, sx, sy, icons[i] * ScreenLayout.ICON_SIZE,
                            ScreenLayout.UPGRADE_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
                }
                // A visibility eye under each worn socket, for managers.
                if (manages && worn(lootling, i)) {
                    int ex = sx + 3;
                    int ey = py + ScreenLayout.SOCKET_EYE_Y;
                    blit(g, ex, ey, shown(lootling, i)
                                    ? ScreenLayout.EYE_OPEN_U : ScreenLayout.EYE_SHUT_U,
                            ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
                    if (i == eye) {
                        g.fill(ex, ey, ex + ScreenLayout.SMALL_ICON, ey + ScreenLayout.SMALL_ICON,
                                0x50FFFFFF);
                    }
                }
            }
        }
    }

    /** The bound color, or null while the lock is open. */
    @Nullable
    private DyeColor lockColor() {
        Lootling lootling = this.menu.lootling();
        return lootling == null ? null : lootling.getLockColor();
    }

    /** The open palette: a bordered sheet of 16 dye colors, 4 to a row, the bound one ringed. */
    private void drawPalette(GuiGraphics g, int mouseX, int mouseY) {
        int x0 = panelX() + ScreenLayout.PALETTE_X;
        int y0 = this.topPos + ScreenLayout.PALETTE_Y;
        // This must stay equal to the size in insidePalette, or clicks on the frame's edge would
        // fall through.
        int size = 70;
        g.fill(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xFF2B2B2B);
        int hovered = swatchAt(mouseX, mouseY);
        DyeColor current = lockColor();
        for (DyeColor color : DyeColor.values()) {
            int i = color.getId();
            // Swatches sit four to a row on an 18 px pitch. Dye id 5 lands one column and one row
            // in, at (18, 18). swatchAt must use the same layout.
            int sx = x0 + (i % 4) * 18;
            int sy = y0 + (i / 4) * 18;
            // A ring behind the swatch: white for the bound, pale yellow for the one aimed at.
            int frame = color == current ? 0xFFFFFFFF : (i == hovered ? 0xFFFFF3A0 : 0xFF151515);
            g.fill(sx, sy, sx + ScreenLayout.SWATCH, sy + ScreenLayout.SWATCH, frame);
            int inset = color == current ? 2 : 1;
            if (color == current) {
                g.fill(sx + 1, sy + 1, sx + ScreenLayout.SWATCH - 1,
                        sy + ScreenLayout.SWATCH - 1, 0xFF151515);
            }
            g.fill(sx + inset, sy + inset, sx + ScreenLayout.SWATCH - inset,
                    sy + ScreenLayout.SWATCH - inset, color.getTextureDiffuseColor());
            g.fill(sx + inset, sy + inset, sx + ScreenLayout.SWATCH - inset,
                    sy + inset + 1, 0x55FFFFFF);
        }
    }

    /** The palette swatch under the cursor, or -1. */
    private int swatchAt(double mouseX, double mouseY) {
        if (!this.palette) return -1;
        int x0 = panelX() + ScreenLayout.PALETTE_X;
        int y0 = this.topPos + ScreenLayout.PALETTE_Y;
        for (int i = 0; i < DyeColor.values().length; i++) {
            int sx = x0 + (i % 4) * 18;
            int sy = y0 + (i / 4) * 18;
            if (mouseX >= sx && mouseX < sx + ScreenLayout.SWATCH
                    && mouseY >= sy && mouseY < sy + ScreenLayout.SWATCH) return i;
        }
        return -1;
    }

    /** True inside the palette's frame, gaps included — clicks there must not fall through. */
    private boolean insidePalette(double mouseX, double mouseY) {
        int x0 = panelX() + ScreenLayout.PALETTE_X;
        int y0 = this.topPos + ScreenLayout.PALETTE_Y;
        int size = 70;
        return this.palette
                && mouseX >= x0 - 2 && mouseX < x0 + size + 2
                && mouseY >= y0 - 2 && mouseY < y0 + size + 2;
    }

    /** True while the given socket is worn. */
    private static boolean worn(Lootling lootling, int socket) {
        return switch (socket) {
            case 0 -> lootling.getTier() != LootlingTier.WOODEN;
            case 1 -> lootling.hasFlag(Lootling.FLAG_MAGNET);
            case 2 -> lootling.hasFlag(Lootling.FLAG_ENDER);
            default -> lootling.getLockColor() != null;
        };
    }

    /** True while the socket at {@code socket} is shown (its hide flag clear). */
    private static boolean shown(Lootling lootling, int socket) {
        // The array is indexed by socket, so its order must match the cases in worn: bands,
        // magnet, ender, lock. Any socket outside 0 to 3 throws.
        return !lootling.hasFlag(new int[]{
                Lootling.FLAG_HIDE_BANDS, Lootling.FLAG_HIDE_MAGNET,
                Lootling.FLAG_HIDE_ENDER, Lootling.FLAG_HIDE_LOCK}[socket]);
    }

    /** True while the given button's mode or toggle is active. */
    private boolean isOn(int id) {
        Lootling lootling = this.menu.lootling();
        if (lootling == null) return false;
        return switch (id) {
            case LootlingMenu.BUTTON_FOLLOW -> lootling.getMode() == LootlingMode.FOLLOW;
            case LootlingMenu.BUTTON_STAY -> lootling.getMode() == LootlingMode.STAY;
            case LootlingMenu.BUTTON_WANDER -> lootling.getMode() == LootlingMode.WANDER;
            case LootlingMenu.BUTTON_COLLECT -> lootling.hasFlag(Lootling.FLAG_COLLECT);
            case LootlingMenu.BUTTON_GUARD -> lootling.hasFlag(Lootling.FLAG_GUARD);
            default -> false;
        };
    }

    /** The button under the cursor, or -1. */
    private int buttonAt(double mouseX, double mouseY) {
        // The grid is hidden while the palette is open.
        if (this.palette) return -1;
        int px = panelX();
        int py = this.topPos;
        for (int c = 0; c < 3; c++) {
            for (int r = 0; r < 3; r++) {
                int id = ScreenLayout.BUTTONS[r][c];
                int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
                int by = py + ScreenLayout.BUTTON_ROWS[r];
                if (id >= 0 && mouseX >= bx && mouseX < bx + ScreenLayout.BUTTON_SIZE
                        && mouseY >= by && mouseY < by + ScreenLayout.BUTTON_SIZE) return id;
            }
        }
        return -1;
    }

    /** The socket under the cursor, or -1. */
    private int socketAt(double mouseX, double mouseY) {
        int px = panelX();
        int py = this.topPos;
        for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
            int sx = px + ScreenLayout.SOCKET_COLUMNS[i];
            int sy = py + ScreenLayout.SOCKETS_Y;
            if (mouseX >= sx && mouseX < sx + ScreenLayout.ICON_SIZE
                    && mouseY >= sy && mouseY < sy + ScreenLayout.ICON_SIZE) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The name strip is a text box while it edits: a click on it passes through, a
        // click anywhere else saves and closes it.
        if (editing()) {
            if (nameField.isMouseOver(mouseX, mouseY)) return nameField.mouseClicked(mouseX, mouseY, button);
            // There is no return here. The click that ends the edit goes on to the palette, grid
            // and slot handling below, but skips the name, eye and socket checks in this chain.
            stopEditing(true);
        } else if ((button == 0 || button == 1) && nameAt(mouseX, mouseY) && managesHere()) {
            startEditing();
            return true;
        } else if ((button == 0 || button == 1) && eyeAt(mouseX, mouseY) && managesHere()
                && this.minecraft.gameMode != null) {
            // The eye toggles whether the name is shown.
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_SHOW_NAME);
            return true;
        } else if ((button == 0 || button == 1) && sleepAt(mouseX, mouseY)
                && this.minecraft.gameMode != null) {
            // The sleep toggle.
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_SLEEP);
            return true;
        } else if ((button == 0 || button == 1) && socketEyeAt(mouseX, mouseY) >= 0
                && this.minecraft.gameMode != null) {
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            // The four socket eyes send consecutive ids starting at BUTTON_SHOW_BANDS. Socket 0
            // sends BUTTON_SHOW_BANDS itself and socket 3 sends BUTTON_SHOW_BANDS + 3.
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                    LootlingMenu.BUTTON_SHOW_BANDS + socketEyeAt(mouseX, mouseY));
            return true;
        }
        if (button == 0 || button == 1) {
            // Any click closes the palette; a swatch binds its color, and clicks inside
            // the frame go no further.
            if (this.palette) {
                int swatch = swatchAt(mouseX, mouseY);
                // Both values must be read before the palette flag is cleared on the next line:
                // swatchAt and insidePalette return -1 and false once the palette is shut, so
                // reading them afterwards would lose the click.
                boolean inside = insidePalette(mouseX, mouseY);
                // Any click closes the palette, whether or not it picks a color.
                this.palette = false;
                if (swatch >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
                    this.minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    // The swatch index is the dye id, 0 to 15, added to BUTTON_COLOR.
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                            LootlingMenu.BUTTON_COLOR + swatch);
                }
                if (inside) return true;
            }
            int id = buttonAt(mouseX, mouseY);
            if (id >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
                this.feedback.press(id);
                this.minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                // The lock button opens the palette instead of sending an order.
                if (id == LootlingMenu.BUTTON_LOCK) {
                    this.palette = true;
                    return true;
                }
                // Shift turns deposit into its alternate action.
                int sent = id == LootlingMenu.BUTTON_DEPOSIT && hasShiftDown()
                        ? LootlingMenu.BUTTON_DEPOSIT_MATCHING : id;
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, sent);
                return true;
            }
        }
        // Anything not handled above goes to the normal slot handling.
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editing()) {
            // GLFW key codes: 256 is escape, which is caught here before the screen can close on
            // it. 257 and 335 are the main and keypad enter keys.
            if (keyCode == 256) { // escape: discard the edit
                stopEditing(false);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { // enter: save
                stopEditing(true);
                return true;
            }
            // Once the box has focus, every key stays with it, including ones it did not use.
            // Otherwise a key such as the inventory key would reach the container screen and close
            // it mid-edit.
            return nameField.keyPressed(keyCode, scanCode, modifiers)
                    || nameField.canConsumeInput()
                    || super.keyPressed(keyCode, scanCode, modifiers);
        }
        return super.keyPressed(keyCode, scanCode, modifiers);
    }

    @Override
    protected boolean hasClickedOutside(double mx, double my, int xo, int yo, int button) {
        // Clicks on the side panel are not outside the screen.
        int px = panelX();
        // The panel sits outside the vanilla image bounds. Without this test, a click on it while
        // carrying a stack would count as outside the screen and drop the stack.
        boolean inPanel = mx >= px && mx < px + ScreenLayout.PANEL_WIDTH
                && my >= yo && my < yo + ScreenLayout.PANEL_HEIGHT;
        // Only the chest window's own width counts, so a click in the gap between the window and
        // the panel is outside.
        boolean inMain = mx >= xo && mx < xo + ScreenLayout.MAIN_WIDTH
                && my >= yo && my < yo + this.imageHeight;
        return !inPanel && !inMain;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        // Slot tooltips render first, then the panel's own tooltip over them.
        this.renderTooltip(g, mouseX, mouseY);
        // Tooltips for the side panel's controls.
        List<Component> tooltip = tooltipAt(mouseX, mouseY);
        if (!tooltip.isEmpty()) g.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
    }

    private List<Component> tooltipAt(int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        // Checks run in order and the first match wins.
        if (!editing() && managesHere() && nameAt(mouseX, mouseY)) {
            lines.add(Component.translatable("lootlings.screen.rename").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        if (sleepAt(mouseX, mouseY)) {
            // Not null: sleepAt only passes through ownerHere, which checks for a lootling.
            String key = this.menu.lootling().isDormant()
                    ? "lootlings.screen.wake" : "lootlings.screen.sleep";
            lines.add(Component.translatable(key));
            lines.add(Component.translatable(key + ".hint").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        int eye = socketEyeAt(mouseX, mouseY);
        if (eye >= 0) {
            // Not null: socketEyeAt returns -1 without a lootling.
            Lootling lootling = this.menu.lootling();
            boolean shown = shown(lootling, eye);
            // Entry 0 is never read, because socket 0 names its tier instead.
            lines.add(eye == 0
                    ? Component.translatable("lootlings.tier." + lootling.getTier().id())
                    : Component.translatable(new String[]{"",
                            "item.lootlings.magnet_charm", "item.lootlings.ender_link",
                            "lootlings.screen.lock"}[eye]));
            lines.add(Component.translatable(shown
                            ? "lootlings.screen.shown" : "lootlings.screen.hidden")
                    .withStyle(shown ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
            return lines;
        }
        if (managesHere() && eyeAt(mouseX, mouseY)) {
            // Not null: managesHere checked for a lootling.
            boolean shown = this.menu.lootling().showsName();
            lines.add(Component.translatable("lootlings.screen.name_tag"));
            lines.add(Component.translatable(shown
                            ? "lootlings.screen.shown" : "lootlings.screen.hidden")
                    .withStyle(shown ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
            return lines;
        }
        int swatch = swatchAt(mouseX, mouseY);
        if (swatch >= 0) {
            lines.add(Component.translatable("color.minecraft." + DyeColor.byId(swatch).getName()));
            return lines;
        }
        // The frame between swatches shows no tooltip and also hides the button and socket
        // tooltips under it.
        if (insidePalette(mouseX, mouseY)) return lines; // the palette frame between swatches: no tooltip
        Lootling lootling = this.menu.lootling();
        int id = buttonAt(mouseX, mouseY);
        if (id >= 0) {
            // The id indexes BUTTON_KEYS, so it must be 0 to 8.
            lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id]));
            lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id] + ".hint")
                    .withStyle(ChatFormatting.GRAY));
            DyeColor lock = lockColor();
            if (id == LootlingMenu.BUTTON_LOCK && lock != null) {
                lines.add(Component.translatable("color.minecraft." + lock.getName())
                        .withColor(lock.getTextColor()));
            }
            if (id == LootlingMenu.BUTTON_DEPOSIT) {
                lines.add(Component.translatable("lootlings.screen.deposit.shift")
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            if (id == LootlingMenu.BUTTON_COLLECT || id == LootlingMenu.BUTTON_GUARD) {
                lines.add(Component.translatable(isOn(id)
                                ? "lootlings.screen.on" : "lootlings.screen.off")
                        .withStyle(isOn(id) ? ChatFormatting.GREEN : ChatFormatting.RED));
            }
            return lines;
        }
        if (lootling == null) return lines;
        int socket = socketAt(mouseX, mouseY);
        if (socket == 0) {
            LootlingTier tier = lootling.getTier();
            lines.add(Component.translatable("lootlings.tier." + tier.id()));
            lines.add(Component.translatable("lootlings.screen.tier.hint",
                    tier.slots(), tier.health() / 2, tier.damage()).withStyle(ChatFormatting.GRAY));
            if (tier.fireproof()) {
                lines.add(Component.translatable("lootlings.screen.tier.fireproof")
                        .withStyle(ChatFormatting.GOLD));
            }
        } else if (socket == 1 || socket == 2) {
            // This hint is skipped while the cursor carries a stack.
            if (!socketFilled(socket) && this.menu.getCarried().isEmpty()) {
                // An empty charm socket names what goes there.
                lines.add(Component.translatable(socket == 1
                                ? "item.lootlings.magnet_charm" : "item.lootlings.ender_link")
                        .withStyle(ChatFormatting.DARK_GRAY));
                lines.add(Component.translatable("lootlings.screen.missing").withStyle(ChatFormatting.GRAY));
            }
        } else if (socket == 3) {
            // The lock socket, with its bound color if any.
            DyeColor lock = lootling.getLockColor();
            lines.add(Component.translatable("lootlings.screen.lock"));
            if (lock != null) {
                lines.add(Component.translatable("color.minecraft." + lock.getName())
                        .withColor(lock.getTextColor()));
            }
        } else {
            // The health bar, with a little slack above and below.
            int px = panelX();
            int py = topPos;
            // The hover area reaches 2 px above and below the bar.
            if (mouseX >= px + ScreenLayout.HEALTH_X
                    && mouseX < px + ScreenLayout.HEALTH_X + ScreenLayout.HEALTH_W
                    && mouseY >= py + ScreenLayout.HEALTH_Y - 2
                    && mouseY < py + ScreenLayout.HEALTH_Y + ScreenLayout.HEALTH_H + 2) {
                lines.add(Component.translatable("lootlings.screen.health",
                        Math.round(lootling.getHealth()), Math.round(lootling.getMaxHealth())));
                lines.add(Component.translatable("lootlings.screen.collected", lootling.getCollected())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        return lines;
    }
}
