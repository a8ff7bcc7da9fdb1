/*
 * Registers the Lootling entity type and supplies its attribute set when the attribute-creation
 * event fires.
 */
package io.github.garnonor.lootlings.v26_2.registry;

import io.github.garnonor.lootlings.v26_2.entity.Lootling;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {
    public static final DeferredRegister.Entities ENTITIES =
            DeferredRegister.createEntities("lootlings");

    /**
     * The hitbox is 0.75 wide and 0.95 tall, with eyes at 0.62, and clients track the entity
     * within 10 chunks.
     */
    public static final DeferredHolder<EntityType<?>, EntityType<Lootling>> LOOTLING =
            ENTITIES.registerEntityType("lootling", Lootling::new, MobCategory.CREATURE,
                    b -> b.sized(0.75F, 0.95F).eyeHeight(0.62F).clientTrackingRange(10));

    private ModEntities() {}

    /**
     * Must be subscribed to EntityAttributeCreationEvent, because a living entity type with no
     * registered attributes cannot be spawned properly.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(LOOTLING.get(), Lootling.createAttributes().build());
    }
}
