/*
 * Registers the snooze particle, a parameterless particle type whose false flag leaves it subject
 * to the client's particle limit.
 */
package io.github.garnonor.lootlings.v26_3.registry;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Custom particle types. */
public final class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "lootlings");

    /** The snooze particle. */
    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> SNOOZE =
            PARTICLES.register("snooze", () -> new SimpleParticleType(false) {});

    private ModParticles() {
    }
}
