// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import standin.Client;

/** A one-line text field: typing at the caret, backspace, the caret set by a click; the drawn text is recorded. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private boolean bordered = true;
	private int cursorPos;
	private int textColor = 14737632;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursorPos = value.length();
	}

	public String getValue() {
		return value;
	}

	/**
	 * Only backspace is handled, unlike the game's field, which also moves the caret with arrow
	 * keys, deletes forward and handles selection and clipboard shortcuts.
	 */
	@Override
	public boolean keyPressed(KeyEvent event) {
		if (!canConsumeInput() || event.key() != Client.keyCode(259)) {
			return false;
		}
		if (cursorPos > 0) {
			value = value.substring(0, cursorPos - 1) + value.substring(cursorPos--);
		}
		return true;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!canConsumeInput() || codePoint == 167 || codePoint < ' ' || codePoint == 127) {
			return false;
		}
		if (value.length() < maxLength) {
			value = value.substring(0, cursorPos) + codePoint + value.substring(cursorPos++);
		}
		return true;
	}

	public boolean canConsumeInput() {
		return isVisible() && isFocused();
	}

	@Override
	public void onClick(MouseButtonEvent event, boolean doubleClick) {
		int offset = (int) Math.floor(event.x()) - getX() - (bordered ? 4 : 0);
		cursorPos = font.plainSubstrByWidth(value, offset).length();
	}

	/**
	 * The text is drawn from its start and clipped to the width, with no border, caret or
	 * scrolling to the caret, unlike the game's field.
	 */
	@Override
	protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
		int x = bordered ? getX() + 4 : getX();
		int y = bordered ? getY() + (height - 8) / 2 : getY();
		graphics.text(font, font.plainSubstrByWidth(value, bordered ? width - 8 : width), x, y, textColor, true);
	}

	public void setMaxLength(int length) {
		maxLength = length;
		setValue(value);
	}

	public void setBordered(boolean bordered) {
		this.bordered = bordered;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
