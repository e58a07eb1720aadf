package dev.elrivo;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elrivo.client.ClientQuestState;
import dev.elrivo.client.QuestBookScreen;
import dev.elrivo.client.TeamScreen;
import dev.elrivo.client.theme.ThemeManager;
import dev.elrivo.client.ui.QuestDraw;
import dev.elrivo.engine.ServerQuests;
import dev.elrivo.network.PlayerSnapshot;
import dev.elrivo.quest.QuestPack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/**
 * One test per job of the mod (shared/jobs.md), each played on the example host with the lines a
 * player types, and judged by what the player is shown: chat, payloads, the inventory, the book's
 * frame and the client's quest state.
 */
class JobsTest {
    @TempDir
    Path dir;

    // ---- jobs -----------------------------------------------------------------------------------

    /** The bundled pack and the quest folder load as one catalog; /reload re-reads and re-syncs. */
    @Test
    void loadQuests() throws IOException {
        try (Game game = new Game(dir)) {
            assertEquals(9, ClientQuestState.pack.quests().size());
            writePack(game, quest("t:one", "minecraft:stone", 0, MANUAL));
            game.run("/reload");
            assertEquals(10, ClientQuestState.pack.quests().size());
            game.run("config common includeDefaultQuests false", "/reload");
            assertEquals(List.of("t:one"), questIds());
            // A broken file fails the whole reload, naming the file, and the book keeps the quests
            // the server had before, as a fresh sync shows.
            Path broken = game.questDir().resolve("broken.json");
            Files.writeString(broken, "{\"chapters\": [");
            String out = game.text("/reload", "/elrivo");
            assertTrue(out.contains("[failure] Reload failed") && out.contains(broken.toString()), out);
            assertEquals(List.of("t:one"), questIds());
        }
    }

    /** /elrivo and the K key both open the book on freshly synced quests. */
    @Test
    void openBook() {
        try (Game game = new Game(dir)) {
            assertTrue(game.text("/elrivo").contains("[payload] definitions"));
            assertInstanceOf(QuestBookScreen.class, screen(game));
            assertTrue(game.text("screen").contains("A New Beginning"));
            game.run("key escape");
            assertNull(screen(game));
            // The key asks the server for a sync before it shows the book.
            assertTrue(play(game, "key k").contains("[payload] definitions"));
            assertInstanceOf(QuestBookScreen.class, screen(game));
        }
    }

    /** Picking up, crafting, killing and changing dimension advance quests, for the whole team. */
    @Test
    void progressFromPlay() throws IOException {
        try (Game game = new Game(dir)) {
            game.run("pickup minecraft:oak_log 4");
            assertTrue(view("elrivo:first_logs").completed());
            assertTrue(view("elrivo:crafting_table").available() && view("elrivo:quest_book").available());
            game.run("craft minecraft:crafting_table", "kill minecraft:zombie", "kill minecraft:zombie", "kill minecraft:zombie");
            assertTrue(view("elrivo:crafting_table").completed());
            assertTrue(view("elrivo:night_watch").completed());

            writePack(game, quest("t:nether", "minecraft:obsidian", 0, """
                    {"id": "n", "type": "dimension", "target": "minecraft:the_nether", "count": 1}"""));
            game.run("/reload", "goto minecraft:the_nether 0 64 0");
            assertTrue(view("t:nether").completed());

            // What a team mate does reaches this player as a delta, credited to the mate.
            game.run("join Bob", "/elrivo team create Foxes", "/elrivo team invite Bob", "as Bob /elrivo team accept");
            assertTrue(game.text("as Bob craft minecraft:wooden_pickaxe").contains("[payload] delta"));
            PlayerSnapshot.QuestView pickaxe = view("elrivo:wooden_pickaxe");
            assertTrue(pickaxe.completed());
            assertEquals(List.of(uuid("Bob")), List.copyOf(pickaxe.contributions().keySet()));
        }
    }

    /** Items given without an event count once /elrivo check or the book's Check looks again. */
    @Test
    void checkInventoryAndLocation() {
        try (Game game = new Game(dir)) {
            game.run("pickup minecraft:oak_log 4", "craft minecraft:crafting_table", "craft minecraft:wooden_pickaxe", "give minecraft:cobblestone 5");
            assertEquals(0, done("elrivo:stone_age", "cobblestone"));
            game.run("/elrivo check");
            assertEquals(5, done("elrivo:stone_age", "cobblestone"));
            game.run("give minecraft:cobblestone 3", "/elrivo");
            assertTrue(play(game, "click Check").contains("[result] Inventory and location checked."));
            assertTrue(view("elrivo:stone_age").completed());
        }
    }

    /** The book's Confirm and Submit buttons; submit takes exactly what is still needed. */
    @Test
    void manualAndSubmit() throws IOException {
        try (Game game = new Game(dir)) {
            writePack(game, quest("t:read", "minecraft:oak_sign", 0, MANUAL), quest("t:coal", "minecraft:coal", 60, """
                    {"id": "coal", "type": "submit", "target": "minecraft:coal", "count": 3}"""));
            game.run("config common includeDefaultQuests false", "/reload", "give minecraft:coal 2", "/elrivo");
            assertTrue(play(game, "click minecraft:oak_sign", "click Confirm").contains("[result] Objective completed."));
            assertTrue(view("t:read").completed());

            game.run("key escape");
            String out = play(game, "click minecraft:coal", "click Submit items", "inv");
            assertTrue(out.contains("[result] You need 3 matching items to submit."), out);
            assertTrue(out.contains("[inv] 0: 2 minecraft:coal;"), out);
            out = play(game, "give minecraft:coal 3", "click Submit items", "inv");
            assertTrue(out.contains("[result] Objective completed."), out);
            assertTrue(out.contains("[inv] 0: 2 minecraft:coal;"), out);
            assertTrue(view("t:coal").completed());
        }
    }

    /** Claim rewards from the book: once, and only with room in the inventory. */
    @Test
    void claimRewards() {
        try (Game game = new Game(dir)) {
            game.run("pickup minecraft:oak_log 4", "/elrivo");
            String out = play(game, "click minecraft:oak_log", "click Claim rewards", "inv");
            assertTrue(out.contains("[result] Rewards claimed."), out);
            assertTrue(out.contains("[inv] 0: 4 minecraft:oak_log, 1: 2 minecraft:apple; xp 10"), out);
            assertTrue(view("elrivo:first_logs").claimed());
            // The button is now inactive, so a second claim is asked for on the payload path.
            pause();
            ClientQuestState.action("claim", "elrivo:first_logs", "");
            assertEquals("You have already claimed this reward.", ClientQuestState.feedback);

            // 33 stacks of dirt fill the rest of the inventory, so the workbench's sticks can't fit.
            String before = game.text("craft minecraft:crafting_table", "give minecraft:dirt 2112", "inv");
            out = play(game, "key escape", "click minecraft:crafting_table", "click Claim rewards", "inv");
            assertTrue(out.contains("[result] Make room in your inventory before claiming."), out);
            assertTrue(out.endsWith(before.substring(before.indexOf("[inv]"))), out);
            assertFalse(view("elrivo:crafting_table").claimed());
        }
    }

    /** /elrivo team: create, invite with clickable answers, accept, status, kick and leave. */
    @Test
    void teamsByCommand() {
        try (Game game = new Game(dir)) {
            game.run("pickup minecraft:oak_log 4", "join Bob");
            assertTrue(game.text("/elrivo team create Foxes").contains("[chat] Team created."));
            // The new team starts from a copy of the creator's progress.
            assertEquals("Foxes", ClientQuestState.snapshot.teamName());
            assertTrue(view("elrivo:first_logs").completed());

            String out = game.text("/elrivo team invite Bob", "as Bob /elrivo team");
            assertTrue(out.contains("[chat] Invitation sent."), out);
            assertTrue(out.contains("[to Bob] [chat] Player invited you to join Foxes. [Accept] [Decline] Expires in 5 minutes."
                    + " {[Accept] runs /elrivo team accept} {[Decline] runs /elrivo team decline}"), out);
            assertTrue(out.matches("(?s).*Pending invitation to Foxes from Player, expires in (299|300) seconds.*"), out);

            out = game.text("as Bob /elrivo team accept", "/elrivo team");
            assertTrue(out.contains("[to Bob] [chat] Joined team."), out);
            assertTrue(out.contains("[chat] ElriVo team: Foxes (2 members). Owner: Player. Members: Player, Bob."), out);
            out = game.text("/elrivo team kick Bob");
            assertTrue(out.contains("[chat] Removed Bob from the team."), out);
            assertTrue(out.contains("[to Bob] [chat] You were removed from Foxes. Your solo progression was restored."), out);

            // Team progress stays with the team: leaving brings back the solo progress.
            game.run("craft minecraft:crafting_table");
            assertTrue(game.text("/elrivo team leave").contains("[chat] Left team. Restored your solo progression."));
            assertEquals("Solo", ClientQuestState.snapshot.teamName());
            assertTrue(view("elrivo:first_logs").completed());
            assertFalse(view("elrivo:crafting_table").completed());
        }
    }

    /** The book's Team screen creates a team from a typed name; a new invitation shows a toast. */
    @Test
    void teamsFromScreen() {
        try (Game game = new Game(dir)) {
            game.run("/elrivo");
            play(game, "click Solo");
            assertInstanceOf(TeamScreen.class, screen(game));
            String out = play(game, "click Team name", "type Foxes", "click Create");
            assertTrue(out.contains("[result] Team created."), out);
            assertEquals("Foxes", ServerQuests.get(game.host.server).engine().teams().team(game.host.player.getUUID()).name);

            out = game.text("join Bob", "as Bob /elrivo team create Wolves", "as Bob /elrivo team invite Player");
            assertTrue(out.contains("[toast] Team invite: Bob invited you to join Wolves."), out);
        }
    }

    /** Progress is written on stop and at once after a claim, and read back; a foreign save is refused. */
    @Test
    void progressKeptWithWorld() throws IOException {
        Path save = dir.resolve("world/data/elrivo/progress.json");
        Path copy = dir.resolve("copy");
        try (Game game = new Game(dir)) {
            game.run("pickup minecraft:oak_log 4", "craft minecraft:crafting_table", "/elrivo");
            play(game, "click minecraft:oak_log", "click Claim rewards");
            // The claim was saved before the game stops: a world copied now already holds it.
            Files.createDirectories(copy.resolve("world/data/elrivo"));
            Files.copy(save, copy.resolve("world/data/elrivo/progress.json"));
        }
        try (Game game = new Game(dir)) {
            assertTrue(view("elrivo:crafting_table").completed());
        }
        try (Game game = new Game(copy)) {
            assertTrue(view("elrivo:first_logs").claimed());
        }
        // A save of another version is refused, so the world starts without progress.
        Files.writeString(save, Files.readString(save).replace("\\\"version\\\":1", "\\\"version\\\":2"));
        try (Game game = new Game(dir)) {
            assertFalse(view("elrivo:first_logs").completed());
        }
    }

    /** The book's frame: title and progress, details, arrow keys with narration, Escape, and the canvas. */
    @Test
    void questBookScreen() {
        try (Game game = new Game(dir)) {
            game.run("/elrivo");
            String frame = game.text("screen");
            assertTrue(frame.contains("A New Beginning") && frame.contains("0/9"), frame);
            frame = play(game, "click minecraft:oak_log", "screen");
            assertTrue(frame.contains("First Logs") && frame.contains("In progress") && frame.contains("Tasks") && frame.contains("0/4"), frame);
            assertTrue(game.text("key right").contains("[narrator] The Quest Book. Locked"));
            assertTrue(game.text("key left").contains("[narrator] First Logs. In progress"));
            game.run("key escape");
            assertInstanceOf(QuestBookScreen.class, screen(game));
            assertFalse(game.text("screen").contains("Tasks"));

            // Dragging pans and the wheel zooms; F and Fit frame the chapter as it opened.
            List<String> fitted = nodes(game);
            game.run("drag 300 300 350 320");
            assertNotEquals(fitted, nodes(game));
            game.run("key f");
            assertEquals(fitted, nodes(game));
            game.run("scroll 320 180 2");
            assertNotEquals(fitted, nodes(game));
            game.run("click Fit");
            assertEquals(fitted, nodes(game));
        }
        // A link's arrowhead is widest at its back and narrows to one pixel at the tip, here
        // travelling right to (100, 100).
        GuiGraphicsExtractor arrow = new GuiGraphicsExtractor();
        QuestDraw.arrowhead(arrow, 100, 100, 1, 0, 5, -1);
        assertEquals(new GuiGraphicsExtractor.Fill(95, 98, 96, 103, -1), arrow.ops().getFirst());
        assertEquals(new GuiGraphicsExtractor.Fill(99, 100, 100, 101, -1), arrow.ops().getLast());
    }

    /** The bundled themes load, and the client's theme and opacity settings colour the book. */
    @Test
    void themes() {
        try (Game game = new Game(dir)) {
            assertTrue(ThemeManager.ids().containsAll(List.of(Identifier.parse("elrivo:default"), Identifier.parse("elrivo:midnight"))));
            game.run("/elrivo");
            // Midnight's background colour, filled over the whole screen.
            GuiGraphicsExtractor.Fill midnight = new GuiGraphicsExtractor.Fill(0, 0, 640, 360, 0xE6070A14);
            assertFalse(ops(game).contains(midnight));
            game.run("config client theme elrivo:midnight");
            assertTrue(ops(game).contains(midnight));
            game.run("config client backgroundOpacity 50");
            assertTrue(ops(game).contains(new GuiGraphicsExtractor.Fill(0, 0, 640, 360, 0x73070A14)));
        }
    }

    /** The client config, its config screen and the open key in its own category are registered. */
    @Test
    void clientSettingsRegistered() {
        try (Game game = new Game(dir)) {
            ModConfigSpec client = game.host.container.getConfig(ModConfig.Type.CLIENT).orElseThrow();
            assertEquals(List.of("backgroundOpacity", "blur", "theme"), client.getValues().stream().map(ModConfigSpec.ConfigValue::getPath).toList());
            assertTrue(game.text("config screen", "screen").contains("client: theme = "));

            RegisterKeyMappingsEvent keys = game.host.modBus.post(new RegisterKeyMappingsEvent());
            KeyMapping open = keys.mappings().getFirst();
            assertEquals("key.elrivo.open", open.getName());
            assertEquals(GLFW.GLFW_KEY_K, open.getKeyCode());
            assertEquals(Identifier.parse("elrivo:quests"), open.getCategory().id());
            assertEquals(List.of(open.getCategory()), keys.categories());
        }
    }

    /** Leaving the world clears what the client knew of quests and the team: the next world starts clean. */
    @Test
    void leavingClearsState() {
        try (Game game = new Game(dir)) {
            game.run("/elrivo team create Foxes", "pickup minecraft:oak_log 4", "/elrivo");
            assertNotNull(ClientQuestState.team);
            String book = play(game, "rejoin " + dir.resolve("other"), "key k", "screen");
            assertNull(ClientQuestState.team);
            assertTrue(book.contains("0/9") && !book.contains("Foxes"), book);
            game.run("stop");
            assertNull(ClientQuestState.pack);
            assertNull(ClientQuestState.snapshot);
        }
    }

    /** A development run offers /test runall, and the mod's game tests pass. */
    @Test
    void gameTests() {
        System.setProperty("fml.development", "true");
        try (Game game = new Game(dir)) {
            String out = game.text("/test runall");
            assertTrue(out.contains("Game test questgametests.questAdvancesAndIsClaimed passed"), out);
            assertTrue(out.contains("Game test questgametests.teamSharesProgress passed"), out);
        } finally {
            System.clearProperty("fml.development");
        }
    }

    /** With elrivo.smokeTest in a development run, the client smoke test runs on the first tick. */
    @Test
    void clientSmokeTest() {
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setProperty("fml.development", "true");
        System.setProperty("elrivo.smokeTest", "true");
        // slf4j-simple writes the mod's log to whatever System.err is at the time.
        try (PrintStream capture = new PrintStream(log, true, StandardCharsets.UTF_8)) {
            System.setErr(capture);
            new Game(dir).close();
        } finally {
            System.setErr(err);
            System.clearProperty("fml.development");
            System.clearProperty("elrivo.smokeTest");
        }
        String text = log.toString(StandardCharsets.UTF_8);
        assertTrue(text.contains("ElriVo client smoke test passed under 2 themes"), text);
    }

    /** A stopped server's quest state is dropped, and another world starts from its own save. */
    @Test
    void stoppedServerDropsState() {
        MinecraftServer server;
        ServerQuests quests;
        try (Game game = new Game(dir)) {
            game.run("pickup minecraft:oak_log 4");
            server = game.host.server;
            quests = ServerQuests.get(server);
        }
        assertNotSame(quests, ServerQuests.get(server));
        try (Game game = new Game(dir, dir.resolve("other"))) {
            assertFalse(view("elrivo:first_logs").completed());
        }
    }

    // ---- helpers --------------------------------------------------------------------------------

    private static final String MANUAL = """
            {"id": "read", "type": "manual", "count": 1}""";

    /**
     * Runs lines as a person would: the server ignores a player's actions that come within 150 ms
     * of the last, so each click and key waits longer than that first.
     */
    private static String play(Game game, String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            if (line.startsWith("click") || line.equals("key k")) pause();
            out.append(game.text(line)).append('\n');
        }
        return out.toString().strip();
    }

    private static void pause() {
        try {
            Thread.sleep(200);
        } catch (InterruptedException error) {
            throw new IllegalStateException(error);
        }
    }

    private static Screen screen(Game game) {
        return game.host.minecraft.gui.screen();
    }

    private static List<GuiGraphicsExtractor.Op> ops(Game game) {
        return game.host.minecraft.gui.frame(-1, -1).ops();
    }

    /** Where the book draws its items, which moves with the canvas. */
    private static List<String> nodes(Game game) {
        return ops(game).stream().filter(GuiGraphicsExtractor.Item.class::isInstance)
                .map(op -> ((GuiGraphicsExtractor.Item) op).x() + "," + ((GuiGraphicsExtractor.Item) op).y()).toList();
    }

    private static PlayerSnapshot.QuestView view(String quest) {
        return ClientQuestState.snapshot.quests().get(quest);
    }

    private static int done(String quest, String objective) {
        return view(quest).objectives().getOrDefault(objective, 0);
    }

    private static List<String> questIds() {
        return ClientQuestState.pack.quests().stream().map(QuestPack.Quest::id).toList();
    }

    /** The id the host gives a player of that name, as an offline server does. */
    private static String uuid(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8)).toString();
    }

    private static void writePack(Game game, String... quests) throws IOException {
        Path file = game.questDir().resolve("tests/pack.json");
        Files.createDirectories(file.getParent());
        Files.writeString(file, """
                {"chapters": [{"id": "t:c", "title": "Tests", "icon": "minecraft:stone"}], "quests": [%s]}"""
                .formatted(String.join(",", quests)));
    }

    private static String quest(String id, String icon, int x, String objective) {
        return """
                {"id": "%s", "chapter": "t:c", "title": "%s", "icon": "%s", "x": %d, "y": 0,
                 "prerequisites": [], "objectives": [%s], "rewards": []}""".formatted(id, id, icon, x, objective);
    }
}
