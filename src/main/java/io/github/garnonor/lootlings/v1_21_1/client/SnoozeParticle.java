package io.github.garnonor.lootlings.v1_21_1.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.SimpleParticleType;

/** A snooze particle that drifts up with a slight sway and fades in and out. */
public class SnoozeParticle extends TextureSheetParticle {
	private final double baseX;
	private final float phase;

	SnoozeParticle(ClientLevel level, double x, double y, double z, SpriteSet sprites) {
		super(level, x, y, z, 0.0, 0.0, 0.0);
		pickSprite(sprites);
		this.baseX = x;
		// A random phase from 0 to about 2π keeps neighbouring particles from swaying in step.
		this.phase = random.nextFloat() * 6.28f;
		this.lifetime = 46;
		// With no physics and no gravity, the particle climbs straight through blocks at its own
		// pace.
		this.hasPhysics = false;
		this.gravity = 0f;
		this.xd = 0.0;
		this.yd = 0.022;
		this.zd = 0.0;
		this.quadSize = 0.11f + random.nextFloat() * 0.04f;
		setColor(0.93f, 0.95f, 1.0f);
	}

	@Override
	public void tick() {
		super.tick();
		// A slow lazy sway as it climbs.
		this.x = baseX + Math.sin(age * 0.18 + phase) * 0.08;
		// Fade in briefly, then softly out over the last 40% of its life.
		float t = (float) age / lifetime;
		// For example, age 3 of 46 gives t≈0.065 and alpha≈0.43. Age 37 gives t≈0.80 and
		// alpha≈0.49. Age 46 gives 0.
		this.setAlpha(t < 0.15f ? t / 0.15f : 1.0f - Math.max(0f, (t - 0.6f) / 0.4f));
	}

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
	}

	public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {
		@Override
		public Particle createParticle(SimpleParticleType type, ClientLevel level, double x, double y, double z,
				double xd, double yd, double zd) {
			return new SnoozeParticle(level, x, y, z, sprites);
		}
	}
}
