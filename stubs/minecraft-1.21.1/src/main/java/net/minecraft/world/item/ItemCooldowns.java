// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

/** Items a player cannot use again for a while. */
public class ItemCooldowns {
	private final Map<Item, int[]> cooldowns = new HashMap<>();
	private int tickCount;

	public boolean isOnCooldown(Item item) {
		return getCooldownPercent(item, 0.0F) > 0.0F;
	}

	public float getCooldownPercent(Item item, float partialTick) {
		int[] span = cooldowns.get(item);
		if (span == null) {
			return 0.0F;
		}
		float left = span[1] - (tickCount + partialTick);
		return Math.max(0.0F, Math.min(1.0F, left / (span[1] - span[0])));
	}

	public void tick() {
		tickCount++;
		cooldowns.values().removeIf(span -> span[1] <= tickCount);
	}

	public void addCooldown(Item item, int ticks) {
		cooldowns.put(item, new int[] {tickCount, tickCount + ticks});
	}

	/** 26.x: by stack. */
	public void addCooldown(ItemStack stack, int ticks) {
		addCooldown(stack.getItem(), ticks);
	}

	public boolean isOnCooldown(ItemStack stack) {
		return isOnCooldown(stack.getItem());
	}
}
