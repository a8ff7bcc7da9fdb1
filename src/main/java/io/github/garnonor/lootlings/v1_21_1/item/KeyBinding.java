/*
 * Holds what a Lootling Key is bound to: the Lootling's UUID, a serial, an optional name, a dye
 * colour and an Ender flag. It also reads, writes and removes this binding on an item stack.
 * `Summons` treats the key as bound only while the serial matches the one in the Lootling's index
 * entry.
 */
package io.github.garnonor.lootlings.v1_21_1.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.garnonor.lootlings.v1_21_1.registry.ModComponents;
import io.netty.buffer.ByteBuf;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.DyedItemColor;

/**
 * The binding inside a Lootling Key: the Lootling's UUID, the key's serial, and a display name.
 */
public record KeyBinding(UUID lootling, int serial, String name, DyeColor color, boolean ender) {

    /**
     * Saved form. A missing name reads as "" and a missing ender flag as false, so both may be
     * absent from stored data.
     */
    public static final Codec<KeyBinding> CODEC = RecordCodecBuilder.create(i -> i.group(
            UUIDUtil.CODEC.fieldOf("lootling").forGetter(KeyBinding::lootling),
            Codec.INT.fieldOf("serial").forGetter(KeyBinding::serial),
            Codec.STRING.optionalFieldOf("name", "").forGetter(KeyBinding::name),
            DyeColor.CODEC.fieldOf("color").forGetter(KeyBinding::color),
            Codec.BOOL.optionalFieldOf("ender", false).forGetter(KeyBinding::ender)
    ).apply(i, KeyBinding::new));

    /**
     * Network form. Unlike the saved form, all five fields are always written, in this order.
     */
    public static final StreamCodec<ByteBuf, KeyBinding> STREAM_CODEC = StreamCodec.composite(
            UUIDUtil.STREAM_CODEC, KeyBinding::lootling,
            ByteBufCodecs.VAR_INT, KeyBinding::serial,
            ByteBufCodecs.STRING_UTF8, KeyBinding::name,
            DyeColor.STREAM_CODEC, KeyBinding::color,
            ByteBufCodecs.BOOL, KeyBinding::ender,
            KeyBinding::new);

    public Component displayName() {
        // An empty name falls back to the generic Lootling entity name instead of showing blank
        // text.
        return name.isEmpty() ? Component.translatable("entity.lootlings.lootling") : Component.literal(name);
    }

    @Nullable
    public static KeyBinding of(ItemStack stack) {
        return stack.get(ModComponents.KEY.get());
    }

    public static void set(ItemStack stack, KeyBinding binding) {
        stack.set(ModComponents.KEY.get(), binding);
        // Also dyes the item in the binding's colour. The mask keeps only the RGB bits of the
        // colour value, and `false` keeps the dye line out of the tooltip.
        stack.set(DataComponents.DYED_COLOR, new DyedItemColor(binding.color().getTextureDiffuseColor() & 0xFFFFFF, false));
    }

    public static void clear(ItemStack stack) {
        stack.remove(ModComponents.KEY.get());
        // Removes the dye as well, so an unbound key loses its colour together with its binding.
        stack.remove(DataComponents.DYED_COLOR);
    }
}
