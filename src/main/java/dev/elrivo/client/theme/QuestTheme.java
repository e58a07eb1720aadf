/*
 * Builds an immutable quest UI theme by layering one JSON object over a parent theme, with the
 * no-argument constructor supplying the built-in root values. The parsing constructor reads four
 * optional sections, "colors", "sprites", "layout" and "options", plus a "shapes" map. Each field
 * takes the JSON value when its key is present and the parent's value otherwise. Colors, IDs,
 * anchors and geometries are checked and throw on bad input, while numeric sizes are clamped into
 * fixed ranges. shape() then resolves node frame sprites by name, by namespaced prefix, or by
 * falling back to the task shape.
 */
package dev.elrivo.client.theme;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import net.minecraft.resources.Identifier;

import org.jspecify.annotations.Nullable;

/**
 * Fully parsed quest UI theme. A theme may inherit from another theme through the optional
 * {@code parent} field; every value it leaves out comes from that parent.
 */
public final class QuestTheme {

    /**
     * Screen placements for UI regions; which values a given region accepts is decided by the
     * allowed list passed to anchor().
     */
    public enum Anchor {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT,
        BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT,
        LEFT, RIGHT, HIDDEN;

        /**
         * Matches the value against constant names ignoring case, so "Bottom_Right" gives
         * BOTTOM_RIGHT; any other string throws with the lowercase list of all names.
         */
        static Anchor parse(String key, String value, Anchor fallback) {
            for (Anchor a : Anchor.values())
                if (a.name().equalsIgnoreCase(value)) return a;
            throw new IllegalArgumentException(
                    key + " must be one of " + Arrays.toString(Anchor.values()).toLowerCase(Locale.ROOT));
        }
    }

    /**
     * Frame sprites for a node in its complete and incomplete states, a geometry from GEOMETRIES
     * and a draw scale; either ID is null when a theme sets it to JSON null.
     */
    public record Shape(@Nullable Identifier complete, @Nullable Identifier incomplete,
                        String geometry, float scale) {}

    /** Supported node geometries. */
    public static final Set<String> GEOMETRIES = Set.of(
            "circle", "square", "rounded", "octagon", "hexagon", "diamond");

    // Colors: ARGB ints, parsed from #RRGGBB (opaque) or #AARRGGBB.
    public final int text, muted, subtle, heading;
    public final int complete, ready, inProgress, locked;
    public final int background, overlay, panel, header, sidebar, sidebarSelected;
    public final int border, tab, tabSelected, accent, card;
    public final int buttonFill, buttonHoverFill, buttonDisabledFill;
    public final int lineComplete, lineAvailable, lineLocked, lineOutline;
    public final int progressFill, progressBack, selection;
    public final int nodeFace, nodeFaceLocked;

    // Stock sprites & optional replacements.
    public final Identifier slot, notification, button, buttonHighlighted, buttonDisabled;
    public final @Nullable Identifier backgroundTexture, tooltipStyle, panelSprite, sidebarSprite,
            tabSprite, tabSelectedSprite, headerSprite, badgeComplete, badgeLocked, font;

    /**
     * Always has a "task" entry: the defaults add it, and the parsing constructor starts from the
     * parent's entries and only adds or replaces.
     */
    public final Map<String, Shape> shapes;

    // Layout dimensions.
    public final int nodeSize, detailsWidth, sidebarWidth, sidebarExpandedWidth;
    public final int headerHeight, lineWidth, nodeBorder, tabHeight;
    public final float nodeIconScale;

    /**
     * Each anchor field accepts its own subset of Anchor values, checked during parsing.
     */
    public final Anchor sidebarPosition, titlePosition, controlsPosition, actionsPosition;

    // Feature switches.
    public final boolean blur, textShadow, nodeProgressBars, canvasGrid, directConnections;
    public final boolean flatButtons, flatNodes, sidebarProgress, nodeTitles, animations;
    public final boolean arrowheads, chapterTitle, lineOutlines;

    public final float lockedAlpha;

    /**
     * Root of inheritance for the theme with the default ID, and the last fallback when no loaded
     * theme can be used.
     */
    public static final QuestTheme DEFAULT = new QuestTheme();

    private QuestTheme() {
        // Built-in defaults, used as the parent of the default theme.
        text = 0xFFFFFFFF; muted = 0xFFAAB4C0; subtle = 0xFF7A8594; heading = 0xFF7FD6C2;
        complete = 0xFF5BD18B; ready = 0xFFFFB347; inProgress = 0xFFE8D66B; locked = 0xFFFF6B6B;
        background = 0xD9111720; overlay = 0x99080B10; panel = 0xF21A212C; header = 0xF2161C26; sidebar = 0xE612171F;
        sidebarSelected = 0xFF1D2633; border = 0xFF2E3A4A; tab = 0x00000000; tabSelected = 0xFF4FD1B5;
        accent = 0xFF4FD1B5; card = 0xFF202A37; buttonFill = 0xFF2C3848; buttonHoverFill = 0xFF3A4A5E;
        buttonDisabledFill = 0xFF1D2531;
        lineComplete = 0xFF5BD18B; lineAvailable = 0xFF8FA3B8;
        lineLocked = 0xFF39424F; lineOutline = 0x00000000; progressFill = 0xFF4FD18B;
        progressBack = 0xFF0B0F14;
        selection = 0xFFFFFFFF; nodeFace = 0xFF1A222D; nodeFaceLocked = 0xFF12171E;
        slot = mc("container/slot");
        notification = mc("icon/unseen_notification");
        button = mc("widget/button");
        buttonHighlighted = mc("widget/button_highlighted");
        buttonDisabled = mc("widget/button_disabled");
        backgroundTexture = null; tooltipStyle = null; panelSprite = null; sidebarSprite = null;
        tabSprite = null; tabSelectedSprite = null; headerSprite = null; badgeComplete = null;
        badgeLocked = null; font = null;
        // The task shape also serves as the base for unknown shape names during parsing and in
        // shape().
        shapes = Map.of(
                "task", new Shape(mc("advancements/task_frame_obtained"),
                        mc("advancements/task_frame_unobtained"), "circle", 1f),
                "goal", new Shape(mc("advancements/goal_frame_obtained"),
                        mc("advancements/goal_frame_unobtained"), "rounded", 1f),
                "challenge", new Shape(mc("advancements/challenge_frame_obtained"),
                        mc("advancements/challenge_frame_unobtained"), "hexagon", 1f)
        );
        nodeSize = 30; detailsWidth = 170; sidebarWidth = 30; sidebarExpandedWidth = 140;
        headerHeight = 0; lineWidth = 2; nodeBorder = 2; tabHeight = 24; nodeIconScale = 0.56f;
        sidebarPosition = Anchor.LEFT; titlePosition = Anchor.TOP_LEFT;
        controlsPosition = Anchor.BOTTOM_RIGHT; actionsPosition = Anchor.TOP_RIGHT;
        blur = true; textShadow = true; nodeProgressBars = true; canvasGrid = true;
        directConnections = true; flatButtons = true; flatNodes = true; sidebarProgress = true;
        nodeTitles = false; animations = true; arrowheads = false; chapterTitle = true;
        lineOutlines = false; lockedAlpha = 0.6f;
    }

    /**
     * Every assignment reads from one section and falls back to the matching parent field, so
     * {"colors":{"text":"#FF0000"}} yields a copy of the parent with only text set to 0xFFFF0000.
     */
    private QuestTheme(JsonObject json, QuestTheme p) {
        JsonObject c = object(json, "colors");
        JsonObject s = object(json, "sprites");
        JsonObject l = object(json, "layout");
        JsonObject o = object(json, "options");

        text = color(c, "text", p.text); muted = color(c, "muted", p.muted);
        subtle = color(c, "subtle", p.subtle); heading = color(c, "heading", p.heading);
        complete = color(c, "complete", p.complete); ready = color(c, "ready", p.ready);
        inProgress = color(c, "in_progress", p.inProgress); locked = color(c, "locked", p.locked);
        background = color(c, "background", p.background); overlay = color(c, "overlay", p.overlay);
        panel = color(c, "panel", p.panel); header = color(c, "header", p.header);
        sidebar = color(c, "sidebar", p.sidebar);
        sidebarSelected = color(c, "sidebar_selected", p.sidebarSelected);
        border = color(c, "border", p.border); tab = color(c, "tab", p.tab);
        tabSelected = color(c, "tab_selected", p.tabSelected); accent = color(c, "accent", p.accent);
        card = color(c, "card", p.card); buttonFill = color(c, "button", p.buttonFill);
        buttonHoverFill = color(c, "button_hover", p.buttonHoverFill);
        buttonDisabledFill = color(c, "button_disabled", p.buttonDisabledFill);
        lineComplete = color(c, "line_complete", p.lineComplete);
        lineAvailable = color(c, "line_available", p.lineAvailable);
        lineLocked = color(c, "line_locked", p.lineLocked);
        lineOutline = color(c, "line_outline", p.lineOutline);
        progressFill = color(c, "progress_fill", p.progressFill);
        progressBack = color(c, "progress_back", p.progressBack);
        selection = color(c, "selection", p.selection);
        nodeFace = color(c, "node_face", p.nodeFace);
        nodeFaceLocked = color(c, "node_face_locked", p.nodeFaceLocked);
        slot = id(s, "slot", p.slot); notification = id(s, "notification", p.notification);
        button = id(s, "button", p.button);
        buttonHighlighted = id(s, "button_highlighted", p.buttonHighlighted);
        buttonDisabled = id(s, "button_disabled", p.buttonDisabled);
        backgroundTexture = id(s, "background", p.backgroundTexture);
        tooltipStyle = id(s, "tooltip", p.tooltipStyle);
        panelSprite = id(s, "panel", p.panelSprite);
        sidebarSprite = id(s, "sidebar", p.sidebarSprite);
        tabSprite = id(s, "tab", p.tabSprite);
        tabSelectedSprite = id(s, "tab_selected", p.tabSelectedSprite);
        headerSprite = id(s, "header", p.headerSprite);
        badgeComplete = id(s, "badge_complete", p.badgeComplete);
        badgeLocked = id(s, "badge_locked", p.badgeLocked);
        // The font ID is read from the "options" section, not from "sprites".
        font = id(o, "font", p.font);

        // Starts from the parent's shapes so that shapes the JSON does not list stay inherited.
        Map<String, Shape> merged = new HashMap<>(p.shapes);
        for (var e : object(json, "shapes").entrySet()) {
            // A shape entry that is not a JSON object throws here, and the whole theme fails.
            JsonObject set = e.getValue().getAsJsonObject();
            // A shape name the parent lacks starts from the parent's task shape, so a new "boss"
            // shape inherits task frames, geometry and scale.
            Shape base = merged.getOrDefault(e.getKey(), p.shapes.get("task"));
            Identifier shapeId = id(set, "complete", base.complete);
            String geometry = set.has("geometry")
                    ? set.get("geometry").getAsString().toLowerCase(Locale.ROOT) : base.geometry;
            if (!GEOMETRIES.contains(geometry))
                throw new IllegalArgumentException("Shape " + e.getKey()
                        + " geometry must be one of " + new TreeSet<>(GEOMETRIES));
            float scale = set.has("scale")
                    ? Math.clamp(set.get("scale").getAsFloat(), 0.25f, 3f) : base.scale;
            merged.put(e.getKey(), new Shape(shapeId,
                    id(set, "incomplete", set.has("complete") ? shapeId : base.incomplete),
                    geometry, scale));
        }
        shapes = Map.copyOf(merged);

        // Each layout size is clamped to its own bounds; see range() for an example.
        nodeSize = range(l, "node_size", p.nodeSize, 8, 128);
        detailsWidth = range(l, "details_width", p.detailsWidth, 100, 400);
        sidebarWidth = range(l, "sidebar_width", p.sidebarWidth, 0, 128);
        sidebarExpandedWidth = range(l, "sidebar_expanded_width", p.sidebarExpandedWidth, 48, 260);
        headerHeight = range(l, "header_height", p.headerHeight, 0, 96);
        lineWidth = range(l, "line_width", p.lineWidth, 1, 8);
        nodeBorder = range(l, "node_border", p.nodeBorder, 1, 6);
        tabHeight = range(l, "tab_height", p.tabHeight, 16, 48);
        nodeIconScale = l.has("node_icon_scale")
                ? Math.clamp(l.get("node_icon_scale").getAsFloat(), 0.25f, 0.95f)
                : p.nodeIconScale;
        // The sidebar accepts only left, right or hidden; controls and actions cannot be centered,
        // and actions cannot be hidden.
        sidebarPosition = anchor(l, "sidebar", p.sidebarPosition,
                Anchor.LEFT, Anchor.RIGHT, Anchor.HIDDEN);
        titlePosition = anchor(l, "title", p.titlePosition, Anchor.TOP_LEFT, Anchor.TOP_CENTER,
                Anchor.TOP_RIGHT, Anchor.BOTTOM_LEFT, Anchor.BOTTOM_CENTER, Anchor.BOTTOM_RIGHT,
                Anchor.HIDDEN);
        controlsPosition = anchor(l, "controls", p.controlsPosition, Anchor.TOP_LEFT,
                Anchor.TOP_RIGHT, Anchor.BOTTOM_LEFT, Anchor.BOTTOM_RIGHT, Anchor.HIDDEN);
        actionsPosition = anchor(l, "actions", p.actionsPosition, Anchor.TOP_LEFT,
                Anchor.TOP_RIGHT, Anchor.BOTTOM_LEFT, Anchor.BOTTOM_RIGHT);

        blur = bool(o, "blur", p.blur);
        textShadow = bool(o, "text_shadow", p.textShadow);
        nodeProgressBars = bool(o, "node_progress_bars", p.nodeProgressBars);
        canvasGrid = bool(o, "canvas_grid", p.canvasGrid);
        directConnections = bool(o, "direct_connections", p.directConnections);
        flatButtons = bool(o, "flat_buttons", p.flatButtons);
        flatNodes = bool(o, "flat_nodes", p.flatNodes);
        sidebarProgress = bool(o, "sidebar_progress", p.sidebarProgress);
        nodeTitles = bool(o, "node_titles", p.nodeTitles);
        animations = bool(o, "animations", p.animations);
        arrowheads = bool(o, "arrowheads", p.arrowheads);
        chapterTitle = bool(o, "chapter_title", p.chapterTitle);
        lineOutlines = bool(o, "line_outlines", p.lineOutlines);
        // Clamped to 0–1, so 1.5 becomes 1.
        lockedAlpha = o.has("locked_alpha")
                ? Math.clamp(o.get("locked_alpha").getAsFloat(), 0f, 1f) : p.lockedAlpha;
    }

    /** Parses a theme against its already-resolved parent. */
    public static QuestTheme parse(JsonObject json, QuestTheme parent) {
        // Builds a new theme on each call; any malformed value surfaces as a runtime exception.
        return new QuestTheme(json, parent);
    }

    // A namespaced ID that isn't a known shape gets "_complete"/"_incomplete" frames derived from it.
    /** Resolves a named shape, a namespaced frame prefix, or falls back to the task shape. */
    public Shape shape(String id) {
        // An exact name match wins, even for a string that contains a colon.
        Shape shape = shapes.get(id);
        if (shape != null) return shape;
        // Only strings with a colon are tried as frame prefixes; a malformed one makes tryParse
        // return null, which gives the task shape.
        Identifier parsed = id.contains(":") ? Identifier.tryParse(id) : null;
        Shape task = shapes.get("task");
        // For "mymod:frames/star" the frames are "mymod:frames/star_complete" and
        // "mymod:frames/star_incomplete", with the task geometry and scale 1.
        return parsed == null ? task : new Shape(parsed.withSuffix("_complete"),
                parsed.withSuffix("_incomplete"), task.geometry, 1f);
    }

    private static Identifier mc(String path) {
        return Identifier.withDefaultNamespace(path);
    }

    /**
     * A missing section or a non-object value yields an empty object, so every lookup in it falls
     * back to the parent.
     */
    private static JsonObject object(JsonObject json, String key) {
        return json.has(key) && json.get(key).isJsonObject()
                ? json.getAsJsonObject(key) : new JsonObject();
    }

    private static int color(JsonObject json, String key, int fallback) {
        if (!json.has(key)) return fallback;
        // Removes every '#', so "#80FF0000" leaves eight digits with alpha 0x80.
        String value = json.get(key).getAsString().replace("#", "");
        if (value.length() != 6 && value.length() != 8)
            throw new IllegalArgumentException("Colour " + key + " must be #RRGGBB or #AARRGGBB");
        long parsed = Long.parseLong(value, 16);
        // Six digits get full alpha OR'd in, so "FF8800" becomes 0xFFFF8800; eight digits are used
        // as they are, and the cast keeps the low 32 bits. Non-hex text makes parseLong throw.
        return (int) (value.length() == 6 ? 0xFF000000L | parsed : parsed);
    }

    private static @Nullable Identifier id(JsonObject json, String key,
                                           @Nullable Identifier fallback) {
        if (!json.has(key)) return fallback;
        JsonElement value = json.get(key);
        // An explicit JSON null gives null rather than the fallback, clearing a value the parent
        // set.
        if (value.isJsonNull()) return null;
        // A malformed string throws instead of falling back to the parent's value.
        Identifier parsed = Identifier.tryParse(value.getAsString());
        if (parsed == null) throw new IllegalArgumentException("Invalid ID for " + key
                + ": " + value.getAsString());
        return parsed;
    }

    /**
     * Out-of-range values are clamped silently, so node_size 200 becomes 128 and 4 becomes 8; a
     * non-numeric value throws from getAsInt.
     */
    private static int range(JsonObject json, String key, int fallback, int min, int max) {
        return json.has(key) ? Math.clamp(json.get(key).getAsInt(), min, max) : fallback;
    }

    private static boolean bool(JsonObject json, String key, boolean fallback) {
        return json.has(key) ? json.get(key).getAsBoolean() : fallback;
    }

    private static Anchor anchor(JsonObject json, String name, Anchor fallback,
                                 Anchor... allowed) {
        // The JSON key is the region name plus a suffix, e.g. "title" becomes "title_position".
        String key = name + "_position";
        if (!json.has(key)) return fallback;
        Anchor parsed = Anchor.parse(key, json.get(key).getAsString(), fallback);
        // A valid Anchor outside this region's list still throws, e.g. actions_position "hidden".
        if (!Arrays.asList(allowed).contains(parsed))
            throw new IllegalArgumentException(key + " cannot be "
                    + parsed.name().toLowerCase(Locale.ROOT));
        return parsed;
    }
}
