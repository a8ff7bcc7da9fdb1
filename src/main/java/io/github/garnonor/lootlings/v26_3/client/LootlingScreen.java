package io.github.garnonor.lootlings.v26_3.client;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.common.PanelFeedback;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v26_3.entity.Lootling;
import io.github.garnonor.lootlings.v26_3.menu.LootlingMenu;
import io.github.garnonor.lootlings.v26_3.network.RenamePayload;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.DyeColor;
import net.neoforged.neoforge.client.network.ClientPacketDistributor;

import org.jspecify.annotations.Nullable;

/**
 * The Lootling's screen: its inventory and the player's on the left, and a side panel on the
 * right with the creature, its health and name, the command buttons and the gear sockets.
 * Controls are explained on hover.
 */
public class LootlingScreen extends AbstractContainerScreen<LootlingMenu> {
	private static final Identifier TEXTURE =
			Identifier.fromNamespaceAndPath("lootlings", "textures/gui/lootling.png");
	/** Translation keys of the command buttons, indexed by button id. */
	private static final String[] BUTTON_KEYS = {
			"follow", "stay", "wander", "collect", "guard", "sort", "deposit", "take", "lock"
	};
	private static final int PANEL_INSET = 5;
	private static final int ITEM_X = 3;
	private static final int ITEM_Y = 3;
	private final int rows;
	/** Tracks recently pressed buttons. */
	private final PanelFeedback feedback;
	/** Whether the lock colour picker is open in place of the buttons. */
	private boolean palette;
	/** The rename field; visible only while typing. */
	private @Nullable EditBox nameField;

	public LootlingScreen(LootlingMenu menu, Inventory inventory, Component title) {
		// Extra width for the side panel.
		super(menu, inventory, title, ScreenLayout.MAIN_WIDTH + ScreenLayout.PANEL_WIDTH + ScreenLayout.PANEL_GAP, 114 + menu.rows() * 18);
		this.rows = menu.rows();
		// With 3 rows this puts the inventory label at y 74.
		this.inventoryLabelY = this.imageHeight - 94;
		this.feedback = new PanelFeedback();
	}

	@Override
	protected void init() {
		super.init();
		// Borderless field over the nameplate, hidden until clicked.
		this.nameField = new EditBox(this.font, this.panelX() + PANEL_INSET + 3, this.topPos + ScreenLayout.NAME_Y + 2,
				43, 10, Component.translatable("lootlings.screen.rename"));
		this.nameField.setBordered(false);
		this.nameField.setTextColor(0xFFFFFFFF);
		this.nameField.setMaxLength(Lootling.MAX_NAME);
		this.nameField.setVisible(false);
		this.addRenderableWidget(this.nameField);
	}

	/** True while the name tag is open for typing. */
	private boolean editing() {
		return this.nameField != null && this.nameField.isVisible();
	}

	/** The creature's own name, even for a nameless one. */
	private Component name() {
		Lootling lootling = this.menu.lootling();
		// Falls back to the screen title when the creature is not present on the client.
		return lootling != null ? lootling.getDisplayName() : this.title;
	}

	/** Whether the viewing player owns the creature. */
	private boolean ownerHere() {
		Lootling lootling = this.menu.lootling();
		return lootling != null && this.minecraft != null && this.minecraft.player != null
				&& lootling.isOwnedBy(this.minecraft.player);
	}

	private boolean managesHere() { // whether the viewing player may manage the creature
		Lootling lootling = this.menu.lootling();
		return lootling != null && this.minecraft != null && this.minecraft.player != null
				&& lootling.canBeManagedBy(this.minecraft.player);
	}

	private boolean sleepAt(double mouseX, double mouseY) {
		int x = this.panelX() + ScreenLayout.SLEEP_X;
		int y = this.topPos + ScreenLayout.SLEEP_Y;
		// Only the owner gets the sleep control; managing is not enough.
		return ownerHere() && mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON && mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON;
	}

	/** Which socket's show/hide eye is under the cursor while worn, or -1. */
	private int socketEyeAt(double mouseX, double mouseY) {
		Lootling lootling = this.menu.lootling();
		// Eyes exist only for viewers who may manage the creature, so others never get eye clicks
		// or eye tooltips.
		if (lootling == null || !managesHere()) {
			return -1;
		}

		for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
			int x = this.panelX() + ScreenLayout.SOCKET_COLUMNS[i] + ITEM_X;
			int y = this.topPos + ScreenLayout.SOCKET_EYE_Y;
			if (worn(lootling, i) && mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON && mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON) {
				return i;
			}
		}
		return -1;
	}

	/** Whether a socket actually holds an item. */
	private boolean socketFilled(int socket) {
		// Sockets sit after the creature's rows and the 36 player slots; with 3 rows, socket 1 is
		// slot 27 + 36 = 63 and socket 2 is slot 64. Only sockets 1 and 2 are asked for here.
		return this.menu.slots.get(this.rows * 9 + 36 + socket - 1).hasItem();
	}

	/** The strip of the nameplate that takes the rename click, not the whole row. */
	private boolean nameAt(double mouseX, double mouseY) {
		int x = this.panelX() + PANEL_INSET;
		int y = this.topPos + ScreenLayout.NAME_Y;
		// Stops one pixel short of the eye so the eye keeps its own hit area.
		return mouseX >= x && mouseX < x + ScreenLayout.EYE_X - 1 && mouseY >= y && mouseY < y + ScreenLayout.NAME_H;
	}

	/** The name tag's show/hide eye, at the right end of the nameplate. */
	private boolean eyeAt(double mouseX, double mouseY) {
		int x = this.panelX() + PANEL_INSET + ScreenLayout.EYE_X;
		int y = this.topPos + ScreenLayout.NAME_Y + 1;
		return mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON && mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON;
	}

	/** The nameplate: the name (truncated, so it never bleeds into the eye) and the eye. */
	private void drawNameRow(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		int x = this.panelX() + PANEL_INSET;
		int y = this.topPos + ScreenLayout.NAME_Y;
		boolean manages = managesHere();
		// The field draws itself while open.
		if (!editing()) {
			// Managers lose width to the pencil and eye: 48 - 5 = 43 px, the same width as the
			// rename field; others get 70 - 5 = 65 px.
			int room = (manages ? 48 : 70) - 5;
			String name = name().getString();
			if (this.font.width(name) > room) {
				// The cut keeps room for the ellipsis, so the result with "..." still fits in
				// room.
				name = this.font.plainSubstrByWidth(name, room - this.font.width("...")) + "...";
			}

			boolean hover = manages && nameAt(mouseX, mouseY);
			graphics.text(this.font, name, x + 3, y + 2, hover ? 0xFFFFF3A0 : 0xFFFFFFFF, true);
		}
		// Rename and show/hide icons for those who may manage it.
		if (manages) {
			Lootling lootling = this.menu.lootling();
			int iy = y + 1;
			blit(graphics, x + ScreenLayout.PENCIL_X, iy, ScreenLayout.PENCIL_U, ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
			blit(graphics, x + ScreenLayout.EYE_X, iy, lootling.showsName() ? ScreenLayout.EYE_OPEN_U : ScreenLayout.EYE_SHUT_U, ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
			// The eye's highlight wins; the pencil lights for the whole name strip, but not while
			// typing.
			if (eyeAt(mouseX, mouseY)) {
				graphics.fill(x + ScreenLayout.EYE_X, iy, x + ScreenLayout.EYE_X + ScreenLayout.SMALL_ICON, iy + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
			} else if (!editing() && nameAt(mouseX, mouseY)) {
				graphics.fill(x + ScreenLayout.PENCIL_X, iy, x + ScreenLayout.PENCIL_X + ScreenLayout.SMALL_ICON, iy + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
			}
		}
	}

	/** Open the name tag for typing, the current name in it. */
	private void startEditing() {
		Lootling lootling = this.menu.lootling();
		// nameField is set in init, which runs before any click can start editing.
		this.nameField.setValue(lootling != null && lootling.hasCustomName()
				? lootling.getCustomName().getString() : "");
		this.nameField.setVisible(true);
		this.setFocused(this.nameField);
	}

	/** Close the field, sending the rename when it changed - blank clears the name. */
	private void stopEditing(boolean save) {
		if (!editing()) {
			return;
		}
		// Stripped before comparing: with the custom name "Bob", typing "  Bob " sends nothing,
		// and a blank field sends only when a custom name exists.
		String typed = this.nameField.getValue().strip();
		this.nameField.setVisible(false);
		this.setFocused(null);
		Lootling lootling = this.menu.lootling();
		String now = lootling != null && lootling.hasCustomName() ? lootling.getCustomName().getString() : "";
		// Escape passes save as false, so nothing is sent however the text changed.
		if (save && !typed.equals(now)) {
			ClientPacketDistributor.sendToServer(new RenamePayload(this.menu.containerId, typed));
		}
	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		// The title label shows the creature's current name rather than the title the screen
		// opened with.
		graphics.text(this.font, name(), this.titleLabelX, this.titleLabelY, 0xFF404040, false);
		graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
	}

	private int panelX() {
		return this.leftPos + ScreenLayout.MAIN_WIDTH + ScreenLayout.PANEL_GAP;
	}

	private void blit(GuiGraphicsExtractor graphics, int x, int y, int u, int v, int w, int h) {
		graphics.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, u, v, w, h, ScreenLayout.TEXTURE_SIZE, ScreenLayout.TEXTURE_SIZE);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		// Height of the container part of the texture: 3 rows give 3 * 18 + 17 = 71, with the
		// player inventory drawn right below it.
		int top = this.rows * 18 + 17;
		blit(graphics, this.leftPos, this.topPos, 0, 0, ScreenLayout.MAIN_WIDTH, top);
		blit(graphics, this.leftPos, this.topPos + top, 0, ScreenLayout.INVENTORY_V, ScreenLayout.MAIN_WIDTH, ScreenLayout.INVENTORY_HEIGHT);

		int px = this.panelX();
		int py = this.topPos;
		blit(graphics, px, py, ScreenLayout.PANEL_U, ScreenLayout.PANEL_V, ScreenLayout.PANEL_WIDTH, ScreenLayout.PANEL_HEIGHT);
		Lootling lootling = this.menu.lootling();
		if (lootling != null) {
			int x0 = px + PANEL_INSET;
			int y0 = py + PANEL_INSET;
			InventoryScreen.extractEntityInInventoryFollowsMouse(
					graphics, x0, y0, x0 + ScreenLayout.PANEL_WIDTH - PANEL_INSET * 2, y0 + ScreenLayout.HEALTH_Y - 8,
					ScreenLayout.PREVIEW_SCALE, 0.25F, mouseX, mouseY, lootling);
			// Health bar; the exact numbers show on hover.
			float health = lootling.getMaxHealth() <= 0.0F ? 0.0F : lootling.getHealth() / lootling.getMaxHealth();
			int hx = px + PANEL_INSET;
			int hy = py + ScreenLayout.HEALTH_Y;
			// Clamped to 0..1 so the bar never draws past either end.
			int filled = Math.round((ScreenLayout.PANEL_WIDTH - PANEL_INSET * 2) * Math.max(0.0F, Math.min(1.0F, health)));
			// Exactly 0.6 is yellow and exactly 0.3 is red, since both tests are strict.
			int color = health > 0.6F ? 0xFF5BD16A : health > 0.3F ? 0xFFE8C33A : 0xFFE0503C;
			graphics.fill(hx, hy, hx + filled, hy + ScreenLayout.HEALTH_H, color);
			graphics.fill(hx, hy, hx + filled, hy + 1, 0x55FFFFFF);
			drawNameRow(graphics, mouseX, mouseY);
			if (ownerHere()) {
				int sx = px + ScreenLayout.SLEEP_X;
				int sy = py + ScreenLayout.SLEEP_Y;
				blit(graphics, sx, sy, lootling.isDormant() ? ScreenLayout.SUN_U : ScreenLayout.MOON_U, ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
				if (sleepAt(mouseX, mouseY)) {
					graphics.fill(sx, sy, sx + ScreenLayout.SMALL_ICON, sy + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
				}
			}
		}
		// The command buttons, hidden while the colour picker is open.
		for (int c = 0; c < 3 && !this.palette; c++) {
			for (int r = 0; r < 3; r++) {
				// BUTTONS is indexed row first; a negative id marks an empty cell.
				int id = ScreenLayout.BUTTONS[r][c];
				if (id >= 0) {
					int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
					int by = py + ScreenLayout.BUTTON_ROWS[r];
					boolean hover = mouseX >= bx && mouseX < bx + ScreenLayout.BUTTON_SIZE
							&& mouseY >= by && mouseY < by + ScreenLayout.BUTTON_SIZE;
					boolean pressed = this.feedback.isPressed(id);
					// The pressed frame while the command is on or was just clicked.
					int frame = isOn(id) || pressed ? ScreenLayout.FRAME_ON_U : hover ? ScreenLayout.FRAME_HOVER_U : ScreenLayout.FRAME_NORMAL_U;
					blit(graphics, bx, by, frame, ScreenLayout.FRAME_V, ScreenLayout.BUTTON_SIZE, ScreenLayout.BUTTON_SIZE);
					if (id == LootlingMenu.BUTTON_LOCK) {
						// The current lock colour on the button itself - it is a chooser, not a toggle.
						int fx = bx + ITEM_X + ScreenLayout.LOCK_FILL_X;
						int fy = by + (pressed ? ITEM_Y + 1 : ITEM_Y) + ScreenLayout.LOCK_FILL_Y;
						DyeColor lock = lockColor();
						graphics.fill(fx, fy, fx + ScreenLayout.LOCK_FILL_W, fy + ScreenLayout.LOCK_FILL_H,
								lock == null ? 0xFF8A8A8A : lock.getTextureDiffuseColor());
					}
					// A press drops the icon by one pixel.
					blit(graphics, bx + ITEM_X, by + (pressed ? ITEM_Y + 1 : ITEM_Y),
							id * ScreenLayout.ICON_SIZE, ScreenLayout.ICON_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
				}
			}
		}
		if (this.palette) {
			drawPalette(graphics, mouseX, mouseY);
		}
		if (lootling != null) {
			// Slot order: tier, magnet charm, ender link, lock.
			int[] icons = {lootling.getTier().ordinal(),
					socketFilled(1) ? 7 : -5,
					socketFilled(2) ? 7 : -6,
					lootling.getLockColor() != null ? -1 : 7};
			boolean manages = managesHere();
			// Which socket's eye is under the cursor, if this viewer may press it.
			int eye = socketEyeAt(mouseX, mouseY);
			for (int i = 0; i < icons.length; i++) {
				int sx = px + ScreenLayout.SOCKET_COLUMNS[i];
				int sy = py + ScreenLayout.SOCKETS_Y;
				// Below -1: a missing item's icon, greyed out; -1: the current lock colour.
				if (icons[i] < -1) {
					blit(graphics, sx, sy, -icons[i] * ScreenLayout.ICON_SIZE, ScreenLayout.UPGRADE_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
					graphics.fill(sx, sy, sx + ScreenLayout.ICON_SIZE, sy + ScreenLayout.ICON_SIZE, 0xB08B8B8B);
				} else if (icons[i] < 0) {
					int fx = sx + ITEM_X;
					int fy = sy + ScreenLayout.LOCK_FILL_Y;
					// The colour fill goes first so the icon drawn over it frames it.
					graphics.fill(fx, fy, fx + ScreenLayout.LOCK_FILL_W, fy + ScreenLayout.LOCK_FILL_H, lootling.getLockColor().getTextureDiffuseColor());
					blit(graphics, sx, sy, 128, ScreenLayout.ICON_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
				} else {
					blit(graphics, sx, sy, icons[i] * ScreenLayout.ICON_SIZE, ScreenLayout.UPGRADE_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
				}
				if (manages && worn(lootling, i)) {
					int ex = sx + ITEM_X;
					int ey = py + ScreenLayout.SOCKET_EYE_Y;
					blit(graphics, ex, ey, shown(lootling, i) ? ScreenLayout.EYE_OPEN_U : ScreenLayout.EYE_SHUT_U, ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
					if (i == eye) {
						graphics.fill(ex, ey, ex + ScreenLayout.SMALL_ICON, ey + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
					}
				}
			}
		}
	}

	/** The chosen lock colour, or null for plain. */
	private @Nullable DyeColor lockColor() {
		Lootling lootling = this.menu.lootling();
		return lootling == null ? null : lootling.getLockColor();
	}

	/** The colour picker itself - a small drawn grid. */
	private void drawPalette(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		int x0 = this.panelX() + PANEL_INSET;
		int y0 = this.topPos + ScreenLayout.PALETTE_Y;
		int size = ScreenLayout.PANEL_WIDTH - PANEL_INSET * 2;
		graphics.fill(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xFF2B2B2B);
		int hovered = swatchAt(mouseX, mouseY);
		DyeColor current = lockColor();
		for (DyeColor color : DyeColor.values()) {
			int i = color.getId();
			// Four swatches to a row, 18 px apart: id 5 sits at column 1, row 1, offset (18, 18).
			// The sixteen dye colours fill a 4 by 4 grid.
			int sx = x0 + (i % 4) * 18;
			int sy = y0 + (i / 4) * 18;
			// White frame for the current colour, yellow for the hovered one.
			int frame = color == current ? 0xFFFFFFFF : i == hovered ? 0xFFFFF3A0 : 0xFF151515;
			graphics.fill(sx, sy, sx + ScreenLayout.SWATCH, sy + ScreenLayout.SWATCH, frame);
			// The current colour gets a white outer edge, a dark ring, then the colour 2 px in;
			// the others only a 1 px frame.
			int inset = color == current ? 2 : 1;
			if (color == current) {
				graphics.fill(sx + 1, sy + 1, sx + ScreenLayout.SWATCH - 1, sy + ScreenLayout.SWATCH - 1, 0xFF151515);
			}
			graphics.fill(sx + inset, sy + inset, sx + ScreenLayout.SWATCH - inset, sy + ScreenLayout.SWATCH - inset, color.getTextureDiffuseColor());
			// The faintest edge light, just enough to set a pale swatch off the panel behind.
			graphics.fill(sx + inset, sy + inset, sx + ScreenLayout.SWATCH - inset, sy + inset + 1, 0x55FFFFFF);
		}
	}

	/** Which swatch the cursor is over while the picker is open, or -1. */
	private int swatchAt(double mouseX, double mouseY) {
		if (!this.palette) {
			return -1;
		}
		int x0 = this.panelX() + PANEL_INSET;
		int y0 = this.topPos + ScreenLayout.PALETTE_Y;
		// The loop index doubles as the dye id (tooltipAt passes it to DyeColor.byId), so this
		// grid must match drawPalette's placement by getId().
		for (int i = 0; i < DyeColor.values().length; i++) {
			int sx = x0 + (i % 4) * 18;
			int sy = y0 + (i / 4) * 18;
			if (mouseX >= sx && mouseX < sx + ScreenLayout.SWATCH && mouseY >= sy && mouseY < sy + ScreenLayout.SWATCH) {
				return i;
			}
		}
		return -1;
	}

	/** Anywhere over the picker's grid, hit or not. */
	private boolean insidePalette(double mouseX, double mouseY) {
		int x0 = this.panelX() + PANEL_INSET;
		int y0 = this.topPos + ScreenLayout.PALETTE_Y;
		int size = ScreenLayout.PANEL_WIDTH - PANEL_INSET * 2;
		// The 2 px margin matches the dark backing drawn in drawPalette, so its border counts as
		// inside.
		return this.palette && mouseX >= x0 - 2 && mouseX < x0 + size + 2
				&& mouseY >= y0 - 2 && mouseY < y0 + size + 2;
	}

	/** Whether a socket carries anything - by the creature's state, not whether an item rides there. */
	private static boolean worn(Lootling lootling, int socket) {
		return switch (socket) {
			case 0 -> lootling.getTier() != LootlingTier.WOODEN;
			case 1 -> lootling.hasFlag(Lootling.FLAG_MAGNET);
			case 2 -> lootling.hasFlag(Lootling.FLAG_ENDER);
			// Socket 3 and any other index fall here.
			default -> lootling.getLockColor() != null;
		};
	}

	/** Whether a socket is set to shown rather than hidden. */
	private static boolean shown(Lootling lootling, int socket) {
		// Indexed by socket, so socket must be 0 to 3.
		int[] flag = {Lootling.FLAG_HIDE_BANDS, Lootling.FLAG_HIDE_MAGNET, Lootling.FLAG_HIDE_ENDER, Lootling.FLAG_HIDE_LOCK};
		return !lootling.hasFlag(flag[socket]);
	}

	/** Whether a toggle is currently on, for the button state and its tooltip. */
	private boolean isOn(int id) {
		Lootling lootling = this.menu.lootling();
		if (lootling == null) {
			return false;
		}
		return switch (id) {
			case LootlingMenu.BUTTON_FOLLOW -> lootling.getMode() == LootlingMode.FOLLOW;
			case LootlingMenu.BUTTON_STAY -> lootling.getMode() == LootlingMode.STAY;
			case LootlingMenu.BUTTON_WANDER -> lootling.getMode() == LootlingMode.WANDER;
			case LootlingMenu.BUTTON_COLLECT -> lootling.hasFlag(Lootling.FLAG_COLLECT);
			case LootlingMenu.BUTTON_GUARD -> lootling.hasFlag(Lootling.FLAG_GUARD);
			default -> false;
		};
	}

	/** Which command button the cursor is on, or -1. */
	private int buttonAt(double mouseX, double mouseY) {
		if (this.palette) { // the picker covers the buttons
			return -1;
		}
		int px = this.panelX();
		int py = this.topPos;
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				int id = ScreenLayout.BUTTONS[r][c];
				int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
				int by = py + ScreenLayout.BUTTON_ROWS[r];
				if (id >= 0 && mouseX >= bx && mouseX < bx + ScreenLayout.BUTTON_SIZE
						&& mouseY >= by && mouseY < by + ScreenLayout.BUTTON_SIZE) {
					return id;
				}
			}
		}
		return -1;
	}

	/** Which socket icon the cursor is over, or -1. */
	private int socketAt(double mouseX, double mouseY) {
		int px = this.panelX();
		int py = this.topPos;
		for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
			int sx = px + ScreenLayout.SOCKET_COLUMNS[i];
			int sy = py + ScreenLayout.SOCKETS_Y;
			if (mouseX >= sx && mouseX < sx + ScreenLayout.ICON_SIZE && mouseY >= sy && mouseY < sy + ScreenLayout.ICON_SIZE) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		// While typing, the field owns the mouse: a click inside moves the caret, anywhere
		// else closes the field (saving) and lets the click land normally.
		if (editing()) {
			if (this.nameField.isMouseOver(event.x(), event.y())) {
				return this.nameField.mouseClicked(event, doubleClick);
			}
			// After closing the field the click does not reach the name, eye, sleep or socket-eye
			// branches below, since they are else-branches; it goes on only to the picker, the
			// command buttons and the default handling.
			stopEditing(true);
		}
		else if ((event.button() == 0 || event.button() == 1) && nameAt(event.x(), event.y()) && managesHere()) {
			startEditing();
			return true;
		}
		else if ((event.button() == 0 || event.button() == 1) && eyeAt(event.x(), event.y()) && managesHere()
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_SHOW_NAME);
			return true;
		}
		else if ((event.button() == 0 || event.button() == 1) && sleepAt(event.x(), event.y())
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_SLEEP);
			return true;
		}
		else if ((event.button() == 0 || event.button() == 1)
				&& socketEyeAt(event.x(), event.y()) >= 0 && this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
					LootlingMenu.BUTTON_SHOW_BANDS + socketEyeAt(event.x(), event.y()));
			return true;
		}
		if (event.button() == 0 || event.button() == 1) {
			if (this.palette) {
				// Both are read before the picker closes, because swatchAt and insidePalette
				// report nothing once palette is false.
				int swatch = swatchAt(event.x(), event.y());
				boolean inside = insidePalette(event.x(), event.y());
				// Any press dismisses the picker; a picked swatch is sent as a button id.
				this.palette = false;
				if (swatch >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
					this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
					// The swatch index is sent as a dye id offset, so ids BUTTON_COLOR through
					// BUTTON_COLOR + 15 are taken by the sixteen colours.
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_COLOR + swatch);
				}
				// A click inside the grid ends here; one outside goes on to the rest of the screen.
				if (inside) {
					return true;
				}
			}
			int id = buttonAt(event.x(), event.y());
			if (id >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
				this.feedback.press(id);
				this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
				if (id == LootlingMenu.BUTTON_LOCK) {
					// A chooser, not an order: open the palette, answer with a colour.
					this.palette = true;
					return true;
				}
				int sent = id;
				// Shift on Deposit sends a separate command.
				if (sent == LootlingMenu.BUTTON_DEPOSIT && event.hasShiftDown()) {
					sent = LootlingMenu.BUTTON_DEPOSIT_MATCHING;
				}
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, sent);
				return true;
			}
		}
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (editing()) {
			// Escape cancels, Enter commits; other keys go to the field, never to game binds.
			if (event.key() == 41) {
				stopEditing(false);
				return true;
			}
			if (event.key() == 40 || event.key() == 88) {
				stopEditing(true);
				return true;
			}
			// canConsumeInput keeps keys the field did not handle from reaching the screen while
			// it is open.
			return this.nameField.keyPressed(event) || this.nameField.canConsumeInput() || super.keyPressed(event);
		}
		return super.keyPressed(event);
	}

	protected boolean hasClickedOutside(double mx, double my, int xo, int yo) {
		// Clicks on the side panel count as inside the screen.
		int px = this.panelX();
		// Without the panel's bounds, a click on it would count as outside the window.
		boolean inPanel = mx >= px && mx < px + ScreenLayout.PANEL_WIDTH && my >= yo && my < yo + ScreenLayout.PANEL_HEIGHT;
		boolean inMain = mx >= xo && mx < xo + ScreenLayout.MAIN_WIDTH && my >= yo && my < yo + this.imageHeight;
		return !inPanel && !inMain;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		// Tooltips for the panel's own controls.
		List<Component> tooltip = tooltipAt(mouseX, mouseY);
		if (!tooltip.isEmpty()) {
			graphics.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
		}
	}

	/** The hover text under the cursor: the explanation of the control, or of the measure read. */
	private List<Component> tooltipAt(int mouseX, int mouseY) {
		List<Component> lines = new ArrayList<>();
		if (!editing() && managesHere() && nameAt(mouseX, mouseY)) {
			lines.add(Component.translatable("lootlings.screen.rename").withStyle(ChatFormatting.GRAY));
			return lines;
		}
		if (sleepAt(mouseX, mouseY)) {
			// Not null here: sleepAt needs ownerHere, which checks the creature exists.
			String key = this.menu.lootling().isDormant() ? "lootlings.screen.wake" : "lootlings.screen.sleep";
			lines.add(Component.translatable(key));
			lines.add(Component.translatable(key + ".hint").withStyle(ChatFormatting.GRAY));
			return lines;
		}
		int eye = socketEyeAt(mouseX, mouseY);
		if (eye >= 0) {
			// Names the gear the eye belongs to.
			Lootling lootling = this.menu.lootling();
			boolean shown = shown(lootling, eye);
			lines.add(eye == 0
					? Component.translatable("lootlings.tier." + lootling.getTier().id())
					: Component.translatable(new String[]{"", "item.lootlings.magnet_charm",
							"item.lootlings.ender_link", "lootlings.screen.lock"}[eye]));
			lines.add(Component.translatable(shown ? "lootlings.screen.shown" : "lootlings.screen.hidden")
					.withStyle(shown ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
			return lines;
		}
		if (managesHere() && eyeAt(mouseX, mouseY)) {
			// Not null here: managesHere checks the creature exists.
			boolean shown = this.menu.lootling().showsName();
			lines.add(Component.translatable("lootlings.screen.name_tag"));
			lines.add(Component.translatable(shown ? "lootlings.screen.shown" : "lootlings.screen.hidden")
					.withStyle(shown ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
			return lines;
		}
		int swatch = swatchAt(mouseX, mouseY);
		if (swatch >= 0) {
			lines.add(Component.translatable("color.minecraft." + DyeColor.byId(swatch).getName()));
			return lines;
		}
		if (insidePalette(mouseX, mouseY)) {
			// Between swatches: no tooltip.
			return lines;
		}
		Lootling lootling = this.menu.lootling();
		int id = buttonAt(mouseX, mouseY);
		if (id >= 0) {
			lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id]));
			lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id] + ".hint").withStyle(ChatFormatting.GRAY));
			DyeColor lock = lockColor();
			if (id == LootlingMenu.BUTTON_LOCK && lock != null) {
				// Named in its own colour.
				lines.add(Component.translatable("color.minecraft." + lock.getName())
						.withColor(lock.getTextColor()));
			}
			if (id == LootlingMenu.BUTTON_DEPOSIT) {
				lines.add(Component.translatable("lootlings.screen.deposit.shift").withStyle(ChatFormatting.DARK_AQUA));
			}
			if (id == LootlingMenu.BUTTON_COLLECT || id == LootlingMenu.BUTTON_GUARD) {
				lines.add(Component.translatable(isOn(id) ? "lootlings.screen.on" : "lootlings.screen.off")
						.withStyle(isOn(id) ? ChatFormatting.GREEN : ChatFormatting.RED));
			}
			return lines;
		}
		if (lootling == null) {
			return lines;
		}
		int socket = socketAt(mouseX, mouseY);
		if (socket == 0) {
			LootlingTier tier = lootling.getTier();
			lines.add(Component.translatable("lootlings.tier." + tier.id()));
			// Health is halved for the hint, e.g. 40 points shows as 20.
			lines.add(Component.translatable("lootlings.screen.tier.hint", tier.slots(), tier.health() / 2, tier.damage())
					.withStyle(ChatFormatting.GRAY));
			if (tier.fireproof()) {
				lines.add(Component.translatable("lootlings.screen.tier.fireproof").withStyle(ChatFormatting.GOLD));
			}
		} else if ((socket == 1 || socket == 2)
				&& !socketFilled(socket) && this.menu.getCarried().isEmpty()) {
			lines.add(Component.translatable(socket == 1
					? "item.lootlings.magnet_charm" : "item.lootlings.ender_link").withStyle(ChatFormatting.DARK_GRAY));
			lines.add(Component.translatable("lootlings.screen.missing").withStyle(ChatFormatting.GRAY));
		} else if (socket == 3) {
			DyeColor lock = lootling.getLockColor();
			lines.add(Component.translatable("lootlings.screen.lock"));
			if (lock != null) {
				lines.add(Component.translatable("color.minecraft." + lock.getName())
						.withColor(lock.getTextColor()));
			}
		} else {
			int px = this.panelX();
			int py = this.topPos;
			if (mouseX >= px + PANEL_INSET && mouseX < px + PANEL_INSET + ScreenLayout.PANEL_WIDTH - PANEL_INSET * 2
					&& mouseY >= py + ScreenLayout.HEALTH_Y - 2 && mouseY < py + ScreenLayout.HEALTH_Y + ScreenLayout.HEALTH_H + 2) {
				lines.add(Component.translatable("lootlings.screen.health",
						Math.round(lootling.getHealth()), Math.round(lootling.getMaxHealth())));
				lines.add(Component.translatable("lootlings.screen.collected", lootling.getCollected())
						.withStyle(ChatFormatting.GRAY));
			}
		}
		return lines;
	}
}
