package io.github.garnonor.lootlings.v26_2.client;

import io.github.garnonor.lootlings.common.LootlingMotion;
import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;

import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.world.item.DyeColor;

import org.jspecify.annotations.Nullable;

/** Render-state snapshot consumed by {@link LootlingModel} and {@link LootlingRenderer}. */
public class LootlingRenderState extends LivingEntityRenderState {
    /**
     * These defaults hold until the first extract. WOODEN has no band texture, so no band overlay
     * is drawn.
     */
    public LootlingSkin skin = LootlingSkin.OAK;
    public LootlingTier tier = LootlingTier.WOODEN;
    public boolean wild;
    public boolean tame;
    public boolean magnet;
    public boolean ender;
    /**
     * Null when no lock is shown; LockLayer then draws nothing.
     */
    public @Nullable DyeColor lock;
    /** Motion snapshot sampled from the entity each frame. */
    public final LootlingMotion.Sample motion = new LootlingMotion.Sample();
}
