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
        this.imageHeight = 114 + rows * 18;
        this.inventoryLabelY = this.imageHeight - 94;
        this.feedback = new PanelFeedback();
    }

    @Override
    protected void init() {
        super.init();
        // Only the glyphs show; the strip behind them is part of the blitted panel,
        // so the edit box's own background stays off.
        nameField = new EditBox(this.font, panelX() + 5 + 3,
                this.topPos + 58 + 2,
                43, 10,
                Component.translatable("lootlings.screen.rename"));
        nameField.setBordered(false);
        nameField.setTextColor(0xFFFFFFFF);
        nameField.setMaxLength(32);
        nameField.setVisible(false);
        addRenderableWidget(nameField);
    }

    /** True while the name strip is a text box rather than a label. */
    private boolean editing() {
        return nameField != null && nameField.isVisible();
    }

    /** The lootling's display name, or the screen title while it is out of reach. */
    private Component name() {
        Lootling lootling = this.menu.lootling();
        return lootling != null ? lootling.getDisplayName() : this.title;
    }

    /** True while the open screen belongs to a lootling its player owns. */
    private boolean ownerHere() {
        Lootling lootling = this.menu.lootling();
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
        int x = panelX() + 63;
        int y = this.topPos + 7;
        return ownerHere()
                && mouseX >= x && mouseX < x + 10
                && mouseY >= y && mouseY < y + 10;
    }

    /** The worn socket whose visibility eye is under the cursor, or -1 — managers only. */
    private int socketEyeAt(double mouseX, double mouseY) {
        Lootling lootling = this.menu.lootling();
        if (lootling == null || !managesHere()) return -1;
        for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
            int x = panelX() + ScreenLayout.SOCKET_COLUMNS[i] + 3;
            int y = this.topPos + 167;
            if (worn(lootling, i)
                    && mouseX >= x && mouseX < x + 10
                    && mouseY >= y && mouseY < y + 10) return i;
        }
        return -1;
    }

    /** True while the given charm socket's slot holds an item. */
    private boolean socketFilled(int socket) {
        return this.menu.slots.get(this.rows * 9 + 36 + socket - 1).hasItem();
    }

    /** True while the cursor sits on the name strip text itself. */
    private boolean nameAt(double mouseX, double mouseY) {
        int x = panelX() + 5;
        int y = this.topPos + 58;
        return mouseX >= x && mouseX < x + 59 - 1
                && mouseY >= y && mouseY < y + 12;
    }

    /** True while the cursor sits on the name's visibility eye. */
    private boolean eyeAt(double mouseX, double mouseY) {
        int x = panelX() + 5 + 59;
        int y = this.topPos + 58 + 1;
        return mouseX >= x && mouseX < x + 10
                && mouseY >= y && mouseY < y + 10;
    }

    /** Draws the name strip (and its icons) over the panel. */
    private void drawNameRow(GuiGraphics g, int mouseX, int mouseY) {
        int x = panelX() + 5;
        int y = this.topPos + 58;
        boolean owner = managesHere();
        if (!editing()) {
            // Editing hands the strip to the widget; until then a label that cuts itself
            // off with "..." when it runs out of room.
            int room = (owner ? 48 : 70)
                    - 5;
            String name = name().getString();
            if (this.font.width(name) > room) {
                name = this.font.plainSubstrByWidth(name,
                        room - this.font.width("...")) + "...";
            }
            boolean hover = owner && nameAt(mouseX, mouseY);
            g.drawString(this.font, name,
                    x + 3, y + 2,
                    hover ? 0xFFFFF3A0 : 0xFFFFFFFF, true);
        }
        // Managers get the rename icon and the name's visibility eye.
        if (owner) {
            Lootling lootling = this.menu.lootling();
            int iy = y + 1;
            blit(g, x + 48, iy,
                    176, 202,
                    10, 10);
            blit(g, x + 59, iy,
                    lootling.showsName() ? 186 : 196,
                    202, 10, 10);
            if (eyeAt(mouseX, mouseY)) {
                g.fill(x + 59, iy, x + 59 + 10,
                        iy + 10, 0x50FFFFFF);
            } else if (!editing() && nameAt(mouseX, mouseY)) {
                g.fill(x + 48, iy,
                        x + 48 + 10,
                        iy + 10, 0x50FFFFFF);
            }
        }
    }

    /** Opens the edit box over the strip, pre-filled with the current custom name. */
    private void startEditing() {
        Lootling lootling = this.menu.lootling();
        nameField.setValue(lootling != null && lootling.hasCustomName()
                ? lootling.getCustomName().getString() : "");
        nameField.setVisible(true);
        setFocused(nameField);
    }

    /** Shuts the edit box, sending the rename only when asked to save a real change. */
    private void stopEditing(boolean save) {
        if (!editing()) return;
        String typed = nameField.getValue().strip();
        nameField.setVisible(false);
        setFocused(null);
        Lootling lootling = this.menu.lootling();
        String now = lootling != null && lootling.hasCustomName()
                ? lootling.getCustomName().getString() : "";
        if (save && !typed.equals(now)) {
            PacketDistributor.sendToServer(new RenamePayload(this.menu.containerId, typed));
        }
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mouseX, int mouseY) {
        g.drawString(this.font, name(), this.titleLabelX, this.titleLabelY, 0x404040, false);
        g.drawString(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                0x404040, false);
    }

    /** Screen x of the side panel, just right of the chest window. */
    private int panelX() {
        return this.leftPos + 176 + 4;
    }

    /** Blits one piece of the atlas. */
    private void blit(GuiGraphics g, int x, int y, int u, int v, int w, int h) {
        g.blit(TEXTURE, x, y, u, v, w, h,
                256, 256);
    }

    @Override
    protected void renderBg(GuiGraphics g, float partialTick, int mouseX, int mouseY) {
        int top = rows * 18 + 17;
        // The two window halves: the chest rows, then the player inventory.
        blit(g, this.leftPos, this.topPos, 0, 0, 176, top);
        blit(g, this.leftPos, this.topPos + top, 0, 126,
                176, 96);
        // The side panel.
        int px = panelX();
        int py = this.topPos;
        blit(g, px, py, 176, 0,
                80, 180);
        // The lootling itself, looking at the cursor.
        Lootling lootling = this.menu.lootling();
        if (lootling != null) {
            int x0 = px + 5;
            int y0 = py + 5;
            InventoryScreen.renderEntityInInventoryFollowsMouse(g,
                    x0, y0, x0 + 70, y0 + 42,
                    23, 0.25F, mouseX, mouseY, lootling);
            // Health bar: green, amber, then red as it drops.
            float health = lootling.getMaxHealth() <= 0
                    ? 0 : lootling.getHealth() / lootling.getMaxHealth();
            int hx = px + 5;
            int hy = py + 50;
            int filled = Math.round(70.0F * Math.max(0.0F, Math.min(1.0F, health)));
            int color = health > 0.6f ? 0xFF5BD16A : health > 0.3f ? 0xFFE8C33A : 0xFFE0503C;
            // A faint highlight along the bar's top edge.
            g.fill(hx, hy, hx + filled, hy + 5, color);
            g.fill(hx, hy, hx + filled, hy + 1, 0x55FFFFFF);
            drawNameRow(g, mouseX, mouseY);
            // The sleep toggle is the owner's alone.
            if (ownerHere()) {
                int sx = px + 63;
                int sy = py + 7;
                blit(g, sx, sy,
                        lootling.isDormant() ? 216 : 206,
                        202, 10, 10);
                if (sleepAt(mouseX, mouseY)) {
                    g.fill(sx, sy, sx + 10, sy + 10,
                            0x50FFFFFF);
                }
            }
        }
        // The button grid, hidden while the palette is open.
        for (int c = 0; c < 3 && !this.palette; c++) {
            for (int r = 0; r < 3; r++) {
                int id = ScreenLayout.BUTTONS[r][c];
                if (id < 0) continue;
                int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
                int by = py + ScreenLayout.BUTTON_ROWS[r];
                boolean hover = mouseX >= bx && mouseX < bx + 22
                        && mouseY >= by && mouseY < by + 22;
                // A lit or just-pressed button shows its pressed frame, and its icon sinks a pixel.
                boolean pressed = this.feedback.isPressed(id);
                int frame = isOn(id) || pressed
                        ? 220
                        : (hover ? 198 : 176);
                blit(g, bx, by, frame, 180,
                        22, 22);
                if (id == 8) {
                    // The lock's plate takes the bound color.
                    int fx = bx + 3 + 3;
                    int fy = by + (pressed ? 4 : 3) + 7;
                    DyeColor lock = lockColor();
                    g.fill(fx, fy, fx + 10, fy + 6, lock == null ? 0xFF8A8A8A : lock.getTextureDiffuseColor());
                }
                blit(g, bx + 3,
                        by + (pressed ? 4 : 3),
                        id * 16, 224,
                        16, 16);
            }
        }
        if (this.palette) drawPalette(g, mouseX, mouseY);
        // The socket row: tier, magnet charm, ender link, lock.
        if (lootling != null) {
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
                int sy = py + 149;
                if (icons[i] < -1) {
                    // An empty charm socket: its icon greyed out.
                    blit(g, sx, sy, -icons[i] * 16,
                            240, 16, 16);
                    g.fill(sx, sy, sx + 16, sy + 16,
                            0xB08B8B8B);
                } else if (icons[i] < 0) {
                    // A bound lock: its color under the lock frame.
                    int fx = sx + 3;
                    int fy = sy + 7;
                    g.fill(fx, fy, fx + 10, fy + 6, lootling.getLockColor().getTextureDiffuseColor());
                    blit(g, sx, sy, 128, 240,
                            16, 16);
                } else {
                    blit(g, sx, sy, icons[i] * 16,
                            240, 16, 16);
                }
                // A visibility eye under each worn socket, for managers.
                if (manages && worn(lootling, i)) {
                    int ex = sx + 3;
                    int ey = py + 167;
                    blit(g, ex, ey, shown(lootling, i)
                                    ? 186 : 196,
                            202, 10, 10);
                    if (i == eye) {
                        g.fill(ex, ey, ex + 10, ey + 10,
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
        int x0 = panelX() + 5;
        int y0 = this.topPos + 72;
        int size = 70;
        g.fill(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xFF2B2B2B);
        int hovered = swatchAt(mouseX, mouseY);
        DyeColor current = lockColor();
        for (DyeColor color : DyeColor.values()) {
            int i = color.getId();
            int sx = x0 + (i % 4) * 18;
            int sy = y0 + (i / 4) * 18;
            // A ring behind the swatch: white for the bound, pale yellow for the one aimed at.
            int frame = color == current ? 0xFFFFFFFF : (i == hovered ? 0xFFFFF3A0 : 0xFF151515);
            g.fill(sx, sy, sx + 16, sy + 16, frame);
            int inset = color == current ? 2 : 1;
            if (color == current) {
                g.fill(sx + 1, sy + 1, sx + 16 - 1,
                        sy + 16 - 1, 0xFF151515);
            }
            g.fill(sx + inset, sy + inset, sx + 16 - inset,
                    sy + 16 - inset, color.getTextureDiffuseColor());
            g.fill(sx + inset, sy + inset, sx + 16 - inset,
                    sy + inset + 1, 0x55FFFFFF);
        }
    }

    /** The palette swatch under the cursor, or -1. */
    private int swatchAt(double mouseX, double mouseY) {
        if (!this.palette) return -1;
        int x0 = panelX() + 5;
        int y0 = this.topPos + 72;
        for (int i = 0; i < DyeColor.values().length; i++) {
            int sx = x0 + (i % 4) * 18;
            int sy = y0 + (i / 4) * 18;
            if (mouseX >= sx && mouseX < sx + 16
                    && mouseY >= sy && mouseY < sy + 16) return i;
        }
        return -1;
    }

    /** True inside the palette's frame, gaps included — clicks there must not fall through. */
    private boolean insidePalette(double mouseX, double mouseY) {
        int x0 = panelX() + 5;
        int y0 = this.topPos + 72;
        int size = 70;
        return this.palette
                && mouseX >= x0 - 2 && mouseX < x0 + size + 2
                && mouseY >= y0 - 2 && mouseY < y0 + size + 2;
    }

    /** True while the given socket is worn. */
    private static boolean worn(Lootling lootling, int socket) {
        return switch (socket) {
            case 0 -> lootling.getTier() != LootlingTier.WOODEN;
            case 1 -> lootling.hasFlag(4);
            case 2 -> lootling.hasFlag(8);
            default -> lootling.getLockColor() != null;
        };
    }

    /** True while the socket at {@code socket} is shown (its hide flag clear). */
    private static boolean shown(Lootling lootling, int socket) {
        return !lootling.hasFlag(new int[]{
                256, 512,
                1024, 2048}[socket]);
    }

    /** True while the given button's mode or toggle is active. */
    private boolean isOn(int id) {
        Lootling lootling = this.menu.lootling();
        if (lootling == null) return false;
        return switch (id) {
            case 0 -> lootling.getMode() == LootlingMode.FOLLOW;
            case 1 -> lootling.getMode() == LootlingMode.STAY;
            case 2 -> lootling.getMode() == LootlingMode.WANDER;
            case 3 -> lootling.hasFlag(1);
            case 4 -> lootling.hasFlag(2);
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
                if (id >= 0 && mouseX >= bx && mouseX < bx + 22
                        && mouseY >= by && mouseY < by + 22) return id;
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
            int sy = py + 149;
            if (mouseX >= sx && mouseX < sx + 16
                    && mouseY >= sy && mouseY < sy + 16) return i;
        }
        return -1;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // The name strip is a text box while it edits: a click on it passes through, a
        // click anywhere else saves and closes it.
        if (editing()) {
            if (nameField.isMouseOver(mouseX, mouseY)) return nameField.mouseClicked(mouseX, mouseY, button);
            stopEditing(true);
        } else if ((button == 0 || button == 1) && nameAt(mouseX, mouseY) && managesHere()) {
            startEditing();
            return true;
        } else if ((button == 0 || button == 1) && eyeAt(mouseX, mouseY) && managesHere()
                && this.minecraft.gameMode != null) {
            // The eye toggles whether the name is shown.
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 14);
            return true;
        } else if ((button == 0 || button == 1) && sleepAt(mouseX, mouseY)
                && this.minecraft.gameMode != null) {
            // The sleep toggle.
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 15);
            return true;
        } else if ((button == 0 || button == 1) && socketEyeAt(mouseX, mouseY) >= 0
                && this.minecraft.gameMode != null) {
            this.minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
            this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                    10 + socketEyeAt(mouseX, mouseY));
            return true;
        }
        if (button == 0 || button == 1) {
            // Any click closes the palette; a swatch binds its color, and clicks inside
            // the frame go no further.
            if (this.palette) {
                int swatch = swatchAt(mouseX, mouseY);
                boolean inside = insidePalette(mouseX, mouseY);
                this.palette = false;
                if (swatch >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
                    this.minecraft.getSoundManager().play(
                            SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                    this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
                            16 + swatch);
                }
                if (inside) return true;
            }
            int id = buttonAt(mouseX, mouseY);
            if (id >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
                this.feedback.press(id);
                this.minecraft.getSoundManager().play(
                        SimpleSoundInstance.forUI(net.minecraft.sounds.SoundEvents.UI_BUTTON_CLICK, 1.0f));
                // The lock button opens the palette instead of sending an order.
                if (id == 8) {
                    this.palette = true;
                    return true;
                }
                // Shift turns deposit into its alternate action.
                int sent = id == 6 && hasShiftDown()
                        ? 9 : id;
                this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, sent);
                return true;
            }
        }
        return super.mouseClicked(mouseX, mouseY, button);
    }

    @Override
    public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
        if (editing()) {
            if (keyCode == 256) { // escape: discard the edit
                stopEditing(false);
                return true;
            }
            if (keyCode == 257 || keyCode == 335) { // enter: save
                stopEditing(true);
                return true;
            }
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
        boolean inPanel = mx >= px && mx < px + 80
                && my >= yo && my < yo + 180;
        boolean inMain = mx >= xo && mx < xo + 176
                && my >= yo && my < yo + this.imageHeight;
        return !inPanel && !inMain;
    }

    @Override
    public void render(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        super.render(g, mouseX, mouseY, partialTick);
        this.renderTooltip(g, mouseX, mouseY);
        // Tooltips for the side panel's controls.
        List<Component> tooltip = tooltipAt(mouseX, mouseY);
        if (!tooltip.isEmpty()) g.renderComponentTooltip(this.font, tooltip, mouseX, mouseY);
    }

    private List<Component> tooltipAt(int mouseX, int mouseY) {
        List<Component> lines = new ArrayList<>();
        if (!editing() && managesHere() && nameAt(mouseX, mouseY)) {
            lines.add(Component.translatable("lootlings.screen.rename").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        if (sleepAt(mouseX, mouseY)) {
            String key = this.menu.lootling().isDormant()
                    ? "lootlings.screen.wake" : "lootlings.screen.sleep";
            lines.add(Component.translatable(key));
            lines.add(Component.translatable(key + ".hint").withStyle(ChatFormatting.GRAY));
            return lines;
        }
        int eye = socketEyeAt(mouseX, mouseY);
        if (eye >= 0) {
            Lootling lootling = this.menu.lootling();
            boolean shown = shown(lootling, eye);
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
        if (insidePalette(mouseX, mouseY)) return lines; // the palette frame between swatches: no tooltip
        Lootling lootling = this.menu.lootling();
        int id = buttonAt(mouseX, mouseY);
        if (id >= 0) {
            lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id]));
            lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id] + ".hint")
                    .withStyle(ChatFormatting.GRAY));
            DyeColor lock = lockColor();
            if (id == 8 && lock != null) {
                lines.add(Component.translatable("color.minecraft." + lock.getName())
                        .withColor(lock.getTextColor()));
            }
            if (id == 6) {
                lines.add(Component.translatable("lootlings.screen.deposit.shift")
                        .withStyle(ChatFormatting.DARK_AQUA));
            }
            if (id == 3 || id == 4) {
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
            if (mouseX >= px + 5
                    && mouseX < px + 5 + 70
                    && mouseY >= py + 50 - 2
                    && mouseY < py + 50 + 5 + 2) {
                lines.add(Component.translatable("lootlings.screen.health",
                        Math.round(lootling.getHealth()), Math.round(lootling.getMaxHealth())));
                lines.add(Component.translatable("lootlings.screen.collected", lootling.getCollected())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        return lines;
    }
}
