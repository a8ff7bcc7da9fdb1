/*
 * Registers four item data components under the lootlings namespace: a key binding, a chest tier,
 * a chest skin and a sleeping lootling's saved data. Tier and skin are saved by their string id
 * through enumCodec. Over the network they travel as their ordinal and are decoded with byId, so
 * client and server must share the same enum order.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v1_21_1.item.KeyBinding;

import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Data components that carry lootling identity. All persistent and network-synced. */
public final class ModComponents {

    /**
     * COMPONENTS must be attached to the mod event bus before registration runs, or the holders
     * below never resolve.
     */
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "lootlings");

    /** The lootling a key is bound to. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KeyBinding>> KEY =
            COMPONENTS.registerComponentType("key", b -> b
                    .persistent(KeyBinding.CODEC)
                    .networkSynchronized(KeyBinding.STREAM_CODEC));

    /** The tier of a lootling chest. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LootlingTier>> CHEST_TIER =
            COMPONENTS.registerComponentType("chest_tier", b -> b
                    .persistent(enumCodec(LootlingTier.values(), LootlingTier::id))
                    .networkSynchronized(ByteBufCodecs.VAR_INT.map(LootlingTier::byId, Enum::ordinal)));

    /** The chest's wood look. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LootlingSkin>> CHEST_SKIN =
            COMPONENTS.registerComponentType("chest_skin", b -> b
                    .persistent(enumCodec(LootlingSkin.values(), LootlingSkin::id))
                    .networkSynchronized(ByteBufCodecs.VAR_INT.map(LootlingSkin::byId, Enum::ordinal)));

    /** Saved data of a sleeping lootling carried by the item. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> SLEEPER =
            COMPONENTS.registerComponentType("sleeper", b -> b
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(CustomData.STREAM_CODEC));

    /** A codec over a small enum, matched by its id. */
    private static <E extends Enum<E>> Codec<E> enumCodec(E[] values, Function<E, String> id) {
        // Decoding scans values in declaration order and returns the first constant whose id
        // equals the string. Encoding just applies id, so ids must be unique for a save and load
        // to give back the same constant.
        return Codec.STRING.comapFlatMap(s -> {
            for (E value : values) {
                // For a small enum this linear scan is cheap, and it needs no lookup map kept in
                // sync with the values array.
                if (id.apply(value).equals(s)) {
                    return DataResult.success(value);
                }
            }
            // A string matching no id yields an error result naming that string, not a fallback
            // constant, so the component fails to decode.
            return DataResult.error(() -> "Unknown value " + s);
        }, id);
    }

    private ModComponents() {
    }
}
