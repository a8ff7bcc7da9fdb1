// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import java.util.function.Consumer;

import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;

/** NeoForge.EVENT_BUS: hands everything to a real bus, which {@link #reset()} replaces when a game is loaded anew. */
public final class GameBus implements IEventBus {
	private volatile IEventBus bus = BusBuilder.builder().build();

	static {
		// the bus logs through log4j-api; without this, log4j complains on every start that it has no implementation
		if (System.getProperty("log4j2.loggerContextFactory") == null) {
			System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
		}
	}

	public static final GameBus INSTANCE = new GameBus();

	private GameBus() {
	}

	/** Drops every listener of an earlier game. */
	public void reset() {
		bus = BusBuilder.builder().build();
	}

	@Override
	public void register(Object target) {
		bus.register(target);
	}

	@Override
	public <T extends Event> void addListener(Consumer<T> consumer) {
		bus.addListener(consumer);
	}

	@Override
	public <T extends Event> void addListener(Class<T> eventType, Consumer<T> consumer) {
		bus.addListener(eventType, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, Consumer<T> consumer) {
		bus.addListener(priority, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, Class<T> eventType, Consumer<T> consumer) {
		bus.addListener(priority, eventType, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Consumer<T> consumer) {
		bus.addListener(priority, receiveCanceled, consumer);
	}

	@Override
	public <T extends Event> void addListener(EventPriority priority, boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
		bus.addListener(priority, receiveCanceled, eventType, consumer);
	}

	@Override
	public <T extends Event> void addListener(boolean receiveCanceled, Consumer<T> consumer) {
		bus.addListener(receiveCanceled, consumer);
	}

	@Override
	public <T extends Event> void addListener(boolean receiveCanceled, Class<T> eventType, Consumer<T> consumer) {
		bus.addListener(receiveCanceled, eventType, consumer);
	}

	@Override
	public void unregister(Object target) {
		bus.unregister(target);
	}

	@Override
	public <T extends Event> T post(T event) {
		return bus.post(event);
	}

	@Override
	public <T extends Event> T post(EventPriority phase, T event) {
		return bus.post(phase, event);
	}

	@Override
	public void start() {
		bus.start();
	}
}
