/*
 * Client particle that drifts upward for a fixed life while swaying sideways and fading in and
 * out. The constructor fixes the rise speed, a random size and a random sway phase. tick lets the
 * base particle advance position and age, then overrides x with a sine offset around the spawn x
 * and sets alpha from the fraction of life used. Provider creates one per spawn with a random
 * sprite from the registered set.
 */
package io.github.garnonor.lootlings.v26_2.client;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.SingleQuadParticle;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.util.RandomSource;

/** Snooze particle: rises, sways, fades in and out; never collides. */
public class SnoozeParticle extends SingleQuadParticle {

    private final double baseX;
    private final float phase;

    SnoozeParticle(ClientLevel level, double x, double y, double z, TextureAtlasSprite sprite,
                   RandomSource random) {
        super(level, x, y, z, 0.0, 0.0, 0.0, sprite);
        this.baseX = x;
        // Random phase in roughly 0 to 2π so nearby particles do not sway in step.
        this.phase = random.nextFloat() * 6.28f;
        // 46 ticks of life; tick divides age by this to get the life fraction.
        this.lifetime = 46;
        this.hasPhysics = false;
        this.gravity = 0.0f;
        this.xd = 0.0;
        this.yd = 0.022; // slow rise; sway is applied geometrically below
        this.zd = 0.0;
        // Size ranges from 0.11 to 0.15.
        this.quadSize = 0.11f + random.nextFloat() * 0.04f;
        setColor(0.93f, 0.95f, 1.0f);
    }

    @Override
    public void tick() {
        super.tick();
        // x is set absolutely rather than added, so the sway stays within ±0.08 of baseX; at 0.18
        // rad per tick one sway cycle takes about 35 ticks.
        this.x = this.baseX + Math.sin(this.age * 0.18 + this.phase) * 0.08;
        // For example, at age 23 t is 0.5 and alpha is 1; at age 41 t is about 0.89 and alpha is
        // about 1 − 0.29/0.4 ≈ 0.27.
        float t = (float) this.age / this.lifetime;
        // Fade in over the first 15% of life, hold, then fade out over the last 40%.
        this.setAlpha(t < 0.15f ? t / 0.15f : 1.0f - Math.max(0.0f, (t - 0.6f) / 0.4f));
    }

    @Override
    protected Layer getLayer() {
        // The translucent layer is needed for the alpha fade to show.
        return Layer.TRANSLUCENT;
    }

    public record Provider(SpriteSet sprites) implements ParticleProvider<SimpleParticleType> {

        @Override
        public Particle createParticle(SimpleParticleType type, ClientLevel level, double x,
                                       double y, double z, double xd, double yd, double zd,
                                       RandomSource random) {
            return new SnoozeParticle(level, x, y, z, this.sprites.get(random), random);
        }
    }
}
