/*
 * Runs one match on its own copy of the classic map. Construction claims the lowest free id in
 * ArenaManager.arenas, unpacks the map into a world folder named after that id, loads that world,
 * finds the three chest blocks and builds the arena's scoreboard manager. Queue fills players and
 * then calls startGame. Its once-a-second task drives the countdown, the team split and the chest
 * refills, and it passes the elapsed seconds to the scoreboard. unregister undoes all of this: it
 * stops that task, frees the id, sends players back to spawn with a cleared inventory and reset
 * stats, and deletes the world folder.
 */
package com.evvara.towersleague.game;

import com.evvara.towersleague.TowersLeague;
import com.evvara.towersleague.utils.ArenaManager;
import com.evvara.towersleague.utils.ArenaStatus;
import com.evvara.towersleague.utils.FileManager;
import com.evvara.towersleague.utils.TLTeam;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.Chest;

public class Arena {

    /**
     * Filled by Queue.start before startGame runs; startGame splits this list into the two teams
     * at second 40.
     */
    public List<TLPlayer> players = new ArrayList<>();
    public int id;
    public ArenaStatus status;
    public World world;
    /**
     * Scheduler id of the repeating game task; it stays 0 until startGame runs, and unregister
     * cancels it.
     */
    public int task = 0;
    /**
     * Seconds between chest refills, read from the config; the game task uses it as a modulus, so
     * it must not be zero.
     */
    private int chestrefill = 0;
    public int respawntime = 0;
    private ArenaManager arenaManager;
    /**
     * Fixed block positions in the classic map; each refill turns them into chests.
     */
    private Block blue_chest_block;
    private Block red_chest_block;
    private Block neutral_chest_block;

    public Arena() {
        try {
            // The id must be assigned before it is used for the world name and the teams.
            register();
            // Each arena unpacks its own copy of the map into its own folder, so the zip itself is
            // never changed by play.
            FileManager.unzip("plugins/TowersLeague/maps/classic.zip", "tl_arena_" + id);
            Bukkit.getServer().createWorld(new WorldCreator("tl_arena_" + id));
            world = Bukkit.getWorld("tl_arena_" + id);
            blue_chest_block = world.getBlockAt(new Location(world, -49, 206, 1152));
            neutral_chest_block = world.getBlockAt(new Location(world, 0, 203, 1152));
            red_chest_block = world.getBlockAt(new Location(world, 49, 206, 1152));
            arenaManager = new ArenaManager(this);
            // With autosave off and the world unloaded without saving in unregister, nothing from
            // a match is written back before the folder is deleted.
            world.setAutoSave(false);
            chestrefill = FileManager.CONFIG_YAML.getInt("gamemode.classic.chest.refill");
            respawntime = FileManager.CONFIG_YAML.getInt("gamemode.classic.respawn.time");
            status = ArenaStatus.WAITING;
        } catch (IOException ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, null, ex);
            // A half-built arena is not kept: the caller gets the failure.
            ArenaManager.arenas.remove(id);
            throw new IllegalStateException(ex);
        } catch (Exception ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, null, ex);
            ArenaManager.arenas.remove(id);
            throw new IllegalStateException(ex);
        }
    }

    /**
     * Scans upward for the smallest id not in the map; with ids 0 and 2 taken, the arena gets 1.
     * The id is put in the map at once, so a later arena cannot pick it.
     */
    private void register() {
        int i = 0;
        while (true) {
            if (ArenaManager.arenas.containsKey(i)) {
                i++;
            } else {
                this.id = i;
                ArenaManager.arenas.put(i, this);
                break;
            }
        }
    }

    public void unregister() {
        // The task is cancelled first, so no later tick refills chests or sends titles in a world
        // that is being unloaded.
        Bukkit.getServer().getScheduler().cancelTask(task);
        ArenaManager.arenas.remove(id);
        players.stream().forEach(player -> {
            player.teleportToSpawn();
            player.getPlayer().getInventory().clear();
            player.getPlayer().setHealth(20);
            player.getPlayer().setFoodLevel(20);
            player.getPlayer().setLevel(0);
            player.getPlayer().setExp(0);
        });
        Bukkit.unloadWorld(world, false);
        FileManager.deleteFolder("tl_arena_" + id);
        arenaManager.clear();
    }

    /**
     * Schedules a task every 20 ticks with no initial delay, which is once a second at the normal
     * tick rate. Its counter i is the number of seconds since the call: seconds 0 to 39 are the
     * countdown, second 40 starts the game, and chests refill whenever i is a multiple of
     * chestrefill, second 0 included.
     */
    public void startGame() {
        status = ArenaStatus.COUNTDOWN;
        task = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(TowersLeague.plugin, new Runnable() {
            int i = 0;

            @Override
            public void run() {
                // The sidebar clock counts from the start of the countdown, so the game itself
                // begins at 0:40.
                arenaManager.setTime(i);
                // Shows the seconds left at i = 10 and 20 (30 and 20 left) and then every second
                // from 30 to 39 (10 down to 1).
                if (i % 10 == 0 && i < 30 && i >= 10 || (i < 40 && i >= 30)) {
                    sendTitle("§6" + (40 - i), "");
                }
                if (i == 40) {
                    status = ArenaStatus.INGAME;
                    players.stream().forEach(player -> {
                        // Blue takes players in list order until it holds players.size() / 2 of
                        // them, and the rest go red; with 5 players, blue gets 2 and red gets 3.
                        if (arenaManager.getPlayers(TLTeam.BLUE).size() < (players.size() / 2)) {
                            arenaManager.addPlayer(player, TLTeam.BLUE);
                            // Time to the next refill: with chestrefill 60 it is 60 - 40 % 60 = 20
                            // seconds.
                            player.sendTitle("§6You are in the §bblue team§6.", "§d" + (chestrefill - (i % chestrefill)) + " §7seconds until chests refill.");
                        } else {
                            arenaManager.addPlayer(player, TLTeam.RED);
                            player.sendTitle("§6You are in the §cred team§6.", "§d" + (chestrefill - (i % chestrefill)) + " §7seconds until chests refill.");
                        }
                        player.getPlayer().setGameMode(GameMode.SURVIVAL);
                        player.clear();
                        player.teleportToSpawn();
                    });
                }

                // The blocks are set to chests before their state is read, so the casts to Chest
                // below hold even if a block was broken or replaced.
                if (i % chestrefill == 0) {
                    blue_chest_block.setType(Material.CHEST);
                    red_chest_block.setType(Material.CHEST);
                    neutral_chest_block.setType(Material.CHEST);

                    List<Chest> chests = new ArrayList<>();
                    chests.add((Chest) blue_chest_block.getState());
                    chests.add((Chest) red_chest_block.getState());
                    chests.add((Chest) neutral_chest_block.getState());

                    // The index follows the order of the list: 0 and 1 are the blue and red team
                    // chests, and 2 is the neutral chest.
                    for (int a = 0; a < 3; a++) {
                        Chest chest = chests.get(a);
                        // Emptied first, so items left over from the last refill do not pile up.
                        chest.getBlockInventory().clear();
                        if (a < 2) {
                            for (String id : FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.team.items").getKeys(false)) {
                                TLItemStack item = new TLItemStack(FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.team.items." + id));
                                // Only items whose canSpawn accepts the current second are added;
                                // the item list is read from the config again on every refill.
                                if (item.canSpawn(i)) {
                                    chest.getBlockInventory().addItem(item);
                                }
                            }
                        } else {
                            for (String id : FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.neutral.items").getKeys(false)) {
                                TLItemStack item = new TLItemStack(FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.neutral.items." + id));
                                if (item.canSpawn(i)) {
                                    chest.getBlockInventory().addItem(item);
                                }
                            }
                        }
                    }

                    // Refills during the countdown are not announced, and neither is one that
                    // falls on second 40, when the team title is shown instead.
                    if (i > 40) {
                        sendTitle("§6Chests has been refilled.", "§d" + chestrefill + " §7seconds until next refill.");
                    }
                }

                i++;
            }
        }, 0L, 20L);
    }

    public void sendMessage(String message) {
        players.stream().forEach(player -> player.sendMessage(message));
    }

    public void sendTitle(String title, String subtitle) {
        players.stream().forEach(player -> player.sendTitle(title, subtitle));
    }

    public ArenaManager getArenaManager() {
        return arenaManager;
    }

    /**
     * Fixed team spawn points in the classic map; any team other than RED or BLUE gets null.
     */
    public Location getSpawnLocation(TLTeam team) {
        if (team == TLTeam.RED) {
            return new Location(world, 84, 192, 1152);
        }
        if (team == TLTeam.BLUE) {
            return new Location(world, -84, 192, 1152);
        }
        return null;
    }

}
