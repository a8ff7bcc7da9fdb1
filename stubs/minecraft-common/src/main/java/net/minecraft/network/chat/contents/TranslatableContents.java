// Stand-in for the game (Minecraft/NeoForge), written from the mod's calls; not Mojang's or NeoForge's code.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nullable;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

/** A translation key with its arguments, looked up in {@link Language} when the text is read. */
public class TranslatableContents implements ComponentContents {
	public static final Object[] NO_ARGS = new Object[0];
	private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");
	private final String key;
	@Nullable
	private final String fallback;
	private final Object[] args;

	public TranslatableContents(String key, @Nullable String fallback, Object[] args) {
		this.key = key;
		this.fallback = fallback;
		this.args = args;
	}

	public String getKey() {
		return key;
	}

	@Nullable
	public String getFallback() {
		return fallback;
	}

	public Object[] getArgs() {
		return args;
	}

	@Override
	public void visit(StringBuilder out) {
		String format = fallback != null ? Language.getInstance().getOrDefault(key, fallback) : Language.getInstance().getOrDefault(key);
		StringBuilder text = new StringBuilder();
		Matcher m = FORMAT.matcher(format);
		int end = 0;
		int next = 0;
		while (m.find()) {
			text.append(format, end, m.start());
			end = m.end();
			String type = m.group(2);
			if ("%".equals(type) && m.group(1) == null) {
				text.append('%');
				continue;
			}
			int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
			if (!"s".equals(type) || index < 0 || index >= args.length) {
				out.append(format);
				return;
			}
			Object arg = args[index];
			text.append(arg instanceof Component c ? c.getString() : String.valueOf(arg));
		}
		out.append(text).append(format, end, format.length());
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof TranslatableContents t && key.equals(t.key) && Objects.equals(fallback, t.fallback) && Arrays.equals(args, t.args);
	}

	@Override
	public int hashCode() {
		return Objects.hash(key, fallback) * 31 + Arrays.hashCode(args);
	}

	@Override
	public String toString() {
		return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
	}
}
