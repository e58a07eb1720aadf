/*
 * Draws the quest book as a client screen: a chapter rail, a pannable and zoomable graph of the
 * current chapter's quests, a header with title and team actions, and a modal panel for one
 * quest's details. Quest data, player progress, team and feedback all live in ClientQuestState and
 * are read fresh on each call; the screen keeps only view state such as the chapter id, the
 * selected quest id, scroll, rail offset and a few flags. tick compares ClientQuestState's
 * revision and feedback serial with the values it last saw, and rebuilds through init when data
 * changes. Drawing, widget placement and click handling all call the same layout methods, so what
 * is drawn and what can be clicked stay in step. A frame draws the canvas, then the header and
 * rail, then either the title, actions and feedback or the detail panel, and widgets last through
 * super.
 */
package dev.elrivo.client;

import dev.elrivo.client.theme.QuestTheme;
import dev.elrivo.client.theme.ThemeManager;
import dev.elrivo.client.ui.CanvasTransform;
import dev.elrivo.client.ui.QuestButton;
import dev.elrivo.client.ui.QuestDraw;
import dev.elrivo.client.ui.QuestText;
import dev.elrivo.client.ui.QuestViews;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.network.TeamInfo;
import dev.elrivo.quest.QuestPack.Chapter;
import dev.elrivo.quest.QuestPack.Objective;
import dev.elrivo.quest.QuestPack.Quest;
import dev.elrivo.quest.QuestPack.Reward;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.PlayerSkin;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

public final class QuestBookScreen extends Screen {
    private static final int PAD = 8;
    private static final int ICON = 16;
    private static final int GAP = 6;
    private static final int BTN = 18;
    private static final int ZOOM_BTN = 16;
    private static final int FACE = 10;
    private static final int FACE_GAP = 2;
    /**
     * Caps how many team faces drawActions draws and how much width actions() reserves for them;
     * both use the same cap, so the faces never spill into the team button.
     */
    private static final int MAX_FACES = 4;
    private static final int TAB_GAP = 2;
    /**
     * Height kept under the last chapter tab for the expand toggle, which sits at height - PAD -
     * ZOOM_BTN, so 24 px of the 28 reserved.
     */
    private static final int SIDEBAR_FOOTER = 28;

    /**
     * Detail panel metrics; every vertical offset in layoutDetails is built from these, and
     * drawing, widgets and clicks read that layout, so changing one moves all three together.
     */
    private static final int CONTENT_PAD = 12;
    private static final int HEAD_ICON = 24;
    private static final int HEAD_TEXT = 30;
    private static final int ROW = 22;
    private static final int SECTION = 16;
    private static final int ACTION = 18;
    private static final int NAV = 16;
    private static final int NAV_GAP = 4;

    /**
     * Feedback stays fully opaque for 70 ticks and fades over the last 20; at age 80 the alpha is
     * 255 * (90 - 80) / 20 = 127.
     */
    private static final int FEEDBACK_TICKS = 90;
    private static final int FEEDBACK_FADE = 20;

    /**
     * Holds zoom and pan for the quest graph; fit, zoomBy, scrolling and dragging change it, and
     * node positions are mapped through it each frame.
     */
    private final CanvasTransform canvas = new CanvasTransform();
    /**
     * Cache from item id to stack. Unresolvable ids are stored as EMPTY too, so a bad id is parsed
     * only once; tick clears the whole cache when the revision changes.
     */
    private final Map<String, ItemStack> icons = new HashMap<>();
    /**
     * The theme is passed as a method reference, so text follows the current chapter's theme even
     * after the chapter changes.
     */
    private final QuestText qt = new QuestText(this::theme);

    /**
     * Id of the current chapter; null until widgets() picks the first chapter, and reset to null
     * by tick when the chapter leaves the pack.
     */
    private String chapter;
    /**
     * Id of the quest whose details are open. The panel counts as open only while current() can
     * find this id among the current chapter's visible quests.
     */
    private String selected;
    /**
     * Starts at -1 so that, unless the shared revision is itself -1, the first tick clears the
     * icon cache and rebuilds the widgets.
     */
    private int seenRevision = -1;
    private int ticks;
    private int detailScroll;
    private int chapterOffset;
    /**
     * Starting from the current serial means feedback posted before the screen opened is not
     * shown; feedbackSince of -1000 makes the first age far past FEEDBACK_TICKS.
     */
    private int seenFeedback = ClientQuestState.feedbackSerial;
    private int feedbackSince = -1000;
    private boolean dragging;
    /**
     * True whenever the view should be refitted; tick calls fit each tick while it stays set, so a
     * fit that had no quests to frame retries later.
     */
    private boolean fitPending = true;
    /**
     * init runs again on every resize and every rebuild, so this flag limits the team request and
     * the first rail choice to the screen's first init.
     */
    private boolean teamRequested;
    private boolean chaptersExpanded;

    // ----- queries -----------------------------------------------------------------------------

    public QuestBookScreen() {
        super(Component.literal("ElriVo"));
    }

    /**
     * Returning false keeps the game running behind the book instead of pausing it.
     */
    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    public boolean isInGameUi() { return true; }

    /**
     * Re-reads and re-sorts the pack's chapters by their order on every call, so nothing here can
     * go stale; without a pack it returns an empty list.
     */
    private List<Chapter> chapters() {
        if (ClientQuestState.pack == null) return List.of();
        return QuestViews.list(ClientQuestState.pack.chapters()).stream()
                .sorted(Comparator.comparingInt(Chapter::order))
                .toList();
    }

    private List<Quest> quests() {
        return ClientQuestState.pack == null ? List.of() : QuestViews.list(ClientQuestState.pack.quests());
    }

    /**
     * Null when no chapter is chosen or the chosen id is not in the pack any more.
     */
    private @Nullable Chapter currentChapter() {
        return chapters().stream().filter(c -> c.id().equals(chapter)).findFirst().orElse(null);
    }

    private @Nullable Quest findQuest(String id) {
        return quests().stream().filter(q -> q.id().equals(id)).findFirst().orElse(null);
    }

    /** Follows the current chapter's theme. */
    private QuestTheme theme() {
        // With no current chapter, null is passed and the choice of fallback theme is left to
        // ThemeManager.
        Chapter c = currentChapter();
        return ThemeManager.get(c == null ? null : c.theme());
    }

    /**
     * Hidden quests appear once they are available or completed. Pack order is kept, and that
     * order decides draw order, which node wins a hit test, and the order cycleQuest steps
     * through.
     */
    private List<Quest> visibleQuests() {
        if (chapter == null) return List.of();
        return quests().stream()
                .filter(q -> chapter.equals(q.chapter()))
                .filter(q -> !q.hidden() || view(q).available() || view(q).completed())
                .toList();
    }

    /** Only returns a quest visible in the current chapter. */
    private @Nullable Quest current() {
        return visibleQuests().stream().filter(q -> q.id().equals(selected)).findFirst().orElse(null);
    }

    private boolean detailsOpen() {
        return current() != null;
    }

    private PlayerSnapshot.QuestView view(Quest q) {
        PlayerSnapshot snapshot = ClientQuestState.snapshot;
        // A missing snapshot, a missing quest map or a quest with no entry all pass null to
        // QuestViews.view; callers use the result without a null check.
        return QuestViews.view(snapshot == null || snapshot.quests() == null ? null : snapshot.quests().get(q.id()));
    }

    private List<PlayerSnapshot.Member> memberList() {
        PlayerSnapshot snapshot = ClientQuestState.snapshot;
        return snapshot == null ? List.of() : QuestViews.list(snapshot.memberList());
    }

    /** done/total, where total counts only non-optional quests */
    private int[] chapterStats(Chapter c) {
        int done = 0;
        int total = 0;
        for (Quest q : quests()) {
            if (!c.id().equals(q.chapter()) || q.optional()) continue;
            total++;
            if (view(q).completed()) done++;
        }
        return new int[] { done, total };
    }

    /**
     * Prerequisite ids that match no quest in the pack are skipped, so a chapter whose
     * prerequisites are all unknown counts as unlocked. Titles are returned for the chapter
     * tooltip.
     */
    private List<String> unmetPrerequisites(Chapter c) {
        List<String> unmet = new ArrayList<>();
        for (String id : c.prerequisitesOrEmpty()) {
            Quest prerequisite = findQuest(id);
            if (prerequisite != null && !view(prerequisite).completed()) unmet.add(prerequisite.title());
        }
        return unmet;
    }

    /**
     * Spans every chapter, not just the current one; the header notice counts these, and clicking
     * it opens the first one.
     */
    private List<Quest> readyQuests() {
        return quests().stream().filter(q -> view(q).completed() && !view(q).claimed()).toList();
    }

    /** A chapter counts as ready when it holds a finished quest with an unclaimed reward. */
    private boolean chapterReady(Chapter c) {
        return quests().stream()
                .anyMatch(q -> c.id().equals(q.chapter()) && view(q).completed() && !view(q).claimed());
    }

    /**
     * Keeps the rail window in range; with 10 chapters and 6 rows the offset stays within 0..4,
     * and with fewer chapters than rows it is pinned at 0.
     */
    private void clampChapterOffset() {
        int max = Math.max(0, chapters().size() - tabRows());
        chapterOffset = Math.max(0, Math.min(chapterOffset, max));
    }

    // ----- layout ------------------------------------------------------------------------------

    private boolean sidebarShown() {
        return theme().sidebarPosition != QuestTheme.Anchor.HIDDEN;
    }

    private boolean sidebarOnRight() {
        return theme().sidebarPosition == QuestTheme.Anchor.RIGHT;
    }

    /**
     * The expanded rail is capped at a third of the screen width; a collapsed rail uses the theme
     * width unchanged.
     */
    private int sidebarWidth() {
        if (!sidebarShown()) return 0;
        return chaptersExpanded ? Math.min(theme().sidebarExpandedWidth, width / 3) : theme().sidebarWidth;
    }

    private int sidebarX() {
        return sidebarOnRight() ? width - sidebarWidth() : 0;
    }

    /**
     * The canvas takes whatever horizontal span the rail leaves on the other side.
     */
    private int canvasLeft() {
        return sidebarOnRight() ? 0 : sidebarWidth();
    }

    private int canvasRight() {
        return sidebarOnRight() ? width - sidebarWidth() : width;
    }

    private int headerHeight() {
        return theme().headerHeight;
    }

    private int treeTop() {
        return headerHeight();
    }

    private double centreX() {
        return (canvasLeft() + canvasRight()) / 2.0;
    }

    /**
     * Vertical centre of the graph, inset 36 px below the header and 24 px above the bottom; with
     * treeTop 30 and height 240 it is (30 + 36 + 216) / 2 = 141.
     */
    private double centreY() {
        return (treeTop() + 36 + height - 24) / 2.0;
    }

    private int panelWidth() {
        // At least 300 px, or twice the theme's detailsWidth plus 32, but never wider than the
        // screen minus 16; detailsWidth 160 gives 352, which a 320 px screen narrows to 304.
        return Math.min(width - 16, Math.max(300, theme().detailsWidth * 2 + 32));
    }

    private int panelX() {
        return (width - panelWidth()) / 2;
    }

    private int panelRight() {
        return panelX() + panelWidth();
    }

    /** The panel shrinks to its content. */
    private int panelHeight() {
        // Recomputes the whole detail layout on each call; the 24 covers CONTENT_PAD at top and
        // bottom, and a layout taller than the screen is capped, which is what makes the panel
        // scroll.
        Quest q = current();
        int available = height - 16;
        return q == null ? available : Math.min(available, layoutDetails(q, view(q)).height() + 24);
    }

    private int panelTop() {
        return (height - panelHeight()) / 2;
    }

    private int panelBottom() {
        return panelTop() + panelHeight();
    }

    private int textX() {
        return panelX() + CONTENT_PAD;
    }

    /** Full text width inside the panel. */
    private int textWidth() {
        return panelWidth() - 2 * CONTENT_PAD - 4;
    }

    /** Narrow panels stack tasks then rewards; wide ones put them side by side. */
    private boolean detailColumns() {
        // Example: a 400 px panel gives textWidth 372, so taskWidth is (372 - 16) / 2 = 178 and
        // rewards start 194 px right of textX.
        return panelWidth() >= 360;
    }

    private int taskWidth() {
        return detailColumns() ? (textWidth() - 16) / 2 : textWidth();
    }

    private int rewardX() {
        return detailColumns() ? textX() + taskWidth() + 16 : textX();
    }

    private int detailViewTop() {
        return panelTop();
    }

    private int detailViewBottom() {
        return panelBottom();
    }

    private int contentBase() {
        // Scrolling moves everything up, so layout offsets from layoutDetails turn into screen y
        // by adding this base through contentY.
        return panelTop() + CONTENT_PAD - detailScroll;
    }

    private int contentY(int relative) {
        return contentBase() + relative;
    }

    /** Only draw widgets that the scissor will also show. */
    private boolean fits(int y, int h) {
        // Widgets are not clipped by the scissor, so a button whose rectangle is not fully inside
        // the panel minus a 6 px bottom margin is left out instead of drawn over the edge.
        return y >= detailViewTop() && y + h <= detailViewBottom() - 6;
    }

    private int tabHeight() {
        return theme().tabHeight;
    }

    private int tabPitch() {
        return tabHeight() + TAB_GAP;
    }

    private int tabRows() {
        // Never fewer than one row, even on a very short screen, so the rail window and offset
        // clamp stay defined.
        return Math.max(1, (height - treeTop() - PAD - SIDEBAR_FOOTER) / tabPitch());
    }

    private int tabX() {
        // Collapsed tabs are square and centred; expanded tabs fill the sidebar.
        return sidebarX() + (chaptersExpanded ? 4 : (sidebarWidth() - tabWidth()) / 2);
    }

    private int tabWidth() {
        // Expanded mode spells the chapter name out.
        return chaptersExpanded ? sidebarWidth() - 8 : Math.min(tabHeight(), sidebarWidth() - 4);
    }

    private int tabY(int row) {
        // Rows are relative to the visible window; drawSidebar and clickSidebar add chapterOffset
        // to turn a row into a chapter index.
        return treeTop() + PAD + row * tabPitch();
    }

    /** Anchored controls share one position scheme. */
    private int[] place(QuestTheme.Anchor anchor, int w, int h) {
        // Anchors other than the five named cases, HIDDEN included, land top-left. In the top band
        // the control is centred vertically in the header when there is one, otherwise PAD from
        // the top.
        int left = canvasLeft() + PAD;
        int right = canvasRight() - PAD - w;
        int centre = (canvasLeft() + canvasRight() - w) / 2;
        int top = headerHeight() > 0 ? (headerHeight() - h) / 2 : PAD;
        int bottom = height - PAD - h;
        return switch (anchor) {
            case TOP_RIGHT -> new int[] { right, top };
            case TOP_CENTER -> new int[] { centre, top };
            case BOTTOM_LEFT -> new int[] { left, bottom };
            case BOTTOM_CENTER -> new int[] { centre, bottom };
            case BOTTOM_RIGHT -> new int[] { right, bottom };
            default -> new int[] { left, top };
        };
    }

    /**
     * drawTitle uses these two bands to tell whether the title shares a row with the actions group
     * and must leave space for it.
     */
    private static boolean topBand(QuestTheme.Anchor a) {
        return a == QuestTheme.Anchor.TOP_LEFT || a == QuestTheme.Anchor.TOP_CENTER || a == QuestTheme.Anchor.TOP_RIGHT;
    }

    private static boolean bottomBand(QuestTheme.Anchor a) {
        return a == QuestTheme.Anchor.BOTTOM_LEFT || a == QuestTheme.Anchor.BOTTOM_CENTER
                || a == QuestTheme.Anchor.BOTTOM_RIGHT;
    }

    /**
     * Left edge and width of each header part, plus the row y, the group's left edge and its total
     * width; parts with zero width are absent.
     */
    private record Actions(int y, int inviteX, int inviteWidth, int noticeX, int noticeWidth,
            int facesX, int facesWidth, int teamX, int teamWidth, int closeX, int left, int width) {}

    /**
     * Every field is an offset from the content top, not a screen y; contentY adds the base and
     * scroll.
     */
    private record DetailLayout(int statusY, int descriptionY, int objectivesY, int[] objectiveY,
            int contributionsY, int requiresY, int[] prerequisiteY, int rewardsY, int[] rewardY,
            int claimY, int height) {}

    private Actions actions() {
        QuestTheme t = theme();
        List<PlayerSnapshot.Member> members = memberList();
        // Faces appear only when the team has more than one member, so a lone player sees no face.
        int shown = members.size() > 1 ? Math.min(MAX_FACES, members.size()) : 0;
        int facesWidth = shown == 0 ? 0 : shown * FACE + (shown - 1) * FACE_GAP;
        int teamWidth = Math.min(96, qt.width(teamLabel()) + 14);
        String invite = inviteText();
        String notice = readyQuests().isEmpty() ? null : noticeText(readyQuests().size());
        // Variable-width parts become fixed-width parts so the group can take one anchored origin.
        int[] parts = {
                invite == null ? 0 : 14 + qt.width(invite),
                notice == null ? 0 : 14 + qt.width(notice),
                facesWidth,
                teamWidth,
                BTN };
        int total = 0;
        // Absent parts add neither width nor a gap, and the trailing gap is taken off. Example
        // with no invite, a 60 px notice, two faces (22), a 50 px team button and close (18): 66 +
        // 28 + 56 + 24 - 6 = 168.
        for (int w : parts) total += w == 0 ? 0 : w + GAP;
        total -= GAP;
        int[] origin = place(t.actionsPosition, total, BTN);
        int x = origin[0];
        // Lays the parts out left to right from the anchored origin; a zero-width part takes its
        // neighbour's x without advancing, so with no invite the notice starts at the origin.
        int[] left = new int[5];
        for (int i = 0; i < 5; i++) {
            left[i] = x;
            x += parts[i] == 0 ? 0 : parts[i] + GAP;
        }
        return new Actions(origin[1],
                left[0], parts[0], left[1], parts[1], left[2], facesWidth,
                left[3], teamWidth, left[4], origin[0], total);
    }

    /** Check / zoom-out / zoom-in / fit, laid out as one row. */
    private int[] zoomRow() {
        // Returns x for check, zoom out, zoom in and fit, then the shared y, then the check and
        // fit widths, in that order; the buttons are 3 px apart.
        int check = qt.width(QuestText.t("check")) + 14;
        int fit = qt.width(QuestText.t("fit")) + 14;
        int total = check + 3 + ZOOM_BTN + 3 + ZOOM_BTN + 3 + fit;
        int[] origin = place(theme().controlsPosition, total, ZOOM_BTN);
        int x = origin[0];
        return new int[] { x, x + check + 3, x + check + 3 + ZOOM_BTN + 3, x + check + 3 + 2 * ZOOM_BTN + 6, origin[1],
                check, fit };
    }

    /** Node diameter in screen pixels, zoom and size already applied. */
    private int nodeSize(QuestTheme t, Quest q) {
        // Never under 4 px; for example theme size 24, quest size 1, shape scale 1 and zoom 0.5
        // give 12.
        return Math.max(4, (int) Math.round(t.nodeSize * q.sizeOrDefault() * t.shape(q.shapeOrDefault()).scale() * canvas.zoom));
    }

    private int nodeCentreX(Quest q) {
        return (int) Math.round(canvas.screenX(q.x()));
    }

    private int nodeCentreY(Quest q) {
        return (int) Math.round(canvas.screenY(q.y()));
    }

    // ----- lifecycle ---------------------------------------------------------------------------

    @Override
    protected void init() {
        if (!teamRequested) {
            teamRequested = true;
            // A roomy canvas with several chapters starts with the chapter rail expanded.
            chaptersExpanded = width >= 520 && chapters().size() > 1;
            // Asks for team info once; the invite and team name are read later from
            // ClientQuestState when drawing.
            ClientQuestState.action("team_info", "", "");
        }
        widgets();
    }

    private void widgets() {
        // Every rebuild starts from no widgets, so stale buttons from the other mode or an old
        // layout never linger.
        clearWidgets();
        if (chapter == null && !chapters().isEmpty()) chapter = chapters().getFirst().id();
        clampChapterOffset();
        // With a quest open, only the panel's buttons exist, so header and zoom buttons behind the
        // overlay cannot be clicked.
        if (detailsOpen()) {
            addDetailWidgets();
            return;
        }

        Actions a = actions();
        // The label is clipped to the button minus 8 px of padding; the width itself comes from
        // actions(), which capped it at 96.
        addRenderableWidget(new QuestButton(this::theme, a.teamX(), a.y(), a.teamWidth(), BTN,
                clippedTeamLabel(a.teamWidth()), b -> openTeam()));
        addRenderableWidget(new QuestButton(this::theme, a.closeX(), a.y(), BTN, BTN,
                QuestText.t("close_glyph"), b -> onClose()));

        // The expander lives at the rail's foot.
        if (sidebarShown()) {
            // The toggle sits at the foot of the rail, centred, inside the height SIDEBAR_FOOTER
            // keeps free of tabs.
            int size = ZOOM_BTN;
            int x = sidebarX() + (sidebarWidth() - size) / 2;
            QuestButton toggle = addRenderableWidget(new QuestButton(this::theme, x, height - PAD - size, size, size,
                    QuestText.t(chaptersExpanded ? "collapse_glyph" : "expand_glyph"), b -> toggleChapters()));
            toggle.setTooltip(Tooltip.create(Component.literal(
                    QuestText.t(chaptersExpanded ? "collapse_chapters" : "expand_chapters"))));
        }

        addCanvasWidgets();
    }

    public void toggleChapters() {
        chaptersExpanded = !chaptersExpanded;
        // Toggling changes the canvas width, so the graph is refitted on the next tick.
        fitPending = true;
        widgets();
    }

    private String clippedTeamLabel(int buttonWidth) {
        return qt.clip(teamLabel(), buttonWidth - 8);
    }

    private void addCanvasWidgets() {
        // A hidden controls anchor removes the check, zoom and fit buttons; the mouse wheel and
        // the F key still zoom and fit.
        if (theme().controlsPosition == QuestTheme.Anchor.HIDDEN) return;
        int[] z = zoomRow();
        addRenderableWidget(new QuestButton(this::theme, z[0], z[4], z[5], ZOOM_BTN, QuestText.t("check"),
                b -> ClientQuestState.action("check", "", "")));
        addRenderableWidget(new QuestButton(this::theme, z[1], z[4], ZOOM_BTN, ZOOM_BTN, QuestText.t("zoom_out"),
                b -> zoomBy(1 / 1.15)));
        addRenderableWidget(new QuestButton(this::theme, z[2], z[4], ZOOM_BTN, ZOOM_BTN, QuestText.t("zoom_in"),
                b -> zoomBy(1.15)));
        addRenderableWidget(new QuestButton(this::theme, z[3], z[4], z[6], ZOOM_BTN, QuestText.t("fit"),
                b -> fit()));
    }

    private void addDetailWidgets() {
        Quest q = current();
        if (q == null) return;
        PlayerSnapshot.QuestView view = view(q);
        DetailLayout layout = layoutDetails(q, view);
        // The layout can shrink between scrolls, for example when a quest completes and loses its
        // prerequisite section, so the stored scroll is clamped again before any widget is placed.
        detailScroll = Math.max(0, Math.min(maxDetailScroll(layout), detailScroll));
        // Action buttons sit in the task column, below their rows.
        int x = textX();
        int w = taskWidth();

        // Navigation sits in the panel's top-right corner.
        int navY = panelTop() + 6;
        int right = panelRight() - 6 - NAV;
        // From the right edge inwards: close, next, previous, each NAV wide with NAV_GAP between;
        // navReserve keeps the title clear of all three.
        addRenderableWidget(new QuestButton(this::theme, right, navY, NAV, NAV, QuestText.t("details.close"),
                b -> closeDetails()));
        addRenderableWidget(new QuestButton(this::theme, right - NAV - NAV_GAP, navY, NAV, NAV, QuestText.t("details.next"),
                b -> cycleQuest(1)));
        addRenderableWidget(new QuestButton(this::theme, right - NAV * 2 - NAV_GAP * 2, navY, NAV, NAV, QuestText.t("details.previous"),
                b -> cycleQuest(-1)));

        List<Objective> objectives = QuestViews.list(q.objectives());
        for (int i = 0; i < objectives.size(); i++) {
            Objective o = objectives.get(i);
            if (!QuestViews.actionable(o)) continue;
            // The button goes 2 px under its row, inside the ROW + BTN + 8 that layoutDetails
            // reserved for actionable objectives.
            int y = contentY(layout.objectiveY()[i] + ROW + 2);
            // Rows scrolled out of view get no button; scrollDetails calls widgets() again, so
            // buttons reappear as rows scroll back in.
            if (!fits(y, BTN)) continue;
            String label = QuestText.t("submit".equals(o.type()) ? "submit" : "manual");
            QuestButton button = addRenderableWidget(new QuestButton(this::theme, x, y, w, BTN, label,
                    b -> ClientQuestState.action(o.type(), q.id(), o.id())));
            // A missing progress entry counts as 0, so the button is live until the objective
            // reaches its count, and only while the quest is available and not completed.
            button.active = view.available() && !view.completed()
                    && view.objectives().getOrDefault(o.id(), 0) < o.count();
        }

        int claimY = contentY(layout.claimY());
        if (fits(claimY, ACTION + 2)) {
            // The claim button sits in the reward column, with the column's width, at the claimY
            // that layoutDetails put below the last reward.
            QuestButton claim = addRenderableWidget(new QuestButton(this::theme, rewardX(), claimY, taskWidth(), ACTION + 2,
                    claimLabel(view), b -> ClientQuestState.action("claim", q.id(), "")));
            // Active and drawn as primary only for a completed, unclaimed quest; the label still
            // tells claimed from locked.
            claim.active = view.completed() && !view.claimed();
            claim.primary = claim.active;
        }
    }

    private static String claimLabel(PlayerSnapshot.QuestView view) {
        if (view.claimed()) return QuestText.t("claimed");
        return QuestText.t(view.completed() ? "claim" : "claim.locked");
    }

    /** Open a quest's details. */
    public void focusQuest(String id) {
        // init rebuilds the widgets; an id that is not visible in the current chapter leaves
        // current() null, so the canvas stays in place.
        selected = id;
        detailScroll = 0;
        init();
    }

    private void openQuest(Quest q) {
        // The chapter must change before fit, because fit frames the chapter's visible quests; a
        // quest in the same chapter keeps the current zoom and pan.
        if (!q.chapter().equals(chapter)) {
            chapter = q.chapter();
            selected = null;
            fit();
        }
        focusQuest(q.id());
    }

    private void selectChapter(Chapter c) {
        chapter = c.id();
        selected = null;
        detailScroll = 0;
        // The refit waits for the next tick rather than running here.
        fitPending = true;
        init();
    }

    private void closeDetails() {
        selected = null;
        detailScroll = 0;
        init();
    }

    private void fit() {
        List<Quest> quests = visibleQuests();
        if (quests.isEmpty()) return;
        QuestTheme t = theme();
        // Bounds are in quest coordinates, padded by half the unzoomed node size plus 16. Example:
        // quests from x 0 to 200 with node size 24 give -28..228, a span of 256; a 300 px canvas
        // gives 276 / 256, about 1.08.
        double minX = quests.stream().mapToDouble(q -> q.x() - t.nodeSize * q.sizeOrDefault() / 2.0 - 16).min().orElse(0);
        double maxX = quests.stream().mapToDouble(q -> q.x() + t.nodeSize * q.sizeOrDefault() / 2.0 + 16).max().orElse(0);
        double minY = quests.stream().mapToDouble(q -> q.y() - t.nodeSize * q.sizeOrDefault() / 2.0 - 16).min().orElse(0);
        double maxY = quests.stream().mapToDouble(q -> q.y() + t.nodeSize * q.sizeOrDefault() / 2.0 + 16).max().orElse(0);
        // The tighter of the two axes wins, so the whole graph fits both ways; 24 px of width and
        // 60 px of height are kept as margin.
        double zoom = Math.min((canvasRight() - canvasLeft() - 24) / (maxX - minX),
                (height - treeTop() - 60) / (maxY - minY));
        // Zoom is clamped to 0.25..1.5, so one quest does not blow up and a huge tree does not
        // shrink to specks.
        canvas.zoom = Math.max(0.25, Math.min(1.5, zoom));
        // Pan is set so the bounds' midpoint, scaled by the zoom, lands on centreX and centreY.
        canvas.panX = centreX() - (minX + maxX) / 2 * canvas.zoom;
        canvas.panY = centreY() - (minY + maxY) / 2 * canvas.zoom;
        fitPending = false;
    }

    private void zoomBy(double factor) {
        // Button zoom pivots on the canvas centre; wheel zoom pivots on the cursor instead.
        canvas.zoomAt(centreX(), centreY(), factor);
    }

    /** Step to the next or previous visible quest and narrate it. */
    private void cycleQuest(int step) {
        List<Quest> quests = visibleQuests();
        if (quests.isEmpty()) return;
        int index = 0;
        // When the selected quest is not in the list, index stays 0, so stepping +1 lands on the
        // second quest.
        for (int i = 0; i < quests.size(); i++) if (quests.get(i).id().equals(selected)) index = i;
        // floorMod wraps both ways: from index 0 with step -1 among 5 quests it gives 4.
        index = Math.floorMod(index + step, quests.size());
        focusQuest(quests.get(index).id());
        Quest now = current();
        if (now != null) {
            // The narrator reads the new quest's title and status, so keyboard stepping can be
            // followed without looking.
            minecraft.getNarrator().saySystemNow(Component.literal(now.title() + ". " + QuestViews.status(view(now))));
        }
    }

    private void scrollDetails(int delta) {
        Quest q = current();
        if (q == null) return;
        int max = maxDetailScroll(layoutDetails(q, view(q)));
        detailScroll = Math.max(0, Math.min(max, detailScroll + delta));
        // widgets() rebuilds so the objective and claim buttons follow the new scroll.
        widgets();
    }

    private int maxDetailScroll(DetailLayout layout) {
        // Content height is the layout plus 24 px of padding; with a 300 px layout and a 224 px
        // view the maximum scroll is 100.
        return Math.max(0, layout.height() + 24 - (detailViewBottom() - detailViewTop()));
    }

    // ----- frame -------------------------------------------------------------------------------

    @Override
    public void tick() {
        // The tick counter drives the feedback fade, the badge bob and the ready pulse.
        ticks++;
        if (seenFeedback != ClientQuestState.feedbackSerial) {
            seenFeedback = ClientQuestState.feedbackSerial;
            // A new serial restarts the fade, even when the message text is the same as before.
            feedbackSince = ticks;
        }
        if (seenRevision != ClientQuestState.revision) {
            seenRevision = ClientQuestState.revision;
            // New pack data can map ids to other items, so cached stacks are dropped.
            icons.clear();
            // A chapter that left the pack resets the view; widgets() then picks the first chapter
            // and the next fit frames it.
            if (chapters().stream().noneMatch(c -> c.id().equals(chapter))) {
                chapter = null;
                selected = null;
                fitPending = true;
            }
            if (selected != null && current() == null) selected = null;
            // Rebuilding re-runs widgets(), so button states such as claim and submit follow the
            // new snapshot.
            init();
        }
        if (fitPending) fit();
    }

    private ItemStack icon(@Nullable String id) {
        // Null or blank ids resolve to EMPTY without touching the cache.
        if (id == null || id.isBlank()) return ItemStack.EMPTY;
        return icons.computeIfAbsent(id, this::resolveItem);
    }

    private ItemStack resolveItem(String id) {
        // tryParse gives null for a malformed id, which ends up as EMPTY.
        Identifier key = Identifier.tryParse(id);
        Item item = key == null ? null : BuiltInRegistries.ITEM.getValue(key);
        return item == null ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** An icon texture when one was authored, otherwise the configured foreground item. */
    private void drawQuestIcon(GuiGraphicsExtractor g, Quest q, int x, int y, int size) {
        Identifier texture = QuestDraw.sprite(q.iconTexture());
        if (texture != null) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, texture, x, y, size, size);
        } else {
            QuestDraw.itemScaled(g, icon(q.icon()), x, y, size);
        }
    }

    /** Objective icons describe the action being asked for; non-item work keeps the quest icon. */
    private void drawObjectiveIcon(GuiGraphicsExtractor g, Quest q, Objective o, int x, int y) {
        ItemStack stack = QuestViews.itemTarget(o) ? icon(o.target()) : ItemStack.EMPTY;
        if (stack.isEmpty()) drawQuestIcon(g, q, x, y, ICON);
        else QuestDraw.itemScaled(g, stack, x, y, ICON);
    }

    private ItemStack rewardStack(Reward r) {
        // Every non-item reward is shown as an experience bottle; item rewards show at least a
        // count of 1, and an unknown item gives EMPTY.
        if (!"item".equals(r.type())) return new ItemStack(Items.EXPERIENCE_BOTTLE);
        ItemStack base = icon(r.target());
        if (base.isEmpty()) return ItemStack.EMPTY;
        return new ItemStack(base.getItem(), Math.max(1, r.count()));
    }

    private PlayerSkin skin(UUID id) {
        // Falls back to the default skin for the UUID when there is no connection or the player is
        // not in the connection's player list.
        ClientPacketListener connection = minecraft.getConnection();
        PlayerInfo info = connection == null ? null : connection.getPlayerInfo(id);
        return info != null ? info.getSkin() : DefaultPlayerSkin.get(id);
    }

    private static @Nullable UUID parseUuid(String text) {
        // Contribution keys that are not UUID strings give null, so their face is skipped but
        // their amount is still drawn.
        try {
            return UUID.fromString(text);
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    // ----- rendering ---------------------------------------------------------------------------

    /** Text colour takes the RGB part only. */
    private Component coloured(String text, int argb) {
        return qt.component(Component.literal(text).withColor(argb & 0xffffff));
    }

    private static boolean within(int mouseX, int mouseY, int x, int y, int w, int h) {
        // Half-open on the right and bottom, so two touching rectangles never both claim a pixel.
        return mouseX >= x && mouseX < x + w && mouseY >= y && mouseY < y + h;
    }

    /** Scale only the alpha byte, keeping the RGB. */
    private static int scaledAlpha(int argb, int percent) {
        // Example: alpha 0xCC (204) at 50 percent gives 102; out-of-range percentages are clamped
        // to 0..100 first.
        int alpha = (argb >>> 24) * Math.clamp(percent, 0, 100) / 100;
        return (alpha << 24) | (argb & 0xffffff);
    }

    private static int withAlpha(int argb, int alpha) {
        return (Math.clamp(alpha, 0, 255) << 24) | (argb & 0xffffff);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        QuestTheme t = theme();
        // Blur needs both the theme and the client config to allow it; the fill on top uses the
        // theme background with its alpha scaled by the configured opacity.
        if (t.blur && ClientConfig.blur()) extractBlurredBackground(g);
        g.fill(0, 0, width, height, scaledAlpha(t.background, ClientConfig.backgroundOpacity()));
        drawChapterBackground(g);
    }

    /** The chapter's background image, or the theme's, stretched over the canvas. */
    private void drawChapterBackground(GuiGraphicsExtractor g) {
        Chapter c = currentChapter();
        QuestTheme t = theme();
        Identifier texture = QuestDraw.sprite(c == null ? null : c.background());
        if (texture == null) texture = t.backgroundTexture;
        int x = canvasLeft();
        int y = treeTop();
        int w = canvasRight() - x;
        int h = height - y;
        if (texture == null || w <= 0 || h <= 0) return;
        // Passing the region size as the texture size stretches one copy of the image over the
        // whole canvas instead of tiling it.
        g.blit(RenderPipelines.GUI_TEXTURED, texture, x, y, 0, 0, w, h, w, h);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
        // Canvas first, then header and sidebar over it.
        drawBody(g, mouseX, mouseY);
        drawHeaderBar(g);
        drawSidebar(g, mouseX, mouseY);
        // The title, actions and feedback hide while a quest is open.
        if (!detailsOpen()) {
            drawTitle(g);
            drawActions(g, mouseX, mouseY);
            drawFeedback(g);
        }
        // Drawn after everything else so the overlay dims the canvas, header and rail; super then
        // draws the panel's widgets on top.
        if (detailsOpen()) drawDetails(g, mouseX, mouseY);
        super.extractRenderState(g, mouseX, mouseY, partial);
    }

    private void drawBody(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        QuestTheme t = theme();
        int cx = (int) centreX();
        // Centred in the area below the header, unlike centreY, which is biased for the graph's
        // margins.
        int cy = (treeTop() + height) / 2;
        // Shows loading until both the pack and the player snapshot have arrived.
        if (ClientQuestState.pack == null || ClientQuestState.snapshot == null) {
            qt.drawCentered(g, QuestText.t("loading"), cx, cy, t.muted);
        } else if (chapters().isEmpty()) {
            qt.drawCentered(g, QuestText.t("no_chapters"), cx, cy, t.muted);
        } else {
            drawTree(g, t, mouseX, mouseY);
        }
    }

    /** The band the chapter title and actions row sit in. */
    private void drawHeaderBar(GuiGraphicsExtractor g) {
        QuestTheme t = theme();
        int hh = headerHeight();
        if (hh <= 0) return;
        QuestDraw.panel(g, t.headerSprite, 0, 0, width, hh, t.header, 0);
        // A 1 px border along the header's bottom edge separates it from the canvas.
        g.fill(0, hh - 1, width, hh, t.border);
    }

    /** The pending team invitation, if any. */
    private TeamInfo.@Nullable Invite invite() {
        TeamInfo team = ClientQuestState.team;
        return team == null ? null : team.invite();
    }

    private @Nullable String inviteText() {
        TeamInfo.Invite invite = invite();
        return invite == null ? null : QuestText.t("invitation", invite.from());
    }

    private void openTeam() {
        Chapter c = currentChapter();
        // The screen passes itself and the current chapter's theme, so the team screen can follow
        // the same theme.
        minecraft.gui.setScreen(new TeamScreen(this, c == null ? null : c.theme()));
    }

    private String teamLabel() {
        PlayerSnapshot snapshot = ClientQuestState.snapshot;
        String name = snapshot == null ? null : snapshot.teamName();
        // A missing or blank team name falls back to the generic label.
        return name != null && !name.isBlank() ? name : QuestText.t("team");
    }

    private static String noticeText(int count) {
        return count == 1 ? QuestText.t("rewards_to_claim.one")
                : QuestText.t("rewards_to_claim.many", count);
    }

    /** Chapter title with its progress bar, clipped to the canvas. */
    private void drawTitle(GuiGraphicsExtractor g) {
        QuestTheme t = theme();
        Chapter c = currentChapter();
        if (c == null || !t.chapterTitle || t.titlePosition == QuestTheme.Anchor.HIDDEN) return;

        // The actions layout is needed here only for its total width, to reserve space when both
        // share a band.
        Actions a = actions();
        int canvasWidth = canvasRight() - canvasLeft();
        // A title sharing its band with the actions row leaves room for it.
        boolean sameBand = topBand(t.titlePosition) && topBand(t.actionsPosition)
                || bottomBand(t.titlePosition) && bottomBand(t.actionsPosition);
        boolean centred = t.titlePosition == QuestTheme.Anchor.TOP_CENTER
                || t.titlePosition == QuestTheme.Anchor.BOTTOM_CENTER;
        // A centred title must keep the reserve on both sides. Example: a 400 px canvas with a 168
        // px actions group reserves 180, leaving 400 - 16 - 360 = 24, which is raised to the 60 px
        // floor.
        int reserve = sameBand ? a.width() + 12 : 0;
        int maxWidth = Math.max(60, canvasWidth - 2 * PAD - (centred ? reserve * 2 : reserve));

        int[] stats = chapterStats(c);
        String title = qt.clip(c.title(), maxWidth);
        String count = stats[0] + "/" + stats[1];
        // The bar is a quarter of the room, kept between 24 and 56 px.
        int barWidth = Math.min(56, Math.max(24, maxWidth / 4));
        String subtitle = c.subtitle() == null || c.subtitle().isBlank() ? "" : c.subtitle();
        // The subtitle is dropped when less than 40px are left for it beside the counter.
        int metaWidth = barWidth + 5 + qt.width(count);
        int subtitleRoom = maxWidth - metaWidth - 8;
        if (!subtitle.isEmpty() && subtitleRoom >= 40) {
            subtitle = qt.clip(subtitle, subtitleRoom);
            metaWidth += 8 + qt.width(subtitle);
        } else subtitle = "";
        // The block is as wide as its wider line, title or meta row, so place can anchor it as one
        // box 23 px tall.
        int blockWidth = Math.max(qt.width(title), metaWidth);
        int[] pos = place(t.titlePosition, blockWidth, 23);
        int x = pos[0];
        int y = pos[1];

        qt.draw(g, title, x, y, t.text);
        int barY = y + 15;
        g.fill(x, barY, x + barWidth, barY + 2, t.progressBack);
        // The fill draws only once something is done and is at least 1 px; 1 of 30 on a 56 px bar
        // gives 1 px, and a full chapter switches to the complete colour.
        if (stats[1] > 0 && stats[0] > 0) {
            g.fill(x, barY, x + Math.max(1, barWidth * stats[0] / stats[1]), barY + 2,
                    stats[0] == stats[1] ? t.complete : t.progressFill);
        }
        qt.draw(g, count, x + barWidth + 5, y + 12, t.muted);
        if (!subtitle.isEmpty()) qt.draw(g, subtitle, x + barWidth + 5 + qt.width(count) + 8, y + 12, t.subtle);
    }

    /** Invitation, reward notice and team faces. */
    private void drawActions(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        QuestTheme t = theme();
        Actions a = actions();
        String invite = inviteText();
        // The icons and text sit 4 px into the button-height row; clickActions tests the same 10
        // px band.
        int textY = a.y() + 4 + 1;
        if (invite != null) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, t.notification, a.inviteX(), a.y() + 4, 10, 10);
            qt.draw(g, invite, a.inviteX() + 14, textY, t.ready);
        }
        int ready = readyQuests().size();
        if (ready > 0) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, t.notification, a.noticeX(), a.y() + 4, 10, 10);
            qt.draw(g, noticeText(ready), a.noticeX() + 14, textY, t.ready);
        }
        List<PlayerSnapshot.Member> members = memberList();
        // Stops at once when facesWidth is 0, which is the single-member case in actions().
        for (int i = 0; i < Math.min(MAX_FACES, members.size()) && a.facesWidth() > 0; i++) {
            PlayerSnapshot.Member member = members.get(i);
            int fx = a.facesX() + i * (FACE + FACE_GAP);
            int fy = a.y() + 4;
            // A 1 px black frame is filled behind each face before the face is drawn.
            g.fill(fx - 1, fy - 1, fx + FACE + 1, fy + FACE + 1, 0xff000000);
            PlayerFaceExtractor.extractRenderState(g, skin(member.id()), fx, fy, FACE);
            if (within(mouseX, mouseY, fx, fy, FACE, FACE)) {
                String name = member.name() != null && !member.name().isBlank() ? member.name() : QuestText.t("team.unknown");
                g.setTooltipForNextFrame(minecraft.font, qt.component(name), mouseX, mouseY);
            }
        }
    }

    /** Hold most of the time, then fade out. */
    private void drawFeedback(GuiGraphicsExtractor g) {
        String feedback = ClientQuestState.feedback;
        if (feedback == null || feedback.isEmpty()) return;
        int age = ticks - feedbackSince;
        if (age >= FEEDBACK_TICKS) return;
        // Example: at age 75 the alpha is 255 * 15 / 20 = 191; before age 70 it stays at 255.
        int alpha = age < FEEDBACK_TICKS - FEEDBACK_FADE ? 255 : 255 * (FEEDBACK_TICKS - age) / FEEDBACK_FADE;
        // Below 8 the text would be all but invisible, so nothing is drawn.
        if (alpha < 8) return;
        QuestTheme t = theme();
        String text = qt.clip(feedback, Math.max(60, canvasRight() - canvasLeft() - 4 * PAD));
        int w = qt.width(text) + 2 * 6;
        int x = (canvasLeft() + canvasRight() - w) / 2;
        // The toast sits above the bottom controls and rises another 20 px when the zoom row is
        // centred at the bottom, where it would overlap.
        int y = height - PAD - BTN - 4 - (theme().controlsPosition == QuestTheme.Anchor.BOTTOM_CENTER ? 20 : 0);
        g.fill(x, y, x + w, y + 16, withAlpha(0, alpha * 150 / 255));
        qt.draw(g, text, x + 6, y + 4, withAlpha(t.text, alpha));
    }

    private void drawSidebar(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        QuestTheme t = theme();
        int sw = sidebarWidth();
        if (sw <= 0) return;
        int sx = sidebarX();
        int top = treeTop();
        QuestDraw.panel(g, t.sidebarSprite, sx, top, sw, height - top, t.sidebar, 0);
        // The divider faces the canvas.
        int edge = sidebarOnRight() ? sx : sx + sw - 1;
        g.fill(edge, top, edge + 1, height, t.border);

        List<Chapter> chapters = chapters();
        // Only the window from chapterOffset to offset plus tabRows is drawn; the rest is reached
        // with the wheel over the rail.
        for (int i = chapterOffset; i < Math.min(chapters.size(), chapterOffset + tabRows()); i++) {
            drawTab(g, t, chapters.get(i), tabX(), tabY(i - chapterOffset), mouseX, mouseY);
        }
    }

    private void drawTab(GuiGraphicsExtractor g, QuestTheme t, Chapter c, int x, int y, int mouseX, int mouseY) {
        boolean current = c.id().equals(chapter);
        boolean locked = !unmetPrerequisites(c).isEmpty();
        boolean hovered = within(mouseX, mouseY, x, y, tabWidth(), tabHeight());
        int[] stats = chapterStats(c);

        int w = tabWidth();
        int h = tabHeight();
        // Background precedence: selected, then hovered and unlocked, then the theme's tab fill,
        // which draws only when it has a sprite or a non-zero alpha.
        if (current) {
            QuestDraw.panel(g, t.tabSelectedSprite, x, y, w, h, t.sidebarSelected, 0);
            // A rail on the canvas-facing edge marks the current chapter.
            int barX = sidebarOnRight() ? x + w - 2 : x;
            g.fill(barX, y + 3, barX + 2, y + h - 3, t.tabSelected);
        } else if (hovered && !locked) {
            g.fill(x, y, x + w, y + h, QuestDraw.mix(t.sidebar, 0xffffffff, 0.06f));
        } else if ((t.tab >>> 24) != 0 || t.tabSprite != null) {
            QuestDraw.panel(g, t.tabSprite, x, y, w, h, t.tab, 0);
        }

        int iconX = chaptersExpanded ? x + TAB_GAP + 5 : x + (w - ICON) / 2;
        int iconY = y + (h - ICON) / 2;
        ItemStack stack = icon(c.icon());
        if (!stack.isEmpty()) g.item(stack, iconX, iconY);
        // Locked chapters get a dark wash over their icon.
        if (locked) g.fill(iconX, iconY, iconX + ICON, iconY + ICON, 0xaa10151c);

        boolean ready = chapterReady(c);
        if (chaptersExpanded) {
            int textX = iconX + ICON + TAB_GAP + 5;
            // Leave room for the ready dot so a long title cannot ride under it.
            int right = x + w - TAB_GAP - 6 - (ready ? 8 : 0);
            // The text moves up 2 px when a progress bar will draw under it, and down 1 px
            // otherwise, so it centres in whatever room is left.
            qt.drawClipped(g, c.title(), textX,
                    y + (h - qt.lineHeight()) / 2 + (t.sidebarProgress && stats[1] > 0 && !locked ? -2 : 1),
                    right - textX, locked ? t.subtle : current ? t.text : t.muted);
        }

        // Ready to claim: a dot in the tab's corner, in every mode.
        if (ready && !locked) {
            // Expanded tabs put the dot at the middle of the right end; collapsed tabs put it in
            // the top-right corner.
            int dotX = chaptersExpanded ? x + w - TAB_GAP - 8 : x + w - 3 - 4;
            int dotY = chaptersExpanded ? y + (h - 5) / 2 : y + 3;
            QuestDraw.geometry(g, "circle", dotX, dotY, 5, 5, t.ready);
        }

        // A progress track under the tab; the fill grows with completed quests.
        if (t.sidebarProgress && stats[1] > 0 && !locked) {
            // In expanded mode the bar lines up with the title text; collapsed tabs span the tab
            // less 4 px on each side.
            int barX = chaptersExpanded ? iconX + ICON + TAB_GAP + 5 : x + 4;
            int barRight = chaptersExpanded ? x + w - TAB_GAP - 6 : x + w - 4;
            int barY = y + h - 5;
            if (barRight > barX) {
                g.fill(barX, barY, barRight, barY + 2, t.progressBack);
                if (stats[0] > 0) {
                    g.fill(barX, barY, barX + Math.max(1, (barRight - barX) * stats[0] / stats[1]), barY + 2,
                            stats[0] == stats[1] ? t.complete : t.progressFill);
                }
            }
        }

        // The tooltip shows for locked chapters too, which is where the unmet prerequisites are
        // listed.
        if (hovered) g.setTooltipForNextFrame(font, chapterTooltip(t, c), Optional.empty(), mouseX, mouseY, t.tooltipStyle);
    }

    private List<Component> chapterTooltip(QuestTheme t, Chapter c) {
        List<Component> lines = new ArrayList<>();
        lines.add(coloured(c.title(), t.text));
        List<String> unmet = unmetPrerequisites(c);
        // Locked chapters show what blocks them instead of progress and ready state.
        if (!unmet.isEmpty()) {
            lines.add(coloured(QuestText.t("chapter.locked"), t.locked));
            lines.add(coloured(QuestText.t("chapter.locked_hint", String.join(" / ", unmet)), t.subtle));
        } else {
            int[] stats = chapterStats(c);
            lines.add(coloured(QuestText.t("chapter.progress", stats[0], stats[1]), t.muted));
            if (chapterReady(c)) lines.add(coloured(QuestText.t("chapter.ready"), t.ready));
        }
        if (c.subtitle() != null && !c.subtitle().isBlank()) lines.add(coloured(c.subtitle(), t.subtle));
        return lines;
    }

    private void drawTree(GuiGraphicsExtractor g, QuestTheme t, int mouseX, int mouseY) {
        List<Quest> quests = visibleQuests();
        Map<String, Quest> byId = new HashMap<>();
        // Lines are only drawn between quests visible in this chapter; prerequisites in other
        // chapters or still hidden have no entry and draw no line.
        for (Quest q : quests) byId.put(q.id(), q);
        // With details open the panel covers the canvas, so no node is hovered.
        Quest hovered = detailsOpen() ? null : nodeAt(t, quests, mouseX, mouseY);

        g.enableScissor(canvasLeft(), treeTop(), canvasRight(), height);
        if (t.canvasGrid) drawGrid(g, t);
        drawConnections(g, t, quests, byId);
        // Nodes draw in list order, which is why nodeAt lets the last hit win.
        for (Quest q : quests) drawNode(g, t, q, q == hovered);
        g.disableScissor();

        if (hovered != null) {
            g.setTooltipForNextFrame(font, nodeTooltip(t, hovered, view(hovered)),
                    Optional.empty(), mouseX, mouseY, t.tooltipStyle);
        }
    }

    /** Dots scroll and zoom with the canvas. */
    private void drawGrid(GuiGraphicsExtractor g, QuestTheme t) {
        // Spacing is 28 px scaled by zoom, floored at 14 so zooming out cannot pack the dots too
        // densely.
        int spacing = Math.max(14, (int) Math.round(28 * canvas.zoom));
        int offsetX = Math.floorMod((int) Math.round(canvas.panX), spacing);
        int offsetY = Math.floorMod((int) Math.round(canvas.panY), spacing);
        int dot = QuestDraw.mix(t.border, t.background | 0xff000000, 0.45f);
        // The first dot lines up with the pan offset; pan 50 and spacing 28 give offset 22, and
        // with canvasLeft 100 the first x is 100 + floorMod(-78, 28) = 106, which is 22 past a
        // multiple of 28.
        for (int x = canvasLeft() + Math.floorMod(offsetX - canvasLeft(), spacing); x < canvasRight(); x += spacing) {
            for (int y = treeTop() + Math.floorMod(offsetY - treeTop(), spacing); y < height; y += spacing) {
                g.fill(x, y, x + 1, y + 1, dot);
            }
        }
    }

    /** Outlines first, when the theme enables them, then the coloured lines. */
    private void drawConnections(GuiGraphicsExtractor g, QuestTheme t, List<Quest> quests, Map<String, Quest> byId) {
        // Lines thin as zoom drops below about 0.83 but never thicken past the theme width; width
        // 3 at zoom 0.5 gives round(1.8) = 2.
        int lineWidth = Math.max(1, (int) Math.round(t.lineWidth * Math.min(1.0, canvas.zoom * 1.2)));
        // The outline pass runs only when the theme asks for it, and always before the coloured
        // pass, so outlines sit underneath.
        for (int pass = t.lineOutlines ? 0 : 1; pass < 2; pass++) {
            boolean outline = pass == 0;
            for (Quest child : quests) {
                for (String id : QuestViews.list(child.prerequisites())) {
                    Quest parent = byId.get(id);
                    if (parent == null) continue;
                    int colour = outline ? t.lineOutline : connectionColour(t, parent, child);
                    int px = nodeCentreX(parent);
                    int py = nodeCentreY(parent);
                    int cx = nodeCentreX(child);
                    int cy = nodeCentreY(child);
                    // Orthogonal links turn a square corner between the two node centres.
                    if (!t.directConnections) {
                        QuestDraw.elbow(g, px, py, cx, cy, lineWidth, outline ? 1 : 0, colour);
                        continue;
                    }
                    // Direct links end at borders, not centres — otherwise the line runs under the
                    // child's icon and any arrowhead disappears into it.
                    double dx = cx - px;
                    double dy = cy - py;
                    double length = Math.hypot(dx, dy);
                    // Overlapping centres have no direction to draw.
                    if (length < 1) continue;
                    double startTrim = nodeSize(t, parent) / 2.0;
                    double endTrim = nodeSize(t, child) / 2.0 + (t.arrowheads ? 2 : 0);
                    // Nodes this close would overlap once trimmed, so the link is skipped rather
                    // than drawn backwards.
                    if (startTrim + endTrim >= length) continue;
                    double ux = dx / length;
                    double uy = dy / length;
                    double ax = px + ux * startTrim;
                    double ay = py + uy * startTrim;
                    double bx = cx - ux * endTrim;
                    double by = cy - uy * endTrim;
                    drawLine(g, ax, ay, bx, by, lineWidth, outline ? 1 : 0, colour);
                    // The arrowhead sits at the trimmed end, pointing along the unit vector; the
                    // outline pass draws no arrowhead.
                    if (t.arrowheads && !outline) {
                        QuestDraw.arrowhead(g, bx, by, ux, uy, Math.max(3, lineWidth + 3), colour);
                    }
                }
            }
        }
    }

    /** Clip a segment to the canvas, plus an 8px margin, before drawing. */
    private void drawLine(GuiGraphicsExtractor g, double x0, double y0, double x1, double y1,
            int width, int pad, int colour) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        // Liang-Barsky over the canvas rectangle with a guard band.
        double start = 0;
        double end = 1;
        double[] origins = { x0, y0 };
        double[] deltas = { dx, dy };
        double[] low = { canvasLeft() - 8, treeTop() - 8 };
        double[] high = { canvasRight() + 8, height + 8 };
        for (int axis = 0; axis < 2; axis++) {
            if (deltas[axis] == 0) {
                if (origins[axis] < low[axis] || origins[axis] > high[axis]) return;
            } else {
                double a = (low[axis] - origins[axis]) / deltas[axis];
                double b = (high[axis] - origins[axis]) / deltas[axis];
                start = Math.max(start, Math.min(a, b));
                end = Math.min(end, Math.max(a, b));
            }
        }
        // An empty range means the segment misses the padded canvas entirely.
        if (start > end) return;
        QuestDraw.direct(g, (int) (x0 + dx * start), (int) (y0 + dy * start),
                (int) (x0 + dx * end), (int) (y0 + dy * end), width, pad, colour);
    }

    private int connectionColour(QuestTheme t, Quest parent, Quest child) {
        // A completed child wins; otherwise the line shows whether this one parent is done, not
        // whether the child is unlocked.
        if (view(child).completed()) return t.lineComplete;
        if (view(parent).completed()) return t.lineAvailable;
        return t.lineLocked;
    }

    private void drawNode(GuiGraphicsExtractor g, QuestTheme t, Quest q, boolean hovered) {
        int s = nodeSize(t, q);
        int cx = nodeCentreX(q);
        int cy = nodeCentreY(q);
        // Nodes a full size beyond any canvas edge are culled; the margin keeps halos and badges
        // from popping at the edge.
        if (cx + s < canvasLeft() || cx - s > canvasRight() || cy + s < treeTop() || cy - s > height) return;

        PlayerSnapshot.QuestView view = view(q);
        boolean locked = QuestViews.locked(view);
        boolean ready = view.completed() && !view.claimed();
        int x = cx - s / 2;
        int y = cy - s / 2;
        QuestTheme.Shape shape = t.shape(q.shapeOrDefault());

        // Flat geometry is used when the theme asks for it or the shape has no complete-state
        // sprite; otherwise sprite frames are used.
        if (t.flatNodes || shape.complete() == null) drawFlatFrame(g, t, q, view, shape, x, y, s, hovered);
        else drawFrame(g, t, q, view, shape, x, y, s, locked);

        int iconSize = Math.max(4, Math.round(s * t.nodeIconScale));
        int ix = cx - iconSize / 2;
        int iy = cy - iconSize / 2;
        drawQuestIcon(g, q, ix, iy, iconSize);
        if (locked) g.fill(ix, iy, ix + iconSize, iy + iconSize, 0xaa10151c);

        // Badges appear only on nodes of 20 px or more; with animations on, the ready sprite bobs
        // 1 px every 10 ticks.
        if (s >= 20) {
            int bx = x + s - 7;
            int by = y - 3;
            int bob = t.animations ? (ticks / 10) % 2 : 0;
            if (ready) {
                g.blitSprite(RenderPipelines.GUI_TEXTURED, t.notification, bx - 1, by - 1 + bob, 10, 10);
            } else if (view.completed()) {
                drawBadge(g, t, t.badgeComplete, bx, by, true);
            } else if (locked) {
                drawBadge(g, t, t.badgeLocked, bx, by, false);
            }
        }

        int labelY = y + s + 3;
        // A bar shows only for available, unfinished quests with some progress, and pushes the
        // title 6 px down.
        if (t.nodeProgressBars && view.available() && !view.completed()
                && QuestViews.progress(q, view) > 0) {
            drawNodeProgress(g, t, q, view, cx, labelY, s);
            labelY += 6;
        }
        // Titles hide below zoom 0.6, where they would crowd, and are clipped to 110 px.
        if (t.nodeTitles && canvas.zoom >= 0.6) {
            String title = qt.clip(q.title(), 110);
            qt.draw(g, title, cx - qt.width(title) / 2, labelY, locked ? t.subtle : t.muted);
        }
    }

    /** Geometry-drawn node with a selection halo or a pulse while its reward is unclaimed. */
    private void drawFlatFrame(GuiGraphicsExtractor g, QuestTheme t, Quest q, PlayerSnapshot.QuestView view,
            QuestTheme.Shape shape, int x, int y, int s, boolean hovered) {
        boolean locked = QuestViews.locked(view);
        boolean ready = view.completed() && !view.claimed();
        String geometry = shape.geometry();
        // Edge colour: ready or complete when done, the locked line colour when locked, otherwise
        // accent; hover then lightens it.
        int edge = view.completed() ? (ready ? t.ready : t.complete)
                : locked ? t.lineLocked : t.accent;
        int face = view.completed() ? QuestDraw.mix(t.nodeFace, edge, 0.18f)
                : locked ? t.nodeFaceLocked : QuestDraw.mix(t.nodeFace, t.accent, 0.08f);
        if (hovered && !locked) face = QuestDraw.mix(face, 0xffffffff, 0.08f);
        if (hovered) edge = QuestDraw.mix(edge, 0xffffffff, 0.4f);

        boolean isSelected = q.id().equals(selected);
        // Selection beats the ready pulse; only one halo is drawn, 4 px beyond the node.
        if (isSelected) {
            QuestDraw.geometry(g, geometry, x - 4, y - 4, s + 8, s + 8, withAlpha(t.selection, 64));
            edge = t.selection;
        } else if (ready) {
            // With animations, alpha swings between 12 and 64 as 38 plus 26 times a sine; without
            // them it holds at 48.
            int pulse = t.animations ? 38 + (int) (26 * Math.sin(ticks / 6.0)) : 48;
            QuestDraw.geometry(g, geometry, x - 4, y - 4, s + 8, s + 8, withAlpha(t.ready, pulse));
        }

        // Nodes under 24 px use a 1 px border so the theme border cannot swallow the face.
        int border = s >= 24 ? t.nodeBorder : 1;
        QuestDraw.framed(g, geometry, x, y, s, s, border, edge, face);
    }

    private void drawBadge(GuiGraphicsExtractor g, QuestTheme t, @Nullable Identifier sprite, int x, int y, boolean complete) {
        // A theme sprite takes precedence; only without one are the built-in check and lock glyphs
        // drawn.
        if (sprite != null) {
            g.blitSprite(RenderPipelines.GUI_TEXTURED, sprite, x - 1, y - 1, 10, 10);
        } else if (complete) {
            drawCheckBadge(g, t, x, y);
        } else {
            drawLockBadge(g, t, x, y);
        }
    }

    /** A check mark in a dark ring. */
    private void drawCheckBadge(GuiGraphicsExtractor g, QuestTheme t, int x, int y) {
        QuestDraw.geometry(g, "circle", x - 1, y - 1, 12, 12, 0xff0b0f14);
        QuestDraw.geometry(g, "circle", x, y, 10, 10, t.complete);
        int ink = 0xff0b0f14;
        // Offsets are 1-based in a 10 px box, so each fill subtracts 1; two parallel diagonals
        // give the tick a 2 px stroke.
        int[][] pixels = { {2, 5}, {3, 6}, {4, 7}, {5, 6}, {6, 5}, {7, 4}, {8, 3},
                {3, 5}, {4, 6}, {5, 5}, {6, 4}, {7, 3} };
        for (int[] p : pixels) {
            g.fill(x + p[0] - 1, y + p[1] - 1, x + p[0], y + p[1], ink);
        }
    }

    private void drawLockBadge(GuiGraphicsExtractor g, QuestTheme t, int x, int y) {
        QuestDraw.geometry(g, "circle", x - 1, y - 1, 12, 12, 0xff0b0f14);
        QuestDraw.geometry(g, "circle", x, y, 10, 10, t.lineLocked);
        // The alpha is forced opaque so a translucent muted colour still draws a solid lock.
        int ink = t.muted | 0xff000000;
        g.fill(x + 3, y + 1, x + 7, y + 2, ink);     // shackle top
        g.fill(x + 3, y + 2, x + 4, y + 5, ink);
        g.fill(x + 6, y + 2, x + 7, y + 5, ink);
        g.fill(x + 2, y + 4, x + 8, y + 9, ink);     // body
    }

    /** Sprite frame; locked quests draw with the theme's locked alpha. */
    private void drawFrame(GuiGraphicsExtractor g, QuestTheme t, Quest q, PlayerSnapshot.QuestView view,
            QuestTheme.Shape shape, int x, int y, int s, boolean locked) {
        Identifier frame = view.completed() ? shape.complete() : shape.incomplete();
        if (frame != null) {
            if (locked) g.blitSprite(RenderPipelines.GUI_TEXTURED, frame, x, y, s, s, t.lockedAlpha);
            else g.blitSprite(RenderPipelines.GUI_TEXTURED, frame, x, y, s, s);
        }
        if (q.id().equals(selected)) {
            // A plain outline 3 px outside the frame marks the selected quest.
            g.outline(x - 3, y - 3, s + 6, s + 6, t.selection);
        }
    }

    private void drawNodeProgress(GuiGraphicsExtractor g, QuestTheme t, Quest q, PlayerSnapshot.QuestView view, int cx, int y, int s) {
        double fraction = QuestViews.progress(q, view);
        // The bar is the node less 6 px, at least 8 px, with a fill of at least 1 px once there is
        // any progress.
        int barWidth = Math.max(8, s - 6);
        int bx = cx - barWidth / 2;
        g.fill(bx, y, bx + barWidth, y + 2, t.progressBack);
        g.fill(bx, y, bx + Math.max(1, (int) Math.round(barWidth * fraction)), y + 2, t.progressFill);
    }

    private @Nullable Quest nodeAt(QuestTheme t, List<Quest> quests, int mouseX, int mouseY) {
        // Points outside the canvas never hit, so nodes scrolled under the rail or header cannot
        // be picked through them.
        if (mouseX < canvasLeft() || mouseX >= canvasRight() || mouseY < treeTop() || mouseY >= height) return null;
        // Later entries draw on top, so the topmost hit wins.
        Quest hit = null;
        for (Quest q : quests) {
            int s = nodeSize(t, q);
            int x = nodeCentreX(q) - s / 2;
            int y = nodeCentreY(q) - s / 2;
            if (within(mouseX, mouseY, x, y, s, s)) hit = q;
        }
        return hit;
    }

    private List<Component> nodeTooltip(QuestTheme t, Quest q, PlayerSnapshot.QuestView view) {
        List<Component> lines = new ArrayList<>();
        lines.add(coloured(q.title(), t.text));
        lines.add(coloured(QuestViews.status(view), QuestViews.statusColor(t, view)));
        List<Objective> objectives = QuestViews.list(q.objectives());
        // Only the first objective's progress is listed; a count below 1 is shown as 1.
        if (!view.completed() && !objectives.isEmpty()) {
            Objective first = objectives.getFirst();
            String progress = QuestViews.objectiveLabel(first) + ": "
                    + QuestViews.done(view, first) + "/" + Math.max(1, first.count());
            lines.add(coloured(progress, t.muted));
        }
        if (QuestViews.locked(view)) {
            // Prerequisite ids with no quest show as the raw id through titleOf.
            List<String> titles = QuestViews.list(q.prerequisites()).stream().map(this::titleOf).toList();
            lines.add(coloured(QuestText.t("node.requires", String.join(" / ", titles)), t.subtle));
        }
        lines.add(coloured(QuestText.t("node.open"), t.subtle));
        return lines;
    }

    private String titleOf(String questId) {
        Quest q = findQuest(questId);
        return q == null ? questId : q.title();
    }

    /** Every vertical position in the detail panel, relative to the content top, computed once
        for drawing, widgets and clicks alike. */
    private DetailLayout layoutDetails(Quest q, PlayerSnapshot.QuestView view) {
        int w = textWidth();
        // The title leaves room for the navigation buttons.
        int titleLines = Math.max(1, qt.wrap(q.title(), w - HEAD_TEXT - navReserve()).size());
        boolean subtitle = q.subtitle() != null && !q.subtitle().isBlank();
        // Status sits below the taller of the 24 px icon and the title block. Two title lines with
        // a subtitle give max(24, 31) + 6 = 37; one line without gives 24 + 6 = 30.
        int statusY = Math.max(HEAD_ICON, titleLines * 10 + (subtitle ? 11 : 1)) + GAP;
        // One line of status text plus ten px of spacing come before the description.
        int y = statusY + qt.lineHeight() + 10;
        int descriptionY = y;
        // A blank description takes no space; otherwise each line is 10 px plus a 10 px gap.
        int descriptionLines = QuestViews.text(q.description()).isBlank() ? 0 : qt.wrap(QuestViews.text(q.description()), w).size();
        y += descriptionLines == 0 ? 0 : descriptionLines * 10 + 10;
        int objectivesY = y;
        y += SECTION;
        List<Objective> objectives = QuestViews.list(q.objectives());
        int[] objectiveY = new int[objectives.size()];
        for (int i = 0; i < objectives.size(); i++) {
            objectiveY[i] = y;
            // Actionable rows leave room for their button below.
            y += QuestViews.actionable(objectives.get(i)) ? ROW + BTN + 8 : ROW + 4;
        }
        int contributionsY = y;
        // Contributions take one section of height only when there are any.
        if (!view.contributions().isEmpty()) y += SECTION;
        if (QuestViews.locked(view)) y += 4;
        int requiresY = y;
        List<String> prerequisites = QuestViews.list(q.prerequisites());
        int[] prerequisiteY = new int[prerequisites.size()];
        // Prerequisite rows exist only for locked quests; otherwise their offsets stay 0 and are
        // never read.
        if (QuestViews.locked(view)) {
            y += SECTION;
            for (int i = 0; i < prerequisites.size(); i++) {
                prerequisiteY[i] = y;
                y += 12;
            }
            y += 6;
        }
        int tasksBottom = y;
        // Two columns put the second section beside the first instead of stacking it below.
        if (detailColumns()) y = objectivesY;
        int rewardsY = y;
        y += SECTION;
        List<Reward> rewards = QuestViews.list(q.rewards());
        int[] rewardY = new int[rewards.size()];
        for (int i = 0; i < rewards.size(); i++) {
            rewardY[i] = y;
            y += 26;
        }
        // The claim button sits 2 px under the last reward; the height then counts the button and
        // 2 px more.
        int claimY = y + 2;
        y = claimY + BTN + 2;
        // The taller column decides the height.
        y = Math.max(y, tasksBottom);
        return new DetailLayout(statusY, descriptionY, objectivesY, objectiveY, contributionsY,
                requiresY, prerequisiteY, rewardsY, rewardY, claimY, y);
    }

    /** Width kept free for the navigation buttons. */
    private static int navReserve() {
        // Three NAV buttons, two NAV_GAPs and the 6 px inset need 16 * 3 + 8 + 6 = 62 px, so 64
        // leaves 2 px spare.
        return 64;
    }

    private void drawDetails(GuiGraphicsExtractor g, int mouseX, int mouseY) {
        Quest q = current();
        if (q == null) return;
        QuestTheme t = theme();
        int px = panelX();
        // Dim the canvas, then draw the panel over a drop shadow.
        g.fill(0, 0, width, height, t.overlay);
        // The shadow is offset downward by a few pixels and reaches 1 px past each side.
        g.fill(px - 1, panelTop() + 2, panelRight() + 1, panelBottom() + 3, 0x55000000);
        QuestDraw.panel(g, t.panelSprite, px, panelTop(), panelWidth(), panelBottom() - panelTop(), t.panel | 0xff000000, t.border);

        PlayerSnapshot.QuestView view = view(q);
        DetailLayout layout = layoutDetails(q, view);

        // Tall quests scroll; content is clipped to the panel.
        g.enableScissor(px + 1, detailViewTop(), panelRight() - 1, detailViewBottom() - 1);
        drawDetailHeader(g, t, q, view, layout);
        drawObjectives(g, t, q, view, layout, mouseX, mouseY);
        if (!view.contributions().isEmpty()) {
            drawContributions(g, t, view, contentY(layout.contributionsY()));
        }
        if (QuestViews.locked(view)) drawPrerequisites(g, t, q, layout, mouseX, mouseY);
        drawRewards(g, t, q, layout, mouseX, mouseY);
        g.disableScissor();
        drawDetailScrollbar(g, t, layout);
    }

    private void drawDetailHeader(GuiGraphicsExtractor g, QuestTheme t, Quest q, PlayerSnapshot.QuestView view, DetailLayout layout) {
        int x = textX();
        int base = contentBase();
        boolean locked = QuestViews.locked(view);
        // Accent colour: complete when claimed, ready when completed and unclaimed, the locked
        // colour when locked, otherwise accent.
        int accent = view.completed() ? (view.claimed() ? t.complete : t.ready)
                : locked ? t.lineLocked : t.accent;
        QuestTheme.Shape shape = t.shape(q.shapeOrDefault());
        QuestDraw.framed(g, shape.geometry(), x, base, HEAD_ICON, HEAD_ICON, 2, accent,
                locked ? t.nodeFaceLocked : t.nodeFace);
        // The quest icon is 12 px, centred inside the 24 px frame.
        drawQuestIcon(g, q, x + 6, base + 6, 12);
        if (locked) g.fill(x + 6, base + 6, x + 18, base + 18, 0xaa10151c);

        // Title and subtitle leave room for the navigation buttons.
        int y = base;
        for (var line : qt.wrap(q.title(), textWidth() - HEAD_TEXT - navReserve())) {
            qt.drawLine(g, line, x + HEAD_TEXT, y, t.text);
            y += 10;
        }
        if (q.subtitle() != null && !q.subtitle().isBlank()) {
            qt.drawClipped(g, q.subtitle(), x + HEAD_TEXT, y + 1, textWidth() - HEAD_TEXT - navReserve(), t.subtle);
        }

        int statusColour = QuestViews.statusColor(t, view);
        int statusY = contentY(layout.statusY());
        // A 5 px dot in the status colour precedes the status text, aligned 2 px down to its line.
        QuestDraw.geometry(g, "circle", x, statusY + 2, 5, 5, statusColour);
        qt.draw(g, QuestViews.status(view), x + 9, statusY, statusColour);

        y = contentY(layout.descriptionY());
        for (var line : qt.wrap(QuestViews.text(q.description()), textWidth())) {
            qt.drawLine(g, line, x, y, t.muted);
            y += 10;
        }
    }

    /** Heading followed by a short note; the note is dropped when it doesn't fit. */
    private void drawSectionHeading(GuiGraphicsExtractor g, QuestTheme t, String heading, String note,
            int x, int y, int width) {
        qt.draw(g, heading, x, y, t.heading);
        // The note is drawn only when it fits inside the given width; it is never clipped.
        int noteX = x + qt.width(heading) + 6;
        if (noteX + qt.width(note) <= x + width) qt.draw(g, note, noteX, y, t.subtle);
    }

    private void drawObjectives(GuiGraphicsExtractor g, QuestTheme t, Quest q, PlayerSnapshot.QuestView view, DetailLayout layout, int mouseX, int mouseY) {
        List<Objective> objectives = QuestViews.list(q.objectives());
        drawSectionHeading(g, t, QuestText.t("details.tasks"),
                QuestText.t("details.tasks_note"), textX(), contentY(layout.objectivesY()), taskWidth());

        for (int i = 0; i < objectives.size(); i++) {
            drawObjective(g, t, q, view, objectives.get(i), textX(), contentY(layout.objectiveY()[i]), mouseX, mouseY);
        }
    }

    private void drawObjective(GuiGraphicsExtractor g, QuestTheme t, Quest q, PlayerSnapshot.QuestView view, Objective o, int x, int y, int mouseX, int mouseY) {
        int w = taskWidth();
        int done = QuestViews.done(view, o);
        // A count below 1 is treated as 1, so such an objective shows 0/1 until done.
        int need = Math.max(1, o.count());
        boolean finished = done >= need;
        drawObjectiveIcon(g, q, o, x, y + 3);
        String count = done + "/" + need;
        qt.drawRight(g, count, x + w, y + 3, finished ? t.complete : t.muted);
        int labelRight = x + w - qt.width(count) - 8;
        qt.drawClipped(g, QuestViews.objectiveLabel(o), x + ICON + 6, y + 3, labelRight - (x + ICON + 6),
                finished ? t.muted : t.text);
        // Single-step objectives get no bar. Example: width 178, 3 of 8 done gives (178 - 22) * 3
        // / 8 = 58 px.
        if (need > 1) {
            int barY = y + ROW - 7;
            g.fill(x + ICON + 6, barY, x + w, barY + 2, t.progressBack);
            int filled = (w - ICON - 6) * done / need;
            if (filled > 0) g.fill(x + ICON + 6, barY, x + ICON + 6 + filled, barY + 2, finished ? t.complete : t.progressFill);
        }
        // Rows scrolled outside the panel are hidden by the scissor, so their hovers are ignored
        // too.
        if (within(mouseX, mouseY, x, y, w, ROW) && mouseY >= detailViewTop() && mouseY < detailViewBottom()) {
            g.setTooltipForNextFrame(font, qt.component(QuestViews.objectiveLabel(o) + " - " + done + "/" + o.count()), mouseX, mouseY);
        }
    }

    private void drawContributions(GuiGraphicsExtractor g, QuestTheme t, PlayerSnapshot.QuestView view, int y) {
        int x = textX();
        for (var entry : view.contributions().entrySet()) {
            // Stops once less than 32 px is left in the task column; the rest are not drawn.
            if (x + 32 > textX() + taskWidth()) break;
            UUID id = parseUuid(entry.getKey());
            if (id != null) PlayerFaceExtractor.extractRenderState(g, skin(id), x, y, 8);
            String amount = String.valueOf(entry.getValue());
            qt.draw(g, amount, x + 10, y, t.muted);
            x += 10 + qt.width(amount) + 12;
        }
    }

    /** Shown only for locked quests; each title links to its quest. */
    private void drawPrerequisites(GuiGraphicsExtractor g, QuestTheme t, Quest q, DetailLayout layout, int mouseX, int mouseY) {
        int x = textX();
        drawSectionHeading(g, t, QuestText.t("details.requires"),
                QuestText.t("details.requires_note"), x, contentY(layout.requiresY()), taskWidth());
        List<String> prerequisites = QuestViews.list(q.prerequisites());
        for (int i = 0; i < prerequisites.size(); i++) {
            int y = contentY(layout.prerequisiteY()[i]);
            String label = prerequisiteLabel(prerequisites.get(i));
            int labelWidth = qt.width(label);
            boolean hovered = within(mouseX, mouseY, x, y, labelWidth, 10);
            qt.draw(g, label, x, y, hovered ? t.heading : t.text);
            if (hovered) g.fill(x, y + 9, x + labelWidth, y + 10, t.heading);
        }
    }

    private String prerequisiteLabel(String questId) {
        // Drawing and clickDetails both measure this clipped label, so the hit area matches the
        // underline.
        return qt.clip(titleOf(questId), taskWidth());
    }

    private void drawRewards(GuiGraphicsExtractor g, QuestTheme t, Quest q, DetailLayout layout, int mouseX, int mouseY) {
        int x = rewardX();
        int w = taskWidth();
        drawSectionHeading(g, t, QuestText.t("details.rewards"),
                QuestText.t("details.rewards_note"), x, contentY(layout.rewardsY()), w);

        List<Reward> rewards = QuestViews.list(q.rewards());
        for (int i = 0; i < rewards.size(); i++) {
            Reward r = rewards.get(i);
            int y = contentY(layout.rewardY()[i]);
            ItemStack stack = rewardStack(r);
            if (!stack.isEmpty()) {
                g.item(stack, x, y + 3);
                g.itemDecorations(font, stack, x, y + 3);
            }
            // Unresolved item targets show the raw id; experience rewards use the xp text with the
            // count.
            String name = "item".equals(r.type())
                    ? (stack.isEmpty() ? r.target() : stack.getHoverName().getString())
                    : QuestText.t("reward.xp", r.count());
            qt.drawClipped(g, name, x + ICON + GAP, y + 7, w - ICON - GAP, t.text);
            // Only rows inside the view answer hovers.
            if (within(mouseX, mouseY, x, y, w, ROW) && mouseY >= detailViewTop() && mouseY < detailViewBottom()) {
                String label = "item".equals(r.type())
                        ? r.count() + " x " + (stack.isEmpty() ? r.target() : stack.getHoverName().getString())
                        : QuestText.t("reward.xp", r.count());
                g.setTooltipForNextFrame(font, qt.component(label), mouseX, mouseY);
            }
        }
    }

    private void drawDetailScrollbar(GuiGraphicsExtractor g, QuestTheme t, DetailLayout layout) {
        int viewHeight = detailViewBottom() - detailViewTop();
        int content = layout.height() + 24;
        // No bar when everything fits.
        if (content <= viewHeight) return;
        int trackX = panelRight() - 4;
        g.fill(trackX, detailViewTop() + 2, trackX + 2, detailViewBottom() - 2, t.progressBack);
        // Example: a 224 px view over 324 px of content gives a 154 px thumb that travels 66 px
        // across the 100 px of scroll.
        int thumb = Math.max(12, viewHeight * viewHeight / content);
        int thumbY = detailViewTop() + 2 + detailScroll * (viewHeight - 4 - thumb) / Math.max(1, content - viewHeight);
        g.fill(trackX, thumbY, trackX + 2, thumbY + thumb, t.subtle);
    }

    // ----- input -------------------------------------------------------------------------------

    @Override
    public boolean mouseClicked(MouseButtonEvent e, boolean doubleClick) {
        // Widgets get the click first, so a button over the canvas never starts a drag.
        if (super.mouseClicked(e, doubleClick)) return true;
        if (e.button() != 0) return false;
        double x = e.x();
        double y = e.y();

        // The open quest traps input; clicking outside the panel closes it, like any modal dialog.
        if (detailsOpen()) {
            // Clicks inside the panel go to clickDetails; any click outside it closes the details.
            if (within((int) x, (int) y, panelX(), panelTop(), panelWidth(), panelBottom() - panelTop())) {
                return clickDetails(x, y);
            }
            closeDetails();
            return true;
        }

        // The whole rail consumes clicks, including gaps and the area below the tabs.
        if (sidebarShown() && x >= sidebarX() && x < sidebarX() + sidebarWidth()) return clickSidebar(x, y);
        // The header notices sit above the canvas, so they are tested before the tree.
        if (clickActions(x, y)) return true;
        if (x >= canvasLeft() && x < canvasRight() && y >= treeTop() && y < height) return clickTree(x, y);
        return false;
    }

    private boolean clickActions(double x, double y) {
        Actions a = actions();
        int top = a.y() + 4; // the hit band stays on the rows as drawn
        // Only the 10 px band where icons and text are drawn answers.
        if (y < top || y >= top + 10) return false;
        if (a.inviteWidth() > 0 && x >= a.inviteX() && x < a.inviteX() + a.inviteWidth()) {
            openTeam();
            return true;
        }
        if (a.noticeWidth() > 0 && x >= a.noticeX() && x < a.noticeX() + a.noticeWidth()) {
            List<Quest> ready = readyQuests();
            if (ready.isEmpty()) return false;
            // The notice opens the first ready quest in pack order, switching chapter if needed.
            openQuest(ready.getFirst());
            return true;
        }
        return false;
    }

    private boolean clickSidebar(double x, double y) {
        // Clicks beside the tab column are consumed without doing anything.
        if (x < tabX() || x >= tabX() + tabWidth()) return true;
        int rel = (int) y - tabY(0);
        // Gaps between tabs do nothing. With tabHeight 22 and pitch 24, rel 50 gives row 2, and 50
        // % 24 = 2 < 22, so it is a hit.
        if (rel < 0 || rel % tabPitch() >= tabHeight()) return true;
        int index = chapterOffset + rel / tabPitch();
        List<Chapter> chapters = chapters();
        if (index >= chapters.size()) return true;
        Chapter c = chapters.get(index);
        // Locked chapters are read-only until their prerequisites are done.
        if (unmetPrerequisites(c).isEmpty()) selectChapter(c);
        return true;
    }

    private boolean clickTree(double x, double y) {
        Quest q = nodeAt(theme(), visibleQuests(), (int) x, (int) y);
        if (q != null) focusQuest(q.id());
        else dragging = true;
        return true;
    }

    private boolean clickDetails(double x, double y) {
        Quest q = current();
        if (q == null) return true;
        PlayerSnapshot.QuestView view = view(q);
        // Only locked quests have clickable content, their prerequisite links; every other click
        // inside the panel is consumed.
        if (!QuestViews.locked(view)) return true;

        DetailLayout layout = layoutDetails(q, view);
        List<String> prerequisites = QuestViews.list(q.prerequisites());
        for (int i = 0; i < prerequisites.size(); i++) {
            int rowY = contentY(layout.prerequisiteY()[i]);
            int labelWidth = qt.width(prerequisiteLabel(prerequisites.get(i)));
            boolean hit = x >= textX() && x < textX() + labelWidth && y >= rowY && y < rowY + 10;
            Quest prerequisite = findQuest(prerequisites.get(i));
            if (hit && prerequisite != null) {
                openQuest(prerequisite);
                return true;
            }
        }
        return true;
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent e, double dx, double dy) {
        if (dragging) {
            // The raw mouse delta moves the pan one to one, at any zoom.
            canvas.panX += dx;
            canvas.panY += dy;
            return true;
        }
        return super.mouseDragged(e, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent e) {
        // Any release ends a pan, whichever button is let go.
        dragging = false;
        return super.mouseReleased(e);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (detailsOpen()) {
            // Each notch scrolls 24 px, negated so scrolling down moves the content up.
            scrollDetails((int) Math.round(-scrollY * 24));
            return true;
        }
        if (x >= canvasLeft() && x < canvasRight()) {
            // Each notch multiplies the scale by a constant, so repeats compound.
            canvas.zoomAt(x, y, Math.pow(1.15, scrollY));
            return true;
        }
        if (sidebarShown() && x >= sidebarX() && x < sidebarX() + sidebarWidth()) {
            // One rail row per notch, whatever the scroll magnitude; clamped at both ends.
            chapterOffset -= (int) Math.signum(scrollY);
            clampChapterOffset();
            return true;
        }
        return super.mouseScrolled(x, y, scrollX, scrollY);
    }

    @Override
    public boolean keyPressed(KeyEvent e) {
        // Escape with a selection only clears it instead of closing the screen.
        if (e.isEscape() && selected != null) {
            closeDetails();
            return true;
        }
        // Arrow keys walk the quests, so the book is usable without the mouse.
        if (detailsOpen() && (e.key() == GLFW.GLFW_KEY_LEFT || e.key() == GLFW.GLFW_KEY_RIGHT)) {
            cycleQuest(e.key() == GLFW.GLFW_KEY_RIGHT ? 1 : -1);
            return true;
        }
        // F refits the graph only while no quest is open.
        if (e.key() == GLFW.GLFW_KEY_F && !detailsOpen()) {
            fit();
            return true;
        }
        return super.keyPressed(e);
    }
}
