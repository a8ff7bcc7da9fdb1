/*
 * Draws a Lootling with a per-skin base texture and up to three overlay layers, all rendered
 * through the same posed model. The renderer picks the base texture from the entity's skin and
 * scales the model uniformly by `RENDER_SCALE`. Tier bands are drawn for every tier except WOODEN,
 * a lock overlay is tinted by the entity's lock dye color, and an emissive glow is drawn for wild
 * or ender-showing Lootlings. Each layer is skipped while the entity is invisible.
 */
package io.github.garnonor.lootlings.v1_21_1.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.garnonor.lootlings.common.LootlingGeometry;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.DyeColor;

public class LootlingRenderer extends MobRenderer<Lootling, LootlingModel> {
	public static final ModelLayerLocation LAYER =
			new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("lootlings", "lootling"), "main");

	/**
	 * The texture tables are filled once in the static block and only read afterwards.
	 */
	private static final Map<LootlingSkin, ResourceLocation> SKINS = new EnumMap<>(LootlingSkin.class);
	/**
	 * WOODEN gets no entry, so a WOODEN Lootling finds null here and draws no bands.
	 */
	private static final Map<LootlingTier, ResourceLocation> BANDS = new EnumMap<>(LootlingTier.class);
	private static final ResourceLocation GLOW = id("textures/entity/lootling/glow.png");
	private static final ResourceLocation LOCK = id("textures/entity/lootling/lock.png");

	static {
		for (LootlingSkin skin : LootlingSkin.values()) {
			SKINS.put(skin, id(skin.texture()));
		}
		for (LootlingTier tier : LootlingTier.values()) {
			if (tier != LootlingTier.WOODEN) {
				// For example, a tier whose id is `iron` maps to
				// `textures/entity/lootling/bands_iron.png`.
				BANDS.put(tier, id("textures/entity/lootling/bands_" + tier.id() + ".png"));
			}
		}
	}

	private static ResourceLocation id(String path) {
		return ResourceLocation.fromNamespaceAndPath("lootlings", path);
	}

	public LootlingRenderer(EntityRendererProvider.Context context) {
		// 0.42 is the shadow radius in blocks.
		super(context, new LootlingModel(context.bakeLayer(LAYER)), 0.42f);
		// Layers draw after the body in the order added, so the lock goes over the bands and the
		// glow goes over both.
		addLayer(new BandsLayer(this));
		addLayer(new LockLayer(this));
		addLayer(new GlowLayer(this));
	}

	@Override
	public ResourceLocation getTextureLocation(Lootling entity) {
		return SKINS.get(entity.getSkin());
	}

	@Override
	protected boolean shouldShowName(Lootling entity) {
		// A name tag appears only when the entity allows it and the vanilla checks also pass.
		return entity.showsName() && super.shouldShowName(entity);
	}

	@Override
	protected void scale(Lootling entity, PoseStack poseStack, float partialTickTime) {
		// Scaling here applies to the body and every layer, because they share this pose stack.
		poseStack.scale(LootlingGeometry.RENDER_SCALE, LootlingGeometry.RENDER_SCALE, LootlingGeometry.RENDER_SCALE);
	}

	private static final class BandsLayer extends RenderLayer<Lootling, LootlingModel> {
		BandsLayer(RenderLayerParent<Lootling, LootlingModel> parent) {
			super(parent);
		}

		@Override
		public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, Lootling entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			ResourceLocation texture = BANDS.get(entity.getTier());
			if (texture == null || !entity.showsBands() || entity.isInvisible()) {
				return;
			}
			// An overlay progress of 0 keeps the normal hurt and death red tint without the white
			// flash.
			getParentModel().renderToBuffer(poseStack,
					buffers.getBuffer(RenderType.entityCutoutNoCull(texture)),
					packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0f));
		}
	}

	private static final class LockLayer extends RenderLayer<Lootling, LootlingModel> {
		LockLayer(RenderLayerParent<Lootling, LootlingModel> parent) {
			super(parent);
		}

		@Override
		public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, Lootling entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			DyeColor lock = entity.shownLock();
			if (lock == null || entity.isInvisible()) {
				return;
			}

			// The shared lock texture is recolored per entity by passing the dye's diffuse color
			// as the vertex color.
			getParentModel().renderToBuffer(poseStack,
					buffers.getBuffer(RenderType.entityCutoutNoCull(LOCK)),
					packedLight, LivingEntityRenderer.getOverlayCoords(entity, 0f),
					lock.getTextureDiffuseColor());
		}
	}

	private static final class GlowLayer extends EyesLayer<Lootling, LootlingModel> {
		/**
		 * The eyes render type draws the glow texture at full brightness whatever the light level.
		 */
		private static final RenderType TYPE = RenderType.eyes(GLOW);

		GlowLayer(RenderLayerParent<Lootling, LootlingModel> parent) {
			super(parent);
		}

		@Override
		public void render(PoseStack poseStack, MultiBufferSource buffers, int packedLight, Lootling entity,
				float limbSwing, float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
			// Groups as `(!wild && !ender) || invisible`: the glow shows when the Lootling is wild
			// or shows ender, and is never drawn while invisible.
			if (!entity.isWild() && !entity.showsEnder() || entity.isInvisible()) {
				return;
			}

			super.render(poseStack, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, ageInTicks, netHeadYaw, headPitch);
		}

		@Override
		public RenderType renderType() {
			return TYPE;
		}
	}
}
