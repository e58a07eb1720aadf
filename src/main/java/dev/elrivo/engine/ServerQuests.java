/*
 * Coordinates quest progress for one running server: each server gets one instance, which holds
 * the saved progress data, the quest catalog taken from the reload listener, and a QuestEngine
 * built over both. Game hooks (item, checkEnvironment, checkPossession) and client requests
 * (handle) turn into contributions or actions on the engine. The engine returns the ids of quests
 * that changed; the saved data is then marked dirty and syncTeam pushes JSON snapshots to the
 * team's online members. Team commands change engine.teams() first and then call
 * membershipChanged, which resyncs both the old and the current team. refresh() swaps in a new
 * catalog, and lastAction throttles each player's requests.
 */
package dev.elrivo.engine;

import dev.elrivo.ElriVo;
import dev.elrivo.network.ActionPayload;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.network.SyncPayload;
import dev.elrivo.network.TeamInfo;
import dev.elrivo.objective.ObjectiveRegistry;
import dev.elrivo.progress.ProgressState;
import dev.elrivo.progress.QuestSavedData;
import dev.elrivo.quest.QuestCatalog;
import dev.elrivo.quest.QuestLoader;
import dev.elrivo.quest.QuestPack;
import dev.elrivo.reward.InventoryRewards;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.network.PacketDistributor;

public final class ServerQuests {
    /**
     * Keyed by object identity, so each server object maps to its own instance; entries leave the
     * map only through stop.
     */
    private static final Map<MinecraftServer, ServerQuests> INSTANCES = new IdentityHashMap<>();
    private final MinecraftServer server;
    private final QuestSavedData saved;
    private QuestCatalog catalog;
    private final QuestEngine engine;
    /**
     * Time in milliseconds of each player's last accepted request, read by handle for throttling
     * and cleared by logout.
     */
    private final Map<UUID, Long> lastAction = new HashMap<>();

    private ServerQuests(MinecraftServer server) {
        this.server = server;
        // Returns the stored progress data for this world, or creates it when the world has none
        // yet.
        saved = server.getDataStorage().computeIfAbsent(QuestSavedData.TYPE);
        catalog = loaded(server);
        engine = new QuestEngine(saved.state(), catalog);
        // Marks the data dirty right after construction, so the next world save writes it even if
        // nothing changes later.
        saved.setDirty();
        validateTags();
    }

    private static QuestCatalog loaded(MinecraftServer server) {
        // The listener registered under QuestLoader.KEY holds the latest parsed catalog; refresh
        // compares this object by identity.
        return ((QuestLoader) server.getServerResources().managers().getListener(QuestLoader.KEY)).catalog();
    }
    public static ServerQuests get(MinecraftServer server) { return INSTANCES.computeIfAbsent(server, ServerQuests::new); }
    public static void stop(MinecraftServer server) { INSTANCES.remove(server); }
    public QuestEngine engine() { return engine; }
    public void dirty() { saved.setDirty(); }
    public void logout(UUID player) { lastAction.remove(player); }

    /**
     * Only logs errors for "#" targets whose item tag is missing or has no entries; loading goes
     * on and those quests stay in the catalog.
     */
    private void validateTags() {
        for (QuestPack.Quest q : catalog.quests()) for (QuestPack.Objective o : q.objectives()) {
            if (o.target() != null && o.target().startsWith("#")) {
                var tag = BuiltInRegistries.ITEM.get(TagKey.create(Registries.ITEM, Identifier.parse(o.target().substring(1))));
                if (tag.isEmpty() || tag.get().size() == 0) ElriVo.LOGGER.error("Quest {} objective {} references an empty or missing tag {}", q.id(), o.id(), o.target());
            }
        }
    }

    public void refresh() {
        QuestCatalog current = loaded(server);
        // Reference comparison: only a new catalog object from a resource reload rebuilds the
        // engine, so calling this repeatedly costs one lookup.
        if (current != catalog) { catalog = current; engine.reload(catalog); dirty(); validateTags(); }
    }

    /**
     * Builds every selector string an objective target could use for this stack: the registry id
     * plus each tag with a "#" prefix, e.g. "minecraft:oak_log" and "#minecraft:logs".
     */
    public static Set<String> targets(ItemStack stack) {
        Set<String> targets = new HashSet<>();
        targets.add(BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        stack.typeHolder().tags().forEach(tag -> targets.add("#" + tag.location()));
        return targets;
    }

    /**
     * A leading "#" means item-tag membership; any other target must equal the item's registry id
     * exactly.
     */
    public static boolean matches(ItemStack stack, String target) {
        if (target.startsWith("#")) return stack.is(TagKey.create(Registries.ITEM, Identifier.parse(target.substring(1))));
        return BuiltInRegistries.ITEM.getKey(stack.getItem()).toString().equals(target);
    }

    public void contribute(ServerPlayer player, ObjectiveRegistry.Contribution event) {
        Set<String> changed = engine.contribute(player.getUUID(), event);
        // Skips saving and syncing when no quest changed; otherwise syncs the contributing
        // player's whole team.
        if (!changed.isEmpty()) { dirty(); syncTeam(engine.teams().team(player.getUUID()), changed); }
    }

    public void item(ServerPlayer player, String type, ItemStack stack, int count) {
        // Empty stacks and non-positive counts are dropped before they reach the engine.
        if (!stack.isEmpty() && count > 0) contribute(player, ObjectiveRegistry.Contribution.item(type, targets(stack), count));
    }

    public void checkEnvironment(ServerPlayer player) {
        String dimension = player.level().dimension().identifier().toString();
        // The dimension contribution goes out on every call, carrying the position; the region one
        // goes out only when some quest uses region objectives.
        contribute(player, new ObjectiveRegistry.Contribution("dimension", Set.of(dimension), 1, dimension, player.getX(), player.getY(), player.getZ()));
        if (!catalog.matching("region").isEmpty()) contribute(player, new ObjectiveRegistry.Contribution("region", Set.of(), 1, dimension, player.getX(), player.getY(), player.getZ()));
    }

    public void checkPossession(ServerPlayer player) {
        Set<String> selectors = new HashSet<>();
        // Collects distinct possess targets, so the inventory is scanned once per selector even
        // when several objectives share it.
        for (QuestPack.Quest q : catalog.matching("possess")) for (QuestPack.Objective o : q.objectives()) if (o.type().equals("possess")) selectors.add(o.target());
        for (String selector : selectors) {
            int count = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
                ItemStack stack = player.getInventory().getItem(i);
                if (!stack.isEmpty() && matches(stack, selector)) count += stack.getCount();
            }
            // Sent even when the count is zero, so the engine sees the current total each time.
            contribute(player, ObjectiveRegistry.Contribution.item("possess", Set.of(selector), count));
        }
    }

    /**
     * A null ids set means every quest; otherwise only the listed quest ids are included, in
     * catalog order thanks to the LinkedHashMap.
     */
    public PlayerSnapshot snapshot(ServerPlayer player, Set<String> ids) {
        var team = engine.teams().team(player.getUUID());
        Map<String, PlayerSnapshot.QuestView> views = new LinkedHashMap<>();
        for (QuestPack.Quest q : catalog.quests()) {
            if (ids != null && !ids.contains(q.id())) continue;
            Map<String, Integer> counts = new LinkedHashMap<>();
            for (QuestPack.Objective o : q.objectives()) counts.put(o.id(), engine.count(team, q, o));
            Map<String, Integer> contributions = new LinkedHashMap<>();
            // Contributor UUIDs become strings so they serialize as JSON object keys.
            engine.contributions(team, q).forEach((contributor, amount) -> contributions.put(contributor.toString(), amount));
            views.put(q.id(), new PlayerSnapshot.QuestView(counts, engine.completed(team, q.id()), engine.claimed(player.getUUID(), q.id()), engine.available(team, q), contributions));
        }
        List<PlayerSnapshot.Member> members = new ArrayList<>();
        for (UUID id : team.members) members.add(new PlayerSnapshot.Member(id, memberName(id)));
        return new PlayerSnapshot(team.id, team.name, team.members.size(), views, members);
    }

    /**
     * Falls back in order: saved name, then the online player's profile name, then the first 8
     * characters of the UUID, e.g. "123e4567".
     */
    private String memberName(UUID id) {
        Map<UUID, String> names = saved.state().names;
        String name = names == null ? null : names.get(id);
        if (name == null) {
            ServerPlayer online = server.getPlayerList().getPlayer(id);
            if (online != null) name = online.getGameProfile().name();
        }
        return name != null ? name : id.toString().substring(0, 8);
    }

    public void initialSync(ServerPlayer player) {
        // Refreshes first, so the definitions sent below match the catalog the engine uses.
        refresh();
        engine.teams().team(player.getUUID());
        // Creates the names map when absent and records the current profile name, so memberName
        // can resolve this player later while they are offline.
        if (saved.state().names == null) saved.state().names = new HashMap<>();
        saved.state().names.put(player.getUUID(), player.getGameProfile().name());
        dirty();
        // Definitions go before the full state, so the client has quest definitions when the
        // progress arrives.
        send(player, new SyncPayload("definitions", QuestLoader.JSON.toJson(catalog.pack())));
        syncPlayer(player, null);
    }

    public void syncPlayer(ServerPlayer player, Set<String> changed) {
        // A null set sends the full "state"; otherwise a "delta" holding only the listed quests.
        send(player, new SyncPayload(changed == null ? "state" : "delta", QuestLoader.JSON.toJson(snapshot(player, changed))));
    }

    public void syncTeam(ProgressState.Team team, Set<String> changed) {
        // Copies the set, because dependents are added to it and the caller's set may be
        // immutable, such as a Set.of.
        Set<String> ids = changed == null ? null : new HashSet<>(changed);
        // Adds quests that list a changed id as a prerequisite, one level deep: if "a" changed and
        // "b" requires "a", members receive {a, b}.
        if (ids != null) for (QuestPack.Quest q : catalog.quests()) if (q.prerequisites().stream().anyMatch(changed::contains)) ids.add(q.id());
        for (UUID member : team.members) {
            ServerPlayer player = server.getPlayerList().getPlayer(member);
            if (player != null) syncPlayer(player, ids);
        }
    }

    /**
     * old is read before the team change; both teams get full resyncs, and the player is refreshed
     * separately to reach them even if they are in neither members set.
     */
    public void membershipChanged(ProgressState.Team old, UUID player) {
        dirty();
        syncTeam(old, null);
        ProgressState.Team current = engine.teams().team(player);
        syncTeam(current, null);
        refreshTeamInfo(old);
        refreshTeamInfo(current);
        refreshTeamInfo(player);
    }

    public TeamInfo teamInfo(ServerPlayer player) {
        long now = System.currentTimeMillis();
        ProgressState.Team team = engine.teams().team(player.getUUID());
        List<PlayerSnapshot.Member> members = new ArrayList<>();
        // Puts the owner first when they are a member, then the other members in set order.
        if (team.members.contains(team.owner)) members.add(new PlayerSnapshot.Member(team.owner, memberName(team.owner)));
        for (UUID id : team.members) if (!id.equals(team.owner)) members.add(new PlayerSnapshot.Member(id, memberName(id)));
        List<UUID> online = new ArrayList<>();
        for (PlayerSnapshot.Member member : members) if (server.getPlayerList().getPlayer(member.id()) != null) online.add(member.id());
        List<PlayerSnapshot.Member> invitable = new ArrayList<>();
        // Only the owner of a non-solo team gets the invitable list: online players outside the
        // team, sorted by name ignoring case.
        if (!team.solo && team.owner.equals(player.getUUID())) {
            for (ServerPlayer other : server.getPlayerList().getPlayers()) {
                if (!team.members.contains(other.getUUID())) invitable.add(new PlayerSnapshot.Member(other.getUUID(), other.getGameProfile().name()));
            }
            invitable.sort(Comparator.comparing(PlayerSnapshot.Member::name, String.CASE_INSENSITIVE_ORDER));
        }
        List<UUID> invited = engine.teams().invited(team, now);
        TeamInfo.Invite invite = null;
        ProgressState.Invitation pending = engine.teams().invitation(player.getUUID(), now);
        // Shows a pending invitation only for a different team that still exists; the remaining
        // time is clamped at 0 ms, and a null sender shows as "Someone".
        if (pending != null && !pending.team().equals(team.id)) {
            ProgressState.Team destination = saved.state().teams.get(pending.team());
            if (destination != null) invite = new TeamInfo.Invite(destination.name, pending.from() == null ? "Someone" : memberName(pending.from()), Math.max(0L, pending.expiresAt() - now));
        }
        return new TeamInfo(team.solo, team.name, team.owner, team.owner.equals(player.getUUID()), members, online, invitable, invited, invite);
    }

    public void syncTeamInfo(ServerPlayer player) { send(player, new SyncPayload("team", QuestLoader.JSON.toJson(teamInfo(player)))); }

    private void refreshTeamInfo(ProgressState.Team team) {
        for (UUID id : team.members) refreshTeamInfo(id);
    }

    private void refreshTeamInfo(UUID id) {
        ServerPlayer online = server.getPlayerList().getPlayer(id);
        if (online != null) syncTeamInfo(online);
    }

    /**
     * The Accept and Decline buttons run the team chat commands when clicked, each with its own
     * hover text.
     */
    public void notifyInvite(ServerPlayer from, ServerPlayer guest) {
        String team = engine.teams().team(from.getUUID()).name;
        guest.sendSystemMessage(Component.literal(from.getName().getString() + " invited you to join " + team + ". ")
                .append(inviteButton("[Accept]", "/elrivo team accept", ChatFormatting.GREEN, "Join " + team)).append(" ")
                .append(inviteButton("[Decline]", "/elrivo team decline", ChatFormatting.RED, "Decline this invitation"))
                .append(" Expires in 5 minutes."));
    }
    private static MutableComponent inviteButton(String label, String command, ChatFormatting color, String hover) { return Component.literal(label).withStyle(style -> style.withColor(color).withClickEvent(new ClickEvent.RunCommand(command)).withHoverEvent(new HoverEvent.ShowText(Component.literal(hover)))); }

    /**
     * Each team action reads the player's team before changing it, so membershipChanged can resync
     * the team they left.
     */
    public String teamCreate(ServerPlayer player, String name) { ProgressState.Team old = engine.teams().team(player.getUUID()); engine.teams().create(player.getUUID(), name); membershipChanged(old, player.getUUID()); return "Team created."; }
    /**
     * Marks the data dirty, then updates the owner's team view and the guest's view so both show
     * the pending invitation.
     */
    public String teamInvite(ServerPlayer owner, ServerPlayer guest) { engine.teams().invite(owner.getUUID(), guest.getUUID(), System.currentTimeMillis()); dirty(); notifyInvite(owner, guest); refreshTeamInfo(engine.teams().team(owner.getUUID())); syncTeamInfo(guest); return "Invitation sent."; }
    public String teamCancel(ServerPlayer owner, UUID guest) { engine.teams().cancelInvite(owner.getUUID(), guest); dirty(); refreshTeamInfo(engine.teams().team(owner.getUUID())); refreshTeamInfo(guest); return "Invitation cancelled."; }
    /**
     * The team name is read before the kick, so the message names the team the member was removed
     * from.
     */
    public String teamKick(ServerPlayer owner, UUID member) { ProgressState.Team old = engine.teams().team(owner.getUUID()); String team = old.name; engine.teams().kick(owner.getUUID(), member); membershipChanged(old, member); ServerPlayer kicked = server.getPlayerList().getPlayer(member); if (kicked != null) kicked.sendSystemMessage(Component.literal("You were removed from " + team + ". Your solo progression was restored.")); return "Removed " + memberName(member) + " from the team."; }
    public String teamAccept(ServerPlayer player) { ProgressState.Team old = engine.teams().team(player.getUUID()); engine.teams().accept(player.getUUID(), System.currentTimeMillis()); membershipChanged(old, player.getUUID()); return "Joined team. Your personal reward claims remain unchanged."; }
    /**
     * The declined team is looked up by id and may no longer exist, so its members are refreshed
     * only when it does.
     */
    public String teamDecline(ServerPlayer player) { var declined = engine.teams().decline(player.getUUID()); dirty(); ProgressState.Team team = saved.state().teams.get(declined.team()); if (team != null) refreshTeamInfo(team); syncTeamInfo(player); return "Invitation declined."; }
    public String teamLeave(ServerPlayer player) { ProgressState.Team old = engine.teams().team(player.getUUID()); engine.teams().leave(player.getUUID()); membershipChanged(old, player.getUUID()); return "Left team. Restored your solo progression."; }

    public void handle(ServerPlayer player, ActionPayload request) {
        long now = System.currentTimeMillis();
        // Ignore requests that arrive within 150 ms of the player's previous one.
        if (now - lastAction.getOrDefault(player.getUUID(), 0L) < 150) return;
        // The timestamp is stored before dispatch, so rejected or failing requests also start a
        // new 150 ms window.
        lastAction.put(player.getUUID(), now);
        try {
            switch (request.action()) {
                case "sync" -> initialSync(player);
                // Writes the world to disk right after a claim instead of waiting for the next
                // autosave, then sends a delta for the claimed quest.
                case "claim" -> { engine.claim(player.getUUID(), request.quest(), new InventoryRewards(player)); dirty(); server.saveEverything(true, false, true); syncPlayer(player, Set.of(request.quest())); result(player, "Rewards claimed."); }
                case "check" -> { checkPossession(player); checkEnvironment(player); result(player, "Inventory and location checked."); }
                case "submit", "manual" -> objectiveAction(player, request);
                case "team_info" -> syncTeamInfo(player);
                case "team_create" -> result(player, teamCreate(player, request.quest()));
                case "team_invite" -> result(player, teamInvite(player, onlinePlayer(request.quest())));
                case "team_cancel" -> result(player, teamCancel(player, uuid(request.quest())));
                case "team_kick" -> result(player, teamKick(player, uuid(request.quest())));
                case "team_accept" -> result(player, teamAccept(player));
                case "team_decline" -> result(player, teamDecline(player));
                case "team_leave" -> result(player, teamLeave(player));
                // Unknown actions throw IllegalArgumentException, which the catch below turns into
                // a result message; other exception types propagate.
                default -> throw new IllegalArgumentException("Unknown quest action.");
            }
        } catch (IllegalArgumentException error) { result(player, error.getMessage()); }
    }

    /**
     * Turns a malformed UUID into the player-facing "Unknown player." message.
     */
    private static UUID uuid(String text) { try { return UUID.fromString(text); } catch (IllegalArgumentException error) { throw new IllegalArgumentException("Unknown player."); } }
    /**
     * Rejects a well-formed UUID when that player is not online.
     */
    private ServerPlayer onlinePlayer(String text) { ServerPlayer online = server.getPlayerList().getPlayer(uuid(text)); if (online == null) throw new IllegalArgumentException("Unknown player."); return online; }

    private void objectiveAction(ServerPlayer player, ActionPayload request) {
        QuestPack.Quest quest = catalog.quest(request.quest());
        var team = engine.teams().team(player.getUUID());
        // The quest must exist, be available to the team and not be completed before any objective
        // is looked up.
        if (quest == null || !engine.available(team, quest) || engine.completed(team, quest.id())) throw new IllegalArgumentException("This quest is not available.");
        QuestPack.Objective objective = quest.objectives().stream().filter(o -> o.id().equals(request.objective())).findFirst().orElseThrow(() -> new IllegalArgumentException("Unknown objective."));
        // The request's action must equal the objective's type, so "submit" works only on submit
        // objectives and "manual" only on manual ones.
        if (!objective.type().equals(request.action())) throw new IllegalArgumentException("Objective action does not match.");
        // The amount still needed, e.g. a count of 10 with 7 done leaves 3.
        int remaining = objective.count() - engine.count(team, quest, objective);
        if (remaining <= 0) throw new IllegalArgumentException("Objective is already complete.");
        if (request.action().equals("submit")) {
            int held = 0;
            for (int i = 0; i < player.getInventory().getContainerSize(); i++) { ItemStack stack = player.getInventory().getItem(i); if (!stack.isEmpty() && matches(stack, objective.target())) held += stack.getCount(); }
            // Every slot is counted before anything is removed, so a short inventory loses no
            // items.
            if (held < remaining) throw new IllegalArgumentException("You need " + remaining + " matching items to submit.");
            int needed = remaining;
            for (int i = 0; i < player.getInventory().getContainerSize() && needed > 0; i++) {
                ItemStack stack = player.getInventory().getItem(i);
                // Takes from slots in inventory order until the need is met, e.g. slots holding 2
                // and 5 with 3 needed lose 2, then 1.
                if (!stack.isEmpty() && matches(stack, objective.target())) { int take = Math.min(needed, stack.getCount()); stack.shrink(take); needed -= take; }
            }
            // Sends the changed slots to the client, since the stacks were shrunk in place.
            player.inventoryMenu.broadcastChanges();
        }
        // Credits exactly the remaining amount for both submit and manual, which completes the
        // objective.
        Set<String> changed = engine.completeAction(player.getUUID(), quest.id(), objective.id(), remaining);
        dirty(); syncTeam(team, changed); result(player, "Objective completed.");
    }

    /**
     * Drops the payload silently when the player has no connection or their client lacks the sync
     * channel.
     */
    private static void send(ServerPlayer player, SyncPayload payload) { if (player.connection != null && player.connection.hasChannel(SyncPayload.TYPE)) PacketDistributor.sendToPlayer(player, payload); }
    /**
     * The message is encoded as a JSON string, matching the other payload bodies.
     */
    private void result(ServerPlayer player, String message) { send(player, new SyncPayload("result", QuestLoader.JSON.toJson(message))); }
}
