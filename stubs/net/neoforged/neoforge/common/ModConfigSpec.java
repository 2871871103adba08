// Stand-in for NeoForge's ModConfigSpec: config values that hold their defaults once the host marks the spec loaded.
package net.neoforged.neoforge.common;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike NeoForge, no config file is read or written: every value starts at its default and
 * changes only through set.
 */
public final class ModConfigSpec {
    private final List<ConfigValue<?>> values;
    private boolean loaded;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = values;
        for (ConfigValue<?> value : values) {
            value.spec = this;
        }
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Called by the host when it loads the config; values keep their defaults. */
    public void setLoaded() {
        loaded = true;
    }

    public static final class Builder {
        private final List<String> path = new ArrayList<>();
        private final List<ConfigValue<?>> values = new ArrayList<>();

        public Builder push(String name) {
            path.add(name);
            return this;
        }

        public Builder pop() {
            if (path.isEmpty()) {
                throw new IllegalStateException("Attempted to pop the config path more than pushed");
            }
            path.remove(path.size() - 1);
            return this;
        }

        /**
         * The comment lines are dropped here, whereas NeoForge attaches them to the next value
         * defined and writes them into the config file.
         */
        public Builder comment(String... comment) {
            return this;
        }

        public BooleanValue define(String name, boolean defaultValue) {
            return add(new BooleanValue(key(name), defaultValue));
        }

        public IntValue defineInRange(String name, int defaultValue, int min, int max) {
            checkRange(name, defaultValue, min, max);
            return add(new IntValue(key(name), defaultValue));
        }

        public LongValue defineInRange(String name, long defaultValue, long min, long max) {
            checkRange(name, defaultValue, min, max);
            return add(new LongValue(key(name), defaultValue));
        }

        public DoubleValue defineInRange(String name, double defaultValue, double min, double max) {
            checkRange(name, defaultValue, min, max);
            return add(new DoubleValue(key(name), defaultValue));
        }

        public <E extends Enum<E>> EnumValue<E> defineEnum(String name, E defaultValue) {
            return add(new EnumValue<>(key(name), defaultValue));
        }

        public ModConfigSpec build() {
            if (!path.isEmpty()) {
                throw new IllegalStateException("Config path not popped back to the root: " + path);
            }
            return new ModConfigSpec(List.copyOf(values));
        }

        private String key(String name) {
            return path.isEmpty() ? name : String.join(".", path) + "." + name;
        }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            return value;
        }

        private static <T extends Comparable<T>> void checkRange(String name, T value, T min, T max) {
            if (min.compareTo(max) > 0 || value.compareTo(min) < 0 || value.compareTo(max) > 0) {
                throw new IllegalArgumentException("Default of " + name + " (" + value + ") is outside [" + min + ", " + max + "]");
            }
        }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final T defaultValue;
        private T value;
        private ModConfigSpec spec;

        ConfigValue(String path, T defaultValue) {
            this.path = path;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        /** The value; like the game, reading it before the spec is loaded is an error. */
        public T get() {
            if (spec == null || !spec.isLoaded()) {
                throw new IllegalStateException("Cannot get config value before config is loaded: " + path);
            }
            return value;
        }

        /** Changes the value, as the config screen or an edited file does. */
        public void set(T value) {
            // Only the value held by this object changes, whereas NeoForge writes it into the
            // loaded config's data.
            this.value = value;
        }

        public T getDefault() {
            return defaultValue;
        }

        @Override
        public String toString() {
            return path + "=" + defaultValue;
        }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, boolean defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        IntValue(String path, int defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class LongValue extends ConfigValue<Long> {
        LongValue(String path, long defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class DoubleValue extends ConfigValue<Double> {
        DoubleValue(String path, double defaultValue) {
            super(path, defaultValue);
        }
    }

    public static final class EnumValue<E extends Enum<E>> extends ConfigValue<E> {
        EnumValue(String path, E defaultValue) {
            super(path, defaultValue);
        }
    }
}
