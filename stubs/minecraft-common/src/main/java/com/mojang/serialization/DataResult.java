// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** A value, or an error message with perhaps a partial value. */
public final class DataResult<R> {
	private final R value;
	private final Supplier<String> message;
	private final Optional<R> partial;

	private DataResult(R value, Supplier<String> message, Optional<R> partial) {
		this.value = value;
		this.message = message;
		this.partial = partial;
	}

	public static <R> DataResult<R> success(R result) {
		return new DataResult<>(result, null, Optional.empty());
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		return new DataResult<>(null, message, Optional.empty());
	}

	public static <R> DataResult<R> error(Supplier<String> message, R partial) {
		return new DataResult<>(null, message, Optional.ofNullable(partial));
	}

	public boolean isSuccess() {
		return message == null;
	}

	public boolean isError() {
		return message != null;
	}

	public Optional<R> result() {
		return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
	}

	public Optional<R> resultOrPartial(Consumer<String> onError) {
		if (isSuccess()) return Optional.ofNullable(value);
		onError.accept(message.get());
		return partial;
	}

	public R getOrThrow() {
		return getOrThrow(IllegalStateException::new);
	}

	public <E extends Throwable> R getOrThrow(Function<String, E> exception) throws E {
		if (isSuccess()) return value;
		throw exception.apply(message.get());
	}

	public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
		if (isSuccess()) return success(function.apply(value));
		return new DataResult<>(null, message, partial.map(function));
	}

	/**
	 * On an error the partial value is dropped here, while DataFixerUpper's flatMap applies the
	 * function to the partial value, if there is one, and keeps what it gives as the new partial.
	 */
	public <T> DataResult<T> flatMap(Function<? super R, DataResult<T>> function) {
		if (isSuccess()) return function.apply(value);
		return new DataResult<>(null, message, Optional.empty());
	}

	@Override
	public String toString() {
		return isSuccess() ? "DataResult.Success[" + value + "]" : "DataResult.Error['" + message.get() + "']";
	}
}
