// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.neoforged.fml.event.lifecycle;

import java.util.concurrent.CompletableFuture;

import net.neoforged.bus.api.Event;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.event.IModBusEvent;

/** A setup event on the mod bus; work enqueued from it runs on the game's (single) main thread, here right away. */
public abstract class ParallelDispatchEvent extends Event implements IModBusEvent {
	protected ParallelDispatchEvent(ModContainer container) {
	}

	public CompletableFuture<Void> enqueueWork(Runnable work) {
		work.run();
		return CompletableFuture.completedFuture(null);
	}
}
