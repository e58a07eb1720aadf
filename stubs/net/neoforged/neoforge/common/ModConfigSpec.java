// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.neoforged.neoforge.common;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.fml.config.IConfigSpec;

/** Values with defaults, kept in a file of "key = value" lines with their comments above. */
public final class ModConfigSpec implements IConfigSpec {
    private final List<ConfigValue<?>> values;

    private ModConfigSpec(List<ConfigValue<?>> values) {
        this.values = List.copyOf(values);
    }

    public List<ConfigValue<?>> getValues() { return values; }

    public ConfigValue<?> get(String path) {
        for (ConfigValue<?> value : values) if (value.getPath().equals(path)) return value;
        throw new IllegalArgumentException("No config value " + path);
    }

    /** Resets every value to its default, reads the file if there is one, and writes it back. */
    public void load(Path file) {
        values.forEach(ConfigValue::reset);
        try {
            // The file is read as flat "key = value" lines, not as TOML like NeoForge's config
            // files, so TOML tables and other TOML syntax are not understood.
            if (Files.exists(file)) for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
                int equals = line.indexOf('=');
                if (line.isBlank() || line.strip().startsWith("#") || equals < 0) continue;
                String key = line.substring(0, equals).strip();
                for (ConfigValue<?> value : values) if (value.getPath().equals(key)) value.setFromText(line.substring(equals + 1).strip());
            }
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
        save(file);
    }

    public void save(Path file) {
        StringBuilder text = new StringBuilder();
        for (ConfigValue<?> value : values) {
            for (String comment : value.comments) text.append("# ").append(comment).append('\n');
            text.append(value.getPath()).append(" = ").append(value.text()).append("\n\n");
        }
        try {
            Files.createDirectories(file.getParent());
            Files.writeString(file, text, StandardCharsets.UTF_8);
        } catch (IOException error) {
            throw new UncheckedIOException(error);
        }
    }

    public static final class Builder {
        private final List<ConfigValue<?>> values = new ArrayList<>();
        private List<String> comments = List.of();

        public Builder comment(String... lines) {
            comments = List.of(lines);
            return this;
        }

        public BooleanValue define(String path, boolean defaultValue) { return add(new BooleanValue(path, comments, defaultValue)); }
        public <T> ConfigValue<T> define(String path, T defaultValue) { return add(new ConfigValue<>(path, comments, defaultValue)); }
        public IntValue defineInRange(String path, int defaultValue, int min, int max) { return add(new IntValue(path, comments, defaultValue, min, max)); }

        private <V extends ConfigValue<?>> V add(V value) {
            values.add(value);
            comments = List.of();
            return value;
        }

        public ModConfigSpec build() { return new ModConfigSpec(values); }
    }

    public static class ConfigValue<T> {
        private final String path;
        private final List<String> comments;
        private final T defaultValue;
        private T value;

        ConfigValue(String path, List<String> comments, T defaultValue) {
            this.path = path;
            this.comments = comments;
            this.defaultValue = defaultValue;
            this.value = defaultValue;
        }

        public String getPath() { return path; }
        public T get() { return value; }
        public void set(T value) { this.value = value; }
        void reset() { value = defaultValue; }

        /** A value the file can't hold falls back to the default, as the loader corrects it. */
        @SuppressWarnings("unchecked")
        public void setFromText(String text) {
            String plain = text.startsWith("\"") && text.endsWith("\"") && text.length() > 1 ? text.substring(1, text.length() - 1) : text;
            Object parsed = switch (defaultValue) {
                case Boolean ignored -> plain.equals("true") ? Boolean.TRUE : plain.equals("false") ? Boolean.FALSE : null;
                case Integer ignored -> {
                    try {
                        yield Integer.valueOf(plain);
                    } catch (NumberFormatException error) {
                        yield null;
                    }
                }
                default -> plain;
            };
            value = parsed != null && valid(parsed) ? (T) parsed : defaultValue;
        }

        boolean valid(Object parsed) { return true; }

        String text() { return value instanceof String s ? "\"" + s + "\"" : String.valueOf(value); }
    }

    public static final class BooleanValue extends ConfigValue<Boolean> {
        BooleanValue(String path, List<String> comments, boolean defaultValue) { super(path, comments, defaultValue); }
    }

    public static final class IntValue extends ConfigValue<Integer> {
        private final int min, max;

        IntValue(String path, List<String> comments, int defaultValue, int min, int max) {
            super(path, comments, defaultValue);
            this.min = min;
            this.max = max;
        }

        @Override boolean valid(Object parsed) { return (Integer) parsed >= min && (Integer) parsed <= max; }
    }
}
