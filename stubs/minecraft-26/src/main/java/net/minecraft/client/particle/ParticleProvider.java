// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.particle;

import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.util.RandomSource;

public interface ParticleProvider<T extends ParticleOptions> {
	@Nullable
	Particle createParticle(T type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
			RandomSource random);

	/** The shared engine's call (1.21.1's shape), with a fresh random. */
	@Nullable
	default Particle createParticle(T type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed,
			double zSpeed) {
		return createParticle(type, level, x, y, z, xSpeed, ySpeed, zSpeed, RandomSource.create());
	}
}
