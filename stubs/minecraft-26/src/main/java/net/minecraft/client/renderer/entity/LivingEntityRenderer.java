// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
		extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
	protected M model;
	protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

	/**
	 * The shadow radius is ignored, unlike the game, which keeps it for the entity's shadow.
	 */
	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.model = model;
	}

	public final boolean addLayer(RenderLayer<S, M> layer) {
		return layers.add(layer);
	}

	@Override
	public M getModel() {
		return model;
	}

	public abstract Identifier getTextureLocation(S state);

	@Override
	public void extractRenderState(T entity, S state, float partialTick) {
		super.extractRenderState(entity, state, partialTick);
		state.bodyRot = rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
		state.yRot = wrap(rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - state.bodyRot);
		state.xRot = entity.xRotO + partialTick * (entity.getXRot() - entity.xRotO);
		state.hasRedOverlay = entity.hurtTime > 0 || entity.deathTime > 0;
	}

	/** The model is posed from the state and submitted with its texture (unless invisible), then the layers. */
	@Override
	public void submit(S state, PoseStack poseStack, SubmitNodeCollector collector) {
		// No death tilt or sleeping pose is applied, unlike the game's renderer, which turns the
		// body over as the death time grows.
		poseStack.pushPose();
		poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - state.bodyRot)));
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		scale(state, poseStack);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		if (!state.isInvisible) {
			collector.submitModel(model, state, poseStack, model.renderType(getTextureLocation(state)), state.lightCoords,
					getOverlayCoords(state, 0.0F), -1, null, state.outlineColor, null);
		}
		for (RenderLayer<S, M> layer : layers) {
			layer.submit(poseStack, collector, state.lightCoords, state, state.yRot, state.xRot);
		}
		poseStack.popPose();
		super.submit(state, poseStack, collector);
	}

	protected void scale(S state, PoseStack poseStack) {
	}

	public static int getOverlayCoords(LivingEntityRenderState state, float whiteOverlayProgress) {
		return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(state.hasRedOverlay));
	}

	@Override
	protected boolean shouldShowName(T entity, double distanceToCameraSq) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) {
			return !entity.isVehicle();
		}
		return entity != player && distanceToCameraSq < 64 * 64 && !entity.isInvisibleTo(player) && !entity.isVehicle();
	}

	private static float rotLerp(float delta, float from, float to) {
		return from + delta * wrap(to - from);
	}

	private static float wrap(float degrees) {
		float f = degrees % 360.0F;
		return f >= 180.0F ? f - 360.0F : f < -180.0F ? f + 360.0F : f;
	}
}
