// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import org.joml.Vector3f;
import standin.Client;

/** Draws nothing: each call is recorded at its screen position (after the pose's translation). */
public class GuiGraphics {
	private final Minecraft minecraft;
	private final MultiBufferSource bufferSource;
	private final PoseStack pose = new PoseStack();
	private final List<Client.Gui> drawn = new ArrayList<>();

	public GuiGraphics(Minecraft minecraft, MultiBufferSource bufferSource) {
		this.minecraft = minecraft;
		this.bufferSource = bufferSource;
	}

	public PoseStack pose() {
		return pose;
	}

	public MultiBufferSource bufferSource() {
		return bufferSource;
	}

	/** What was drawn so far, in order (for the host and a test). */
	public List<Client.Gui> drawn() {
		return drawn;
	}

	private Vector3f at(int x, int y) {
		return pose.last().pose().transformPosition(x, y, 0, new Vector3f());
	}

	/**
	 * textureWidth and textureHeight are ignored in this stub, while the game's blit divides the
	 * UV offsets by them to find the texture region.
	 */
	public void blit(ResourceLocation atlasLocation, int x, int y, float uOffset, float vOffset, int width, int height,
			int textureWidth, int textureHeight) {
		Vector3f p = at(x, y);
		drawn.add(new Client.Blit(atlasLocation, Math.round(p.x), Math.round(p.y), (int) uOffset, (int) vOffset, width, height));
	}

	public void fill(int minX, int minY, int maxX, int maxY, int color) {
		Vector3f a = at(Math.min(minX, maxX), Math.min(minY, maxY));
		Vector3f b = at(Math.max(minX, maxX), Math.max(minY, maxY));
		drawn.add(new Client.Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
	}

	public int drawString(Font font, @Nullable String text, int x, int y, int color, boolean dropShadow) {
		if (text == null) {
			return 0;
		}
		Vector3f p = at(x, y);
		drawn.add(new Client.Text(text, Math.round(p.x), Math.round(p.y), color, dropShadow));
		return x + font.width(text) + (dropShadow ? 1 : 0);
	}

	public int drawString(Font font, Component text, int x, int y, int color, boolean dropShadow) {
		return drawString(font, text.getString(), x, y, color, dropShadow);
	}

	public void renderItem(ItemStack stack, int x, int y) {
		if (!stack.isEmpty()) {
			Vector3f p = at(x, y);
			drawn.add(new Client.ItemDraw(stack.copy(), Math.round(p.x), Math.round(p.y)));
		}
	}

	public void renderTooltip(Font font, ItemStack stack, int mouseX, int mouseY) {
		renderComponentTooltip(font, Screen.getTooltipFromItem(minecraft, stack), mouseX, mouseY);
	}

	public void renderComponentTooltip(Font font, List<Component> tooltipLines, int mouseX, int mouseY) {
		if (!tooltipLines.isEmpty()) {
			drawn.add(new Client.Tooltip(List.copyOf(tooltipLines), mouseX, mouseY));
		}
	}
}
