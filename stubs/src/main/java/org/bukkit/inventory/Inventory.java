/* Stand-in for Bukkit's Inventory, not the real Bukkit API: a list of item stacks. */
package org.bukkit.inventory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Inventory {

    private final List<ItemStack> items = new ArrayList<>();

    public void clear() {
        items.clear();
    }

    public void addItem(ItemStack... stacks) {
        items.addAll(Arrays.asList(stacks));
    }

    @Override
    public String toString() {
        return items.toString();
    }
}
