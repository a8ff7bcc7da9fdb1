// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.chat;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

/** Components in data: a bare string, or a map with text|translate(+fallback, with), style keys, and extra (siblings). */
public final class ComponentSerialization {
	public static final Codec<Component> CODEC = new Codec<>() {
		@Override
		public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Component input) {
			return DataResult.success(encode(ops, input));
		}

		@Override
		public <T> DataResult<Component> parse(DynamicOps<T> ops, T input) {
			try {
				return DataResult.success(decode(ops, input));
			} catch (IllegalArgumentException e) {
				return DataResult.error(e::getMessage);
			}
		}
	};

	private static final String[] FLAGS = {"bold", "italic", "underlined", "strikethrough", "obfuscated"};
	private static final ChatFormatting[] FLAG_FORMATS = {ChatFormatting.BOLD, ChatFormatting.ITALIC, ChatFormatting.UNDERLINE,
			ChatFormatting.STRIKETHROUGH, ChatFormatting.OBFUSCATED};

	private ComponentSerialization() {
	}

	private static <T> T encode(DynamicOps<T> ops, Component c) {
		Style style = c.getStyle();
		if (c.getContents() instanceof PlainTextContents text && style.isEmpty() && c.getSiblings().isEmpty()) return ops.createString(text.text());
		Map<String, T> map = new LinkedHashMap<>();
		if (c.getContents() instanceof TranslatableContents t) {
			map.put("translate", ops.createString(t.getKey()));
			if (t.getFallback() != null) map.put("fallback", ops.createString(t.getFallback()));
			if (t.getArgs().length > 0) {
				List<T> args = new ArrayList<>();
				for (Object arg : t.getArgs()) {
					args.add(arg instanceof Component a ? encode(ops, a) : arg instanceof Number n ? ops.createNumeric(n)
							: arg instanceof Boolean b ? ops.createBoolean(b) : ops.createString(String.valueOf(arg)));
				}
				map.put("with", ops.createList(args.stream()));
			}
		} else if (c.getContents() instanceof PlainTextContents text) {
			map.put("text", ops.createString(text.text()));
		} else {
			// Only plain text and translatable contents can be written here; other contents that
			// the game's codec supports, such as keybinds, scores or selectors, throw.
			throw new IllegalArgumentException("Cannot write " + c.getContents());
		}
		// A colour is always written as #RRGGBB here, and reading expects that form; the game
		// writes and reads the named colours by name, such as red.
		if (style.getColor() != null) map.put("color", ops.createString(style.getColor().toString()));
		// Only flags that are true are written or read back here, while the game's codec also
		// keeps a flag set explicitly to false.
		for (int i = 0; i < FLAGS.length; i++) if (has(style, FLAG_FORMATS[i])) map.put(FLAGS[i], ops.createBoolean(true));
		if (!c.getSiblings().isEmpty()) map.put("extra", ops.createList(c.getSiblings().stream().map(s -> encode(ops, s))));
		return ops.createMap(map);
	}

	private static <T> Component decode(DynamicOps<T> ops, T input) {
		DataResult<String> plain = ops.getStringValue(input);
		if (plain.isSuccess()) return Component.literal(plain.getOrThrow());
		// A list input fails here because it is not a map; the game's codec reads a list as its
		// first component with the rest appended as siblings.
		Map<String, T> map = ops.getMap(input).getOrThrow(IllegalArgumentException::new);
		MutableComponent c;
		if (map.containsKey("translate")) {
			List<Object> args = new ArrayList<>();
			if (map.containsKey("with")) {
				ops.getStream(map.get("with")).getOrThrow(IllegalArgumentException::new).forEach(arg -> {
					DataResult<String> s = ops.getStringValue(arg);
					DataResult<Number> n = ops.getNumberValue(arg);
					args.add(s.isSuccess() ? s.getOrThrow() : n.isSuccess() ? n.getOrThrow() : decode(ops, arg));
				});
			}
			String fallback = map.containsKey("fallback") ? string(ops, map.get("fallback")) : null;
			c = MutableComponent.create(new TranslatableContents(string(ops, map.get("translate")), fallback, args.toArray()));
		} else if (map.containsKey("text")) {
			c = Component.literal(string(ops, map.get("text")));
		} else {
			throw new IllegalArgumentException("Not a component: " + input);
		}
		Style style = Style.EMPTY;
		if (map.containsKey("color")) style = style.withColor(Integer.parseInt(string(ops, map.get("color")).substring(1), 16));
		for (int i = 0; i < FLAGS.length; i++) {
			if (map.containsKey(FLAGS[i]) && ops.getBooleanValue(map.get(FLAGS[i])).result().orElse(false)) style = style.applyFormat(FLAG_FORMATS[i]);
		}
		c.setStyle(style);
		if (map.containsKey("extra")) ops.getStream(map.get("extra")).getOrThrow(IllegalArgumentException::new).forEach(s -> c.append(decode(ops, s)));
		return c;
	}

	private static <T> String string(DynamicOps<T> ops, T value) {
		return ops.getStringValue(value).getOrThrow(IllegalArgumentException::new);
	}

	private static boolean has(Style style, ChatFormatting format) {
		return switch (format) {
			case BOLD -> style.isBold();
			case ITALIC -> style.isItalic();
			case UNDERLINE -> style.isUnderlined();
			case STRIKETHROUGH -> style.isStrikethrough();
			default -> style.isObfuscated();
		};
	}
}
