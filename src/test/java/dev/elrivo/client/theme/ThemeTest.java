/*
 * Checks how themes load and resolve by writing theme files into a per-test temp folder and
 * reloading ThemeManager from a lambda ResourceManager that lists those files by id. The
 * ThemeManager tests then check the loaded ids, parent inheritance, skipping of cycles and broken
 * files, and the lookup order with ClientConfig's override. The remaining tests call
 * QuestTheme.parse directly on JSON against a parent, DEFAULT unless one is given, to check
 * colours, anchors, clamping, clearing with null and shapes. ThemeManager and ClientConfig are
 * static, so each load replaces the previous themes and the override is restored after use.
 */
package dev.elrivo.client.theme;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.google.gson.JsonParser;

import dev.elrivo.client.ClientConfig;
import dev.elrivo.client.theme.QuestTheme.Anchor;
import dev.elrivo.client.theme.QuestTheme.Shape;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The theme rules: loading and resolving theme files in ThemeManager, and parsing in QuestTheme. */
class ThemeTest {
    /**
     * Holds one folder per namespace, each with an elrivo/themes sub-folder.
     */
    @TempDir Path dir;

    /**
     * Writes each "namespace:file" with its JSON (single quotes stand for double ones) below
     * namespace/elrivo/themes/, then reloads ThemeManager from a resource manager serving that
     * folder as a resource pack would.
     */
    private void load(String... files) throws IOException {
        // Arguments come in name/content pairs, so an odd count fails on the missing content.
        for (int i = 0; i < files.length; i += 2) {
            // The limit of 2 keeps the whole rest as the file path: "mymod:dark/blue.json" gives
            // namespace mymod and path dark/blue.json.
            String[] name = files[i].split(":", 2);
            Path file = dir.resolve(name[0]).resolve("elrivo/themes/" + name[1]);
            Files.createDirectories(file.getParent());
            Files.writeString(file, files[i + 1].replace('\'', '"'));
        }
        // The lambda implements the manager's single listing method, taking a folder and an id
        // filter and returning matching resources keyed by id.
        ResourceManager resources = (folder, filter) -> {
            // A TreeMap hands back the resources in id order.
            Map<Identifier, Resource> found = new TreeMap<>();
            try (var walk = Files.walk(dir)) {
                for (Path file : walk.filter(Files::isRegularFile).toList()) {
                    Path relative = dir.relativize(file);
                    // The namespace folder is dropped, leaving e.g.
                    // "elrivo/themes/dark/blue.json"; backslashes become slashes so Windows paths
                    // form valid id paths.
                    String path = relative.subpath(1, relative.getNameCount()).toString().replace('\\', '/');
                    Identifier id = Identifier.fromNamespaceAndPath(relative.getName(0).toString(), path);
                    // Only files under the requested folder are offered, and ThemeManager's filter
                    // decides among them.
                    if (path.startsWith(folder + "/") && filter.test(id))
                        found.put(id, new Resource(file.toUri().toURL()));
                }
            } catch (IOException error) {
                // The lambda can't throw a checked IOException, so it is wrapped.
                throw new UncheckedIOException(error);
            }
            return found;
        };
        new ThemeManager.Loader().reload(resources);
    }

    private static List<String> ids() {
        return ThemeManager.ids().stream().map(Identifier::toString).toList();
    }

    /**
     * Restores double quotes, then parses against the given parent.
     */
    private static QuestTheme parse(String json, QuestTheme parent) {
        return QuestTheme.parse(JsonParser.parseString(json.replace('\'', '"')).getAsJsonObject(), parent);
    }

    private static QuestTheme parse(String json) {
        return parse(json, QuestTheme.DEFAULT);
    }

    private static Identifier id(String text) {
        return Identifier.parse(text);
    }

    @Test
    void childrenInheritAlongTheParentChainAndOverrideTheirOwnValues() throws IOException {
        // The default theme's own parent is ignored; followed, it would make a cycle with mid.
        // The .txt file is not a theme, and a sub-folder becomes part of the id.
        load("elrivo:default.json", "{'parent':'elrivo:mid','colors':{'text':'#111111'},'layout':{'node_size':40}}",
                "elrivo:mid.json", "{'colors':{'muted':'#222222'}}",
                "mymod:dark/blue.json", "{'parent':'elrivo:mid','colors':{'text':'#333333'}}",
                "elrivo:notes.txt", "{}");
        assertEquals(List.of("elrivo:default", "elrivo:mid", "mymod:dark/blue"), ids());
        QuestTheme mid = ThemeManager.get("elrivo:mid");
        QuestTheme blue = ThemeManager.get("mymod:dark/blue");
        // Mid has no text of its own, so it inherits default's #111111, and six-digit colours get
        // full alpha 0xFF.
        assertEquals(0xFF111111, mid.text);
        assertEquals(0xFF333333, blue.text);
        // Blue takes muted from mid and nodeSize 40 from default, across two levels of parents.
        assertEquals(0xFF222222, blue.muted);
        assertEquals(40, blue.nodeSize);
        // No file sets heading, so it comes from the built-in DEFAULT.
        assertEquals(QuestTheme.DEFAULT.heading, blue.heading);
    }

    @Test
    void everyThemeInAParentCycleIsSkipped() throws IOException {
        load("elrivo:default.json", "{}",
                "elrivo:a.json", "{'parent':'elrivo:b'}",
                "elrivo:b.json", "{'parent':'elrivo:a'}",
                "elrivo:self.json", "{'parent':'elrivo:self'}",
                "elrivo:ok.json", "{'parent':'elrivo:default'}");
        // a and b point at each other and self at itself, so all three are dropped; only ok
        // reaches default.
        assertEquals(List.of("elrivo:default", "elrivo:ok"), ids());
    }

    @Test
    void withoutADefaultThemeParentlessThemesFailAndTheBuiltInValuesServe() throws IOException {
        load("elrivo:default.json", "{'colors':{'text':'#010101'}}");
        // A null chapter theme resolves to the default theme.
        assertEquals(0xFF010101, ThemeManager.get(null).text);
        // A reload replaces all earlier themes, the old default among them.
        Files.delete(dir.resolve("elrivo/elrivo/themes/default.json"));
        load("elrivo:x.json", "{}");
        // With no default loaded, x has nothing to inherit from and fails, and get hands back the
        // built-in DEFAULT itself.
        assertEquals(List.of(), ids());
        assertSame(QuestTheme.DEFAULT, ThemeManager.get("elrivo:x"));
    }

    @Test
    void brokenThemesAndTheirChildrenAreSkippedWhileOthersLoad() throws IOException {
        load("elrivo:default.json", "{}",
                "elrivo:good.json", "{'colors':{'text':'#010203'}}",
                "elrivo:bad_colour.json", "{'colors':{'text':'#12345'}}",
                "elrivo:array.json", "[1]",
                "elrivo:syntax.json", "{",
                "elrivo:bad_parent.json", "{'parent':'Not An Id'}",
                "elrivo:lost_parent.json", "{'parent':'elrivo:missing'}",
                "elrivo:child.json", "{'parent':'elrivo:bad_colour'}");
        // The failures are a five-digit colour, an array root, a syntax error, a parent that isn't
        // an id and a missing parent; child falls only because its parent bad_colour did.
        assertEquals(List.of("elrivo:default", "elrivo:good"), ids());
        assertEquals(0xFF010203, ThemeManager.get("elrivo:good").text);
    }

    @Test
    void getPrefersTheConfigOverrideThenTheChapterThemeThenTheDefault() throws IOException {
        load("elrivo:default.json", "{'colors':{'text':'#000001'}}",
                "elrivo:chapter.json", "{'colors':{'text':'#000002'}}",
                "elrivo:override.json", "{'colors':{'text':'#000003'}}");
        try {
            // The surrounding spaces are trimmed before lookup, since the override still applies.
            ClientConfig.overrideTheme(" elrivo:override ");
            assertEquals(0xFF000003, ThemeManager.get("elrivo:chapter").text);
            // An override that isn't loaded, or isn't an id at all, falls through to the chapter.
            ClientConfig.overrideTheme("elrivo:unknown");
            assertEquals(0xFF000002, ThemeManager.get("elrivo:chapter").text);
            ClientConfig.overrideTheme("Not An Id");
            assertEquals(0xFF000002, ThemeManager.get("elrivo:chapter").text);
            ClientConfig.overrideTheme("");
            // An unknown chapter theme falls through to default.
            assertEquals(0xFF000001, ThemeManager.get("elrivo:unknown").text);
            assertEquals(0xFF000001, ThemeManager.get(null).text);
        } finally {
            // Clears the static override so later tests resolve without it.
            ClientConfig.overrideTheme("");
        }
    }

    @Test
    void coloursTakeSixOrEightHexDigits() {
        // Eight digits keep their own alpha (0x80), and a leading '#' is optional, as accent
        // shows.
        QuestTheme theme = parse("{'colors':{'text':'#3366CC','muted':'#80FF0000','accent':'FF000000'}}");
        assertEquals(0xFF3366CC, theme.text);
        assertEquals(0x80FF0000, theme.muted);
        assertEquals(0xFF000000, theme.accent);
        assertEquals(QuestTheme.DEFAULT.heading, theme.heading);
        // Three digits and non-hex digits are both rejected.
        assertThrows(IllegalArgumentException.class, () -> parse("{'colors':{'text':'#FFF'}}"));
        assertThrows(IllegalArgumentException.class, () -> parse("{'colors':{'text':'#GGGGGG'}}"));
    }

    @Test
    void anchorsIgnoreCaseAndEachKeyTakesOnlyItsOwn() {
        // Matching ignores case, so Top_Center and RIGHT resolve.
        QuestTheme theme = parse("{'layout':{'title_position':'Top_Center','sidebar_position':'RIGHT'}}");
        assertEquals(Anchor.TOP_CENTER, theme.titlePosition);
        assertEquals(Anchor.RIGHT, theme.sidebarPosition);
        assertEquals(QuestTheme.DEFAULT.actionsPosition, theme.actionsPosition);
        // Each key has its own set of allowed anchors; a value outside it throws.
        assertThrows(IllegalArgumentException.class, () -> parse("{'layout':{'actions_position':'hidden'}}"));
        assertThrows(IllegalArgumentException.class, () -> parse("{'layout':{'title_position':'middle'}}"));
    }

    @Test
    void layoutNumbersAreClampedIntoTheirRange() {
        QuestTheme theme = parse("{'layout':{'node_size':200,'details_width':50,'line_width':3,"
                + "'node_icon_scale':2},'options':{'locked_alpha':-1}}");
        // 200 is clamped down to a maximum of 128.
        assertEquals(128, theme.nodeSize);
        // 50 is raised to a minimum of 100, while line_width 3 lies in range and is kept.
        assertEquals(100, theme.detailsWidth);
        assertEquals(3, theme.lineWidth);
        // 2 is clamped to 0.95, and locked_alpha -1 is raised to 0.
        assertEquals(0.95f, theme.nodeIconScale);
        assertEquals(0f, theme.lockedAlpha);
    }

    @Test
    void jsonNullClearsAnInheritedSpriteAndAMissingKeyKeepsIt() {
        QuestTheme parent = parse("{'sprites':{'background':'mymod:bg','panel':'mymod:panel'},'options':{'font':'mymod:font'}}");
        // An explicit null clears the inherited value, while panel, left out here, keeps the
        // parent's.
        QuestTheme child = parse("{'sprites':{'background':null},'options':{'font':null}}", parent);
        assertEquals(id("mymod:font"), parent.font);
        assertNull(child.backgroundTexture);
        assertNull(child.font);
        assertEquals(id("mymod:panel"), child.panelSprite);
        assertThrows(IllegalArgumentException.class, () -> parse("{'sprites':{'panel':'Not An Id'}}"));
    }

    @Test
    void shapesMergeOverTheParentsAndOnlyCompleteSetsBothSprites() {
        QuestTheme theme = parse("{'shapes':{'task':{'complete':'mymod:gold','geometry':'Square','scale':2},"
                + "'goal':{'incomplete':'mymod:dim'},'challenge':{'scale':9},'boss':{}}}");
        Map<String, Shape> base = QuestTheme.DEFAULT.shapes;
        // Setting only complete fills both sprites, and the geometry is stored in lower case.
        assertEquals(new Shape(id("mymod:gold"), id("mymod:gold"), "square", 2f), theme.shapes.get("task"));
        // Only incomplete changes; complete, geometry and scale come from DEFAULT's goal shape.
        assertEquals(new Shape(base.get("goal").complete(), id("mymod:dim"), "rounded", 1f), theme.shapes.get("goal"));
        // Scale 9 is clamped to 3, with the other fields kept from DEFAULT's challenge shape.
        assertEquals(new Shape(base.get("challenge").complete(), base.get("challenge").incomplete(), "hexagon", 3f),
                theme.shapes.get("challenge"));
        // A shape the parent lacks builds on the parent's task shape, not on this theme's.
        assertEquals(base.get("task"), theme.shapes.get("boss"));
        // An unknown geometry name throws.
        assertThrows(IllegalArgumentException.class, () -> parse("{'shapes':{'task':{'geometry':'star'}}}"));
        // shape(): a namespaced id names a frame pair with the task geometry; a plain unknown name is the task.
        assertEquals(new Shape(id("mymod:frames/gold_complete"), id("mymod:frames/gold_incomplete"), "square", 1f),
                theme.shape("mymod:frames/gold"));
        // The very same task instance is returned, not a copy.
        assertSame(theme.shapes.get("task"), theme.shape("unknown"));
    }
}
