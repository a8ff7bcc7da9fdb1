// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.client.resources.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;

/**
 * Keeps only id, source, volume and pitch; the game's instance also holds position, looping, delay
 * and attenuation.
 */
public class SimpleSoundInstance implements SoundInstance {
	private final ResourceLocation location;
	private final SoundSource source;
	private final float volume, pitch;

	public SimpleSoundInstance(ResourceLocation location, SoundSource source, float volume, float pitch) {
		this.location = location;
		this.source = source;
		this.volume = volume;
		this.pitch = pitch;
	}

	public static SimpleSoundInstance forUI(Holder<SoundEvent> sound, float pitch) {
		return forUI(sound.value(), pitch);
	}

	public static SimpleSoundInstance forUI(SoundEvent sound, float pitch) {
		return new SimpleSoundInstance(sound.getLocation(), SoundSource.MASTER, 0.25F, pitch);
	}

	@Override
	public ResourceLocation getLocation() {
		return location;
	}

	@Override
	public SoundSource getSource() {
		return source;
	}

	@Override
	public float getVolume() {
		return volume;
	}

	@Override
	public float getPitch() {
		return pitch;
	}

	@Override
	public String toString() {
		return location + " (" + source + ", volume " + volume + ", pitch " + pitch + ")";
	}
}
