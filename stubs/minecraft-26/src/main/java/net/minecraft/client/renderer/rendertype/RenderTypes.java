// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public class RenderTypes {
	public static RenderType entityCutout(Identifier texture) {
		return RenderType.of("entity_cutout", texture);
	}

	public static RenderType entityCutoutNoCull(Identifier texture) {
		return RenderType.of("entity_cutout_no_cull", texture);
	}

	public static RenderType eyes(Identifier texture) {
		return RenderType.of("eyes", texture);
	}
}
