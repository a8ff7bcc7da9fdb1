// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui.components;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/** A one-line text field: typing, deleting and cursor keys as the game handles them; the drawn text is recorded. */
public class EditBox extends AbstractWidget {
	private final Font font;
	private String value = "";
	private int maxLength = 32;
	private boolean bordered = true;
	private boolean isEditable = true;
	private int cursorPos;
	private int highlightPos;
	private int textColor = 14737632;

	public EditBox(Font font, int x, int y, int width, int height, Component message) {
		super(x, y, width, height, message);
		this.font = font;
	}

	public void setValue(String text) {
		value = text.length() > maxLength ? text.substring(0, maxLength) : text;
		cursorPos = highlightPos = value.length();
	}

	public String getValue() {
		return value;
	}

	public void insertText(String text) {
		int start = Math.min(cursorPos, highlightPos);
		int end = Math.max(cursorPos, highlightPos);
		StringBuilder allowed = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (allowedChar(c)) {
				allowed.append(c);
			}
		}
		int room = maxLength - value.length() + (end - start);
		String inserted = allowed.length() > room ? allowed.substring(0, Math.max(0, room)) : allowed.toString();
		value = new StringBuilder(value).replace(start, end, inserted).toString();
		cursorPos = highlightPos = start + inserted.length();
	}

	private void deleteChars(int amount) {
		if (value.isEmpty()) {
			return;
		}
		if (highlightPos != cursorPos) {
			insertText("");
			return;
		}
		int to = Math.max(0, Math.min(value.length(), cursorPos + amount));
		int start = Math.min(to, cursorPos);
		int end = Math.max(to, cursorPos);
		value = new StringBuilder(value).delete(start, end).toString();
		cursorPos = highlightPos = start;
	}

	private void moveCursorTo(int pos) {
		cursorPos = highlightPos = Math.max(0, Math.min(value.length(), pos));
	}

	/**
	 * This stub handles only a few fixed keys and ignores modifiers, while the game's box also
	 * selects with Shift, moves and deletes by word with Control, and handles select-all, copy,
	 * cut and paste.
	 */
	@Override
	public boolean keyPressed(int keyCode, int scanCode, int modifiers) {
		if (!canConsumeInput()) {
			return false;
		}
		switch (keyCode) {
			case 259 -> {
				if (isEditable) {
					deleteChars(-1);
				}
			}
			case 261 -> {
				if (isEditable) {
					deleteChars(1);
				}
			}
			case 262 -> moveCursorTo(cursorPos + 1);
			case 263 -> moveCursorTo(cursorPos - 1);
			case 268 -> moveCursorTo(0);
			case 269 -> moveCursorTo(value.length());
			default -> {
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean charTyped(char codePoint, int modifiers) {
		if (!canConsumeInput()) {
			return false;
		}
		if (allowedChar(codePoint)) {
			if (isEditable) {
				insertText(Character.toString(codePoint));
			}
			return true;
		}
		return false;
	}

	private static boolean allowedChar(char c) {
		return c != 167 && c >= ' ' && c != 127;
	}

	public boolean canConsumeInput() {
		return isVisible() && isFocused() && isEditable;
	}

	@Override
	public void onClick(double mouseX, double mouseY) {
		int offset = (int) Math.floor(mouseX) - getX() - (bordered ? 4 : 0);
		moveCursorTo(font.plainSubstrByWidth(value, offset).length());
	}

	/**
	 * Only the text from its start that fits is recorded here, while the game's box scrolls to
	 * keep the cursor in view and also draws its border, cursor and selection.
	 */
	@Override
	protected void renderWidget(GuiGraphics guiGraphics, int mouseX, int mouseY, float partialTick) {
		int inner = bordered ? width - 8 : width;
		int x = bordered ? getX() + 4 : getX();
		int y = bordered ? getY() + (height - 8) / 2 : getY();
		guiGraphics.drawString(font, font.plainSubstrByWidth(value, inner), x, y, textColor, true);
	}

	public void setMaxLength(int length) {
		maxLength = length;
		if (value.length() > length) {
			value = value.substring(0, length);
			moveCursorTo(cursorPos);
		}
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
