/*
 * Shows the player's quest team in a scrollable panel: a pending-invite banner, a create-team form
 * while solo, the member list with remove buttons for the owner, and a searchable list of players
 * to invite. It reads ClientQuestState.team and sends every request through
 * ClientQuestState.action, asking for fresh team info on init and every REFRESH_TICKS ticks.
 * Widgets are thrown away and rebuilt whenever the state revision, the search text or the scroll
 * offset changes. sections() computes one shared layout that both the build* and the draw* methods
 * use, so buttons line up with the rows drawn beneath them.
 */
package dev.elrivo.client;

import dev.elrivo.client.theme.QuestTheme;
import dev.elrivo.client.theme.ThemeManager;
import dev.elrivo.client.ui.QuestButton;
import dev.elrivo.client.ui.QuestDraw;
import dev.elrivo.client.ui.QuestText;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.network.TeamInfo;

import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.PlayerFaceExtractor;
import net.minecraft.client.gui.screens.ConfirmScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.resources.DefaultPlayerSkin;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.player.PlayerSkin;

import org.jspecify.annotations.Nullable;

public final class TeamScreen extends Screen {
	private static final int PAD = 8;
	private static final int MARGIN = 12;
	private static final int MAX_PANEL = 300;
	private static final int TOP_PAD = 8;
	private static final int HEADER = 34;
	private static final int FOOTER = 40;
	private static final int FOOTER_SOLO = 16;
	private static final int GAP = 10;
	private static final int FACE = 12;
	private static final int FACE_GAP = 4;
	private static final int ROW = 20;
	private static final int HEADING = 14;
	private static final int BACK_WIDTH = 44;
	/**
	 * Minecraft ticks 20 times a second, so the team is requested again about every five seconds.
	 */
	private static final int REFRESH_TICKS = 100;
	private static final int SCROLL_STEP = 12;

	/**
	 * Applied to both edit boxes, so it also caps the search text.
	 */
	private static final int NAME_MAX = 32;

	private final @Nullable Screen parent;
	private final QuestText qt = new QuestText(this::theme);
	private @Nullable EditBox nameBox;
	private @Nullable EditBox searchBox;
	private @Nullable QuestButton createButton;

	/**
	 * The search text that the current widgets and invitable() were built with. tick() compares it
	 * with the live box to notice typing and trigger a rebuild.
	 */
	private String appliedFilter = "";
	/**
	 * Pixel offset of the content, kept between 0 and maxScroll of the current layout height.
	 */
	private int scroll;
	private int ticks;
	private int seenRevision = -1;

	/**
	 * Compared by reference in observeTeam, so any new TeamInfo object restarts the invite
	 * countdown, even if it holds the same invite.
	 */
	private @Nullable TeamInfo seenTeam;

	private long inviteSeenAt;

	/**
	 * Y offsets relative to the top of the scrolled content. createY and invitesY are -1 when that
	 * section is absent, and height is the total content height.
	 */
	private record Sections(int createY, int membersY, int invitesY, int height) {
	}

	private final @Nullable String chapterTheme;

	public TeamScreen(@Nullable Screen parent) {
		this(parent, null);
	}

	public TeamScreen(@Nullable Screen parent, @Nullable String chapterTheme) {
		super(Component.translatable("elrivo.ui.team"));
		this.parent = parent;
		this.chapterTheme = chapterTheme;
		// Clears any earlier message so the footer does not show feedback left over from a
		// previous visit.
		ClientQuestState.feedback = "";
	}

	@Override
	public boolean isPauseScreen() {
		return false;
	}

	@Override
	public boolean isInGameUi() {
		return true;
	}

	@Override
	protected void init() {
		// Syncing the revision here keeps the first tick from rebuilding widgets that init has
		// just built.
		this.seenRevision = ClientQuestState.revision;
		requestTeam();
		widgets();
	}

	@Override
	public void tick() {
		if (++ticks % REFRESH_TICKS == 0) {
			requestTeam();
		}

		// Typing in the search box is noticed here rather than through a change listener, so the
		// invite list refilters at most once per tick.
		if (ClientQuestState.revision != seenRevision || filterChanged()) {
			seenRevision = ClientQuestState.revision;
			widgets();
		}

		if (createButton != null && nameBox != null) {
			// Re-evaluated every tick because typing a name does not rebuild the widgets.
			createButton.active = !nameBox.getValue().isBlank();
		}
	}

	@Override
	public void onClose() {
		minecraft.gui.setScreen(parent);
	}

	private static void requestTeam() {
		ClientQuestState.action("team_info", "", "");
	}

	private boolean filterChanged() {
		return searchBox != null && !searchBox.getValue().equals(appliedFilter);
	}

	private QuestTheme theme() {
		return ThemeManager.get(chapterTheme);
	}

	private static boolean canInvite(TeamInfo team) {
		return team.isOwner() && !team.solo();
	}

	private static boolean canKick(TeamInfo team, PlayerSnapshot.Member member) {
		// Only the owner of a non-solo team gets remove buttons, and never on their own row.
		return canInvite(team) && !member.id().equals(team.owner());
	}

	private static String displayName(PlayerSnapshot.Member member) {
		return member.name() == null || member.name().isBlank() ? QuestText.t("team.unknown") : member.name();
	}

	private static String teamTitle(TeamInfo team) {
		return team.name() == null || team.name().isBlank() ? QuestText.t("team") : team.name();
	}

	private List<PlayerSnapshot.Member> invitable(TeamInfo team) {
		// An empty filter keeps every candidate, because every string contains the empty string.
		String filter = appliedFilter.strip().toLowerCase(Locale.ROOT);
		return team.invitable().stream()
				.filter(m -> displayName(m).toLowerCase(Locale.ROOT).contains(filter))
				.toList();
	}

	private PlayerSkin skin(UUID id) {
		ClientPacketListener connection = minecraft.getConnection();
		PlayerInfo info = connection == null ? null : connection.getPlayerInfo(id);
		// Players missing from the tab list, or any player when there is no connection, fall back
		// to the default skin derived from their UUID.
		return info != null ? info.getSkin() : DefaultPlayerSkin.get(id);
	}

	/**
	 * Scales only the top byte. For example, alpha 0xCC (204) at 50 percent becomes 102, and the
	 * colour bits stay untouched.
	 */
	private static int scaledAlpha(int argb, int percent) {
		int alpha = (argb >>> 24) * Math.clamp(percent, 0, 100) / 100;
		return (alpha << 24) | (argb & 0x00FFFFFF);
	}

	private int panelWidth() {
		return Math.min(MAX_PANEL, width - PAD * 2);
	}

	private int panelX() {
		return (width - panelWidth()) / 2;
	}

	private int panelRight() {
		return panelX() + panelWidth();
	}

	private int innerLeft() {
		return panelX() + PAD + 4;
	}

	private int innerWidth() {
		// Leaves PAD plus 4 on the left and two PADs on the right for the scrollbar. For example,
		// width 400 gives panelWidth 300, panelX 50, innerLeft 62, innerWidth 272 and rowRight
		// 334.
		return panelWidth() - PAD * 3 - 4;
	}

	private int rowRight() {
		return innerLeft() + innerWidth();
	}

	private int backX() {
		return panelRight() - MARGIN - BACK_WIDTH;
	}

	private int viewTop() {
		return TOP_PAD + HEADER;
	}

	private int footerHeight() {
		// A team member gets the taller footer so the Leave button, placed 34 above the panel
		// bottom, stays below the scrolled view.
		return ClientQuestState.team != null && !ClientQuestState.team.solo() ? FOOTER : FOOTER_SOLO;
	}

	private int viewBottom() {
		return height - TOP_PAD - footerHeight();
	}

	/**
	 * For example, viewTop 42, PAD 8, rel 20 and scroll 10 give screen y 60.
	 */
	private int contentY(int relative) {
		return viewTop() + PAD + relative - scroll;
	}

	/**
	 * A widget counts as visible only when it lies wholly inside the view, so half-scrolled rows
	 * show no button.
	 */
	private boolean fits(int y, int h) {
		return y >= viewTop() && y + h <= viewBottom();
	}

	/**
	 * For example, height 240 in a team gives a view from 42 to 192 (150 high), so a 300-high
	 * content scrolls at most 300 + 8 - 150 = 158.
	 */
	private int maxScroll(int contentHeight) {
		return Math.max(0, contentHeight + PAD - (viewBottom() - viewTop()));
	}

	private int removeX() {
		return rowRight() - 56;
	}

	private int explainLines() {
		return qt.wrap(QuestText.t("team.explain"), innerWidth()).size();
	}

	private static String bannerText(TeamInfo.Invite invite) {
		String team = invite.teamName() == null ? QuestText.t("team.banner_unnamed") : invite.teamName();
		return QuestText.t("team.banner", invite.from(), team);
	}

	private int bannerLines(TeamInfo.Invite invite) {
		return qt.wrap(bannerText(invite), innerWidth() - 12).size();
	}

	/**
	 * These offsets must match the build* and draw* methods. The banner takes lines*10 + 44, the
	 * create block takes heading, explain lines and an 18-high row, and the invite block takes 40
	 * for heading and search box plus at least one row for its empty message. For example, solo
	 * with no invite and two explain lines gives createY 0, membersY 64, and height 108 for one
	 * member.
	 */
	private Sections sections(TeamInfo team) {
		int y = 0;
		int createY = -1;
		int invitesY = -1;

		if (team.invite() != null) {
			y += bannerLines(team.invite()) * 10 + 44 + GAP;
		}
		if (team.solo()) {
			createY = y;
			y += explainLines() * 10 + 34 + GAP;
		}

		int membersY = y;
		y += HEADING + team.members().size() * ROW + GAP;

		if (canInvite(team)) {
			invitesY = y;
			y += 40 + Math.max(1, invitable(team).size()) * ROW + GAP;
		}
		return new Sections(createY, membersY, invitesY, y);
	}

	/**
	 * Rebuilds every widget from scratch. The old edit boxes are passed on so their text and
	 * cursor carry over, and their focus is remembered before clearWidgets drops it.
	 */
	private void widgets() {
		EditBox oldName = nameBox;
		EditBox oldSearch = searchBox;
		boolean nameFocused = oldName != null && getFocused() == oldName;
		boolean searchFocused = oldSearch != null && getFocused() == oldSearch;
		// Captured before the boxes are cleared, because invitable() reads this value while the
		// new rows are laid out.
		appliedFilter = oldSearch == null ? "" : oldSearch.getValue();

		clearWidgets();
		clearFocus();
		nameBox = null;
		searchBox = null;
		createButton = null;

		TeamInfo team = ClientQuestState.team;
		observeTeam(team);
		if (team != null) {
			// The content may have shrunk since the last build, so scroll is pulled back into
			// range before anything is positioned.
			scroll = Math.clamp(scroll, 0, maxScroll(sections(team).height()));
		}

		fixedButton(backX(), TOP_PAD + (HEADER - 16) / 2, BACK_WIDTH, 16,
				QuestText.t("team.back"), b -> onClose());
		if (team != null) {
			buildTeam(team, oldName, oldSearch);
		}

		// The name box wins if both boxes somehow held focus; otherwise focus returns to whichever
		// box had it.
		if (nameFocused && nameBox != null) {
			setInitialFocus(nameBox);
		} else if (searchFocused && searchBox != null) {
			setInitialFocus(searchBox);
		}
	}

	// Invite expiry is counted from the moment new team info arrived.
	private void observeTeam(@Nullable TeamInfo team) {
		// Rebuilds triggered by scrolling or typing pass the same object, so the countdown
		// continues instead of restarting.
		if (team != seenTeam) {
			seenTeam = team;
			inviteSeenAt = System.currentTimeMillis();
		}
	}

	private void buildTeam(TeamInfo team, @Nullable EditBox oldName, @Nullable EditBox oldSearch) {
		Sections s = sections(team);
		if (team.invite() != null) {
			buildBanner(team.invite());
		}
		if (s.createY() >= 0) {
			buildCreate(s.createY(), oldName);
		}
		buildMembers(team, s.membersY());
		if (s.invitesY() >= 0) {
			buildInvites(team, s.invitesY(), oldSearch);
		}
		if (!team.solo()) {
			fixedButton(innerLeft(), height - TOP_PAD - 34, innerWidth(), 16,
					QuestText.t("team.leave"), b -> confirmLeave(team));
		}
	}

	private void buildBanner(TeamInfo.Invite invite) {
		// Text starts at 6, the expiry line follows it, and the 16-high buttons end at lines*10 +
		// 38, leaving 6 px inside the banner's 44 extra.
		int rel = bannerLines(invite) * 10 + 22;
		int right = rowRight() - 6;
		button(right - 56, rel, 56, 16, QuestText.t("team.accept"),
				b -> ClientQuestState.action("team_accept", "", ""));
		// Decline sits 4 px to the left of Accept, which is right-aligned 6 px inside the row.
		button(right - 116, rel, 56, 16, QuestText.t("team.decline"),
				b -> ClientQuestState.action("team_decline", "", ""));
	}

	private void buildCreate(int rel, @Nullable EditBox oldName) {
		// drawCreate starts the explain text at HEADING - 2 = 12, so the form row at 16 + lines*10
		// sits just under the last line.
		int rowRel = rel + 16 + explainLines() * 10;
		int boxWidth = innerWidth() - 64;
		nameBox = editBox(oldName, innerLeft(), rowRel, boxWidth, 18, QuestText.t("team.name_hint"));
		createButton = button(innerLeft() + boxWidth + 4, rowRel, 60, 18, QuestText.t("team.create"),
				b -> createTeam());
		// Set at once so a blank preserved name does not show an enabled button until the next
		// tick.
		createButton.active = !nameBox.getValue().isBlank();
	}

	private void createTeam() {
		if (nameBox == null)
			return;
		String name = nameBox.getValue().strip();
		// Leading and trailing spaces are removed before sending, and an all-space name sends
		// nothing.
		if (!name.isEmpty()) {
			ClientQuestState.action("team_create", name, "");
		}
	}

	private void buildMembers(TeamInfo team, int rel) {
		List<PlayerSnapshot.Member> members = team.members();
		for (int i = 0; i < members.size(); i++) {
			PlayerSnapshot.Member member = members.get(i);
			if (canKick(team, member)) {
				// The + 2 centres the 14-high button in the 20-high row that drawMembers uses.
				int rowRel = rel + HEADING + i * ROW + 2;
				button(removeX(), rowRel, 56, 14, QuestText.t("team.remove"), b -> confirmKick(member));
			}
		}
	}

	private void buildInvites(TeamInfo team, int rel, @Nullable EditBox oldSearch) {
		searchBox = editBox(oldSearch, innerLeft(), rel + HEADING, innerWidth(), 18,
				QuestText.t("team.search_hint"));

		List<PlayerSnapshot.Member> candidates = invitable(team);
		for (int i = 0; i < candidates.size(); i++) {
			PlayerSnapshot.Member member = candidates.get(i);
			// Captured as a string so the press handler does not depend on the member list after a
			// rebuild.
			String id = member.id().toString();
			// Matches drawInvites, which starts rows 40 below the section heading.
			int rowRel = rel + 40 + i * ROW + 2;
			// Already-invited players get Invite again (72 wide) and Cancel, 4 px apart; everyone
			// else gets a single Invite button at the right edge.
			if (team.invited().contains(member.id())) {
				button(rowRight() - 52 - 4 - 72, rowRel, 72, 14, QuestText.t("team.invite_again"),
						b -> ClientQuestState.action("team_invite", id, ""));
				button(rowRight() - 52, rowRel, 52, 14, QuestText.t("team.cancel"),
						b -> ClientQuestState.action("team_cancel", id, ""));
			} else {
				button(rowRight() - 52, rowRel, 52, 14, QuestText.t("team.invite"),
						b -> ClientQuestState.action("team_invite", id, ""));
			}
		}
	}

	private QuestButton button(int x, int rel, int w, int h, String label, Button.OnPress press) {
		int y = contentY(rel);
		QuestButton button = addRenderableWidget(new QuestButton(this::theme, x, y, w, h, label, press));
		// Scrolling rebuilds all widgets, so visibility is checked again at every new offset.
		button.visible = fits(y, h);
		return button;
	}

	/**
	 * Placed in screen coordinates, so it ignores scroll and is never hidden.
	 */
	private void fixedButton(int x, int y, int w, int h, String label, Button.OnPress press) {
		addRenderableWidget(new QuestButton(this::theme, x, y, w, h, label, press));
	}

	private EditBox editBox(@Nullable EditBox old, int x, int rel, int w, int h, String hint) {
		int y = contentY(rel);
		EditBox box = addRenderableWidget(new EditBox(font, x, y, w, h, old, Component.literal(hint)));
		box.setHint(Component.literal(hint));
		box.setMaxLength(NAME_MAX);
		if (old != null) {
			box.setCursorPosition(old.getCursorPosition());
		}
		box.visible = fits(y, h);
		return box;
	}

	private void confirmKick(PlayerSnapshot.Member member) {
		String name = displayName(member);
		String id = member.id().toString();
		// The callback reopens this screen, which runs init again and so requests fresh team info
		// after a kick.
		minecraft.gui.setScreen(new ConfirmScreen(
				yes -> {
					if (yes) {
						ClientQuestState.action("team_kick", id, "");
					}
					minecraft.gui.setScreen(this);
				},
				Component.translatable("elrivo.ui.team.confirm_remove_title"),
				Component.translatable("elrivo.ui.team.confirm_remove", name)));
	}

	private void confirmLeave(TeamInfo team) {
		String title = teamTitle(team);
		minecraft.gui.setScreen(new ConfirmScreen(
				yes -> {
					if (yes) {
						ClientQuestState.action("team_leave", "", "");
					}
					minecraft.gui.setScreen(this);
				},
				Component.translatable("elrivo.ui.team.confirm_leave_title"),
				Component.translatable("elrivo.ui.team.confirm_leave", title)));
	}

	@Override
	public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
		QuestTheme t = theme();
		if (t.blur && ClientConfig.blur()) {
			extractBlurredBackground(g);
		}
		g.fill(0, 0, width, height, scaledAlpha(t.background, ClientConfig.backgroundOpacity()));
	}

	@Override
	public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partial) {
		QuestTheme t = theme();
		TeamInfo team = ClientQuestState.team;
		int px = panelX();
		int pw = panelWidth();
		int top = TOP_PAD;
		int bottom = height - TOP_PAD;

		// Any alpha in the theme's panel colour is overridden to fully opaque.
		QuestDraw.panel(g, t.panelSprite, px, top, pw, bottom - top, t.panel | 0xff000000, t.border);
		g.fill(px + PAD + 4, top + HEADER - 1, px + pw - PAD - 4, top + HEADER, t.border);

		drawHeader(g, t, team);

		if (team == null) {
			qt.drawCentered(g, QuestText.t("team.loading_team"), px + pw / 2, viewTop() + 20,
					t.muted);
		} else {
			drawContent(g, t, team);
		}
		drawFooter(g, t);
		// Called last so the widgets draw over the panel and the rows.
		super.extractRenderState(g, mouseX, mouseY, partial);
	}

	private void drawHeader(GuiGraphicsExtractor g, QuestTheme t, @Nullable TeamInfo team) {
		String title = team == null ? QuestText.t("team")
				: team.solo() ? QuestText.t("team.solo") : teamTitle(team);
		int members = team == null ? 0 : team.members().size();
		String count = team == null ? QuestText.t("team.loading")
				: members == 1 ? QuestText.t("team.members.one")
						: QuestText.t("team.members.many", members);

		// Stops the title and member count short of the Back button so they do not overlap it.
		int maxWidth = Math.max(0, backX() - PAD - innerLeft());
		qt.drawClipped(g, title, innerLeft(), 14, maxWidth, t.text);
		qt.drawClipped(g, count, innerLeft(), 25, maxWidth, t.subtle);
	}

	private void drawContent(GuiGraphicsExtractor g, QuestTheme t, TeamInfo team) {
		Sections s = sections(team);
		// Clips the scrolled content to the view. The right edge stops 4 short of the panel, where
		// drawScrollbar draws after the scissor is removed.
		g.enableScissor(panelX() + 1, viewTop(), panelRight() - 4, viewBottom());
		if (team.invite() != null) {
			drawBanner(g, t, team.invite());
		}
		if (s.createY() >= 0) {
			drawCreate(g, t, contentY(s.createY()));
		}
		drawMembers(g, t, team, contentY(s.membersY()));
		if (s.invitesY() >= 0) {
			drawInvites(g, t, team, contentY(s.invitesY()));
		}
		g.disableScissor();
		drawScrollbar(g, t, s.height());
	}

	private void drawBanner(GuiGraphicsExtractor g, QuestTheme t, TeamInfo.Invite invite) {
		int x = innerLeft();
		int w = innerWidth();
		// The banner is always the first section, at relative offset 0.
		int y = contentY(0);
		int lines = bannerLines(invite);
		int h = lines * 10 + 44;

		g.fill(x, y, x + w, y + h, (t.ready & 0x00FFFFFF) | 0x26000000);
		g.outline(x, y, w, h, t.ready);

		int ty = y + 6;
		for (FormattedCharSequence line : qt.wrap(bannerText(invite), w - 12)) {
			qt.drawLine(g, line, x + 6, ty, t.text);
			ty += 10;
		}
		qt.draw(g, expiresText(invite), x + 6, ty + 2, t.subtle);
	}

	private String expiresText(TeamInfo.Invite invite) {
		// Time already shown on this screen is subtracted from the server's remaining time. For
		// example, 30000 ms left with 12000 ms elapsed leaves 18000 ms.
		long remaining = Math.max(0, invite.expiresInMs() - (System.currentTimeMillis() - inviteSeenAt));
		if (remaining == 0)
			return QuestText.t("team.expired");
		// Rounds up, so 61001 ms shows 1:02 and the last millisecond shows 0:01 rather than 0:00.
		long seconds = (remaining + 999) / 1000;
		return QuestText.t("team.expires",
				(seconds / 60) + ":" + String.format(Locale.ROOT, "%02d", seconds % 60));
	}

	private void drawCreate(GuiGraphicsExtractor g, QuestTheme t, int y) {
		qt.draw(g, QuestText.t("team.create_heading"), innerLeft(), y, t.heading);
		int ty = y + HEADING - 2;
		for (FormattedCharSequence line : qt.wrap(QuestText.t("team.explain"), innerWidth())) {
			qt.drawLine(g, line, innerLeft(), ty, t.muted);
			ty += 10;
		}
	}

	private void drawMembers(GuiGraphicsExtractor g, QuestTheme t, TeamInfo team, int y) {
		qt.draw(g, QuestText.t("team.members_heading"), innerLeft(), y, t.heading);
		List<PlayerSnapshot.Member> members = team.members();
		for (int i = 0; i < members.size(); i++) {
			PlayerSnapshot.Member member = members.get(i);
			int rowY = y + HEADING + i * ROW;
			drawFace(g, member, innerLeft(), rowY + 3);
			drawMemberStatus(g, t, team, member, rowY);
		}
	}

	private void drawMemberStatus(GuiGraphicsExtractor g, QuestTheme t, TeamInfo team,
			PlayerSnapshot.Member member, int rowY) {
		// Laid out right to left: the optional offline label, then a 5 px status dot, then the
		// owner tag, and the name is clipped to whatever width remains.
		int right = canKick(team, member) ? removeX() - 6 : rowRight();
		boolean online = team.online().contains(member.id());
		if (!online) {
			String offline = QuestText.t("team.offline");
			qt.drawRight(g, offline, right, rowY + 5, t.subtle);
			right -= qt.width(offline) + 4;
		}
		right -= 4;
		QuestDraw.geometry(g, "circle", right, rowY + 7, 5, 5, online ? t.complete : t.subtle);
		right -= 6;
		if (member.id().equals(team.owner())) {
			String owner = QuestText.t("team.owner");
			qt.drawRight(g, owner, right, rowY + 5, t.ready);
			right -= qt.width(owner) + 6;
		}
		int nameX = innerLeft() + FACE + FACE_GAP;
		qt.drawClipped(g, displayName(member), nameX, rowY + 5, Math.max(0, right - nameX), t.text);
	}

	private void drawInvites(GuiGraphicsExtractor g, QuestTheme t, TeamInfo team, int y) {
		qt.draw(g, QuestText.t("team.invite_heading"), innerLeft(), y, t.heading);
		List<PlayerSnapshot.Member> candidates = invitable(team);
		if (candidates.isEmpty()) {
			// Tells an empty server apart from a search that matched nobody.
			String empty = QuestText.t(team.invitable().isEmpty() ? "team.nobody_online" : "team.no_match");
			qt.draw(g, empty, innerLeft(), y + 40, t.subtle);
			return;
		}
		for (int i = 0; i < candidates.size(); i++) {
			PlayerSnapshot.Member member = candidates.get(i);
			int rowY = y + 40 + i * ROW;
			drawFace(g, member, innerLeft(), rowY + 3);

			boolean invited = team.invited().contains(member.id());
			// By default the name stops 6 px before the Invite button.
			int nameRight = rowRight() - 52 - 6;
			if (invited) {
				int againX = rowRight() - 52 - 4 - 72;
				String label = QuestText.t("team.invited");
				// For an invited player, the name stops 6 px before an "invited" label that itself
				// ends 6 px before the Invite again button.
				nameRight = againX - 6 - qt.width(label) - 6;
				qt.drawRight(g, label, againX - 6, rowY + 5, t.subtle);
			}
			int nameX = innerLeft() + FACE + FACE_GAP;
			qt.drawClipped(g, displayName(member), nameX, rowY + 5, Math.max(0, nameRight - nameX), t.text);
		}
	}

	private void drawFace(GuiGraphicsExtractor g, PlayerSnapshot.Member member, int x, int y) {
		// Draws a 1 px black frame around the 12 px face.
		g.fill(x - 1, y - 1, x + FACE + 1, y + FACE + 1, 0xFF000000);
		PlayerFaceExtractor.extractRenderState(g, skin(member.id()), x, y, FACE);
	}

	private void drawScrollbar(GuiGraphicsExtractor g, QuestTheme t, int contentHeight) {
		int viewHeight = viewBottom() - viewTop();
		contentHeight += PAD;
		if (contentHeight <= viewHeight)
			return;
		int trackX = panelRight() - 4;
		g.fill(trackX, viewTop(), trackX + 2, viewBottom(), t.progressBack);
		// The thumb is sized by the visible share of the content, with a minimum of 12. For
		// example, a 150 view over 308 of content gives 73, and scroll 79 of 158 puts its top 38
		// px down the track.
		int thumb = Math.max(12, viewHeight * viewHeight / contentHeight);
		int thumbY = viewTop() + scroll * (viewHeight - thumb) / Math.max(1, contentHeight - viewHeight);
		g.fill(trackX, thumbY, trackX + 2, thumbY + thumb, t.subtle);
	}

	private void drawFooter(GuiGraphicsExtractor g, QuestTheme t) {
		int bottom = height - TOP_PAD;
		String feedback = ClientQuestState.feedback;
		if (feedback != null && !feedback.isEmpty()) {
			qt.drawClipped(g, feedback, innerLeft(), bottom - PAD - 4, innerWidth(), t.muted);
		}
	}

	@Override
	public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
		// Scrolling outside the panel's columns is handed to the default handler.
		if (x < panelX() || x >= panelRight()) {
			return super.mouseScrolled(x, y, scrollX, scrollY);
		}
		TeamInfo team = ClientQuestState.team;
		int max = team == null ? 0 : maxScroll(sections(team).height());
		// A positive scrollY (wheel up) lowers the offset by 12 px per notch. The widgets are then
		// rebuilt to follow the new positions.
		scroll = Math.clamp(scroll - (int) Math.round(scrollY * SCROLL_STEP), 0, max);
		widgets();
		return true;
	}
}
