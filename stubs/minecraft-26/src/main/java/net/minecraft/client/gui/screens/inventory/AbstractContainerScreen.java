// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui.screens.inventory;

import javax.annotation.Nullable;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import standin.Client;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen implements MenuAccess<T> {
	protected int imageWidth;
	protected int imageHeight;
	protected int titleLabelX;
	protected int titleLabelY;
	protected int inventoryLabelX;
	protected int inventoryLabelY;
	protected final T menu;
	protected final Component playerInventoryTitle;
	@Nullable
	protected Slot hoveredSlot;
	protected int leftPos;
	protected int topPos;

	public AbstractContainerScreen(T menu, Inventory playerInventory, Component title, int imageWidth, int imageHeight) {
		super(title);
		this.menu = menu;
		this.playerInventoryTitle = playerInventory.getDisplayName();
		this.imageWidth = imageWidth;
		this.imageHeight = imageHeight;
		this.titleLabelX = 8;
		this.titleLabelY = 6;
		this.inventoryLabelX = 8;
		this.inventoryLabelY = imageHeight - 94;
	}

	@Override
	protected void init() {
		leftPos = (width - imageWidth) / 2;
		topPos = (height - imageHeight) / 2;
	}

	/**
	 * Only the slot items, the labels, the carried stack and the tooltip are recorded, with no
	 * highlight over the hovered slot as the game draws.
	 */
	@Override
	public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		super.extractRenderState(graphics, mouseX, mouseY, partialTick);
		graphics.pose().pushMatrix();
		graphics.pose().translate(leftPos, topPos);
		hoveredSlot = null;
		for (Slot slot : menu.slots) {
			if (slot.isActive()) {
				graphics.item(slot.getItem(), slot.x, slot.y);
				if (isHovering(slot, mouseX, mouseY)) {
					hoveredSlot = slot;
				}
			}
		}
		extractLabels(graphics, mouseX, mouseY);
		graphics.item(menu.getCarried(), mouseX - leftPos - 8, mouseY - topPos - 8);
		graphics.pose().popMatrix();
		if (menu.getCarried().isEmpty() && hoveredSlot != null && hoveredSlot.hasItem()) {
			graphics.setTooltipForNextFrame(font, hoveredSlot.getItem(), mouseX, mouseY);
		}
	}

	protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
		graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
		graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
	}

	private boolean isHovering(Slot slot, double mouseX, double mouseY) {
		double x = mouseX - leftPos;
		double y = mouseY - topPos;
		return x >= slot.x - 1 && x < slot.x + 16 + 1 && y >= slot.y - 1 && y < slot.y + 16 + 1;
	}

	@Nullable
	private Slot findSlot(double mouseX, double mouseY) {
		for (Slot slot : menu.slots) {
			if (slot.isActive() && isHovering(slot, mouseX, mouseY)) {
				return slot;
			}
		}
		return null;
	}

	@Override
	public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
		if (super.mouseClicked(event, doubleClick)) {
			return true;
		}
		int button = event.button();
		Slot slot = findSlot(event.x(), event.y());
		boolean outside = hasClickedOutside(event.x(), event.y(), leftPos, topPos);
		int slotId = slot != null ? slot.index : outside ? AbstractContainerMenu.SLOT_CLICKED_OUTSIDE : -1;
		// Only left and right clicks act, with no drag-splitting, double-click collecting or
		// middle-click cloning as in the game's container screen.
		if (slotId != -1 && (button == 0 || button == 1)) {
			boolean quick = slotId != AbstractContainerMenu.SLOT_CLICKED_OUTSIDE && event.hasShiftDown();
			slotClicked(slot, slotId, button, quick ? ClickType.QUICK_MOVE : ClickType.PICKUP);
		}
		return true;
	}

	protected boolean hasClickedOutside(double mouseX, double mouseY, int guiLeft, int guiTop) {
		return mouseX < guiLeft || mouseY < guiTop || mouseX >= guiLeft + imageWidth || mouseY >= guiTop + imageHeight;
	}

	protected void slotClicked(@Nullable Slot slot, int slotId, int mouseButton, ClickType type) {
		if (slot != null) {
			slotId = slot.index;
		}
		minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slotId, mouseButton, type, minecraft.player);
	}

	@Override
	public boolean keyPressed(KeyEvent event) {
		if (super.keyPressed(event)) {
			return true;
		}
		// The key code is fixed, unlike the game, which checks the bound inventory key and also
		// handles the hotbar and drop keys.
		if (event.key() == Client.keyCode(69)) { // the inventory key closes the menu
			onClose();
			return true;
		}
		return false;
	}

	@Override
	public void onClose() {
		minecraft.player.closeContainer();
		super.onClose();
	}

	@Override
	public void removed() {
		if (minecraft.player != null) {
			menu.removed(minecraft.player);
		}
	}

	@Override
	public T getMenu() {
		return menu;
	}
}
