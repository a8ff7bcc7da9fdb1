// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvent {
	private final ResourceLocation location;

	private SoundEvent(ResourceLocation location) {
		this.location = location;
	}

	public static SoundEvent createVariableRangeEvent(ResourceLocation location) {
		return new SoundEvent(location);
	}

	public ResourceLocation getLocation() {
		return location;
	}

	/** 26.x holds some vanilla sounds (SoundEvents.GENERIC_EAT) as holders: their value() is the event itself. */
	public SoundEvent value() {
		return this;
	}

	@Override
	public String toString() {
		return "SoundEvent[" + location + "]";
	}
}
