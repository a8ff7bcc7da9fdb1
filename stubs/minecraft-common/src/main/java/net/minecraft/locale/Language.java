// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.locale;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.json.JsonFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The en_us translations: every assets/<namespace>/lang/en_us.json on the classpath (first one on the classpath wins a key). */
public class Language {
	private static final Pattern LANG_FILE = Pattern.compile("assets/[^/]+/lang/en_us\\.json");
	private static Language instance;
	private final Map<String, String> storage;

	protected Language(Map<String, String> storage) {
		this.storage = Collections.unmodifiableMap(storage);
	}

	public static synchronized Language getInstance() {
		if (instance == null) instance = loadDefault();
		return instance;
	}

	public String getOrDefault(String key) {
		return getOrDefault(key, key);
	}

	public String getOrDefault(String key, String fallback) {
		return storage.getOrDefault(key, fallback);
	}

	private static Language loadDefault() {
		Map<String, String> storage = new HashMap<>();
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) loader = Language.class.getClassLoader();
		try {
			Set<URL> roots = new LinkedHashSet<>(Collections.list(loader.getResources("assets")));
			roots.addAll(Collections.list(loader.getResources("assets/")));
			for (URL root : roots) {
				if (root.getProtocol().equals("jar")) {
					JarURLConnection connection = (JarURLConnection) root.openConnection();
					connection.setUseCaches(false);
					try (JarFile jar = connection.getJarFile()) {
						for (JarEntry entry : Collections.list(jar.entries())) {
							if (LANG_FILE.matcher(entry.getName()).matches()) {
								try (InputStream in = jar.getInputStream(entry)) {
									read(in, storage);
								}
							}
						}
					}
				} else if (root.getProtocol().equals("file")) {
					Path assets = Path.of(root.toURI());
					try (Stream<Path> namespaces = Files.list(assets)) {
						for (Path file : namespaces.map(ns -> ns.resolve("lang/en_us.json")).filter(Files::isRegularFile).toList()) {
							try (InputStream in = Files.newInputStream(file)) {
								read(in, storage);
							}
						}
					}
				}
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
		return new Language(storage);
	}

	private static void read(InputStream in, Map<String, String> storage) {
		Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
		Config json = JsonFormat.minimalInstance().createParser().parse(reader);
		// Values are kept exactly as written, and the first file read keeps each key; the game's
		// Language instead rewrites %d and %f style format codes to %s when it loads, so such
		// strings differ here.
		json.valueMap().forEach((key, value) -> storage.putIfAbsent(key, String.valueOf(value)));
	}
}
