// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import org.joml.Quaternionf;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T>
		implements RenderLayerParent<T, M> {
	protected M model;
	protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

	public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
		super(context);
		this.model = model;
		this.shadowRadius = shadowRadius;
	}

	public final boolean addLayer(RenderLayer<T, M> layer) {
		return layers.add(layer);
	}

	@Override
	public M getModel() {
		return model;
	}

	@Override
	public void render(T entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
		poseStack.pushPose();
		float bodyRot = rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot);
		float netHeadYaw = wrap(rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot) - bodyRot);
		float headPitch = entity.xRotO + partialTick * (entity.getXRot() - entity.xRotO);
		float ageInTicks = entity.tickCount + partialTick;
		// Only the body yaw is applied in this stub, while the game's setupRotations also tips
		// dying entities over, lays sleeping ones down and can turn an entity upside down.
		poseStack.mulPose(new Quaternionf().rotationY((float) Math.toRadians(180.0F - bodyRot)));
		poseStack.scale(-1.0F, -1.0F, 1.0F);
		scale(entity, poseStack, partialTick);
		poseStack.translate(0.0F, -1.501F, 0.0F);
		// The stand-in keeps no walk animation state: limb swing and its amount stay 0.
		model.setupAnim(entity, 0, 0, ageInTicks, netHeadYaw, headPitch);
		if (!entity.isInvisible()) {
			model.renderToBuffer(poseStack, buffer.getBuffer(model.renderType(getTextureLocation(entity))),
					packedLight, getOverlayCoords(entity, 0.0F), -1);
		}
		for (RenderLayer<T, M> layer : layers) {
			layer.render(poseStack, buffer, packedLight, entity, 0, 0, partialTick, ageInTicks, netHeadYaw, headPitch);
		}
		poseStack.popPose();
		super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
	}

	protected void scale(T entity, PoseStack poseStack, float partialTickTime) {
	}

	public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
		return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(entity.hurtTime > 0 || entity.deathTime > 0));
	}

	/**
	 * The range here is always 64 blocks, while the game's shrinks it to 32 for a crouching entity
	 * and also checks team rules and whether the interface is hidden.
	 */
	@Override
	protected boolean shouldShowName(T entity) {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null) {
			return !entity.isVehicle();
		}
		return entity != player && entity.distanceToSqr(player) < 64 * 64 && !entity.isInvisibleTo(player) && !entity.isVehicle();
	}

	private static float rotLerp(float delta, float from, float to) {
		return from + delta * wrap(to - from);
	}

	private static float wrap(float degrees) {
		float f = degrees % 360.0F;
		return f >= 180.0F ? f - 360.0F : f < -180.0F ? f + 360.0F : f;
	}
}
