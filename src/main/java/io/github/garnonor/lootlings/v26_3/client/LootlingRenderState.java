/*
 * Holds one frame's worth of entity data, filled by LootlingRenderer.extractRenderState and read
 * by the model and the render layers; skin and tier keep their defaults until the first
 * extraction.
 */
package io.github.garnonor.lootlings.v26_3.client;

import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.item.DyeColor;

import org.jspecify.annotations.Nullable;

/** Everything the renderer needs, snapshotted off the entity once per frame. */
public class LootlingRenderState extends LivingEntityRenderState {

    public LootlingSkin skin = LootlingSkin.OAK;
    /**
     * WOODEN also stands for "no bands", because it has no entry in the renderer's band map.
     */
    public LootlingTier tier = LootlingTier.WOODEN;
    public boolean wild;
    public boolean tame;
    public boolean magnet;
    public boolean ender;
    /**
     * While this is null, the padlock layer is skipped.
     */
    public @Nullable DyeColor lock;
    /**
     * The field is final, so each frame's motion sample is written into this one instance.
     */
    public final LootlingMotion.Sample motion = new LootlingMotion.Sample();
}
