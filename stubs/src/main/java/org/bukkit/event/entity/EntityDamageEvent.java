/* Stand-in for Bukkit's EntityDamageEvent, not the real Bukkit API. */
package org.bukkit.event.entity;

import org.bukkit.entity.Entity;

public class EntityDamageEvent extends EntityEvent {

    public enum DamageCause {
        CUSTOM,
        ENTITY_ATTACK,
        VOID
    }

    private final DamageCause cause;
    /**
     * Fixed: unlike Bukkit's event, there is no setDamage.
     */
    private final double damage;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        this.damage = damage;
    }

    public DamageCause getCause() {
        return cause;
    }

    public double getDamage() {
        return damage;
    }
}
