/* Stand-in for Bukkit's Chest, not the real Bukkit API. */
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public class Chest extends BlockState {

    public Chest(Block block) {
        super(block);
    }

    /** The chest block's own inventory. */
    public Inventory getBlockInventory() {
        return block.inventory;
    }
}
