// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.particle;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.json.JsonFormat;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

/** Makes and ticks the client's particles; the sprites come from assets/<ns>/particles/<name>.json. */
public class ParticleEngine {
	private final Map<ParticleType<?>, ParticleProvider<?>> providers = new HashMap<>();
	private final Map<ResourceLocation, MutableSpriteSet> spriteSets = new HashMap<>();
	private final List<Particle> particles = new ArrayList<>();
	private ClientLevel level;

	public void setLevel(@Nullable ClientLevel level) {
		this.level = level;
		particles.clear();
	}

	public <T extends ParticleOptions> void register(ParticleType<T> type, SpriteParticleRegistration<T> registration) {
		MutableSpriteSet sprites = new MutableSpriteSet();
		spriteSets.put(BuiltInRegistries.PARTICLE_TYPE.getKey(type), sprites);
		providers.put(type, registration.create(sprites));
	}

	/** Reads each sprite-set particle's texture list, as the game's resource reload does. */
	public void reload() {
		spriteSets.forEach((id, set) -> {
			String path = "assets/" + id.getNamespace() + "/particles/" + id.getPath() + ".json";
			try (InputStream in = Thread.currentThread().getContextClassLoader().getResourceAsStream(path)) {
				if (in == null) {
					throw new IllegalStateException("Missing texture list for particle: " + id);
				}
				Config json = JsonFormat.minimalInstance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
				List<String> textures = json.get("textures");
				set.sprites.clear();
				for (String texture : textures) {
					ResourceLocation name = texture.contains(":") ? ResourceLocation.parse(texture) : ResourceLocation.withDefaultNamespace(texture);
					set.sprites.add(new TextureAtlasSprite(name.withPath("particle/" + name.getPath())));
				}
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	@Nullable
	@SuppressWarnings("unchecked")
	public Particle createParticle(ParticleOptions options, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
		ParticleProvider<ParticleOptions> provider = (ParticleProvider<ParticleOptions>) providers.get(options.getType());
		Particle particle = provider == null ? null : provider.createParticle(options, level, x, y, z, xSpeed, ySpeed, zSpeed);
		if (particle != null) {
			add(particle);
		}
		return particle;
	}

	/**
	 * This stub has no cap on the count, while the game's engine queues new particles and keeps at
	 * most 16384 per render type, dropping the oldest.
	 */
	public void add(Particle particle) {
		particles.add(particle);
	}

	public void tick() {
		for (Particle particle : List.copyOf(particles)) {
			particle.tick();
		}
		particles.removeIf(p -> !p.isAlive());
	}

	/** The live particles (for a look from the host). */
	public List<Particle> live() {
		return List.copyOf(particles);
	}

	@FunctionalInterface
	public interface SpriteParticleRegistration<T extends ParticleOptions> {
		ParticleProvider<T> create(SpriteSet sprites);
	}

	static final class MutableSpriteSet implements SpriteSet {
		final List<TextureAtlasSprite> sprites = new ArrayList<>();

		@Override
		public TextureAtlasSprite get(int age, int lifetime) {
			return sprites.get(age * (sprites.size() - 1) / lifetime);
		}

		@Override
		public TextureAtlasSprite get(RandomSource random) {
			return sprites.get(random.nextInt(sprites.size()));
		}
	}
}
