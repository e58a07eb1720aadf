/*
 * Checks whether a set of quest rewards fits into a player's inventory, then delivers it through
 * the QuestEngine.RewardDelivery pair canDeliver and deliver. canDeliver builds a simulated copy
 * of the non-equipment slots with every reward stack placed in, and keeps it in the prepared
 * field. deliver writes those slots back and then runs each reward's non-item effects, so it
 * depends on a successful canDeliver on the same instance first.
 */
package dev.elrivo.reward;

import dev.elrivo.engine.QuestEngine;
import dev.elrivo.quest.QuestPack;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class InventoryRewards implements QuestEngine.RewardDelivery {
    private final ServerPlayer player;
    /**
     * Simulated slot contents from the last successful canDeliver; null before any call or after a
     * failed one.
     */
    private List<ItemStack> prepared;

    public InventoryRewards(ServerPlayer player) {
        this.player = player;
    }

    @Override
    public boolean canDeliver(List<QuestPack.Reward> rewards) {
        // Simulate insertion on a copy of the inventory; deliver() commits the result.
        prepared = player.getInventory().getNonEquipmentItems().stream().map(ItemStack::copy)
            .collect(Collectors.toCollection(ArrayList::new));
        for (QuestPack.Reward reward : rewards) for (ItemStack rewardStack : RewardRegistry.get(reward.type()).items(reward)) {
            var remaining = rewardStack.getCount();
            // Matching stacks are topped up first: 40 reward items against a stored stack of 50
            // with a limit of 64 adds 14 and leaves 26.
            for (ItemStack stored : prepared) if (!stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, rewardStack)) {
                var amount = Math.min(remaining, stored.getMaxStackSize() - stored.getCount());
                stored.grow(amount);
                remaining -= amount;
            }
            // Leftovers then go into empty slots, at most one max-size stack per slot.
            for (int index = 0; index < prepared.size() && remaining > 0; index++) if (prepared.get(index).isEmpty()) {
                var amount = Math.min(remaining, rewardStack.getMaxStackSize());
                prepared.set(index, rewardStack.copyWithCount(amount));
                remaining -= amount;
            }
            // Clearing the simulation makes a later deliver throw instead of writing a partial
            // result.
            if (remaining > 0) {
                prepared = null;
                return false;
            }
        }
        return true;
    }

    @Override
    public void deliver(List<QuestPack.Reward> rewards) {
        if (prepared == null) throw new IllegalStateException("Rewards were not prepared");
        for (int index = 0; index < prepared.size(); index++) player.getInventory().setItem(index, prepared.get(index));
        for (QuestPack.Reward reward : rewards) RewardRegistry.get(reward.type()).afterItems(player, reward);
        player.inventoryMenu.broadcastChanges();
    }
}
