// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.resources;

import net.minecraft.IdentifierException;

import org.jspecify.annotations.Nullable;

/** namespace:path, with the namespace minecraft when none is written. */
public final class Identifier implements Comparable<Identifier> {
    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        if (!validNamespace(namespace) || !validPath(path))
            throw new IdentifierException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) { return fromNamespaceAndPath("minecraft", path); }

    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text)
                : fromNamespaceAndPath(colon == 0 ? "minecraft" : text.substring(0, colon), text.substring(colon + 1));
    }

    public static @Nullable Identifier tryParse(String text) {
        try {
            return parse(text);
        } catch (IdentifierException error) {
            return null;
        }
    }

    private static boolean validNamespace(String namespace) { return namespace.matches("[a-z0-9_.-]+"); }
    private static boolean validPath(String path) { return path.matches("[a-z0-9_./-]+"); }

    public String getNamespace() { return namespace; }
    public String getPath() { return path; }
    public Identifier withSuffix(String suffix) { return fromNamespaceAndPath(namespace, path + suffix); }

    @Override public String toString() { return namespace + ":" + path; }
    @Override public boolean equals(Object other) { return other instanceof Identifier id && id.namespace.equals(namespace) && id.path.equals(path); }
    @Override public int hashCode() { return 31 * namespace.hashCode() + path.hashCode(); }
    /**
     * Orders by the whole namespace:path text, so the namespace decides first, whereas the game's
     * Identifier compares the path first and the namespace only on a tie.
     */
    @Override public int compareTo(Identifier other) { return toString().compareTo(other.toString()); }
}
