/*
 * Builds an inventory item from a config section. Material is required. Amount, durability,
 * enchantments as "NAME:level", a name using & color codes, and lore are all optional. It also
 * reads a time.minimum/time.maximum window in seconds that Arena checks before placing the item in
 * a chest.
 */
package com.evvara.towersleague.game;

import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

public class TLItemStack extends ItemStack {

    private int minTime = 0;
    private int maxTime = 0;

    public TLItemStack(ConfigurationSection itemCS){
        super(Material.getMaterial(itemCS.getString("material")));
        if(itemCS.get("amount") != null){
            setAmount(itemCS.getInt("amount"));
        }
        if(itemCS.get("durability") != null){
            setDurability((short)itemCS.getInt("durability"));
        }
        if( itemCS.get("enchantments") != null){
            for(String enchant : itemCS.getStringList("enchantments")){
                // Each entry splits at the colon. For example, "DAMAGE_ALL:2" adds that
                // enchantment at level 2, with no limit on the level.
                addUnsafeEnchantment(Enchantment.getByName(enchant.split(":")[0]),Integer.parseInt(enchant.split(":")[1]));
            }
        }
        ItemMeta meta = getItemMeta();
        if(itemCS.get("name") != null){
            meta.setDisplayName(ChatColor.translateAlternateColorCodes('&',itemCS.getString("name")));
        }
        if(itemCS.get("lore") != null){
            meta.setLore(itemCS.getStringList("lore"));
        }
        setItemMeta(meta);

        // A missing time key reads as 0.
        minTime = itemCS.getInt("time.minimum");
        maxTime = itemCS.getInt("time.maximum");
    }

    public boolean canSpawn(int time){
        // A maximum of -1 leaves the upper end open. For example, min 60 and max -1 fails at 50
        // and passes at 70.
        return (minTime <= time && maxTime >= time) || (minTime <= time && maxTime == -1);
    }

}
