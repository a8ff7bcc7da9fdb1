// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.level.material;

/** A fluid kind: none, water or lava. */
public final class Fluid {
	private final String name;
	private final FluidState source;

	Fluid(String name) {
		this.name = name;
		// This fluid has only a source state; the game's fluids also have flowing states.
		this.source = new FluidState(this);
	}

	public FluidState defaultFluidState() {
		return source;
	}

	@Override
	public String toString() {
		return "minecraft:" + name;
	}
}
