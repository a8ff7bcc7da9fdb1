// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.world.entity.Entity;

/**
 * Fills only isInvisible and nameTag of the state, unlike the game, which also sets position, age
 * and light; submit just forwards a non-null name tag.
 */
public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
	protected EntityRenderer(EntityRendererProvider.Context context) {
	}

	public abstract S createRenderState();

	public final S createRenderState(T entity, float partialTick) {
		S state = createRenderState();
		extractRenderState(entity, state, partialTick);
		return state;
	}

	public void extractRenderState(T entity, S state, float partialTick) {
		Minecraft minecraft = Minecraft.getInstance();
		state.isInvisible = entity.isInvisible();
		double distanceToCameraSq = minecraft.player == null ? 0 : entity.distanceToSqr(minecraft.player);
		state.nameTag = shouldShowName(entity, distanceToCameraSq) ? entity.getDisplayName() : null;
	}

	protected boolean shouldShowName(T entity, double distanceToCameraSq) {
		return entity.shouldShowName() || entity.hasCustomName() && entity == Minecraft.getInstance().crosshairPickEntity;
	}

	/** The name tag is recorded, not drawn. */
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
		if (state.nameTag != null) {
			collector.submitNameTag(poseStack, state.nameTag, state.lightCoords);
		}
	}
}
