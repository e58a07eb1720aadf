package dev.elrivo.reward;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import dev.elrivo.quest.QuestPack.Reward;

import java.util.List;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.Test;

/** Reward delivery: matching stacks fill before empty slots, and a reward that does not fit changes nothing. */
class InventoryRewardsTest {
    private final ServerPlayer player = new ServerPlayer(new ServerLevel(null, Level.OVERWORLD), new GameProfile(UUID.randomUUID(), "Ann"));
    private final Inventory inventory = player.getInventory();

    private static Reward pearls(int count) {
        return new Reward("item", "minecraft:ender_pearl", count);
    }

    private List<String> slots(int count) {
        return IntStream.range(0, count).mapToObj(slot -> inventory.getItem(slot).toString()).toList();
    }

    @Test
    void rewardsTopUpMatchingStacksBeforeTakingEmptySlots() {
        // Ender pearls stack to 16: the two stacks take 6 and 1, and the other 13 go to the
        // first empty slot.
        inventory.setItem(1, new ItemStack(Items.DIRT, 1));
        inventory.setItem(3, new ItemStack(Items.ENDER_PEARL, 10));
        inventory.setItem(5, new ItemStack(Items.ENDER_PEARL, 15));
        List<Reward> rewards = List.of(pearls(20), new Reward("xp", null, 7));
        InventoryRewards delivery = new InventoryRewards(player);
        assertTrue(delivery.canDeliver(rewards));
        delivery.deliver(rewards);
        assertEquals(List.of("13 minecraft:ender_pearl", "1 minecraft:dirt", "0 minecraft:air", "16 minecraft:ender_pearl",
                "0 minecraft:air", "16 minecraft:ender_pearl", "0 minecraft:air"), slots(7));
        assertEquals(7, player.totalExperience);
    }

    @Test
    void aRewardThatDoesNotFitIsRefusedAndChangesNothing() {
        // One pearl would still fit in the first slot, but the other one has nowhere to go.
        inventory.setItem(0, new ItemStack(Items.ENDER_PEARL, 15));
        for (int slot = 1; slot < 36; slot++) inventory.setItem(slot, new ItemStack(Items.DIRT, 64));
        List<String> before = slots(36);
        InventoryRewards delivery = new InventoryRewards(player);
        assertFalse(delivery.canDeliver(List.of(pearls(2))));
        assertThrows(IllegalStateException.class, () -> delivery.deliver(List.of(pearls(2))));
        assertEquals(before, slots(36));
        // Delivering without the check first is refused the same way.
        assertThrows(IllegalStateException.class, () -> new InventoryRewards(player).deliver(List.of(pearls(1))));
        assertEquals(before, slots(36));
    }
}
