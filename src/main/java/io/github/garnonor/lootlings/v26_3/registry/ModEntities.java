/*
 * Registers the Lootling entity type and supplies its default attribute set when the attribute
 * creation event fires.
 */
package io.github.garnonor.lootlings.v26_3.registry;

import io.github.garnonor.lootlings.v26_3.entity.Lootling;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** The Lootlings entity types. Registered via the entity-aware {@link DeferredRegister.Entities}. */
public final class ModEntities {

    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("lootlings");

    /**
     * The hitbox is 0.75 blocks wide and 0.95 tall with eyes 0.62 above the feet; clients track it
     * within 10 chunks.
     */
    public static final DeferredHolder<net.minecraft.world.entity.EntityType<?>, EntityType<Lootling>> LOOTLING =
            ENTITIES.registerEntityType(
                    "lootling",
                    Lootling::new,
                    MobCategory.CREATURE,
                    b -> b
                            .sized(0.75f, 0.95f)
                            .eyeHeight(0.62f)
                            .clientTrackingRange(10)
            );

    private ModEntities() {
    }

    /** Registers the Lootling's default attributes. */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        // LOOTLING.get resolves here because this event fires after registries are filled; without
        // this entry the Lootling type would have no default attributes.
        event.put(LOOTLING.get(), Lootling.createAttributes().build());
    }
}
