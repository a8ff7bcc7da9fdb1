// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

/** A particle drawn as one camera-facing textured quad (nothing is drawn: its sprite, size and layer are kept). */
public abstract class SingleQuadParticle extends Particle {
	protected float quadSize = 0.1F * (random.nextFloat() * 0.5F + 0.5F) * 2.0F;
	protected TextureAtlasSprite sprite;

	protected SingleQuadParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed,
			TextureAtlasSprite sprite) {
		super(level, x, y, z, xSpeed, ySpeed, zSpeed);
		this.sprite = sprite;
	}

	protected abstract Layer getLayer();

	@Override
	public ParticleRenderType getRenderType() {
		return ParticleRenderType.SINGLE_QUADS;
	}

	@Override
	public String toString() {
		return super.toString() + " " + sprite + String.format(" size %.3f ", quadSize) + getLayer().name();
	}

	public record Layer(String name) {
		public static final Layer OPAQUE = new Layer("opaque");
		public static final Layer TRANSLUCENT = new Layer("translucent");
	}
}
