// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.particle;

public interface ParticleRenderType {
	ParticleRenderType PARTICLE_SHEET_TRANSLUCENT = new ParticleRenderType() {
		@Override
		public String toString() {
			return "PARTICLE_SHEET_TRANSLUCENT";
		}
	};
	/** 26.x's group of the single-quad particles. */
	ParticleRenderType SINGLE_QUADS = new ParticleRenderType() {
		@Override
		public String toString() {
			return "SINGLE_QUADS";
		}
	};
}
