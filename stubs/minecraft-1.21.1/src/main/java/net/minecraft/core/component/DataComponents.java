// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Locale;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentSerialization;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.util.Unit;
import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.enchantment.ItemEnchantments;

/** The vanilla item components the mod and the stand-in read (DYE and TOOLTIP_DISPLAY are 26.x's). */
public final class DataComponents {
	public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data",
			b -> b.persistent(CustomData.CODEC).networkSynchronized(CustomData.STREAM_CODEC));
	public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size",
			b -> b.persistent(Codec.INT).networkSynchronized(ByteBufCodecs.VAR_INT));
	/**
	 * This type has only a persistent codec, while the game's custom_name type is also
	 * network-synchronized with a stream codec.
	 */
	public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", b -> b.persistent(ComponentSerialization.CODEC));
	public static final DataComponentType<Rarity> RARITY = register("rarity",
			b -> b.persistent(Codec.STRING.xmap(s -> Rarity.valueOf(s.toUpperCase(Locale.ROOT)), r -> r.name().toLowerCase(Locale.ROOT)))
					.networkSynchronized(ByteBufCodecs.idMapper(i -> Rarity.values()[i], Rarity::ordinal)));
	/**
	 * The same holds for enchantments: the game gives this type a stream codec as well, and this
	 * stub gives it only a persistent codec.
	 */
	public static final DataComponentType<ItemEnchantments> ENCHANTMENTS = register("enchantments",
			b -> b.persistent(ItemEnchantments.CODEC));
	public static final DataComponentType<DyedItemColor> DYED_COLOR = register("dyed_color",
			b -> b.persistent(DyedItemColor.CODEC).networkSynchronized(DyedItemColor.STREAM_CODEC));
	public static final DataComponentType<DyeColor> DYE = register("dye",
			b -> b.persistent(DyeColor.CODEC).networkSynchronized(DyeColor.STREAM_CODEC));
	public static final DataComponentType<TooltipDisplay> TOOLTIP_DISPLAY = register("tooltip_display",
			b -> b.persistent(TooltipDisplay.CODEC));
	public static final DataComponentType<Unit> FIRE_RESISTANT = register("fire_resistant",
			b -> b.persistent(Unit.CODEC).networkSynchronized(StreamCodec.unit(Unit.INSTANCE)));
	public static final DataComponentType<FoodProperties> FOOD = register("food", b -> b.persistent(RecordCodecBuilder.create(i -> i.group(
			Codec.INT.fieldOf("nutrition").forGetter(FoodProperties::nutrition),
			Codec.FLOAT.fieldOf("saturation").forGetter(FoodProperties::saturation),
			Codec.BOOL.optionalFieldOf("can_always_eat", false).forGetter(FoodProperties::canAlwaysEat)
	).apply(i, FoodProperties::new))));

	private DataComponents() {
	}

	private static <T> DataComponentType<T> register(String name, UnaryOperator<DataComponentType.Builder<T>> builder) {
		return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, name, builder.apply(DataComponentType.builder()).build());
	}
}
