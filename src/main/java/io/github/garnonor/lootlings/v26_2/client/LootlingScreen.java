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

	private static final Identifier TEXTURE = Identifier.fromNamespaceAndPath("lootlings", "textures/gui/lootling.png");

	/** Translation keys, indexed by {@link ScreenLayout} button id. */
	private static final String[] BUTTON_KEYS = {"follow", "stay", "wander", "collect", "guard", "sort", "deposit", "take",
		"lock"};

	private final int rows;
	private final PanelFeedback feedback = new PanelFeedback();
	private boolean palette;
	private @Nullable EditBox nameField;

	public LootlingScreen(LootlingMenu menu, Inventory inventory, Component title) {
		super(menu, inventory, title, 260, 114 + menu.rows() * 18);
		this.rows = menu.rows();
		this.inventoryLabelY = this.imageHeight - 94;
	}

	@Override
	protected void init() {
		super.init();
		// Borderless field laid over the panel's name row, hidden until editing.
		this.nameField = new EditBox(this.font,
			panelX() + 5 + 3, this.topPos + 58 + 2,
			43, 10, Component.translatable("lootlings.screen.rename"));
		this.nameField.setBordered(false);
		this.nameField.setTextColor(0xFFFFFFFF);
		this.nameField.setMaxLength(32);
		this.nameField.setVisible(false);
		this.addRenderableWidget(this.nameField);
	}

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
		int x = panelX() + 63;
		int y = this.topPos + 7;
		return ownerHere()
			&& mouseX >= x && mouseX < x + 10
			&& mouseY >= y && mouseY < y + 10;
	}

	/** Which socket's visibility eye is under the cursor, or -1. */
	private int socketEyeAt(double mouseX, double mouseY) {
		Lootling lootling = this.menu.lootling();
		if (lootling == null || !managesHere()) {
			return -1;
		}
		for (int i = 0; i < ScreenLayout.SOCKET_COLUMNS.length; i++) {
			int x = panelX() + ScreenLayout.SOCKET_COLUMNS[i] + 3;
			int y = this.topPos + 167;
			if (worn(lootling, i) && mouseX >= x && mouseX < x + 10
				&& mouseY >= y && mouseY < y + 10) {
				return i;
			}
		}
		return -1;
	}

	/** Read from the menu's socket slots, which follow the chest and player inventory. */
	private boolean socketFilled(int socket) {
		return this.menu.slots.get(this.rows * 9 + 36 + socket - 1).hasItem();
	}

	private boolean nameAt(double mouseX, double mouseY) {
		int x = panelX() + 5;
		int y = this.topPos + 58;
		return mouseX >= x && mouseX < x + 59 - 1 && mouseY >= y && mouseY < y + 12;
	}

	private boolean eyeAt(double mouseX, double mouseY) {
		int x = panelX() + 5 + 59;
		int y = this.topPos + 58 + 1;
		return mouseX >= x && mouseX < x + 10
			&& mouseY >= y && mouseY < y + 10;
	}

	/**
	 * The name, clipped to the room it has, and for managers the rename and
	 * name-tag icons beside it.
	 */
	private void drawNameRow(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		int x = panelX() + 5;
		int y = this.topPos + 58;
		boolean owner = managesHere();
		int room = (owner ? 48 : 70) - 5;

		if (!editing()) {
			String name = name().getString();
			if (this.font.width(name) > room) {
				name = this.font.plainSubstrByWidth(name, room - this.font.width("...")) + "...";
			}
			boolean hover = owner && nameAt(mouseX, mouseY);
			g.text(this.font, name, x + 3, y + 2, hover ? 0xFFFFF3A0 : 0xFFFFFFFF, true);
		}

		if (!owner) {
			return;
		}
		Lootling lootling = this.menu.lootling();
		int ey = y + 1;
		blit(g, x + 48, ey, 176, 202, 10, 10);
		blit(g, x + 59, ey, lootling.showsName() ? 186 : 196, 202, 10, 10);
		if (eyeAt(mouseX, mouseY)) {
			g.fill(x + 59, ey, x + 59 + 10, ey + 10, 0x50FFFFFF);
		} else if (!editing() && nameAt(mouseX, mouseY)) {
			g.fill(x + 48, ey, x + 48 + 10, ey + 10, 0x50FFFFFF);
		}
	}

	private void startEditing() {
		Lootling lootling = this.menu.lootling();
		this.nameField.setValue(lootling != null && lootling.hasCustomName() ? lootling.getCustomName().getString() : "");
		this.nameField.setVisible(true);
		this.setFocused(this.nameField);
	}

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

	@Override
	protected void extractLabels(GuiGraphicsExtractor g, int mouseX, int mouseY) {
		// The title is the Lootling's own name.
		g.text(this.font, name(), this.titleLabelX, this.titleLabelY, 0xFF404040, false);
		g.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY, 0xFF404040, false);
	}

	/** Left edge of the side panel, just right of the main window. */
	private int panelX() {
		return this.leftPos + 176 + 4;
	}

	private void blit(GuiGraphicsExtractor g, int x, int y, int u, int v, int w, int h) {
		g.blit(RenderPipelines.GUI_TEXTURED, TEXTURE, x, y, u, v, w, h, 256, 256);
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		super.extractBackground(g, mouseX, mouseY, partialTick);

		// The window grows with its rows: the top of the sheet is the title
		// and chest, the bottom of it is the player inventory.
		int top = rows * 18 + 17;
		blit(g, this.leftPos, this.topPos, 0, 0, 176, top);
		blit(g, this.leftPos, this.topPos + top, 0, 126, 176, 96);

		// The button panel, to the right of the main window.
		int px = panelX();
		int py = this.topPos;
		blit(g, px, py, 176, 0, 80, 180);

		// The portrait: the Lootling itself, turning to look at the cursor.
		Lootling lootling = this.menu.lootling();
		if (lootling != null) {
			int x0 = px + 5;
			int y0 = py + 5;
			InventoryScreen.extractEntityInInventoryFollowsMouse(g, x0, y0, x0 + 70, y0 + 42, 23, 0.25f, mouseX, mouseY, lootling);

			// Health bar.
			float health = lootling.getMaxHealth() <= 0f ? 0f : lootling.getHealth() / lootling.getMaxHealth();
			int hx = px + 5;
			int hy = py + 50;
			int filled = java.lang.Math.round(70 * java.lang.Math.max(0f, java.lang.Math.min(1f, health)));
			int color = health > 0.6f ? 0xFF5BD16A : health > 0.3f ? 0xFFE8C33A : 0xFFE0503C;
			g.fill(hx, hy, hx + filled, hy + 5, color);
			g.fill(hx, hy, hx + filled, hy + 1, 0x55FFFFFF);

			drawNameRow(g, mouseX, mouseY);

			// Sleep toggle, owner only.
			if (ownerHere()) {
				int sx = px + 63;
				int sy = py + 7;
				blit(g, sx, sy, lootling.isDormant() ? 216 : 206, 202,
					10, 10);
				if (sleepAt(mouseX, mouseY)) {
					g.fill(sx, sy, sx + 10, sy + 10, 0x50FFFFFF);
				}
			}
		}

		for (int c = 0; !palette && c < 3; c++) {
			for (int r = 0; r < 3; r++) {
				int id = ScreenLayout.BUTTONS[r][c];
				if (id < 0) {
					continue;
				}
				int bx = px + ScreenLayout.BUTTON_COLUMNS[c];
				int by = py + ScreenLayout.BUTTON_ROWS[r];

				boolean hover = mouseX >= bx && mouseX < bx + 22
					&& mouseY >= by && mouseY < by + 22;
				boolean pressed = this.feedback.isPressed(id);

				int frame = 176;
				if (isOn(id) || pressed) {
					frame = 220;
				} else if (hover) {
					frame = 198;
				}
				blit(g, bx, by, frame, 180, 22, 22);

				if (id == 8) {
					// The lock's face is the color picked, not a glyph.
					int fx = bx + 3 + 3;
					int fy = by + (pressed ? 4 : 3)
						+ 7;
					DyeColor lock = lockColor();
					g.fill(fx, fy, fx + 10, fy + 6,
						lock == null ? 0xFF8A8A8A : lock.getTextureDiffuseColor());
				}

				// The glyph sinks with the face when the button is held.
				blit(g, bx + 3, by + (pressed ? 4 : 3), id * 16, 224,
					16, 16);
			}
		}

		// The palette takes the buttons' place while it is open.
		if (palette) {
			drawPalette(g, mouseX, mouseY);
		}

		// The socket row: tier, magnet charm, ender link, lock.
		if (lootling != null) {
			int[] icons = {lootling.getTier().ordinal(), socketFilled(1) ? 7 : -5,
				socketFilled(2) ? 7 : -6,
				lootling.getLockColor() != null ? -1 : 7};
			boolean manages = managesHere();
			int eye = socketEyeAt(mouseX, mouseY);
			for (int i = 0; i < icons.length; i++) {
				int sx = px + ScreenLayout.SOCKET_COLUMNS[i];
				int sy = py + 149;

				if (icons[i] < -1) {
					// An empty socket: its glyph, greyed out.
					blit(g, sx, sy, -icons[i] * 16, 240,
						16, 16);
					g.fill(sx, sy, sx + 16, sy + 16, 0xB08B8B8B);
				} else if (icons[i] < 0) {
					int fx = sx + 3;
					int fy = sy + 7;
					g.fill(fx, fy, fx + 10, fy + 6,
						lootling.getLockColor().getTextureDiffuseColor());
					blit(g, sx, sy, 128, 224, 16, 16);
				} else {
					blit(g, sx, sy, icons[i] * 16, 240,
						16, 16);
				}

				if (manages && worn(lootling, i)) {
					int ex = sx + 3;
					int ey = py + 167;
					blit(g, ex, ey, shown(lootling, i) ? 186 : 196, 202,
						10, 10);
					if (i == eye) {
						g.fill(ex, ey, ex + 10, ey + 10, 0x50FFFFFF);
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
		int x0 = panelX() + 5;
		int y0 = this.topPos + 72;
		int size = 70;
		g.fill(x0 - 2, y0 - 2, x0 + size + 2, y0 + size + 2, 0xFF2B2B2B);

		int hovered = swatchAt(mouseX, mouseY);
		DyeColor current = lockColor();
		for (DyeColor color : DyeColor.values()) {
			int i = color.getId();
			int sx = x0 + i % 4 * 18;
			int sy = y0 + i / 4 * 18;

			// Frame: white round the current color, gold under the cursor,
			// dark otherwise.
			int frame = color == current ? 0xFFFFFFFF : (i == hovered ? 0xFFFFF3A0 : 0xFF151515);
			g.fill(sx, sy, sx + 16, sy + 16, frame);
			int inset = color == current ? 2 : 1;
			if (color == current) {
				g.fill(sx + 1, sy + 1, sx + 16 - 1, sy + 16 - 1, 0xFF151515);
			}
			g.fill(sx + inset, sy + inset, sx + 16 - inset, sy + 16 - inset,
				color.getTextureDiffuseColor());
			// A highlight along the top edge of each swatch.
			g.fill(sx + inset, sy + inset, sx + 16 - inset, sy + inset + 1, 0x55FFFFFF);
		}
	}

	/** Which swatch the cursor is on, or -1 when the palette is closed or missed. */
	private int swatchAt(double mouseX, double mouseY) {
		if (!palette) {
			return -1;
		}
		int x0 = panelX() + 5;
		int y0 = this.topPos + 72;
		for (int i = 0; i < DyeColor.values().length; i++) {
			int sx = x0 + i % 4 * 18;
			int sy = y0 + i / 4 * 18;
			if (mouseX >= sx && mouseX < sx + 16 && mouseY >= sy && mouseY < sy + 16) {
				return i;
			}
		}
		return -1;
	}

	/** Whether the cursor is over the open palette at all. */
	private boolean insidePalette(double mouseX, double mouseY) {
		int x0 = panelX() + 5;
		int y0 = this.topPos + 72;
		int size = 70;
		return palette && mouseX >= x0 - 2 && mouseX < x0 + size + 2 && mouseY >= y0 - 2 && mouseY < y0 + size + 2;
	}

	/** Whether the socket holds something: a tier above wooden, a charm, a link or a lock. */
	private static boolean worn(Lootling lootling, int socket) {
		return switch (socket) {
			case 0 -> lootling.getTier() != LootlingTier.WOODEN;
			case 1 -> lootling.hasFlag(4);
			case 2 -> lootling.hasFlag(8);
			default -> lootling.getLockColor() != null;
		};
	}

	/** Whether the socket's item is shown, that is, its hide flag is clear. */
	private static boolean shown(Lootling lootling, int socket) {
		return !lootling.hasFlag(new int[]{256, 512, 1024, 2048}[socket]);
	}

	private boolean isOn(int id) {
		Lootling lootling = this.menu.lootling();
		return lootling != null && switch (id) {
			case 0 -> lootling.getMode() == LootlingMode.FOLLOW;
			case 1 -> lootling.getMode() == LootlingMode.STAY;
			case 2 -> lootling.getMode() == LootlingMode.WANDER;
			case 3 -> lootling.hasFlag(1);
			case 4 -> lootling.hasFlag(2);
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
				if (id >= 0 && mouseX >= bx && mouseX < bx + 22 && mouseY >= by && mouseY < by + 22) {
					return id;
				}
			}
		}
		return -1;
	}

	/** Which socket the pointer is on, or -1. */
	private int socketAt(double mouseX, double mouseY) {
		int px = panelX();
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
		// While editing, a click outside the field saves the name and goes on.
		if (editing()) {
			if (this.nameField.isMouseOver(event.x(), event.y())) {
				return this.nameField.mouseClicked(event, doubleClick);
			}
			stopEditing(true);
		} else if ((event.button() == 0 || event.button() == 1) && nameAt(event.x(), event.y()) && managesHere()) {
			startEditing();
			return true;
		} else if ((event.button() == 0 || event.button() == 1) && eyeAt(event.x(), event.y()) && managesHere()
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 14);
			return true;
		} else if ((event.button() == 0 || event.button() == 1) && sleepAt(event.x(), event.y())
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 15);
			return true;
		} else if ((event.button() == 0 || event.button() == 1) && socketEyeAt(event.x(), event.y()) >= 0
				&& this.minecraft.gameMode != null) {
			this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
			this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId,
				10 + socketEyeAt(event.x(), event.y()));
			return true;
		}

		if (event.button() == 0 || event.button() == 1) {
			if (palette) {
				int swatch = swatchAt(event.x(), event.y());
				boolean inside = insidePalette(event.x(), event.y());
				palette = false;
				if (swatch >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
					this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
					this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 16 + swatch);
				}
				if (inside) {
					return true;
				}
			}
			int id = buttonAt(event.x(), event.y());
			if (id >= 0 && this.minecraft != null && this.minecraft.gameMode != null) {
				this.feedback.press(id);
				this.minecraft.getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1f));
				if (id == 8) {
					this.palette = true;
					return true;
				}
				int sent = id == 6 && event.hasShiftDown() ? 9 : id;
				this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, sent);
				return true;
			}
		}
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
			return this.nameField.keyPressed(event) || this.nameField.canConsumeInput() || super.keyPressed(event);
		}
		return super.keyPressed(event);
	}

	@Override
	protected boolean hasClickedOutside(double mx, double my, int xo, int yo) {
		// Clicks on the side panel count as inside the screen.
		int px = panelX();
		boolean inPanel = mx >= px && mx < px + 80 && my >= yo && my < yo + 180;
		boolean inMain = mx >= xo && mx < xo + 176 && my >= yo && my < yo + this.imageHeight;
		return !inPanel && !inMain;
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(g, mouseX, mouseY, partialTick);

		// Tooltips for the panel's own controls.
		List<Component> tooltip = tooltipAt(mouseX, mouseY);
		if (!tooltip.isEmpty()) {
			g.setComponentTooltipForNextFrame(this.font, tooltip, mouseX, mouseY);
		}
	}

	private List<Component> tooltipAt(int mouseX, int mouseY) {
		List<Component> lines = new ArrayList<>();

		if (!editing() && managesHere() && nameAt(mouseX, mouseY)) {
			lines.add(Component.translatable("lootlings.screen.rename").withStyle(ChatFormatting.GRAY));
			return lines;
		}
		if (sleepAt(mouseX, mouseY)) {
			String key = ((LootlingMenu) this.menu).lootling().isDormant() ? "lootlings.screen.wake"
					: "lootlings.screen.sleep";
			lines.add(Component.translatable(key));
			lines.add(Component.translatable(key + ".hint").withStyle(ChatFormatting.GRAY));
			return lines;
		}
		int eye = socketEyeAt(mouseX, mouseY);
		if (eye >= 0) {
			Lootling lootling = ((LootlingMenu) this.menu).lootling();
			boolean shown = shown(lootling, eye);
			lines.add(eye == 0
				? Component.translatable("lootlings.tier." + lootling.getTier().id())
				: Component.translatable(new String[]{"", "item.lootlings.magnet_charm", "item.lootlings.ender_link",
					"lootlings.screen.lock"}[eye]));
			lines.add(Component.translatable(shown ? "lootlings.screen.shown" : "lootlings.screen.hidden")
				.withStyle(shown ? ChatFormatting.DARK_GREEN : ChatFormatting.DARK_GRAY));
			return lines;
		}
		if (managesHere() && eyeAt(mouseX, mouseY)) {
			boolean shown = ((LootlingMenu) this.menu).lootling().showsName();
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
			// The gaps between the swatches get no tooltip.
			return lines;
		}

		Lootling lootling = ((LootlingMenu) this.menu).lootling();

		int id = buttonAt(mouseX, mouseY);
		if (id >= 0) {
			lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id]));
			lines.add(Component.translatable("lootlings.screen." + BUTTON_KEYS[id] + ".hint").withStyle(ChatFormatting.GRAY));
			DyeColor lock = lockColor();
			if (id == 8 && lock != null) {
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

		// Everything below needs the Lootling.
		if (lootling == null) {
			return lines;
		}

		int socket = socketAt(mouseX, mouseY);
		if (socket == 0) {
			LootlingTier tier = lootling.getTier();
			lines.add(Component.translatable("lootlings.tier." + tier.id()));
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
		if (mouseX >= px + 5 && mouseX < px + 5 + 70
			&& mouseY >= py + 48 && mouseY < py + 57) {
			lines.add(Component.translatable("lootlings.screen.health",
				java.lang.Math.round(lootling.getHealth()), java.lang.Math.round(lootling.getMaxHealth())));
			lines.add(Component.translatable("lootlings.screen.collected", lootling.getCollected()).withStyle(ChatFormatting.GRAY));
		}
		return lines;
	}
}
