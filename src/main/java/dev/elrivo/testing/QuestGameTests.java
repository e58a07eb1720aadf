package dev.elrivo.testing;

import dev.elrivo.engine.ServerQuests;
import dev.elrivo.network.ActionPayload;
import dev.elrivo.progress.ProgressState;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.event.RegisterGameTestsEvent;

/**
 * Game tests of the server path, registered only outside production. Each drives ServerQuests on
 * mock players of the test level, against the catalog the server loaded, so they need the bundled
 * A New Beginning quests.
 */
public final class QuestGameTests {
    private static final String FIRST_QUEST = "elrivo:first_logs";

    public static void register(IEventBus bus) {
        bus.addListener((RegisterGameTestsEvent e) -> e.register(QuestGameTests.class));
    }

    /**
     * Picking up four logs completes the first quest, and claiming it puts its apples in the
     * inventory.
     */
    @GameTest
    static void questAdvancesAndIsClaimed(GameTestHelper helper) {
        ServerPlayer player = helper.makeMockServerPlayerInLevel();
        ServerQuests quests = ServerQuests.get(helper.getLevel().getServer());
        helper.assertTrue(quests.engine().catalog().quest(FIRST_QUEST) != null, FIRST_QUEST + " is not loaded");
        quests.item(player, "obtain", new ItemStack(Items.OAK_LOG, 4), 4);
        helper.assertTrue(quests.engine().completed(quests.engine().teams().team(player.getUUID()), FIRST_QUEST), "four logs did not complete " + FIRST_QUEST);
        quests.handle(player, new ActionPayload("claim", FIRST_QUEST, ""));
        helper.assertTrue(quests.engine().claimed(player.getUUID(), FIRST_QUEST), "the claim was not recorded");
        helper.assertTrue(player.getInventory().getNonEquipmentItems().stream().anyMatch(stack -> stack.is(Items.APPLE)), "the reward is not in the inventory");
        helper.succeed();
    }

    /**
     * A team is created, a second player is invited and joins, and what one member does then
     * counts for both.
     */
    @GameTest
    static void teamSharesProgress(GameTestHelper helper) {
        ServerPlayer owner = helper.makeMockServerPlayerInLevel();
        ServerPlayer guest = helper.makeMockServerPlayerInLevel();
        ServerQuests quests = ServerQuests.get(helper.getLevel().getServer());
        quests.teamCreate(owner, "Game Testers");
        quests.teamInvite(owner, guest);
        quests.teamAccept(guest);
        ProgressState.Team team = quests.engine().teams().team(guest.getUUID());
        helper.assertValueEqual(quests.engine().teams().team(owner.getUUID()).id, team.id, "the guest's team");
        quests.item(owner, "obtain", new ItemStack(Items.OAK_LOG, 4), 4);
        helper.assertTrue(quests.engine().completed(quests.engine().teams().team(guest.getUUID()), FIRST_QUEST), "the owner's logs did not count for the guest");
        helper.succeed();
    }

    private QuestGameTests() {}
}
