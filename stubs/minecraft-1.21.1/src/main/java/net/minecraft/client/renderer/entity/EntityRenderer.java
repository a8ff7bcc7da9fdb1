// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import standin.Client;

public abstract class EntityRenderer<T extends Entity> {
	protected float shadowRadius;

	/**
	 * This stub ignores the context, while the game's renderer keeps its dispatcher and font from
	 * it.
	 */
	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		if (shouldShowName(entity)) {
			renderNameTag(entity, entity.getDisplayName(), poseStack, buffer, packedLight, partialTick);
		}
	}

	protected boolean shouldShowName(T entity) {
		return entity.shouldShowName() || entity.hasCustomName() && entity == Minecraft.getInstance().crosshairPickEntity;
	}

	/** The tag is recorded, not drawn. */
	protected void renderNameTag(T entity, Component displayName, PoseStack poseStack, MultiBufferSource buffer, int packedLight, float partialTick) {
		if (buffer instanceof Client.Frame frame) {
			frame.nameTags.add(displayName);
		}
	}

	public abstract ResourceLocation getTextureLocation(T entity);
}
