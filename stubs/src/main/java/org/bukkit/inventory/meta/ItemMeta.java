/* Stand-in for Bukkit's ItemMeta, not the real Bukkit API: a display name and lore. */
package org.bukkit.inventory.meta;

import java.util.List;

public class ItemMeta {

    private String displayName;
    private List<String> lore;

    public ItemMeta(String displayName, List<String> lore) {
        this.displayName = displayName;
        this.lore = lore;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public List<String> getLore() {
        // The list itself; Bukkit returns a copy.
        return lore;
    }

    public void setLore(List<String> lore) {
        this.lore = lore;
    }

    @Override
    public String toString() {
        return (displayName == null ? "" : " named " + displayName) + (lore == null ? "" : " lore " + lore);
    }
}
