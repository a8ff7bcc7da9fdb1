/*
 * Boots the mod by asking MinecraftVersion for the running game version and the implementation
 * package that serves it, and fails startup with the list of supported versions when there is
 * none. Only after that choice does it load the chosen package's Entrypoint class reflectively and
 * hand it the mod bus, container and dist. This keeps every version-specific class unresolved
 * until the matching one is known.
 */
package io.github.garnonor.lootlings;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Version-independent bootstrap. Picks the implementation matching the running game before loading that
 * version's vanilla-touching code.
 */
@Mod(Lootlings.MOD_ID)
public final class Lootlings {
    public static final String MOD_ID = "lootlings";
    public static final Logger LOGGER = LoggerFactory.getLogger("Lootlings");

    public Lootlings(IEventBus modBus, ModContainer container, Dist dist) {
        String minecraft = MinecraftVersion.detect();
        String implementation = MinecraftVersion.implementationFor(minecraft);
        if (implementation == null) {
            throw new IllegalStateException("Lootlings does not support Minecraft " + minecraft
                    + ". Supported versions: " + String.join(", ", MinecraftVersion.supported()));
        }
        LOGGER.info("Lootlings: running the {} implementation on Minecraft {}", implementation, minecraft);

        LootlingsEntrypoint entrypoint;
        try {
            // The class name is built from the implementation string. It must therefore name a
            // package under io.github.garnonor.lootlings holding an Entrypoint with a no-argument
            // constructor that implements LootlingsEntrypoint. A missing class or constructor is
            // rewrapped below, but a failed cast on the next line is a ClassCastException and is
            // not caught here.
            Class<?> entrypointClass = Class.forName(
                    "io.github.garnonor.lootlings." + implementation + ".Entrypoint", true,
                    Lootlings.class.getClassLoader());
            entrypoint = (LootlingsEntrypoint) entrypointClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(
                    "Lootlings: the " + implementation + " implementation is missing from this jar", e);
        }
        entrypoint.init(modBus, container, dist);
    }
}
