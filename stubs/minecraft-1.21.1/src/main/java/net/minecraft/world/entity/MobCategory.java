// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.entity;

public enum MobCategory {
	MONSTER("monster", false),
	CREATURE("creature", true),
	AMBIENT("ambient", true),
	MISC("misc", true);

	private final String name;
	private final boolean friendly;

	MobCategory(String name, boolean friendly) {
		this.name = name;
		this.friendly = friendly;
	}

	public String getName() {
		return name;
	}

	public boolean isFriendly() {
		return friendly;
	}

	public int getDespawnDistance() {
		return 128;
	}

	public int getNoDespawnDistance() {
		return 32;
	}
}
