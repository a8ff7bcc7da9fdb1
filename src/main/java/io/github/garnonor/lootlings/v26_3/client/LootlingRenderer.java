/*
 * Draws Lootlings from a state that is refilled every frame. A static block builds the texture
 * locations up front: one per skin, and one band texture per tier other than WOODEN.
 * extractRenderState copies the entity's flags, skin, shown tier, lock and motion sample into the
 * state. After that, the model and three layers read only the state. getTextureLocation picks the
 * base skin, and the band, padlock and glow layers each return early when their flag is absent or
 * the entity is invisible.
 */
package io.github.garnonor.lootlings.v26_3.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.garnonor.lootlings.common.LootlingGeometry;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_3.entity.Lootling;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.resources.Identifier;

/**
 * Renders the Lootling: the shared model, a base texture per skin, and
 * tier band, lock and glow layers.
 */
public class LootlingRenderer extends MobRenderer<Lootling, LootlingRenderState, LootlingModel> {

    /**
     * This location is shared with ClientSetup.registerLayers, which registers the definition that
     * the constructor bakes.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("lootlings", "lootling"), "main");

    private static final Map<LootlingSkin, Identifier> SKINS = new EnumMap<>(LootlingSkin.class);
    /**
     * There is no WOODEN key, so BANDS.get returns null for that tier, and BandsLayer treats null
     * as "draw nothing".
     */
    private static final Map<LootlingTier, Identifier> BANDS = new EnumMap<>(LootlingTier.class);
    private static final Identifier GLOW = id("textures/entity/lootling/glow.png");
    private static final Identifier LOCK = id("textures/entity/lootling/lock.png");

    static {
        for (LootlingSkin skin : LootlingSkin.values()) {
            // Every skin gets an entry, so getTextureLocation returns a location for any skin the
            // state holds.
            SKINS.put(skin, id(skin.texture()));
        }
        for (LootlingTier tier : LootlingTier.values()) {
            if (tier != LootlingTier.WOODEN) {
                // As an illustration, a tier whose id() returned "stone" would map to
                // textures/entity/lootling/bands_stone.png.
                BANDS.put(tier, id("textures/entity/lootling/bands_" + tier.id() + ".png"));
            }
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("lootlings", path);
    }

    public LootlingRenderer(EntityRendererProvider.Context context) {
        // The third argument, 0.42f, is the shadow radius passed to MobRenderer.
        super(context, new LootlingModel(context.bakeLayer(LAYER)), 0.42f);
        // The three layers are added in the order bands, lock, glow.
        addLayer(new BandsLayer(this));
        addLayer(new LockLayer(this));
        addLayer(new GlowLayer(this));
    }

    @Override
    public Identifier getTextureLocation(LootlingRenderState state) {
        return SKINS.get(state.skin);
    }

    @Override
    public LootlingRenderState createRenderState() {
        return new LootlingRenderState();
    }

    @Override
    public void extractRenderState(Lootling entity, LootlingRenderState state, float partialTick) {
        super.extractRenderState(entity, state, partialTick);
        state.skin = entity.getSkin();
        // When bands are hidden, the tier is forced to WOODEN, and since WOODEN has no band
        // texture, BandsLayer draws nothing.
        state.tier = entity.showsBands() ? entity.getTier() : LootlingTier.WOODEN;
        state.wild = entity.isWild();
        state.tame = entity.isTame();
        state.magnet = entity.showsMagnet();
        state.ender = entity.showsEnder();
        state.lock = entity.shownLock();
        // The motion sample for this partial tick is written into the state's own sample object.
        entity.motion.sample(partialTick, state.motion);
    }

    @Override
    protected boolean shouldShowName(Lootling entity, double distanceToCameraSq) {
        // The name shows only when the entity allows it and the usual distance and visibility
        // checks also pass.
        return entity.showsName() && super.shouldShowName(entity, distanceToCameraSq);
    }

    @Override
    protected void scale(LootlingRenderState state, PoseStack poseStack) {
        // draw at 80% of the model size
        poseStack.scale(LootlingGeometry.RENDER_SCALE, LootlingGeometry.RENDER_SCALE, LootlingGeometry.RENDER_SCALE);
    }

    /** Tier band layer; the wooden tier has no bands. */
    private static final class BandsLayer extends RenderLayer<LootlingRenderState, LootlingModel> {

        BandsLayer(RenderLayerParent<LootlingRenderState, LootlingModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                           LootlingRenderState state, float yRot, float xRot) {
            // The texture is null for WOODEN, which covers both wooden entities and entities whose
            // bands are hidden.
            Identifier texture = BANDS.get(state.tier);
            if (texture == null || state.isInvisible) {
                return;
            }
            // The band layer submits at order 1 and the lock layer at order 2, so the two overlays
            // of the same geometry are ordered relative to each other.
            collector.order(1).submitModel(
                    getParentModel(),
                    state,
                    poseStack,
                    RenderTypes.entityCutout(texture),
                    lightCoords,
                    LivingEntityRenderer.getOverlayCoords(state, 0f),
                    state.outlineColor
            );
        }
    }

    /** The padlock, tinted to the lock dye; only drawn while a lock colour is shown. */
    private static final class LockLayer extends RenderLayer<LootlingRenderState, LootlingModel> {

        LockLayer(RenderLayerParent<LootlingRenderState, LootlingModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                           LootlingRenderState state, float yRot, float xRot) {
            if (state.lock == null || state.isInvisible) {
                return;
            }
            // The dye's diffuse colour is passed as the tint for the lock texture.
            int rgb = state.lock.getTextureDiffuseColor();
            collector.order(2).submitModel(
                    getParentModel(),
                    state,
                    poseStack,
                    RenderTypes.entityCutout(LOCK),
                    lightCoords,
                    LivingEntityRenderer.getOverlayCoords(state, 0f),
                    rgb,
                    null,
                    state.outlineColor
            );
        }
    }

    /** Self-lit glow, drawn for wild or Ender Lootlings. */
    private static final class GlowLayer extends EyesLayer<LootlingRenderState, LootlingModel> {

        GlowLayer(RenderLayerParent<LootlingRenderState, LootlingModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int lightCoords,
                           LootlingRenderState state, float yRot, float xRot) {
            // Because && binds tighter than ||, this reads as (neither wild nor ender) or
            // invisible, and either case skips the glow.
            if (!state.wild && !state.ender || state.isInvisible) {
                return;
            }
            // EyesLayer draws the model with renderType(), so the glow does not depend on world
            // light.
            super.submit(poseStack, collector, lightCoords, state, yRot, xRot);
        }

        @Override
        public RenderType renderType() {
            // The eyes render type makes the GLOW texture appear self-lit.
            return RenderTypes.eyes(GLOW);
        }
    }
}
