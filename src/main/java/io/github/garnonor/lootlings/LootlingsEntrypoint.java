package io.github.garnonor.lootlings;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;

/**
 * Version-specific bootstrap. Each version set provides one implementation, and only the one matching
 * the running game is instantiated -- so nothing that touches that version's vanilla classes is loaded
 * otherwise.
 */
public interface LootlingsEntrypoint {
    /**
     * Called once from the Lootlings constructor, after the running version has been checked. The
     * class is created by reflection, so it needs a no-arg constructor.
     */
    void init(IEventBus modBus, ModContainer container, Dist dist);
}
