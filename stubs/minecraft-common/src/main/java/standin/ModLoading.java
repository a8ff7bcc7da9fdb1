// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforgespi.language.IModInfo;

import org.apache.maven.artifact.versioning.ArtifactVersion;
import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

/** The loader's part: finds the mod on the classpath and constructs it, as NeoForge's loader would. */
public final class ModLoading {
	private static final String MODS_TOML = "META-INF/neoforge.mods.toml";
	private static final byte[] MOD_ANNOTATION = "Lnet/neoforged/fml/common/Mod;".getBytes(StandardCharsets.UTF_8);

	private ModLoading() {
	}

	public record LoadedMod(String modId, IEventBus modBus, ModContainer container, Object mod) {
	}

	private record ModInfo(String getModId, String getDisplayName, ArtifactVersion getVersion) implements IModInfo {
	}

	/**
	 * Registers "minecraft" at minecraftVersion, reads the mod's id from the classpath's neoforge.mods.toml, finds its
	 * &#64;Mod class in the same classpath root, and constructs it with a fresh mod bus, its container and the side.
	 * NeoForge.EVENT_BUS starts empty. An exception thrown by the mod's constructor is thrown as is.
	 */
	public static LoadedMod load(Dist dist, String minecraftVersion) {
		GameBus.INSTANCE.reset();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = ModLoading.class.getClassLoader();
		URL toml = loader.getResource(MODS_TOML);
		if (toml == null) throw new IllegalStateException("No " + MODS_TOML + " on the classpath");
		Config mod;
		try (InputStream in = toml.openStream()) {
			Config file = TomlFormat.instance().createParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8));
			List<Config> mods = file.get("mods");
			if (mods == null || mods.isEmpty()) throw new IllegalStateException(toml + " declares no [[mods]]");
			// Only the first [[mods]] entry is read in this stub, whereas NeoForge's loader
			// handles every mod that a mods.toml declares.
			mod = mods.get(0);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		String modId = mod.get("modId");
		String version = mod.getOrElse("version", "0.0.0");
		ModContainer minecraft = new ModContainer(new ModInfo("minecraft", "Minecraft", new DefaultArtifactVersion(minecraftVersion)));
		IEventBus modBus = BusBuilder.builder().build();
		ModContainer container = new ModContainer(new ModInfo(modId, mod.getOrElse("displayName", modId), new DefaultArtifactVersion(version.startsWith("${") ? "0.0.0" : version)));
		ModList.of(List.of(minecraft, container));
		Class<?> modClass = findModClass(toml, modId, loader);
		return new LoadedMod(modId, modBus, container, construct(modClass, modBus, container, dist));
	}

	private static Class<?> findModClass(URL toml, String modId, ClassLoader loader) {
		List<String> candidates = new ArrayList<>();
		try {
			if (toml.getProtocol().equals("jar")) {
				JarURLConnection connection = (JarURLConnection) toml.openConnection();
				connection.setUseCaches(false);
				try (JarFile jar = connection.getJarFile()) {
					for (JarEntry entry : Collections.list(jar.entries())) {
						if (entry.getName().endsWith(".class")) {
							try (InputStream in = jar.getInputStream(entry)) {
								if (contains(in.readAllBytes())) candidates.add(entry.getName());
							}
						}
					}
				}
			} else {
				Path root = Path.of(toml.toURI()).getParent().getParent();
				try (Stream<Path> files = Files.walk(root)) {
					for (Path file : files.filter(f -> f.toString().endsWith(".class")).toList()) {
						if (contains(Files.readAllBytes(file))) candidates.add(root.relativize(file).toString().replace('\\', '/'));
					}
				}
			}
			for (String candidate : candidates) {
				Class<?> type = Class.forName(candidate.substring(0, candidate.length() - 6).replace('/', '.'), false, loader);
				Mod annotation = type.getAnnotation(Mod.class);
				if (annotation != null && annotation.value().equals(modId)) return type;
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		throw new IllegalStateException("No class annotated @Mod(\"" + modId + "\") next to " + toml);
	}

	private static boolean contains(byte[] bytes) {
		outer:
		for (int i = 0; i <= bytes.length - MOD_ANNOTATION.length; i++) {
			for (int j = 0; j < MOD_ANNOTATION.length; j++) if (bytes[i + j] != MOD_ANNOTATION[j]) continue outer;
			return true;
		}
		return false;
	}

	/** Calls the mod's public constructor, giving each parameter by its type (IEventBus, ModContainer, Dist). */
	private static Object construct(Class<?> modClass, IEventBus modBus, ModContainer container, Dist dist) {
		Constructor<?>[] constructors = modClass.getConstructors();
		if (constructors.length != 1) throw new IllegalStateException(modClass + " needs exactly one public constructor");
		Class<?>[] types = constructors[0].getParameterTypes();
		Object[] args = new Object[types.length];
		for (int i = 0; i < types.length; i++) {
			if (types[i] == IEventBus.class) args[i] = modBus;
			else if (types[i] == ModContainer.class) args[i] = container;
			else if (types[i] == Dist.class) args[i] = dist;
			else throw new IllegalStateException(modClass + " constructor takes an unsupported " + types[i].getName());
		}
		try {
			return constructors[0].newInstance(args);
		} catch (InvocationTargetException e) {
			// In this stub the mod constructor's own exception is rethrown unwrapped; NeoForge
			// instead catches it and reports it as a mod loading error.
			throw ModLoading.<RuntimeException>sneaky(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	@SuppressWarnings("unchecked")
	private static <E extends Throwable> E sneaky(Throwable t) throws E {
		throw (E) t;
	}
}
