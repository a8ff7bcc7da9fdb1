/*
 * Binds a key item stack to one lootling through a data component. The component holds the
 * lootling's UUID, a serial that Summons compares with the index entry, a display name, a dye
 * colour and an ender flag. set writes the component together with a matching dye colour and a
 * tooltip setting that hides the dye line, and clear removes those three together.
 */
package io.github.garnonor.lootlings.v26_2.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.garnonor.lootlings.v26_2.registry.ModComponents;
import io.netty.buffer.ByteBuf;

import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * Links a key item to a lootling by its UUID and key serial.
 */
public record KeyBinding(UUID lootling, int serial, String name, DyeColor color, boolean ender) {
    /**
     * Saved-data codec: a missing name reads as empty and a missing ender flag reads as false, so
     * a key saved without those fields still loads.
     */
    public static final Codec<KeyBinding> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        UUIDUtil.CODEC.fieldOf("lootling").forGetter(KeyBinding::lootling),
        Codec.INT.fieldOf("serial").forGetter(KeyBinding::serial),
        Codec.STRING.optionalFieldOf("name", "").forGetter(KeyBinding::name),
        DyeColor.CODEC.fieldOf("color").forGetter(KeyBinding::color),
        Codec.BOOL.optionalFieldOf("ender", false).forGetter(KeyBinding::ender)
    ).apply(instance, KeyBinding::new));

    /**
     * Network codec; the fields are written and read in this order, with the serial as a VarInt.
     */
    public static final StreamCodec<ByteBuf, KeyBinding> STREAM_CODEC = StreamCodec.composite(
        UUIDUtil.STREAM_CODEC, KeyBinding::lootling,
        ByteBufCodecs.VAR_INT, KeyBinding::serial,
        ByteBufCodecs.STRING_UTF8, KeyBinding::name,
        DyeColor.STREAM_CODEC, KeyBinding::color,
        ByteBufCodecs.BOOL, KeyBinding::ender,
        KeyBinding::new
    );

    /**
     * An empty name falls back to the generic lootling entity name.
     */
    public Component displayName() {
        return this.name.isEmpty()
            ? Component.translatable("entity.lootlings.lootling")
            : Component.literal(this.name);
    }

    /**
     * Returns null for stacks that carry no key component.
     */
    public static @Nullable KeyBinding of(ItemStack stack) {
        return stack.get(ModComponents.KEY.get());
    }

    public static void set(ItemStack stack, KeyBinding key) {
        stack.set(ModComponents.KEY.get(), key);
        // Masking with 0xffffff keeps only the RGB bits of the dye's texture colour.
        stack.set(
            DataComponents.DYED_COLOR,
            new DyedItemColor(key.color().getTextureDiffuseColor() & 0xffffff));
        // Hide the dye line from the tooltip.
        stack.set(DataComponents.TOOLTIP_DISPLAY,
            TooltipDisplay.DEFAULT.withHidden(DataComponents.DYED_COLOR, true));
    }

    /**
     * The tooltip display component is removed entirely, not just the dye-line flag.
     */
    public static void clear(ItemStack stack) {
        stack.remove(ModComponents.KEY.get());
        stack.remove(DataComponents.DYED_COLOR);
        stack.remove(DataComponents.TOOLTIP_DISPLAY);
    }
}
