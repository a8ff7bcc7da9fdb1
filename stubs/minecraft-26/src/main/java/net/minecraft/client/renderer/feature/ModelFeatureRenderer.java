// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.feature;

public class ModelFeatureRenderer {
	/** The block-breaking overlay drawn over a model (the stand-in draws none). */
	public record CrumblingOverlay() {
	}
}
