/*
 * Registers the Lootling's sound events, eleven for the entity and two for the key, each under the
 * lootlings namespace with the given name as its path.
 */
package io.github.garnonor.lootlings.v26_3.registry;

import net.minecraft.core.registries.Registries;
import net.minecraft.sounds.SoundEvent;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/** Sound events for the Lootling mob and its key. */
public final class ModSounds {

    /**
     * Declared before the holders, since each holder field calls register during static
     * initialisation and would otherwise find SOUNDS null.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(Registries.SOUND_EVENT, "lootlings");

    /**
     * The name doubles as the sound event's path, so AMBIENT becomes
     * lootlings:entity.lootling.ambient, the id the game looks up sound definitions under.
     */
    public static final DeferredHolder<SoundEvent, SoundEvent> AMBIENT = register("entity.lootling.ambient");
    public static final DeferredHolder<SoundEvent, SoundEvent> HURT = register("entity.lootling.hurt");
    public static final DeferredHolder<SoundEvent, SoundEvent> CHOMP = register("entity.lootling.chomp");
    public static final DeferredHolder<SoundEvent, SoundEvent> HAPPY = register("entity.lootling.happy");
    public static final DeferredHolder<SoundEvent, SoundEvent> WAKE = register("entity.lootling.wake");
    public static final DeferredHolder<SoundEvent, SoundEvent> SURPRISE = register("entity.lootling.surprise");
    public static final DeferredHolder<SoundEvent, SoundEvent> HIDE = register("entity.lootling.hide");
    public static final DeferredHolder<SoundEvent, SoundEvent> OPEN = register("entity.lootling.open");
    public static final DeferredHolder<SoundEvent, SoundEvent> CLOSE = register("entity.lootling.close");
    public static final DeferredHolder<SoundEvent, SoundEvent> UPGRADE = register("entity.lootling.upgrade");
    public static final DeferredHolder<SoundEvent, SoundEvent> KEEPSAKE = register("entity.lootling.keepsake");
    public static final DeferredHolder<SoundEvent, SoundEvent> WHISTLE = register("item.lootling_key.whistle");
    public static final DeferredHolder<SoundEvent, SoundEvent> SUMMON = register("item.lootling_key.summon");

    private ModSounds() {}

    /** Registers a variable-range sound event under the given name. */
    private static DeferredHolder<SoundEvent, SoundEvent> register(String name) {
        // register passes the full namespaced id to createVariableRangeEvent, which makes the
        // audible distance follow the volume played at instead of a fixed range.
        return SOUNDS.register(name, SoundEvent::createVariableRangeEvent);
    }
}
