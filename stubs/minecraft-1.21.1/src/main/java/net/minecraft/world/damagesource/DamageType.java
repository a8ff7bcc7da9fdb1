// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.damagesource;

import java.util.Set;

import net.minecraft.tags.TagKey;

/** A kind of damage; the stand-in keeps its tags with it, as the game's data would list them. */
public record DamageType(String msgId, Set<TagKey<DamageType>> tags) {
}
