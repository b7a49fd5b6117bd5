/* Stand-in for Bukkit's Player, not the real Bukkit API: what a player is shown goes to the
 * stand-in console's output as "NAME < message", "NAME title: TITLE | SUBTITLE" and
 * "NAME -> WORLD X Y Z". As on a real server, each login is a new Player object, and one whose
 * player has quit shows nothing and teleports nowhere. */
package org.bukkit.entity;

import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.inventory.Inventory;
import org.bukkit.scoreboard.Scoreboard;

public class Player implements Entity, CommandSender, OfflinePlayer, Cloneable {

    private final String name;
    private final PrintStream out;
    private final Inventory inventory = new Inventory();
    private Location location;
    private double health = 20;
    private int foodLevel = 20;
    private int level;
    private float exp;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Scoreboard scoreboard;
    private boolean op;
    private boolean online;

    public Player(String name, Location location, PrintStream out) {
        this.name = name;
        this.location = location;
        this.out = out;
    }

    /** The same id for one name, as an offline-mode server gives. */
    public UUID getUniqueId() {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getDisplayName() {
        return name;
    }

    @Override
    public void sendMessage(String message) {
        if (!online) {
            return;
        }
        for (String line : message.split("\n")) {
            out.println(name + " < " + line);
        }
    }

    public void sendTitle(String title, String subtitle, int fadeIn, int stay, int fadeOut) {
        if (!online) {
            return;
        }
        out.println(name + " title: " + title + " | " + subtitle);
    }

    /** A copy: changing it does not move the player. */
    @Override
    public Location getLocation() {
        return copy(location);
    }

    private static Location copy(Location location) {
        return new Location(location.getWorld(), location.getX(), location.getY(), location.getZ());
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        if (!online) {
            return false;
        }
        this.location = copy(location);
        out.println(name + " -> " + location);
        return true;
    }

    /** Walks to the location, as a move does: nothing is shown. */
    public void walk(Location location) {
        this.location = location;
    }

    public Inventory getInventory() {
        return inventory;
    }

    public double getHealth() {
        return health;
    }

    public void setHealth(double health) {
        // The limit is a fixed 20, where Bukkit checks against the player's maximum health.
        if (health < 0 || health > 20) {
            throw new IllegalArgumentException("Health must be between 0 and 20, not " + health);
        }
        this.health = health;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public void setExp(float exp) {
        this.exp = exp;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode gameMode) {
        this.gameMode = gameMode;
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    /** An operator has every permission. */
    @Override
    public boolean hasPermission(String permission) {
        // The permission is ignored: a non-operator has none, unlike Bukkit, where permissions
        // that default to true are granted to everyone.
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public boolean isOnline() {
        return online;
    }

    public void setOnline(boolean online) {
        this.online = online;
    }

    /** The object of the player's next login: a new one, with this one's saved state. */
    @Override
    public Player clone() {
        try {
            return (Player) super.clone();
        } catch (CloneNotSupportedException ex) {
            throw new IllegalStateException(ex);
        }
    }

    @Override
    public Player getPlayer() {
        return this;
    }

    @Override
    public String toString() {
        return name + " in " + location + " health " + health + " food " + foodLevel + " level " + level
                + " exp " + exp + " " + gameMode + " inventory " + inventory;
    }
}
