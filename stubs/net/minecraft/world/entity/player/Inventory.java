// Stand-in for the host API, used to build and run the mod here; not part of the mod.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;

/** 36 main slots (the hotbar first), then four armour slots and the offhand. */
public final class Inventory {
    private final List<ItemStack> items = new ArrayList<>();
    private final List<ItemStack> equipment = new ArrayList<>();

    public Inventory() {
        for (int i = 0; i < 36; i++) items.add(ItemStack.EMPTY);
        for (int i = 0; i < 5; i++) equipment.add(ItemStack.EMPTY);
    }

    public List<ItemStack> getNonEquipmentItems() { return items; }
    public int getContainerSize() { return items.size() + equipment.size(); }
    public ItemStack getItem(int slot) { return slot < items.size() ? items.get(slot) : equipment.get(slot - items.size()); }

    public void setItem(int slot, ItemStack stack) {
        if (slot < items.size()) items.set(slot, stack);
        else equipment.set(slot - items.size(), stack);
    }

    /**
     * Puts the stack into matching stacks, then into empty main slots. What doesn't fit stays in
     * the given stack; the result tells whether all of it went in.
     */
    public boolean add(ItemStack stack) {
        for (ItemStack stored : items) if (!stack.isEmpty() && !stored.isEmpty() && ItemStack.isSameItemSameComponents(stored, stack)) {
            int amount = Math.min(stack.getCount(), stored.getMaxStackSize() - stored.getCount());
            stored.grow(amount);
            stack.shrink(amount);
        }
        for (int i = 0; i < items.size() && !stack.isEmpty(); i++) if (items.get(i).isEmpty()) {
            int amount = Math.min(stack.getCount(), stack.getMaxStackSize());
            items.set(i, stack.copyWithCount(amount));
            stack.shrink(amount);
        }
        return stack.isEmpty();
    }
}
