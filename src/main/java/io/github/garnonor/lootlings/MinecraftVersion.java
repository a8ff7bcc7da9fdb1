package io.github.garnonor.lootlings;

import java.util.List;
import java.util.Map;

import net.neoforged.fml.ModList;

/**
 * Which Minecraft is running, asked of the loader in the one way every supported NeoForge answers, and which
 * implementation package serves it. Touches no vanilla class.
 */
final class MinecraftVersion {
    private static final Map<String, String> IMPLEMENTATIONS = Map.of(
            "1.21.1", "v1_21_1",
            "26.2", "v26_2",
            "26.3", "v26_3");

    private MinecraftVersion() {
    }

    static String detect() {
        return ModList.get().getModContainerById("minecraft")
                .map(minecraft -> minecraft.getModInfo().getVersion().toString())
                .orElse("unknown");
    }

    /** The implementation package for a Minecraft version, or null when it is not supported. */
    static String implementationFor(String minecraft) {
        return IMPLEMENTATIONS.get(minecraft);
    }

    static List<String> supported() {
        return List.of("1.21.1", "26.2", "26.3");
    }
}
