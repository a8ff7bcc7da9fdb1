// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package standin;

import com.electronwill.nightconfig.core.Config;
import com.electronwill.nightconfig.json.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.tags.TagKey;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.AddPackFindersEvent;
import net.neoforged.neoforge.event.entity.EntityAttributeCreationEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.RegisterEvent;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** The host's data side: the registration events, and the tag and advancement files of the classpath with the mod's packs on top. */
public final class Data {
	private static final Logger LOGGER = LoggerFactory.getLogger("standin.Data");
	private static final List<Pack> PACKS = new ArrayList<>();
	/** Tag files by "ns:tags/<registry>/<path>", bottom pack first. */
	private static final Map<String, List<Config>> TAG_FILES = new HashMap<>();
	private static final Map<TagKey<?>, Set<ResourceLocation>> TAGS = new HashMap<>();
	private static final Map<ResourceLocation, AdvancementHolder> ADVANCEMENTS = new LinkedHashMap<>();
	private static final Set<ResourceLocation> MISSING = new HashSet<>();
	private static boolean registered;

	private Data() {
	}

	/** Posts RegisterEvent per built-in registry, EntityAttributeCreationEvent, RegisterPayloadHandlersEvent; once per JVM. */
	public static void register(IEventBus modBus) {
		if (registered) {
			return;
		}
		registered = true;
		for (Registry<?> registry : BuiltInRegistries.REGISTRY) {
			modBus.post(new RegisterEvent(registry));
		}
		modBus.post(new EntityAttributeCreationEvent());
		modBus.post(new RegisterPayloadHandlersEvent());
	}

	/** Posts AddPackFindersEvent (server data) and reads the tag and advancement files of the classpath and of those packs. */
	public static void load(IEventBus modBus) {
		AddPackFindersEvent event = modBus.post(new AddPackFindersEvent(PackType.SERVER_DATA));
		PACKS.clear();
		PACKS.addAll(event.getPacks());
		PACKS.sort(Comparator.comparing(p -> p.getDefaultPosition() == Pack.Position.TOP));
		TAG_FILES.clear();
		TAGS.clear();
		ADVANCEMENTS.clear();
		MISSING.clear();
		List<String> roots = new ArrayList<>(List.of(""));
		PACKS.forEach(p -> roots.add(p.root() + "/"));
		for (String root : roots) {
			readFiles(root + "data");
		}
	}

	public static List<String> packs() {
		return PACKS.stream().map(Pack::getId).toList();
	}

	private static void read(String name, Path file) {
		String[] parts = name.split("/", 3);
		if (parts.length < 3 || !name.endsWith(".json")) {
			return;
		}
		String path = parts[2].substring(0, parts[2].length() - 5);
		Config json;
		try (Reader reader = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
			json = new JsonParser().parse(reader);
		} catch (Exception e) {
			LOGGER.error("Couldn't parse data file {}: {}", file, e.toString());
			return;
		}
		if (parts[1].equals("tags")) {
			TAG_FILES.computeIfAbsent(parts[0] + ":tags/" + path, k -> new ArrayList<>()).add(json);
		} else if (parts[1].equals("advancement")) {
			ResourceLocation id = ResourceLocation.fromNamespaceAndPath(parts[0], path);
			ADVANCEMENTS.put(id, new AdvancementHolder(id, advancement(json)));
		}
	}

	private static Advancement advancement(Config json) {
		Set<String> criteria = new LinkedHashSet<>();
		if (field(json, "criteria") instanceof Config c) {
			c.entrySet().forEach(e -> criteria.add(e.getKey()));
		}
		List<List<String>> requirements = new ArrayList<>();
		if (field(json, "requirements") instanceof List<?> groups) {
			for (Object group : groups) {
				requirements.add(((List<?>) group).stream().map(String::valueOf).toList());
			}
		} else {
			criteria.forEach(c -> requirements.add(List.of(c)));
		}
		return new Advancement(Optional.ofNullable((String) field(json, "parent")).map(ResourceLocation::parse), criteria, requirements);
	}

	/** A member of a JSON object (keys may hold dots). */
	private static Object field(Config json, String key) {
		return json.get(List.of(key));
	}

	/** Reads the files under a classpath folder, in every classpath root holding it. */
	private static void readFiles(String folder) {
		try {
			ClassLoader loader = Data.class.getClassLoader();
			for (URL url : Collections.list(loader.getResources(folder))) {
				URI uri = url.toURI();
				Path dir;
				if (uri.getScheme().equals("jar")) {
					FileSystem fs;
					try {
						fs = FileSystems.newFileSystem(uri, Map.of());
					} catch (FileSystemAlreadyExistsException e) {
						fs = FileSystems.getFileSystem(uri);
					}
					dir = fs.getPath(folder);
				} else {
					dir = Path.of(uri);
				}
				try (Stream<Path> walk = Files.walk(dir)) {
					walk.filter(Files::isRegularFile).sorted().forEach(p -> read(dir.relativize(p).toString().replace('\\', '/'), p));
				}
			}
		} catch (IOException | java.net.URISyntaxException e) {
			throw new IllegalStateException("Couldn't list " + folder + " on the classpath", e);
		}
	}

	/** Whether the registry entry with this id is in the tag, per the loaded tag files (a missing file is warned about). */
	public static boolean isInTag(TagKey<?> tag, ResourceLocation id) {
		return resolve(tag, new HashSet<>()).contains(id);
	}

	private static Set<ResourceLocation> resolve(TagKey<?> tag, Set<TagKey<?>> visiting) {
		Set<ResourceLocation> known = TAGS.get(tag);
		if (known != null) {
			return known;
		}
		if (!visiting.add(tag)) {
			throw new IllegalStateException("Tag " + tag + " includes itself");
		}
		String file = tag.location().getNamespace() + ":" + Registries.tagsDirPath(tag.registry()) + "/" + tag.location().getPath();
		List<Config> layers = TAG_FILES.getOrDefault(file, List.of());
		if (layers.isEmpty()) {
			LOGGER.warn("The mod asks for tag {} but there is no file data/{}.json", tag, file.replace(':', '/'));
		}
		Set<ResourceLocation> values = new LinkedHashSet<>();
		for (Config layer : layers) {
			if (Boolean.TRUE.equals(field(layer, "replace"))) {
				values.clear();
			}
			if (field(layer, "values") instanceof List<?> entries) {
				for (Object entry : entries) {
					String id = entry instanceof Config c ? String.valueOf(field(c, "id")) : String.valueOf(entry);
					if (id.startsWith("#")) {
						values.addAll(resolve(new TagKey<>(tag.registry(), ResourceLocation.parse(id.substring(1))), visiting));
					} else {
						// Ids join the set without any check that the registry holds them, and an
						// object entry's "required" flag is never read. A "#" entry naming a tag
						// with no file adds nothing. In the game, a missing required entry or tag
						// makes the whole tag fail to load.
						values.add(ResourceLocation.parse(id));
					}
				}
			}
		}
		visiting.remove(tag);
		Set<ResourceLocation> result = Collections.unmodifiableSet(values);
		TAGS.put(tag, result);
		return result;
	}

	/** The advancement with this id, or null (said once when there is no file for it). */
	@Nullable
	public static AdvancementHolder advancement(ResourceLocation id) {
		AdvancementHolder holder = ADVANCEMENTS.get(id);
		if (holder == null && MISSING.add(id)) {
			LOGGER.warn("The mod asks for advancement {} but there is no file data/{}/advancement/{}.json", id, id.getNamespace(), id.getPath());
		}
		return holder;
	}

	public static Collection<AdvancementHolder> advancements() {
		return Collections.unmodifiableCollection(ADVANCEMENTS.values());
	}

	/** The world's registries (what Level.registryAccess() hands to codecs): the built-in ones. */
	public static HolderLookup.Provider registries() {
		return REGISTRIES;
	}

	/**
	 * This provider has an empty body and holds no registries. In the game, the provider returned
	 * by registryAccess gives lookups of the world's registries to codecs.
	 */
	private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {
	};
}
