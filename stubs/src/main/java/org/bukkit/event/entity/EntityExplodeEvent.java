/* Stand-in for Bukkit's EntityExplodeEvent, not the real Bukkit API. */
package org.bukkit.event.entity;

import java.util.List;

import org.bukkit.block.Block;
import org.bukkit.entity.Entity;

public class EntityExplodeEvent extends EntityEvent {

    private final List<Block> blocks;

    public EntityExplodeEvent(Entity what, List<Block> blocks) {
        super(what);
        this.blocks = blocks;
    }

    /** The blocks the explosion destroys; a listener may take blocks out of it. */
    public List<Block> blockList() {
        return blocks;
    }
}
