// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package com.mojang.blaze3d.pipeline;

import net.minecraft.resources.Identifier;

/** A named set of render states (shaders, blending); the stand-in only keeps its id. */
public record RenderPipeline(Identifier location) {
}
