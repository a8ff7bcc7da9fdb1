// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package com.mojang.blaze3d.vertex;

/** Where a model's quads go; the stand-in renderer records them (see standin.Client.Frame). */
public interface VertexConsumer {
}
