/*
 * Registers one plain particle type, snooze, that carries no extra options.
 */
package io.github.garnonor.lootlings.v1_21_1.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

public final class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "lootlings");

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOOZE =
            PARTICLES.register("snooze", () -> new SimpleParticleType(false) {});

    private ModParticles() {
    }
}
