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
	private static final int PANEL_GAP = 4;
	private static final int PANEL_WIDTH = 80;
	private static final int PANEL_HEIGHT = 180;
	private static final int PANEL_INSET = 5;
	private static final int HEALTH_Y = 50;
	private static final int NAME_Y = 58;
	private static final int NAME_WIDTH = 59;
	private static final int ITEM_X = 3;
	private static final int ITEM_Y = 3;
	private static final int BUTTON_SIZE = 22;
	private static final int SWATCH = 16;
	private final int rows;
	/** Tracks recently pressed buttons. */
	private final PanelFeedback feedback;
	/** Whether the lock colour picker is open in place of the buttons. */
	private boolean palette;
	/** The rename field; visible only while typing. */
	private @Nullable EditBox nameField;

	public LootlingScreen(LootlingMenu menu, Inventory inventory, Component title) {
		// Extra width for the side panel.
		super(menu, inventory, title, 176 + 80 + 4, 114 + menu.rows() * 18);
		this.rows = menu.rows();
		this.inventoryLabelY = this.imageHeight - 94;
		this.feedback = new PanelFeedback();
	}

	@Override
	protected void init() {
		super.init();
		// Borderless field over the nameplate, hidden until clicked.
		this.nameField = new EditBox(this.font, this.panelX() + PANEL_INSET + 3, this.topPos + 58 + 2,
				43, 10, Component.translatable("lootlings.screen.rename"));
		this.nameField.setBordered(false);
		this.nameField.setTextColor(0xFFFFFFFF);
		this.nameField.setMaxLength(32);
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
		int x = this.panelX() + 63;
		int y = this.topPos + 7;
		return ownerHere() && mouseX >= x && mouseX < x + 10 && mouseY >= y && mouseY < y + 10;
	}

	/** Which socket's show/hide eye is under the cursor while worn, or -1. */
	private int socketEyeAt(double mouseX, double mouseY) {
		Lootling lootling = this.menu.lootling();
		if (lootling == null || !managesHere()) {
			return -1;
		}

		for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
			int x = this.panelX() + ScreenLayout.SOCKET_COLUMNS[i] + ITEM_X;
			int y = this.topPos + 167;
			if (worn(lootling, i) && mouseX >= x && mouseX < x + 10 && mouseY >= y && mouseY < y + 10) {
				return i;
			}
		}
		return -1;
	}

	/** Whether a socket actually holds an item. */
	private boolean socketFilled(int socket) {
		return this.menu.slots.get(this.rows * 9 + 36 + socket - 1).hasItem();
	}

	/** The strip of the nameplate that takes the rename click, not the whole row. */
	private boolean nameAt(double mouseX, double mouseY) {
		int x = this.panelX() + PANEL_INSET;
		int y = this.topPos + NAME_Y;
		return mouseX >= x && mouseX < x + NAME_WIDTH - 1 && mouseY >= y && mouseY < y + 12;
	}

	/** The name tag's show/hide eye, at the right end of the nameplate. */
	private boolean eyeAt(double mouseX, double mouseY) {
		int x = this.panelX() + PANEL_INSET + NAME_WIDTH;
		int y = this.topPos + NAME_Y + 1;
		return mouseX >= x && mouseX < x + 10 && mouseY >= y && mouseY < y + 10;
	}

	/** The nameplate: the name (truncated, so it never bleeds into the eye) and the eye. */
	private void drawNameRow(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		int x = this.panelX() + PANEL_INSET;
		int y = this.topPos + NAME_Y;
		boolean owner = managesHere();
		// The field draws itself while open.
		if (!editing()) {
			int room = (owner ? 48 : 70) - 5;
			String name = name().getString();
			if (this.font.width(name) > room) {
				name = this.font.plainSubstrByWidth(name, room - this.font.width("...")) + "...";
			}

			boolean hover = owner && nameAt(mouseX, mouseY);
			graphics.text(this.font, name, x + 3, y + 2, hover ? 0xFFFFF3A0 : 0xFFFFFFFF, true);
		}
		// Rename and show/hide icons for those who may manage it.
		if (owner) {
			Lootling lootling = this.menu.lootling();
			int iy = y + 1;
			blit(graphics, x + 48, iy, 176, 202, 10, 10);
			blit(graphics, x + NAME_WIDTH, iy, lootling.showsName() ? 186 : 196, 202, 10, 10);
			if (eyeAt(mouseX, mouseY)) {
				graphics.fill(x + NAME_WIDTH, iy, x + NAME_WIDTH + 10, iy + 10, 0x50FFFFFF);
			} else if (!editing() && nameAt(mouseX, mouseY)) {
				graphics.fill(x + 48, iy, x + 48 + 10, iy + 10, 0x50FFFFFF);
			}
		}
	}

	/** Open the name tag for typing, the current name in it. */
	private void startEditing() {
		Lootling lootling = this.menu.lootling();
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
		String typed = this.nameField.getValue().strip();
		this.nameField.setVisible(false);
		this.setFocused(null);
		Lootling lootling = this.menu.lootling();
		String now = lootling != null && lootling.hasCustomName() ? lootling.getCustomName().getString() : "";
		if (save && !typed.equals(now)) {
			ClientPacketDistributor.sendToServer(new RenamePayload(this.menu.containerId, typed));
		}
	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(this.font, name(), this.titleLabelX, this.titleLabelY, 0xFF404040, false);
		graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
	}

	private int panelX() {
		return this.leftPos + 176 + PANEL_GAP;
	}

	private void blit(GuiGraphicsExtractor graphics, int x, int y, int u, int v, int w, int h) {
		graphics.blit(RenderPipelines.GUI_TEXTURED_2, TEXTURE, x, y, u, v, w, h, 256, 256);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(graphics, mouseX, mouseY, partialTick);
		int top = this.rows * 18 + 17;
		blit(graphics, this.leftPos, this.topPos, 0, 0, 176, top);
		blit(graphics, this.leftPos, this.topPos + top, 0, 126, 176, 96);

		int px = this.panelX();
		int py = this.topPos;
		blit(graphics, px, py, 176, 0, PANEL_WIDTH, PANEL_HEIGHT);
		Lootling lootling = this.menu.lootling();
		if (lootling != null) {
			int x0 = px + PANEL_INSET;
			int y0 = py + PANEL_INSET;
			InventoryScreen.extractEntityInInventoryFollowsMouse(
					graphics, x0, y0, x0 + PANEL_WIDTH - PANEL_INSET * 2, y0 + HEALTH_Y - 8,
					23, 0.25F, mouseX, mouseY, lootling);
			// Health bar; the exact numbers show on hover.
			float health = lootling.getMaxHealth() <= 0.0F ? 0.0F : lootling.getHealth() / lootling.getMaxHealth();
			int hx = px + PANEL_INSET;
			int hy = py + HEALTH_Y;
			int filled = Math.round((PANEL_WIDTH - PANEL_INSET * 2) * Math.max(0.0F, Math.min(1.0F, health)));
			int color = health > 0.6F ? 0xFF5BD16A : health > 0.3F ? 0xFFE8C33A : 0xFFE0503C;
			graphics.fill(hx, hy, hx + filled, hy + 5, color);
			graphics.fill(hx, hy, hx + filled, hy + 1, 0x55FFFFFF);
			drawNameRow(graphics, mouseX, mouseY);
			if (ownerHere()) {
				int sx = px + 63;
				int sy = py + 7;
				blit(graphics, sx, sy, lootling.isDormant() ? 216 : 206, 202, 10, 10);
				if (sleepAt(mouseX, mouseY)) {
					graphics.fill(sx, sy, sx + 10, sy + 10, 0x50FFFFFF);
				}
			}
		}
		// The command buttons, hidden while the colour picker is open.
		for (int c = 0; c < 3 && !this.palette; c++) {
			for (int r = 0; r < 3; r++) {
				int id = ScreenLayout.BUTTONS[r][c];
				if (id >= 0) {
					int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
					int by = py + ScreenLayout.BUTTON_ROWS[r];
					boolean hover = mouseX >= bx && mouseX < bx + BUTTON_SIZE
							&& mouseY >= by && mouseY < by + BUTTON_SIZE;
					boolean pressed = this.feedback.isPressed(id);
					// The pressed frame while the command is on or was just clicked.
					int frame = isOn(id) || pressed ? 220 : hover ? 198 : 176;
					blit(graphics, bx, by, frame, 180, BUTTON_SIZE, BUTTON_SIZE);
					if (id == 8) {
						// The current lock colour on the button itself - it is a chooser, not a toggle.
						int fx = bx + ITEM_X + 3;
						int fy = by + (pressed ? ITEM_Y + 1 : ITEM_Y) + 7;
						DyeColor lock = lockColor();
						graphics.fill(fx, fy, fx + 10, fy + 6,
								lock == null ? 0xFF8A8A8A : lock.getTextureDiffuseColor());
					}
					// A press drops the icon by one pixel.
					blit(graphics, bx + ITEM_X, by + (pressed ? ITEM_Y + 1 : ITEM_Y),
							id * 16, 224, 16, 16);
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
				int sy = py + 149;
				// Below -1: a missing item's icon, greyed out; -1: the current lock colour.
				if (icons[i] < -1) {
					blit(graphics, sx, sy, -icons[i] * 16, 240, 16, 16);
					graphics.fill(sx, sy, sx + 16, sy + 16, 0xB08B8B8B);
				} else if (icons[i] < 0) {
					int fx = sx + ITEM_X;
					int fy = sy + 7;
					graphics.fill(fx, fy, fx + 10, fy + 6, lootling.getLockColor().getTextureDiffuseColor());
					blit(graphics, sx, sy, 128, 224, 16, 16);
				} else {
					blit(graphics, sx, sy, icons[i] * 16, 240, 16, 16);
				}
				if (manages && worn(lootling, i)) {
					int ex = sx + ITEM_X;
					int ey = py + 167;
					blit(graphics, ex, ey, shown(lootling, i) ? 186 : 196, 202, 10, 10);
					if (i == eye) {
						graphics.fill(ex, ey, ex + 10, ey + 10, 0x50FFFFFF);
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
		int y0 = this.topPos + 72;
		int size = PANEL_WIDTH - PANEL_INSET * 2;
		graphics.fill(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xFF2B2B2B);
		int hovered = swatchAt(mouseX, mouseY);
		DyeColor current = lockColor();
		for (DyeColor color : DyeColor.values()) {
			int i = color.getId();
			int sx = x0 + (i % 4) * 18;
			int sy = y0 + (i / 4) * 18;
			// White frame for the current colour, yellow for the hovered one.
			int frame = color == current ? 0xFFFFFFFF : i == hovered ? 0xFFFFF3A0 : 0xFF151515;
			graphics.fill(sx, sy, sx + SWATCH, sy + SWATCH, frame);
			int inset = color == current ? 2 : 1;
			if (color == current) {
				graphics.fill(sx + 1, sy + 1, sx + SWATCH - 1, sy + SWATCH - 1, 0xFF151515);
			}
			graphics.fill(sx + inset, sy + inset, sx + SWATCH - inset, sy + SWATCH - inset, color.getTextureDiffuseColor());
			// The faintest edge light, just enough to set a pale swatch off the panel behind.
			graphics.fill(sx + inset, sy + inset, sx + SWATCH - inset, sy + inset + 1, 0x55FFFFFF);
		}
	}

	/** Which swatch the cursor is over while the picker is open, or -1. */
	private int swatchAt(double mouseX, double mouseY) {
		if (!this.palette) {
			return -1;
		}
		int x0 = this.panelX() + PANEL_INSET;
		int y0 = this.topPos + 72;
		for (int i = 0; i < DyeColor.values().length; i++) {
			int sx = x0 + (i % 4) * 18;
			int sy = y0 + (i / 4) * 18;
			if (mouseX >= sx && mouseX < sx + SWATCH && mouseY >= sy && mouseY < sy + SWATCH) {
				return i;
			}
		}
		return -1;
	}

	/** Anywhere over the picker's grid, hit or not. */
	private boolean insidePalette(double mouseX, double mouseY) {
		int x0 = this.panelX() + PANEL_INSET;
		int y0 = this.topPos + 72;
		int size = PANEL_WIDTH - PANEL_INSET * 2;
		return this.palette && mouseX >= x0 - 2 && mouseX < x0 + size + 2
				&& mouseY >= y0 - 2 && mouseY < y0 + size + 2;
	}

	/** Whether a socket carries anything - by the creature's state, not whether an item rides there. */
	private static boolean worn(Lootling lootling, int socket) {
		return switch (socket) {
			case 0 -> lootling.getTier() != LootlingTier.WOODEN;
			case 1 -> lootling.hasFlag(4);
			case 2 -> lootling.hasFlag(8);
			default -> lootling.getLockColor() != null;
		};
	}

	/** Whether a socket is set to shown rather than hidden. */
	private static boolean shown(Lootling lootling, int socket) {
		int[] flag = {256, 512, 1024, 2048};
		return !lootling.hasFlag(flag[socket]);
	}

	/** Whether a toggle is currently on, for the button state and its tooltip. */
	private boolean isOn(int id) {
		Lootling lootling = this.menu.lootling();
		if (lootling == null) {
			return false;
		}
		return switch (id) {
			case 0 -> lootling.getMode() == LootlingMode.FOLLOW;
			case 1 -> lootling.getMode() == LootlingMode.STAY;
			case 2 -> lootling.getMode() == LootlingMode.WANDER;
			case 3 -> lootling.hasFlag(1);
			case 4 -> lootling.hasFlag(2);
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
				if (id >= 0 && mouseX >= bx && mouseX < bx + BUTTON_SIZE
						&& mouseY >= by && mouseY < by + BUTTON_SIZE) {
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
			int sy = py + 149;
			if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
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
			stopEditing(true);
		}
		else if ((event.button() == 0 || event.button() == 1) && nameAt(event.x(), event.y()) && managesHere()) {
			startEditing();
			return true;
		}
		else if ((event.button() == 0 || event.button() == 1) && eyeAt(event.x(), event.y()) && managesHere()
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 14);
			return true;
		}
		else if ((event.button() == 0 || event.button() == 1) && sleepAt(event.x(), event.y())
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 15);
			return true;
		}
		else if ((event.button() == 0 || event.button() == 1)
				&& socketEyeAt(event.x(), event.y()) >= 0 && this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
					10 + socketEyeAt(event.x(), event.y()));
			return true;
		}
		if (event.button() == 0 || event.button() == 1) {
			if (this.palette) {
				int swatch = swatchAt(event.x(), event.y());
				boolean inside = insidePalette(event.x(), event.y());
				// Any press dismisses the picker; a picked swatch is sent as a button id.
				this.palette = false;
				if (swatch >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
					this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1.0F));
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 16 + swatch);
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
				if (id == 8) {
					// A chooser, not an order: open the palette, answer with a colour.
					this.palette = true;
					return true;
				}
				int sent = id;
				// Shift on Deposit sends a separate command.
				if (sent == 6 && event.hasShiftDown()) {
					sent = 9;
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
			return this.nameField.keyPressed(event) || this.nameField.canConsumeInput() || super.keyPressed(event);
		}
		return super.keyPressed(event);
	}

	protected boolean hasClickedOutside(double mx, double my, int xo, int yo) {
		// Clicks on the side panel count as inside the screen.
		int px = this.panelX();
		boolean inPanel = mx >= px && mx < px + PANEL_WIDTH && my >= yo && my < yo + PANEL_HEIGHT;
		boolean inMain = mx >= xo && mx < xo + 176 && my >= yo && my < yo + this.imageHeight;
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
			if (id == 8 && lock != null) {
				// Named in its own colour.
				lines.add(Component.translatable("color.minecraft." + lock.getName())
						.withColor(lock.getTextColor()));
			}
			if (id == 6) {
				lines.add(Component.translatable("lootlings.screen.deposit.shift").withStyle(ChatFormatting.DARK_AQUA));
			}
			if (id == 3 || id == 4) {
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
			if (mouseX >= px + PANEL_INSET && mouseX < px + PANEL_INSET + PANEL_WIDTH - PANEL_INSET * 2
					&& mouseY >= py + HEALTH_Y - 2 && mouseY < py + HEALTH_Y + 5 + 2) {
				lines.add(Component.translatable("lootlings.screen.health",
						Math.round(lootling.getHealth()), Math.round(lootling.getMaxHealth())));
				lines.add(Component.translatable("lootlings.screen.collected", lootling.getCollected())
						.withStyle(ChatFormatting.GRAY));
			}
		}
		return lines;
	}
}
