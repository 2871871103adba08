// Stand-in for Minecraft's MutableComponent: literal text or translation key, plus appended parts and formatting.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.ChatFormatting;
import net.minecraft.locale.Language;

public final class MutableComponent implements Component {
    private static final Pattern FORMAT = Pattern.compile("%(?:(\\d+)\\$)?([sd%])");

    private final String text;
    private final String key;
    private final String fallback;
    private final Object[] args;
    private final List<Component> siblings = new ArrayList<>();
    private final Set<ChatFormatting> formats = EnumSet.noneOf(ChatFormatting.class);

    private MutableComponent(String text, String key, String fallback, Object[] args) {
        this.text = text;
        this.key = key;
        this.fallback = fallback;
        this.args = args;
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null, null, new Object[0]);
    }

    static MutableComponent translatable(String key, String fallback, Object[] args) {
        return new MutableComponent(null, key, fallback, args.clone());
    }

    @Override
    public String getString() {
        StringBuilder out = new StringBuilder(key == null ? text
                : format(Language.getInstance().getOrDefault(key, fallback != null ? fallback : key)));
        for (Component sibling : siblings) {
            out.append(sibling.getString());
        }
        return out.toString();
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(literal(text));
    }

    public List<Component> getSiblings() {
        // Returns an unmodifiable copy, unlike Minecraft, whose getSiblings hands back the live
        // sibling list that callers can add to.
        return List.copyOf(siblings);
    }

    /** Adds the formatting (a colour replaces the previous colour; RESET clears all). */
    public MutableComponent withStyle(ChatFormatting format) {
        if (format == ChatFormatting.RESET) {
            formats.clear();
        } else {
            if (format.isColor()) {
                formats.removeIf(ChatFormatting::isColor);
            }
            formats.add(format);
        }
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        for (ChatFormatting format : formats) {
            withStyle(format);
        }
        return this;
    }

    /** The colour and styles given with withStyle. */
    public Set<ChatFormatting> getFormats() {
        return formats.isEmpty() ? Set.of() : EnumSet.copyOf(formats);
    }

    @Override
    public MutableComponent copy() {
        MutableComponent copy = new MutableComponent(text, key, fallback, args.clone());
        for (Component sibling : siblings) {
            // Each sibling is copied as well, whereas Minecraft's copy puts the same sibling
            // objects into a new list.
            copy.siblings.add(sibling.copy());
        }
        copy.formats.addAll(formats);
        return copy;
    }

    private String format(String pattern) {
        Matcher m = FORMAT.matcher(pattern);
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (m.find()) {
            String replacement;
            if (m.group(2).equals("%")) {
                replacement = "%";
            } else {
                // Here a %d is filled in like %s, and an index with no argument leaves only that
                // placeholder as written; Minecraft accepts only %s and %%, and in either case it
                // shows the whole pattern unfilled.
                int index = m.group(1) != null ? Integer.parseInt(m.group(1)) - 1 : next++;
                replacement = index >= 0 && index < args.length ? argString(args[index]) : m.group();
            }
            m.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        m.appendTail(out);
        return out.toString();
    }

    private static String argString(Object arg) {
        return arg instanceof Component c ? c.getString() : String.valueOf(arg);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MutableComponent other && Objects.equals(text, other.text) && Objects.equals(key, other.key)
                && Objects.equals(fallback, other.fallback) && Arrays.equals(args, other.args)
                && siblings.equals(other.siblings) && formats.equals(other.formats);
    }

    @Override
    public int hashCode() {
        return Objects.hash(text, key, fallback, Arrays.hashCode(args), siblings, formats);
    }

    @Override
    public String toString() {
        String self = key == null ? "literal{" + text + "}" : "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
        return siblings.isEmpty() && formats.isEmpty() ? self : self + "[siblings=" + siblings + ", formats=" + formats + "]";
    }
}
