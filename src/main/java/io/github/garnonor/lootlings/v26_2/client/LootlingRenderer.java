/*
 * Draws the Lootling. extractRenderState copies the entity's skin, shown tier, flags, lock colour
 * and a motion sample into a LootlingRenderState, the model is posed from that, and the base
 * texture is picked per skin. Three layers then draw over the posed model: tier bands, a
 * dye-tinted lock and an emissive glow for wild or ender Lootlings, each skipped when the entity
 * is invisible. Textures are resolved once into static enum maps, so per-frame lookups only read
 * them.
 */
package io.github.garnonor.lootlings.v26_2.client;

import com.mojang.blaze3d.vertex.PoseStack;

import io.github.garnonor.lootlings.common.LootlingGeometry;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_2.entity.Lootling;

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

/** Renders the Lootling with band, lock and glow overlays. */
public class LootlingRenderer
        extends MobRenderer<Lootling, LootlingRenderState, LootlingModel> {

    /**
     * Same location that ClientSetup registers the layer definition under; the constructor bakes
     * the model from it.
     */
    public static final ModelLayerLocation LAYER = new ModelLayerLocation(
            Identifier.fromNamespaceAndPath("lootlings", "lootling"), "main");

    /**
     * Both maps are filled in the static block below; a key with no entry gives null from get.
     */
    private static final Map<LootlingSkin, Identifier> SKINS = new EnumMap<>(LootlingSkin.class);
    private static final Map<LootlingTier, Identifier> BANDS = new EnumMap<>(LootlingTier.class);
    private static final Identifier GLOW = id("textures/entity/lootling/glow.png");
    private static final Identifier LOCK = id("textures/entity/lootling/lock.png");

    static {
        for (LootlingSkin skin : LootlingSkin.values()) {
            SKINS.put(skin, id(skin.texture()));
        }
        for (LootlingTier tier : LootlingTier.values()) {
            if (tier != LootlingTier.WOODEN) { // wooden has no band texture
                // The path is built from the tier's id, so a tier whose id() is "x" maps to
                // textures/entity/lootling/bands_x.png.
                BANDS.put(tier, id("textures/entity/lootling/bands_" + tier.id() + ".png"));
            }
        }
    }

    private static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath("lootlings", path);
    }

    public LootlingRenderer(EntityRendererProvider.Context context) {
        // 0.42F is the shadow radius passed to MobRenderer.
        super(context, new LootlingModel(context.bakeLayer(LAYER)), 0.42F);
        // Each layer draws with this renderer's posed model; bands and lock submit with collector
        // order 1 and 2 respectively.
        addLayer(new BandsLayer(this));
        addLayer(new LockLayer(this));
        addLayer(new GlowLayer(this));
    }

    @Override
    public Identifier getTextureLocation(LootlingRenderState state) {
        // Every skin has an entry, since the static block maps all LootlingSkin values.
        return SKINS.get(state.skin);
    }

    @Override
    public LootlingRenderState createRenderState() {
        return new LootlingRenderState();
    }

    @Override
    public void extractRenderState(Lootling entity, LootlingRenderState state, float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.skin = entity.getSkin();
        // Hidden bands fall back to wooden, which has no band texture.
        state.tier = entity.showsBands() ? entity.getTier() : LootlingTier.WOODEN;
        state.wild = entity.isWild();
        state.tame = entity.isTame();
        state.magnet = entity.showsMagnet();
        state.ender = entity.showsEnder();
        state.lock = entity.shownLock();
        // Samples the entity's motion at the partial tick into the state's reused Sample instead
        // of allocating a new one.
        entity.motion.sample(partialTicks, state.motion);
    }

    @Override
    protected boolean shouldShowName(Lootling entity, double distanceToCameraSq) {
        // The entity can hide its name tag; otherwise the usual mob rules decide.
        return entity.showsName() && super.shouldShowName(entity, distanceToCameraSq);
    }

    @Override
    protected void scale(LootlingRenderState state, PoseStack poseStack) {
        // Uniform scale taken from the shared geometry, so the model's size is set in one place.
        poseStack.scale(LootlingGeometry.RENDER_SCALE, LootlingGeometry.RENDER_SCALE, LootlingGeometry.RENDER_SCALE);
    }

    /** Tier bands. */
    private static final class BandsLayer extends RenderLayer<LootlingRenderState, LootlingModel> {
        BandsLayer(RenderLayerParent<LootlingRenderState, LootlingModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                LootlingRenderState state, float yRot, float xRot) {
            // WOODEN has no BANDS entry, so a null texture covers both wooden tiers and hidden
            // bands, which extractRenderState maps to WOODEN.
            Identifier texture = BANDS.get(state.tier);
            if (texture == null || state.isInvisible) return;
            // A white-overlay progress of 0.0f keeps only the hurt tint in the overlay
            // coordinates.
            collector.order(1).submitModel(getParentModel(), state, poseStack,
                    RenderTypes.entityCutout(texture), light,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0f), state.outlineColor, null);
        }
    }

    /** Lock overlay tinted with the lock's dye color. */
    private static final class LockLayer extends RenderLayer<LootlingRenderState, LootlingModel> {
        LockLayer(RenderLayerParent<LootlingRenderState, LootlingModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                LootlingRenderState state, float yRot, float xRot) {
            // A null lock means the entity shows none, so nothing is drawn.
            if (state.lock == null || state.isInvisible) return;
            // The dye's diffuse colour tints the lock texture, so one texture serves every
            // DyeColor.
            collector.order(2).submitModel(getParentModel(), state, poseStack,
                    RenderTypes.entityCutout(LOCK), light,
                    LivingEntityRenderer.getOverlayCoords(state, 0.0f),
                    state.lock.getTextureDiffuseColor(), null, state.outlineColor, null);
        }
    }

    /** Emissive glow overlay, drawn only for wild or ender Lootlings. */
    private static final class GlowLayer extends EyesLayer<LootlingRenderState, LootlingModel> {
        GlowLayer(RenderLayerParent<LootlingRenderState, LootlingModel> parent) {
            super(parent);
        }

        @Override
        public void submit(PoseStack poseStack, SubmitNodeCollector collector, int light,
                LootlingRenderState state, float yRot, float xRot) {
            // EyesLayer draws full-bright, so the glow is gated here to visible wild or ender
            // states.
            if ((state.wild || state.ender) && !state.isInvisible) {
                super.submit(poseStack, collector, light, state, yRot, xRot);
            }
        }

        @Override
        public RenderType renderType() {
            // The eyes render type is what makes the glow texture emissive.
            return RenderTypes.eyes(GLOW);
        }
    }
}
