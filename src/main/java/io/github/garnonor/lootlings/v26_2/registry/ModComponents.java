/*
 * Registers the data component types stored on the mod's items under the lootlings namespace: a
 * key binding, a tier, a skin, and raw sleeper entity data. Each component gets a persistent codec
 * for saving and a stream codec for syncing to clients. The two enum components are saved as their
 * string ids through a shared lookup helper, but they travel over the network as ordinals. The
 * enum order must therefore agree on client and server.
 */
package io.github.garnonor.lootlings.v26_2.registry;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import io.github.garnonor.lootlings.common.LootlingSkin;
import io.github.garnonor.lootlings.common.LootlingTier;
import io.github.garnonor.lootlings.v26_2.item.KeyBinding;

import java.util.function.Function;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.item.component.CustomData;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * Data components carried by the lootling items:
 * <ul>
 *   <li>{@link #KEY} — the {@link KeyBinding} stored on a Lootling Key.</li>
 *   <li>{@link #CHEST_TIER} / {@link #CHEST_SKIN} — the tier and skin
 *       carried on a bagged lootling ({@link io.github.garnonor.lootlings.common.LootlingTier}
 *       / {@link io.github.garnonor.lootlings.common.LootlingSkin}).</li>
 * </ul>
 */
public final class ModComponents {
    public static final DeferredRegister.DataComponents COMPONENTS =
            DeferredRegister.createDataComponents(Registries.DATA_COMPONENT_TYPE, "lootlings");

    public static final DeferredHolder<DataComponentType<?>, DataComponentType<KeyBinding>> KEY =
            COMPONENTS.registerComponentType("key", b -> b
                    .persistent(KeyBinding.CODEC)
                    .networkSynchronized(KeyBinding.STREAM_CODEC));

    /**
     * The tier is saved by its id string, so saved data does not depend on constant order. On the
     * wire it is sent as its ordinal and read back with byId, so byId must map each ordinal to the
     * same constant. For example, the tier with ordinal 2 is sent as VAR_INT 2.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LootlingTier>> CHEST_TIER =
            COMPONENTS.registerComponentType("chest_tier", b -> b
                    .persistent(enumCodec(LootlingTier.values(), LootlingTier::id))
                    .networkSynchronized(ByteBufCodecs.VAR_INT.map(LootlingTier::byId, Enum::ordinal)));

    /**
     * Mirrors the tier component: the skin is saved as its id string and synced as its ordinal.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<LootlingSkin>> CHEST_SKIN =
            COMPONENTS.registerComponentType("chest_skin", b -> b
                    .persistent(enumCodec(LootlingSkin.values(), LootlingSkin::id))
                    .networkSynchronized(ByteBufCodecs.VAR_INT.map(LootlingSkin::byId, Enum::ordinal)));

    /**
     * Raw sleeper entity data carried on a bagged lootling. Round-trips through the
     * vanilla {@link net.minecraft.world.item.component.CustomData} codec.
     */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<CustomData>> SLEEPER =
            COMPONENTS.registerComponentType("sleeper", b -> b
                    .persistent(CustomData.CODEC)
                    .networkSynchronized(CustomData.STREAM_CODEC));

    /**
     * Builds a string codec for an enum. Decoding searches the given values in order, comparing
     * each constant's id with the stored string, and encoding simply applies id. An unknown string
     * returns an error result instead of a default, so that component fails to decode. If two
     * constants share an id, the earlier one in the array wins.
     */
    private static <E extends Enum<E>> Codec<E> enumCodec(E[] values, Function<E, String> id) {
        return Codec.STRING.comapFlatMap(s -> {
            for (E value : values) if (id.apply(value).equals(s)) return DataResult.success(value);
            return DataResult.error(() -> "Unknown value " + s);
        }, id);
    }

    /**
     * Only holds static registrations and is never instantiated.
     */
    private ModComponents() {}
}
