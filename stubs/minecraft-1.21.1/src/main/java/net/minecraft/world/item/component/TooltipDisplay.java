// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.world.item.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** 26.x: whether a stack shows a tooltip, and which of its components' tooltip lines it hides. */
public record TooltipDisplay(boolean hideTooltip, Set<DataComponentType<?>> hiddenComponents) {
	public static final TooltipDisplay DEFAULT = new TooltipDisplay(false, Set.of());
	private static final Codec<DataComponentType<?>> TYPE = ResourceLocation.CODEC.xmap(BuiltInRegistries.DATA_COMPONENT_TYPE::get,
			BuiltInRegistries.DATA_COMPONENT_TYPE::getKey);
	public static final Codec<TooltipDisplay> CODEC = RecordCodecBuilder.create(i -> i.group(
			Codec.BOOL.optionalFieldOf("hide_tooltip", false).forGetter(TooltipDisplay::hideTooltip),
			TYPE.listOf().optionalFieldOf("hidden_components", List.of()).forGetter(d -> List.copyOf(d.hiddenComponents()))
	).apply(i, (hide, hidden) -> new TooltipDisplay(hide, new LinkedHashSet<>(hidden))));

	public TooltipDisplay withHidden(DataComponentType<?> component, boolean hidden) {
		Set<DataComponentType<?>> set = new LinkedHashSet<>(hiddenComponents);
		if (hidden) {
			set.add(component);
		} else {
			set.remove(component);
		}
		return new TooltipDisplay(hideTooltip, set);
	}

	public boolean shows(DataComponentType<?> component) {
		return !hideTooltip && !hiddenComponents.contains(component);
	}
}
