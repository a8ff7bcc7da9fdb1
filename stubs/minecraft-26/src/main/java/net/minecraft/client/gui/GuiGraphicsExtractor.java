// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;
import org.joml.Vector2f;
import standin.Client;

/** Collects what a screen draws this frame: each call is recorded at its screen position (after the pose's translation). */
public class GuiGraphicsExtractor {
	private final Minecraft minecraft;
	private final Client.Frame bufferSource;
	private final Matrix3x2fStack pose = new Matrix3x2fStack(16);
	private final List<Client.Gui> drawn = new ArrayList<>();

	public GuiGraphicsExtractor(Minecraft minecraft, Client.Frame bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	public Matrix3x2fStack pose() {
		return pose;
	}

	/** Where entities drawn into the GUI are submitted. */
	public Client.Frame bufferSource() {
		return bufferSource;
	}

	/** What was drawn so far, in order (for the host and a test). */
	public List<Client.Gui> drawn() {
		return drawn;
	}

	private Vector2f at(int x, int y) {
		return pose.transformPosition(x, y, new Vector2f());
	}

	public void blit(RenderPipeline pipeline, Identifier atlas, int x, int y, float u, float v, int width, int height,
			int textureWidth, int textureHeight) {
		Vector2f p = at(x, y);
		drawn.add(new Client.Blit(atlas, Math.round(p.x), Math.round(p.y), (int) u, (int) v, width, height));
	}

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
		Vector2f a = at(Math.min(minX, maxX), Math.min(minY, maxY));
		Vector2f b = at(Math.max(minX, maxX), Math.max(minY, maxY));
		drawn.add(new Client.Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
	}

	public void text(Font font, String text, int x, int y, int color, boolean dropShadow) {
		Vector2f p = at(x, y);
		drawn.add(new Client.Text(text, Math.round(p.x), Math.round(p.y), color, dropShadow));
	}

	public void text(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		text(font, text.getString(), x, y, color, dropShadow);
	}

	public void item(ItemStack stack, int x, int y) {
		if (!stack.isEmpty()) {
			Vector2f p = at(x, y);
			drawn.add(new Client.ItemDraw(stack.copy(), Math.round(p.x), Math.round(p.y)));
		}
	}

	public void setTooltipForNextFrame(Font font, ItemStack stack, int mouseX, int mouseY) {
		setComponentTooltipForNextFrame(font, Screen.getTooltipFromItem(minecraft, stack), mouseX, mouseY);
	}

	public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int mouseX, int mouseY) {
		if (!lines.isEmpty()) {
			drawn.add(new Client.Tooltip(List.copyOf(lines), mouseX, mouseY));
		}
	}
}
