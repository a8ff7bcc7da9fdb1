/*
 * Runs the client screen for a Lootling's container: a chest-and-inventory sheet whose height
 * grows with the menu's rows, plus a side panel with a portrait, a health bar, a name row, a sleep
 * toggle, a 3x3 button grid and a row of four sockets. Drawing, hit-testing, click handling and
 * tooltips all compute positions from panelX(), topPos and the same ScreenLayout offsets, so a
 * layout change must reach every method that tests the same spot. Clicks are tried in a fixed
 * priority order in mouseClicked, and tooltipAt checks the same spots in a similar order. Actions
 * go to the server as button ids through handleInventoryButtonClick, while a changed name goes as
 * a RenamePayload. The palette flag swaps the button grid for a dye color grid, and the name
 * field's visibility marks whether a rename is in progress.
 */
package io.github.garnonor.lootlings.v26_2.client;

import io.github.garnonor.lootlings.common.LootlingMode;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.common.PanelFeedback;
import io.github.garnonor.lootlings.common.ScreenLayout;
import io.github.garnonor.lootlings.v26_2.entity.Lootling;
import io.github.garnonor.lootlings.v26_2.menu.LootlingMenu;
import io.github.garnonor.lootlings.v26_2.network.RenamePayload;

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
 * The Lootling's chest with its side panel. Buttons send an id through
 * {@code handleInventoryButtonClick}, the renamer sends a {@link RenamePayload}.
 */
public class LootlingScreen extends AbstractContainerScreen<LootlingMenu> {

	/**
	 * The one texture sheet behind every blit on this screen; all u/v offsets in ScreenLayout are
	 * pixels on it.
	 */
	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("lootlings", "textures/gui/lootling.png");

	/** Translation keys, indexed by {@link ScreenLayout} button id. */
	private static final String[] BUTTON_KEYS = {"follow", "stay", "wander", "collect", "guard", "sort", "deposit", "take",
		"lock"};

	/**
	 * Copied once from the menu; it sets the window height, how much of the chest sheet is drawn,
	 * and where the socket slots start in the menu's slot list.
	 */
	private final int rows;
	/**
	 * Remembers recently pressed buttons, so their frame is drawn as on and their glyph one pixel
	 * lower.
	 */
	private final PanelFeedback feedback = new PanelFeedback();
	/**
	 * True while the dye palette is open, which hides the button grid from both drawing and
	 * buttonAt. The lock button sets it, and any left or right click clears it.
	 */
	private boolean palette;
	/**
	 * Stays null until init runs; after that its visibility is the editing state.
	 */
	private @Nullable EditBox nameField;

	public LootlingScreen(LootlingMenu menu, Inventory inventory, Component title) {
		// The height is 114 pixels plus 18 per chest row, so a 3-row menu gives 114 + 54 = 168.
		super(menu, inventory, title, 260, 114 + menu.rows() * 18);
		this.rows = menu.rows();
		// Puts the inventory label 94 pixels above the bottom; with 3 rows that is 168 - 94 = 74.
		this.inventoryLabelY = this.imageHeight - 94;
	}

	@Override
	protected void init() {
		// Must run first, because it sets leftPos and topPos, which panelX() and the field
		// position below depend on.
		super.init();
		// Borderless field laid over the panel's name row, hidden until editing.
		this.nameField = new EditBox(this.font,
			panelX() + ScreenLayout.NAME_X + 3, this.topPos + ScreenLayout.NAME_Y + 2,
			43, 10, Component.translatable("lootlings.screen.rename"));
		// No border, so the field looks like the panel's own name text; it is placed 3 and 2
		// pixels in, where drawNameRow draws the name.
		this.nameField.setBordered(false);
		this.nameField.setTextColor(0xFFFFFFFF);
		// The field cannot hold more characters than Lootling.MAX_NAME.
		this.nameField.setMaxLength(Lootling.MAX_NAME);
		// Each init builds a fresh hidden field, so an edit in progress ends without sending
		// anything.
		this.nameField.setVisible(false);
		this.addRenderableWidget(this.nameField);
	}

	/**
	 * Every click, key and tooltip branch checks this first, so an open field takes input ahead of
	 * the panel.
	 */
	private boolean editing() {
		return this.nameField != null && this.nameField.isVisible();
	}

	/** The Lootling's name, or the screen title when there is no Lootling. */
	private Component name() {
		Lootling lootling = this.menu.lootling();
		return lootling != null ? lootling.getDisplayName() : this.title;
	}

	/** Whether the local player owns the Lootling. */
	private boolean ownerHere() {
		Lootling lootling = this.menu.lootling();
		// False when there is no Lootling or no local player, so owner-only controls stay hidden
		// and dead.
		return lootling != null && this.minecraft != null && this.minecraft.player != null
			&& lootling.isOwnedBy(this.minecraft.player);
	}

	/** Whether the local player may manage the Lootling. */
	private boolean managesHere() {
		Lootling lootling = this.menu.lootling();
		return lootling != null && this.minecraft != null && this.minecraft.player != null
			&& lootling.canBeManagedBy(this.minecraft.player);
	}

	private boolean sleepAt(double mouseX, double mouseY) {
		int x = panelX() + ScreenLayout.SLEEP_X;
		int y = this.topPos + ScreenLayout.SLEEP_Y;
		// Only the owner gets a hit, so other players get neither the click nor the tooltip.
		// Bounds are half-open, SMALL_ICON pixels square.
		return ownerHere()
			&& mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON
			&& mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON;
	}

	/** Which socket's visibility eye is under the cursor, or -1. */
	private int socketEyeAt(double mouseX, double mouseY) {
		Lootling lootling = this.menu.lootling();
		// Eyes exist only for managers, matching what extractBackground draws.
		if (lootling == null || !managesHere()) {
			return -1;
		}
		for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
			// Each socket's eye sits 3 pixels right of its socket column, on its own row at
			// SOCKET_EYE_Y.
			int x = panelX() + ScreenLayout.SOCKET_COLUMNS[i] + 3;
			int y = this.topPos + ScreenLayout.SOCKET_EYE_Y;
			// Sockets that are not worn have no eye, so they cannot be hit.
			if (worn(lootling, i) && mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON
				&& mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON) {
				return i;
			}
		}
		return -1;
	}

	/** Read from the menu's socket slots, which follow the chest and player inventory. */
	private boolean socketFilled(int socket) {
		// The socket slots come after rows*9 chest slots and 36 player slots, and socket 1 maps to
		// the first of them: with 3 rows, socket 1 is slot 27 + 36 = 63 and socket 2 is slot 64.
		// Only sockets 1 and 2 are passed in.
		return this.menu.slots.get(this.rows * 9 + 36 + socket - 1).hasItem();
	}

	private boolean nameAt(double mouseX, double mouseY) {
		int x = panelX() + ScreenLayout.NAME_X;
		int y = this.topPos + ScreenLayout.NAME_Y;
		// The hit box stops one pixel before the eye icon, so the rename area and the eye toggle
		// never overlap.
		return mouseX >= x && mouseX < x + ScreenLayout.EYE_X - 1 && mouseY >= y && mouseY < y + ScreenLayout.NAME_H;
	}

	private boolean eyeAt(double mouseX, double mouseY) {
		int x = panelX() + ScreenLayout.NAME_X + ScreenLayout.EYE_X;
		int y = this.topPos + ScreenLayout.NAME_Y + 1;
		return mouseX >= x && mouseX < x + ScreenLayout.SMALL_ICON
			&& mouseY >= y && mouseY < y + ScreenLayout.SMALL_ICON;
	}

	/**
	 * The name, clipped to the room it has, and for managers the rename and
	 * name-tag icons beside it.
	 */
	private void drawNameRow(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		int x = panelX() + ScreenLayout.NAME_X;
		int y = this.topPos + ScreenLayout.NAME_Y;
		boolean manages = managesHere();
		// Managers get 43 pixels of text room so the icons fit beside it; others get 65.
		int room = (manages ? 48 : 70) - 5;

		if (!editing()) {
			String name = name().getString();
			// A name that is too wide is cut to room minus the width of "..." and then gets "...",
			// so the result still fits within room.
			if (this.font.width(name) > room) {
				name = this.font.plainSubstrByWidth(name, room - this.font.width("...")) + "...";
			}
			// The gold hover tint appears only for managers, since only they can click to rename.
			boolean hover = manages && nameAt(mouseX, mouseY);
			g.text(this.font, name, x + 3, y + 2, hover ? 0xFFFFF3A0 : 0xFFFFFFFF, true);
		}

		// Non-managers see only the name, with no rename or visibility icons.
		if (!manages) {
			return;
		}
		// Not null here, because managesHere() returned true.
		Lootling lootling = this.menu.lootling();
		int ey = y + 1;
		blit(g, x + ScreenLayout.PENCIL_X, ey, ScreenLayout.PENCIL_U, ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
		blit(g, x + ScreenLayout.EYE_X, ey, lootling.showsName() ? ScreenLayout.EYE_OPEN_U : ScreenLayout.EYE_SHUT_U, ScreenLayout.SMALL_ICON_V, ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
		// The eye highlight wins over the pencil highlight. The pencil lights up when the name
		// area is hovered, but not while the field is open.
		if (eyeAt(mouseX, mouseY)) {
			g.fill(x + ScreenLayout.EYE_X, ey, x + ScreenLayout.EYE_X + ScreenLayout.SMALL_ICON, ey + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
		} else if (!editing() && nameAt(mouseX, mouseY)) {
			g.fill(x + ScreenLayout.PENCIL_X, ey, x + ScreenLayout.PENCIL_X + ScreenLayout.SMALL_ICON, ey + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
		}
	}

	private void startEditing() {
		Lootling lootling = this.menu.lootling();
		// The field is pre-filled with the custom name only, or left empty, so saving unchanged
		// never turns the default display name into a custom one.
		this.nameField.setValue(lootling != null && lootling.hasCustomName() ? lootling.getCustomName().getString() : "");
		this.nameField.setVisible(true);
		// Focus sends typed keys to the field until stopEditing clears it.
		this.setFocused(this.nameField);
	}

	private void stopEditing(boolean save) {
		// Calling this when no edit is open does nothing, so Escape or a click cannot send twice.
		if (!editing()) {
			return;
		}
		// Leading and trailing spaces are stripped before comparing, so " Bob " against a custom
		// name "Bob" sends nothing.
		String typed = this.nameField.getValue().strip();
		this.nameField.setVisible(false);
		this.setFocused(null);

		Lootling lootling = this.menu.lootling();
		String now = lootling != null && lootling.hasCustomName() ? lootling.getCustomName().getString() : "";
		// Sent only when saving and the text differs from the current custom name. An empty result
		// is sent when a custom name was cleared.
		if (save && !typed.equals(now)) {
			// The container id tells the server which open menu this rename is for.
			ClientPacketDistributor.sendToServer(new RenamePayload(this.menu.containerId, typed));
		}
	}

	@Override
	protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		// The title is the Lootling's own name.
		g.text(this.font, name(), this.titleLabelX, this.titleLabelY, 0xFF404040, false);
		g.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
	}

	/** Left edge of the side panel, just right of the main window. */
	private int panelX() {
		// Every panel coordinate on this screen is measured from this left edge.
		return this.leftPos + ScreenLayout.MAIN_WIDTH + ScreenLayout.PANEL_GAP;
	}

	private void blit(GuiGraphicsExtractor g, int x, int y, int u, int v, int w, int h) {
		// Scales every u/v against a TEXTURE_SIZE square sheet.
		g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, u, v, w, h, ScreenLayout.TEXTURE_SIZE, ScreenLayout.TEXTURE_SIZE);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(g, mouseX, mouseY, partialTick);

		// The window grows with its rows: the top of the sheet is the title
		// and chest, the bottom of it is the player inventory.
		int top = rows * 18 + 17;
		blit(g, this.leftPos, this.topPos, 0, 0, ScreenLayout.MAIN_WIDTH, top);
		blit(g, this.leftPos, this.topPos + top, 0, ScreenLayout.INVENTORY_V, ScreenLayout.MAIN_WIDTH, ScreenLayout.INVENTORY_HEIGHT);

		// The button panel, to the right of the main window.
		int px = panelX();
		int py = this.topPos;
		blit(g, px, py, ScreenLayout.PANEL_U, ScreenLayout.PANEL_V, ScreenLayout.PANEL_WIDTH, ScreenLayout.PANEL_HEIGHT);

		// The portrait: the Lootling itself, turning to look at the cursor.
		Lootling lootling = this.menu.lootling();
		if (lootling != null) {
			int x0 = px + ScreenLayout.PREVIEW_X;
			int y0 = py + ScreenLayout.PREVIEW_Y;
			// The entity is drawn inside the PREVIEW box and turns toward the cursor.
			InventoryScreen.extractEntityInInventoryFollowsMouse(g, x0, y0, x0 + ScreenLayout.PREVIEW_W, y0 + ScreenLayout.PREVIEW_H, ScreenLayout.PREVIEW_SCALE, 0.25f, mouseX, mouseY, lootling);

			// Health bar.
			float health = lootling.getMaxHealth() <= 0f ? 0f : lootling.getHealth() / lootling.getMaxHealth();
			int hx = px + ScreenLayout.HEALTH_X;
			int hy = py + ScreenLayout.HEALTH_Y;
			int filled = java.lang.Math.round(ScreenLayout.HEALTH_W * java.lang.Math.max(0f, java.lang.Math.min(1f, health)));
			// The tests are strict: 14/20 = 0.7 gives green, 0.5 gives yellow, and exactly 0.3
			// gives red.
			int color = health > 0.6f ? 0xFF5BD16A : health > 0.3f ? 0xFFE8C33A : 0xFFE0503C;
			g.fill(hx, hy, hx + filled, hy + ScreenLayout.HEALTH_H, color);
			// A one-pixel translucent white line across the top of the filled part.
			g.fill(hx, hy, hx + filled, hy + 1, 0x55FFFFFF);

			drawNameRow(g, mouseX, mouseY);

			// Sleep toggle, owner only.
			if (ownerHere()) {
				int sx = px + ScreenLayout.SLEEP_X;
				int sy = py + ScreenLayout.SLEEP_Y;
				// A sun shows while dormant, and a moon otherwise.
				blit(g, sx, sy, lootling.isDormant() ? ScreenLayout.SUN_U : ScreenLayout.MOON_U, ScreenLayout.SMALL_ICON_V,
					ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
				if (sleepAt(mouseX, mouseY)) {
					g.fill(sx, sy, sx + ScreenLayout.SMALL_ICON, sy + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
				}
			}
		}

		// The !palette test in the loop condition skips the whole grid while the palette is open.
		// The grid is walked column by column, like buttonAt.
		for (int c = 0; !palette && c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				int id = ScreenLayout.BUTTONS[r][c];
				// A negative id marks an empty cell in the layout.
				if (id < 0) {
					continue;
				}
				int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
				int by = py + ScreenLayout.BUTTON_ROWS[r];

				boolean hover = mouseX >= bx && mouseX < bx + ScreenLayout.BUTTON_SIZE
					&& mouseY >= by && mouseY < by + ScreenLayout.BUTTON_SIZE;
				boolean pressed = this.feedback.isPressed(id);

				int frame = ScreenLayout.FRAME_NORMAL_U;
				// The on state or a recent press beats hover when choosing the frame.
				if (isOn(id) || pressed) {
					frame = ScreenLayout.FRAME_ON_U;
				} else if (hover) {
					frame = ScreenLayout.FRAME_HOVER_U;
				}
				blit(g, bx, by, frame, ScreenLayout.FRAME_V, ScreenLayout.BUTTON_SIZE, ScreenLayout.BUTTON_SIZE);

				// The color fill is drawn before the glyph so the lock glyph sits on top, and it
				// sinks with the glyph when pressed. It is grey when no lock is set.
				if (id == LootlingMenu.BUTTON_LOCK) {
					// The lock's face is the color picked, not a glyph.
					int fx = bx + 3 + ScreenLayout.LOCK_FILL_X;
					int fy = by + (pressed ? 4 : 3)
						+ ScreenLayout.LOCK_FILL_Y;
					DyeColor lock = lockColor();
					g.fill(fx, fy, fx + ScreenLayout.LOCK_FILL_W, fy + ScreenLayout.LOCK_FILL_H,
						lock == null ? 0xFF8A8A8A : lock.getTextureDiffuseColor());
				}

				// The glyph sinks with the face when the button is held.
				blit(g, bx + 3, by + (pressed ? 4 : 3), id * ScreenLayout.ICON_SIZE, ScreenLayout.ICON_V,
					ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
			}
		}

		// The palette takes the buttons' place while it is open.
		if (palette) {
			// Drawn in place of the grid, after the portrait and name row.
			drawPalette(g, mouseX, mouseY);
		}

		// The socket row: tier, magnet charm, ender link, lock.
		if (lootling != null) {
			// Each entry is 0 or more to draw that icon from the UPGRADE_V row, -1 to draw the
			// colored lock, or below -1 for an empty socket whose glyph is at minus the value. For
			// example, an empty socket 1 is -5, so it draws glyph 5 greyed out.
			int[] icons = {lootling.getTier().ordinal(), socketFilled(1) ? 7 : -5,
				socketFilled(2) ? 7 : -6,
				lootling.getLockColor() != null ? -1 : 7};
			boolean manages = managesHere();
			// Worked out once so only the eye under the cursor is highlighted.
			int eye = socketEyeAt(mouseX, mouseY);
			for (int i = 0; i < icons.length; i++) {
				int sx = px + ScreenLayout.SOCKET_COLUMNS[i];
				int sy = py + ScreenLayout.SOCKETS_Y;

				if (icons[i] < -1) {
					// An empty socket: its glyph, greyed out.
					blit(g, sx, sy, -icons[i] * ScreenLayout.ICON_SIZE, ScreenLayout.UPGRADE_V,
						ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
					// A translucent grey layer over the empty socket's glyph.
					g.fill(sx, sy, sx + ScreenLayout.ICON_SIZE, sy + ScreenLayout.ICON_SIZE, 0xB08B8B8B);
				} else if (icons[i] < 0) {
					int fx = sx + ScreenLayout.LOCK_FILL_X;
					int fy = sy + ScreenLayout.LOCK_FILL_Y;
					g.fill(fx, fy, fx + ScreenLayout.LOCK_FILL_W, fy + ScreenLayout.LOCK_FILL_H,
						lootling.getLockColor().getTextureDiffuseColor());
					// The lock's color fill is drawn first, then the glyph at u 128 from the
					// ICON_V row on top of it.
					blit(g, sx, sy, 128, ScreenLayout.ICON_V, ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
				} else {
					blit(g, sx, sy, icons[i] * ScreenLayout.ICON_SIZE, ScreenLayout.UPGRADE_V,
						ScreenLayout.ICON_SIZE, ScreenLayout.ICON_SIZE);
				}

				// Same condition as socketEyeAt, so every drawn eye can be clicked and no hidden
				// one can.
				if (manages && worn(lootling, i)) {
					int ex = sx + 3;
					int ey = py + ScreenLayout.SOCKET_EYE_Y;
					blit(g, ex, ey, shown(lootling, i) ? ScreenLayout.EYE_OPEN_U : ScreenLayout.EYE_SHUT_U, ScreenLayout.SMALL_ICON_V,
						ScreenLayout.SMALL_ICON, ScreenLayout.SMALL_ICON);
					if (i == eye) {
						g.fill(ex, ey, ex + ScreenLayout.SMALL_ICON, ey + ScreenLayout.SMALL_ICON, 0x50FFFFFF);
					}
				}
			}
		}
	}

	/** The lock's color, or null when there is no Lootling or no lock. */
	private @Nullable DyeColor lockColor() {
		Lootling lootling = this.menu.lootling();
		return lootling == null ? null : lootling.getLockColor();
	}

	private void drawPalette(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		int x0 = panelX() + ScreenLayout.PALETTE_X;
		int y0 = this.topPos + ScreenLayout.PALETTE_Y;
		// The same 70-pixel size is used in insidePalette, so both must change together. The dark
		// backdrop reaches 2 pixels past it on every side.
		int size = 70;
		g.fill(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xFF2B2B2B);

		int hovered = swatchAt(mouseX, mouseY);
		DyeColor current = lockColor();
		for (DyeColor color : DyeColor.values()) {
			// Four swatches per row at an 18-pixel pitch, so id 5 sits at column 1, row 1, 18
			// pixels right and 18 down.
			int i = color.getId();
			int sx = x0 + i % 4 * 18;
			int sy = y0 + i / 4 * 18;

			// Frame: white round the current color, gold under the cursor,
			// dark otherwise.
			int frame = color == current ? 0xFFFFFFFF : (i == hovered ? 0xFFFFF3A0 : 0xFF151515);
			g.fill(sx, sy, sx + ScreenLayout.SWATCH, sy + ScreenLayout.SWATCH, frame);
			// The current color gets a white outer ring, a dark ring inside it, and then the
			// color, inset 2 pixels instead of 1.
			int inset = color == current ? 2 : 1;
			if (color == current) {
				g.fill(sx + 1, sy + 1, sx + ScreenLayout.SWATCH - 1, sy + ScreenLayout.SWATCH - 1, 0xFF151515);
			}
			g.fill(sx + inset, sy + inset, sx + ScreenLayout.SWATCH - inset, sy + ScreenLayout.SWATCH - inset,
				color.getTextureDiffuseColor());
			// A highlight along the top edge of each swatch.
			g.fill(sx + inset, sy + inset, sx + ScreenLayout.SWATCH - inset, sy + inset + 1, 0x55FFFFFF);
		}
	}

	/** Which swatch the cursor is on, or -1 when the palette is closed or missed. */
	private int swatchAt(double mouseX, double mouseY) {
		if (!palette) {
			return -1;
		}
		int x0 = panelX() + ScreenLayout.PALETTE_X;
		int y0 = this.topPos + ScreenLayout.PALETTE_Y;
		// Returns the layout index. mouseClicked adds it to BUTTON_COLOR and tooltipAt reads it
		// with DyeColor.byId, so it is treated as the color id.
		for (int i = 0; i < DyeColor.values().length; i++) {
			int sx = x0 + i % 4 * 18;
			int sy = y0 + i / 4 * 18;
			if (mouseX >= sx && mouseX < sx + ScreenLayout.SWATCH && mouseY >= sy && mouseY < sy + ScreenLayout.SWATCH) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the cursor is over the open palette at all. */
	private boolean insidePalette(double mouseX, double mouseY) {
		int x0 = panelX() + ScreenLayout.PALETTE_X;
		int y0 = this.topPos + ScreenLayout.PALETTE_Y;
		int size = 70;
		// Covers the 2-pixel border and the gaps between swatches, which is how a click between
		// swatches still closes the palette without reaching the slots.
		return palette && mouseX >= x0 - 2 && mouseX < x0 + size + 2 && mouseY >= y0 - 2 && mouseY < y0 + size + 2;
	}

	/** Whether the socket holds something: a tier above wooden, a charm, a link or a lock. */
	private static boolean worn(Lootling lootling, int socket) {
		// Sockets 0 to 3 are tier, magnet charm, ender link and lock; any other index falls to the
		// lock check.
		return switch (socket) {
			case 0 -> lootling.getTier() != LootlingTier.WOODEN;
			case 1 -> lootling.hasFlag(Lootling.FLAG_MAGNET);
			case 2 -> lootling.hasFlag(Lootling.FLAG_ENDER);
			default -> lootling.getLockColor() != null;
		};
	}

	/** Whether the socket's item is shown, that is, its hide flag is clear. */
	private static boolean shown(Lootling lootling, int socket) {
		// Sockets 0 to 3 map to their hide flags in that order; any other index throws.
		return !lootling.hasFlag(new int[]{Lootling.FLAG_HIDE_BANDS, Lootling.FLAG_HIDE_MAGNET, Lootling.FLAG_HIDE_ENDER, Lootling.FLAG_HIDE_LOCK}[socket]);
	}

	private boolean isOn(int id) {
		Lootling lootling = this.menu.lootling();
		// No Lootling means nothing is on. Only the three modes and the two flag toggles can show
		// as on; every other id falls to false.
		return lootling != null && switch (id) {
			case LootlingMenu.BUTTON_FOLLOW -> lootling.getMode() == LootlingMode.FOLLOW;
			case LootlingMenu.BUTTON_STAY -> lootling.getMode() == LootlingMode.STAY;
			case LootlingMenu.BUTTON_WANDER -> lootling.getMode() == LootlingMode.WANDER;
			case LootlingMenu.BUTTON_COLLECT -> lootling.hasFlag(Lootling.FLAG_COLLECT);
			case LootlingMenu.BUTTON_GUARD -> lootling.hasFlag(Lootling.FLAG_GUARD);
			default -> false;
		};
	}

	private int buttonAt(double mouseX, double mouseY) {
		// The buttons are hidden while the palette is open.
		if (palette) {
			return -1;
		}
		int px = panelX();
		int py = this.topPos;
		for (int c = 0; c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				int id = ScreenLayout.BUTTONS[r][c];
				int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
				int by = py + ScreenLayout.BUTTON_ROWS[r];
				// Cells with a negative id are skipped, so clicking an empty cell does nothing.
				if (id >= 0 && mouseX >= bx && mouseX < bx + ScreenLayout.BUTTON_SIZE && mouseY >= by && mouseY < by + ScreenLayout.BUTTON_SIZE) {
					return id;
				}
			}
		}
		return -1;
	}

	/** Which socket the pointer is on, or -1. */
	private int socketAt(double mouseX, double mouseY) {
		// Tests the socket icons themselves, not their eyes, and needs no manager rights; it only
		// drives tooltips.
		int px = panelX();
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
		// While editing, a click outside the field saves the name and goes on.
		if (editing()) {
			// A click inside the open field goes to the field, for example to move the cursor.
			if (this.nameField.isMouseOver(event.x(), event.y())) {
				return this.nameField.mouseClicked(event, doubleClick);
			}
			// A click anywhere else saves the name and then keeps going, so the same click can
			// still press a button or take a slot.
			stopEditing(true);
		} else if ((event.button() == 0 || event.button() == 1) && nameAt(event.x(), event.y()) && managesHere()) {
			// Both left and right clicks on the name start a rename, but only for managers.
			startEditing();
			return true;
		} else if ((event.button() == 0 || event.button() == 1) && eyeAt(event.x(), event.y()) && managesHere()
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
			// The name tag is toggled on the server; the eye icon updates once the Lootling's data
			// comes back.
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_SHOW_NAME);
			return true;
		} else if ((event.button() == 0 || event.button() == 1) && sleepAt(event.x(), event.y())
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_SLEEP);
			return true;
		} else if ((event.button() == 0 || event.button() == 1) && socketEyeAt(event.x(), event.y()) >= 0
				&& this.minecraft.gameMode != null) {
			// The id sent is BUTTON_SHOW_BANDS plus the socket index, so the four show ids must be
			// consecutive in socket order.
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
				LootlingMenu.BUTTON_SHOW_BANDS + socketEyeAt(event.x(), event.y()));
			return true;
		}

		if (event.button() == 0 || event.button() == 1) {
			// Any click closes the palette. A swatch hit sends BUTTON_COLOR plus the swatch index.
			// A click inside the palette is consumed, while one outside it goes on to the now
			// visible buttons or the slots.
			if (palette) {
				int swatch = swatchAt(event.x(), event.y());
				boolean inside = insidePalette(event.x(), event.y());
				palette = false;
				if (swatch >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
					this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, LootlingMenu.BUTTON_COLOR + swatch);
				}
				if (inside) {
					return true;
				}
			}
			int id = buttonAt(event.x(), event.y());
			if (id >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
				// Marks the press first, so the frame and glyph sink even for the lock button.
				this.feedback.press(id);
				this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
				if (id == LootlingMenu.BUTTON_LOCK) {
					// The lock button only opens the palette; the color is sent once a swatch is
					// picked.
					this.palette = true;
					return true;
				}
				// Deposit with Shift held sends BUTTON_DEPOSIT_MATCHING instead.
				int sent = id == LootlingMenu.BUTTON_DEPOSIT && event.hasShiftDown() ? LootlingMenu.BUTTON_DEPOSIT_MATCHING : id;
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, sent);
				return true;
			}
		}
		// Anything not used above goes to the normal slot handling.
		return super.mouseClicked(event, doubleClick);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (editing()) {
			// Escape leaves the name as it was; everything else is for the field.
			if (event.key() == 256) { // GLFW_KEY_ESCAPE
				stopEditing(false);
				return true;
			}
			if (event.key() == 257 || event.key() == 335) { // ENTER / KP_ENTER
				stopEditing(true);
				return true;
			}
			// The field sees the key first. While it can take input, keys are swallowed here, so
			// typing a letter bound to closing the inventory does not close the screen.
			return this.nameField.keyPressed(event) || this.nameField.canConsumeInput() || super.keyPressed(event);
		}
		return super.keyPressed(event);
	}

	@Override
	protected boolean hasClickedOutside(double mx, double my, int xo, int yo) {
		// Clicks on the side panel count as inside the screen.
		int px = panelX();
		// Without the panel test, clicks on the side panel would count as outside the screen. The
		// main area uses MAIN_WIDTH, not imageWidth.
		boolean inPanel = mx >= px && mx < px + ScreenLayout.PANEL_WIDTH && my >= yo && my < yo + ScreenLayout.PANEL_HEIGHT;
		boolean inMain = mx >= xo && mx < xo + ScreenLayout.MAIN_WIDTH && my >= yo && my < yo + this.imageHeight;
		return !inPanel && !inMain;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		// The normal screen is extracted first; the panel tooltip is then set for the next frame.
		super.extractRenderState(g, mouseX, mouseY, partialTick);

		// Tooltips for the panel's own controls.
		List<Component> tooltip = tooltipAt(mouseX, mouseY);
		if (!tooltip.isEmpty()) {
			g.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
		}
	}

	/**
	 * Checks each control in turn and returns at the first match, mostly in the order mouseClicked
	 * uses. An empty list means no tooltip.
	 */
	private List<Component> tooltipAt(int mouseX, int mouseY) {
		List<Component> lines = new ArrayList<>();

		if (!editing() && managesHere() && nameAt(mouseX, mouseY)) {
			lines.add(Component.translatable("lootlings.screen.rename").withStyle(ChatFormatting.GRAY));
			return lines;
		}
		if (sleepAt(mouseX, mouseY)) {
			// The Lootling is not null here, because sleepAt needs the owner check, which needs a
			// Lootling.
			String key = this.menu.lootling().isDormant() ? "lootlings.screen.wake"
					: "lootlings.screen.sleep";
			lines.add(Component.translatable(key));
			lines.add(Component.translatable(key + ".hint").withStyle(ChatFormatting.GRAY));
			return lines;
		}
		int eye = socketEyeAt(mouseX, mouseY);
		if (eye >= 0) {
			// Not null, because socketEyeAt returns -1 without a Lootling.
			Lootling lootling = this.menu.lootling();
			boolean shown = shown(lootling, eye);
			// Eye 0 uses the tier name, so the array's empty first entry is never read.
			lines.add(eye == 0
				? Component.translatable("lootlings.tier." + lootling.getTier().id())
				: Component.translatable(new String[]{"", "item.lootlings.magnet_charm", "item.lootlings.ender_link",
					"lootlings.screen.lock"}[eye]));
			lines.add(Component.translatable(shown ? "lootlings.screen.shown" : "lootlings.screen.hidden")
				.withStyle(shown ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
			return lines;
		}
		if (managesHere() && eyeAt(mouseX, mouseY)) {
			// Not null, because managesHere() needs a Lootling.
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
		// The palette still swallows the tooltip here, so no button or socket tooltip shows
		// through the gaps.
		if (insidePalette(mouseX, mouseY)) {
			// The gaps between the swatches get no tooltip.
			return lines;
		}

		Lootling lootling = this.menu.lootling();

		int id = buttonAt(mouseX, mouseY);
		if (id >= 0) {
			// The key array is indexed by button id, so every id in the grid must be below its
			// length of nine.
			lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id]));
			lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id] + ".hint").withStyle(ChatFormatting.GRAY));
			DyeColor lock = lockColor();
			if (id == LootlingMenu.BUTTON_LOCK && lock != null) {
				lines.add(Component.translatable("color.minecraft." + lock.getName())
					.withColor(lock.getTextColor()));
			}
			// Deposit also lists its Shift variant, matching the swap in mouseClicked.
			if (id == LootlingMenu.BUTTON_DEPOSIT) {
				lines.add(Component.translatable("lootlings.screen.deposit.shift").withStyle(ChatFormatting.DARK_AQUA));
			}
			if (id == LootlingMenu.BUTTON_COLLECT || id == LootlingMenu.BUTTON_GUARD) {
				// Only the two flag toggles show an on or off line; the mode buttons show their
				// state by the frame alone.
				lines.add(Component.translatable(isOn(id) ? "lootlings.screen.on" : "lootlings.screen.off")
					.withStyle(isOn(id) ? ChatFormatting.GREEN : ChatFormatting.RED));
			}
			return lines;
		}

		// Everything below needs the Lootling.
		if (lootling == null) {
			// Buttons work without a Lootling, but sockets and health read from it.
			return lines;
		}

		int socket = socketAt(mouseX, mouseY);
		if (socket == 0) {
			LootlingTier tier = lootling.getTier();
			lines.add(Component.translatable("lootlings.tier." + tier.id()));
			// The tier hint takes the slot count, half the tier's health value (integer division),
			// and the damage.
			lines.add(Component.translatable("lootlings.screen.tier.hint",
				tier.slots(), tier.health() / 2, tier.damage()).withStyle(ChatFormatting.GRAY));
			if (tier.fireproof()) {
				lines.add(Component.translatable("lootlings.screen.tier.fireproof").withStyle(ChatFormatting.GOLD));
			}
			return lines;
		}
		if (socket == 1 || socket == 2) {
			// An empty charm socket with nothing on the cursor names what belongs there.
			if (!socketFilled(socket) && this.menu.getCarried().isEmpty()) {
				lines.add(Component.translatable(socket == 1
						? "item.lootlings.magnet_charm" : "item.lootlings.ender_link")
					.withStyle(ChatFormatting.DARK_GRAY));
				lines.add(Component.translatable("lootlings.screen.missing").withStyle(ChatFormatting.GRAY));
			}
			return lines;
		}
		if (socket == 3) {
			DyeColor lock = lootling.getLockColor();
			lines.add(Component.translatable("lootlings.screen.lock"));
			if (lock != null) {
				lines.add(Component.translatable("color.minecraft." + lock.getName()).withColor(lock.getTextColor()));
			}
			return lines;
		}

		int px = panelX();
		int py = this.topPos;
		// Health is shown for any point along the bar's width, between 48 and 56 pixels below the
		// top.
		if (mouseX >= px + ScreenLayout.HEALTH_X && mouseX < px + ScreenLayout.HEALTH_X + ScreenLayout.HEALTH_W
			&& mouseY >= py + 48 && mouseY < py + 57) {
			lines.add(Component.translatable("lootlings.screen.health",
				java.lang.Math.round(lootling.getHealth()), java.lang.Math.round(lootling.getMaxHealth())));
			lines.add(Component.translatable("lootlings.screen.collected", lootling.getCollected()).withStyle(ChatFormatting.GRAY));
		}
		return lines;
	}
}
