/*
 * Registers the lootling entity type as a creature with a 0.75-wide, 0.95-tall hitbox.
 * registerAttributes supplies its attribute set.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import io.github.garnonor.lootlings.v1_21_1.entity.Lootling;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModEntities {

    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.ENTITY_TYPE, "lootlings");

    public static final DeferredHolder<EntityType<?>, EntityType<Lootling>> LOOTLING = ENTITIES.register("lootling",
            () -> EntityType.Builder.of(Lootling::new, MobCategory.CREATURE)
                    .sized(0.75F, 0.95F)
                    .eyeHeight(0.62F)
                    .clientTrackingRange(10)
                    .build("lootling")
    );

    private ModEntities() {
    }

    /**
     * Must be subscribed to EntityAttributeCreationEvent, since a living entity type with no
     * registered attributes fails when spawned.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(LOOTLING.get(), Lootling.createAttributes().build());
    }
}
