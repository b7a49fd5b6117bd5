/* Stand-in for Bukkit's ItemStack, not the real Bukkit API. */
package org.bukkit.inventory;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.meta.ItemMeta;

public class ItemStack {

    private final Material type;
    private int amount = 1;
    private short durability;
    private final Map<Enchantment, Integer> enchantments = new LinkedHashMap<>();
    private ItemMeta meta = new ItemMeta(null, null);

    public ItemStack(Material type) {
        if (type == null) {
            throw new IllegalArgumentException("Material cannot be null");
        }
        this.type = type;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setDurability(short durability) {
        this.durability = durability;
    }

    public void addUnsafeEnchantment(Enchantment enchantment, int level) {
        enchantments.put(enchantment, level);
    }

    /** A copy: changes show only once it is given back with setItemMeta. */
    public ItemMeta getItemMeta() {
        // Never null here; Bukkit gives null for air.
        return new ItemMeta(meta.getDisplayName(), meta.getLore());
    }

    public void setItemMeta(ItemMeta meta) {
        // Stores this very object; Bukkit stores a copy.
        this.meta = meta;
    }

    @Override
    public String toString() {
        return type + " x" + amount + (durability == 0 ? "" : " durability " + durability)
                + (enchantments.isEmpty() ? "" : " " + enchantments) + meta;
    }
}
