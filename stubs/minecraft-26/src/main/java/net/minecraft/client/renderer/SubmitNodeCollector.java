// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import javax.annotation.Nullable;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.network.chat.Component;

/** Where renderers submit what is to be drawn this frame (the host records it: standin.Client.Frame). */
public interface SubmitNodeCollector {
	/** The submissions of a later order are drawn over the earlier ones. */
	default SubmitNodeCollector order(int order) {
		return this;
	}

	<S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
			int overlayCoords, int tintedColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
			@Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay);

	default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
			int overlayCoords, int tintedColor, @Nullable TextureAtlasSprite sprite, int outlineColor) {
		submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, tintedColor, sprite, outlineColor, null);
	}

	default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
			int overlayCoords, int outlineColor, @Nullable ModelFeatureRenderer.CrumblingOverlay crumblingOverlay) {
		submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, -1, null, outlineColor, crumblingOverlay);
	}

	default <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
			int overlayCoords, int outlineColor) {
		submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, -1, null, outlineColor, null);
	}

	void submitNameTag(PoseStack poseStack, Component name, int lightCoords);
}
