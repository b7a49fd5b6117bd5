/* Stand-in for Bukkit's Block, not the real Bukkit API: a type, a data value and, for a chest,
 * the block's own inventory. */
package org.bukkit.block;

import org.bukkit.Material;
import org.bukkit.inventory.Inventory;

public class Block {

    private Material type = Material.AIR;
    private byte data;
    final Inventory inventory = new Inventory();

    public Material getType() {
        return type;
    }

    /** A block of another type loses its data value and what its chest held. */
    public void setType(Material type) {
        if (type != this.type) {
            inventory.clear();
            data = 0;
        }
        this.type = type;
    }

    public byte getData() {
        return data;
    }

    public void setData(byte data) {
        this.data = data;
    }

    /** A Chest for a chest block. */
    public BlockState getState() {
        return type == Material.CHEST ? new Chest(this) : new BlockState(this);
    }
}
