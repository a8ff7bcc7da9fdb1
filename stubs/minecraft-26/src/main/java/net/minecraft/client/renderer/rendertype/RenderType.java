// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.renderer.rendertype;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** A named render state with its texture; the same name and texture give the same instance, as the game memoizes them. */
public class RenderType {
	private static final Map<String, RenderType> TYPES = new HashMap<>();
	private final String name;
	private final Identifier texture;

	private RenderType(String name, Identifier texture) {
		this.name = name;
		this.texture = texture;
		standin.Assets.texture(texture.getNamespace(), texture.getPath());
	}

	static RenderType of(String name, Identifier texture) {
		return TYPES.computeIfAbsent(name + "/" + texture, k -> new RenderType(name, texture));
	}

	@Override
	public String toString() {
		return name + "(" + texture + ")";
	}
}
