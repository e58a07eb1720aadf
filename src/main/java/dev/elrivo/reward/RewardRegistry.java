/*
 * Maps reward type names to providers that turn a reward into item stacks and apply any remaining
 * effect to a player. Callers such as InventoryRewards ask items() for stacks to place in the
 * inventory, then call afterItems() once those are committed. Item rewards use only the first
 * step, and xp rewards use only the second.
 */
package dev.elrivo.reward;

import dev.elrivo.quest.QuestPack;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

public final class RewardRegistry {
	public interface Provider {
		List<ItemStack> items(QuestPack.Reward reward);

		void afterItems(ServerPlayer player, QuestPack.Reward reward);
	}

	private static final Map<String, Provider> TYPES = new HashMap<>();

	static {
		register("item", new Provider() {
			@Override
			public List<ItemStack> items(QuestPack.Reward reward) {
				ItemStack prototype = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse(reward.target())));
				List<ItemStack> result = new ArrayList<>();
				// Splits the count into stacks no larger than the item's max size: 100 with a
				// limit of 64 gives 64 and 36, and a count of zero or less gives an empty list.
				for (int remaining = reward.count(); remaining > 0;) {
					int size = Math.min(remaining, prototype.getMaxStackSize());
					result.add(prototype.copyWithCount(size));
					remaining -= size;
				}
				return result;
			}

			@Override
			public void afterItems(ServerPlayer player, QuestPack.Reward reward) {
			}
		});
		register("xp", new Provider() {
			@Override
			public List<ItemStack> items(QuestPack.Reward reward) {
				return List.of();
			}

			@Override
			public void afterItems(ServerPlayer player, QuestPack.Reward reward) {
				player.giveExperiencePoints(reward.count());
			}
		});
	}

	public static void register(String type, Provider provider) {
		if (TYPES.putIfAbsent(type, provider) != null)
			throw new IllegalArgumentException("Duplicate reward provider: " + type);
	}

	public static Provider get(String type) {
		Provider provider = TYPES.get(type);
		// Unknown types fail here instead of returning null, so callers need no null check.
		if (provider == null)
			throw new IllegalArgumentException("Unknown reward provider: " + type);
		return provider;
	}

	private RewardRegistry() {
	}
}
