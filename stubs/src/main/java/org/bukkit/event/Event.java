/* Stand-in for Bukkit's Event, not the real Bukkit API. Every stand-in event can be cancelled:
 * what a cancelled event stands for does not happen. */
package org.bukkit.event;

public abstract class Event {

    private boolean cancelled;

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
