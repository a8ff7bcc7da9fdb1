/*
 * Declares the data component types that Lootling item stacks carry, each with a codec for saving
 * and a stream codec for syncing to clients. The holders resolve only once COMPONENTS has taken
 * part in registration. The two enum components save as id strings through enumCodec but sync as
 * the constant's ordinal, which the receiving side hands to byId.
 */
package io.github.garnonor.lootlings.v26_3.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_3.item.KeyBinding;

import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data components attached to Lootling items. */
public final class ModComponents {

    /**
     * All four holders below register through this one register under the lootlings namespace; it
     * must be declared first, since static fields initialise top to bottom and the holders call it
     * as they do.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "lootlings");

    /** A Lootling Key's binding to its Lootling. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KeyBinding>> KEY =
            COMPONENTS.registerComponentType("key", b -> b
                    .persistent(KeyBinding.CODEC)
                    .networkSynchronized(KeyBinding.STREAM_CODEC));

    /** A Lootling Chest's size tier. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LootlingTier>> CHEST_TIER =
            COMPONENTS.registerComponentType("chest_tier", b -> b
                    .persistent(enumCodec(LootlingTier.values(), LootlingTier::id))
                    .networkSynchronized(
                            ByteBufCodecs.VAR_INT.map(LootlingTier::byId, Enum::ordinal)));

    /** A Lootling Chest's Lootling skin. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LootlingSkin>> CHEST_SKIN =
            COMPONENTS.registerComponentType("chest_skin", b -> b
                    .persistent(enumCodec(LootlingSkin.values(), LootlingSkin::id))
                    .networkSynchronized(
                            ByteBufCodecs.VAR_INT.map(LootlingSkin::byId, Enum::ordinal)));

    /** Saved data of a sleeping Lootling, kept as custom data. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> SLEEPER =
            COMPONENTS.registerComponentType("sleeper", b -> b
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(CustomData.STREAM_CODEC));

    private ModComponents() {}

    /**
     * Builds a codec that saves a constant as the string its id function gives and loads it by
     * scanning values for the constant whose id equals the stored string.
     */
    private static <E extends Enum<E>> Codec<E> enumCodec(E[] values, Function<E, String> id) {
        return Codec.STRING.comapFlatMap(name -> {
            // A linear search, so if two constants share an id the first one in values is the one
            // returned.
            for (E v : values) {
                if (id.apply(v).equals(name)) {
                    return DataResult.success(v);
                }
            }
            // A stored string that matches no id, such as one left after an id changed, yields an
            // error result rather than a fallback constant.
            return DataResult.error(() -> "Unknown value " + name);
        }, id);
    }
}
