/*
 * These tests send quest actions through the local client's connection, as a player would. They
 * collect the server's answers from the host's output lines that start with "[result] ". Each test
 * runs a Game in its own temporary directory. The first test checks the throttle and the reply to
 * an unknown action. The second writes a quest pack into the config folder and then checks what
 * submit takes from the inventory.
 */
package dev.elrivo.engine;

import static dev.elrivo.Packs.CHAPTERS;
import static dev.elrivo.Packs.json;
import static dev.elrivo.Packs.objective;
import static dev.elrivo.Packs.quest;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.elrivo.Game;
import dev.elrivo.network.ActionPayload;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Actions as they arrive from the client's connection: the throttle, unknown actions, and what submit takes. */
class ServerQuestsHandleTest {
    /** Longer than the 150 ms that must pass between two actions of one player. */
    private static final long PAUSE_MS = 200;

    /**
     * JUnit gives each test a new empty directory, so no pack or save carries over between tests.
     */
    @TempDir
    Path dir;

    /** Sends the actions as the local client does, and gives the results the server answered. */
    private static List<String> send(Game game, ActionPayload... actions) {
        // Only the lines written after this point belong to the actions being sent.
        int from = game.host.output.size();
        for (ActionPayload action : actions) game.host.minecraft.getConnection().send(action);
        // The prefix "[result] " is nine characters long, so substring(9) keeps just the answer.
        return game.host.output.subList(from, game.host.output.size()).stream()
                .filter(line -> line.startsWith("[result] ")).map(line -> line.substring(9)).toList();
    }

    @Test
    void anActionRightAfterAnotherIsIgnoredAndAnUnknownOneIsAnswered() throws InterruptedException {
        try (Game game = new Game(dir)) {
            ActionPayload unknown = new ActionPayload("dance", "", "");
            // The unknown action follows the check within 150 ms and is dropped without an answer,
            // so only the check's reply appears.
            assertEquals(List.of("Inventory and location checked."), send(game, new ActionPayload("check", "", ""), unknown));
            Thread.sleep(PAUSE_MS);
            assertEquals(List.of("Unknown quest action."), send(game, unknown));
        }
    }

    @Test
    void submitTakesOnlyWhatIsStillNeededInSlotOrder() throws Exception {
        // The pack is written before the Game is built, so it is in place when the server reads
        // its quests.
        Files.createDirectories(dir.resolve("config/elrivo/quests"));
        Files.writeString(dir.resolve("config/elrivo/quests/give.json"),
                json(CHAPTERS, quest("t:give", "objectives", objective("submit", "minecraft:dirt", 10))));
        try (Game game = new Game(dir)) {
            Inventory inventory = game.host.player.getInventory();
            ActionPayload submit = new ActionPayload("submit", "t:give", "o");
            inventory.setItem(0, new ItemStack(Items.STONE, 64));
            // Six dirt is below the target of 10, and the stone in slot 0 does not match.
            inventory.setItem(2, new ItemStack(Items.DIRT, 6));
            // Too few is refused before anything is taken.
            assertEquals(List.of("You need 10 matching items to submit."), send(game, submit));
            assertEquals(6, inventory.getItem(2).getCount());
            // With 6 + 8 = 14 dirt, the next submit takes 10. It empties slot 2 first, then takes
            // 4 from slot 5, leaving 4 there, and leaves the stone alone.
            inventory.setItem(5, new ItemStack(Items.DIRT, 8));
            Thread.sleep(PAUSE_MS);
            assertEquals(List.of("Objective completed."), send(game, submit));
            assertTrue(inventory.getItem(2).isEmpty());
            assertEquals(4, inventory.getItem(5).getCount());
            assertEquals(64, inventory.getItem(0).getCount());
            // Completion is read from the server's own engine, not from the chat answer alone.
            QuestEngine engine = ServerQuests.get(game.host.server).engine();
            assertTrue(engine.completed(engine.teams().team(game.host.player.getUUID()), "t:give"));
        }
    }
}
