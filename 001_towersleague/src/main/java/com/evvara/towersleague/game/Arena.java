/*
 * Runs one match on its own copy of the classic map. The constructor claims the lowest free id in
 * ArenaManager.arenas and unzips the map into world tl_arena_<id>. It then loads team size, chest
 * refill period and respawn time from config. Players queue through addPlayer. startGame then runs
 * a once-per-second task that counts down, splits teams at second 40 and refills the three chests.
 * unregister stops that task, frees the id, resets players and deletes the world.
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
     * Queued and playing members. TLPlayer.getArena finds a player's arena by scanning these
     * lists.
     */
    public List<TLPlayer> players = new ArrayList<>();
    public int id;
    public ArenaStatus status;
    public World world;
    /**
     * Scheduler id of the game timer, 0 until startGame. unregister cancels it.
     */
    public int task = 0;
    /**
     * Players per team. An arena holds twice this many.
     */
    private int maxplayers = 0;
    /**
     * Seconds between chest refills. It is used as a modulus, so it must be positive.
     */
    private int chestrefill = 0;
    public int respawntime = 0;

    private ArenaManager arenaManager;

    private Block blue_chest_block;
    private Block red_chest_block;
    private Block neutral_chest_block;

    public Arena(){
        try {
            // The id must be assigned before it is used for the world name and the teams.
            register();
            // The id from register names the folder, so two arenas never share a world.
            FileManager.unzip("plugins/TowersLeague/maps/classic.zip","tl_arena_"+id);
            Bukkit.getServer().createWorld(new WorldCreator("tl_arena_"+id));
            world = Bukkit.getWorld("tl_arena_"+id);

            /*
            Hardcoded chest location
             */
            blue_chest_block   = world.getBlockAt(new Location(world,-49,206,1152));
            neutral_chest_block   = world.getBlockAt(new Location(world,0,203,1152));
            red_chest_block    = world.getBlockAt(new Location(world,49,206,1152));

            // Created once the world exists. It holds teams, scores and the game time for this
            // arena.
            arenaManager = new ArenaManager(Arena.this);

            // Autosave is off because the world is thrown away in unregister, unloaded without
            // saving and then deleted.
            world.setAutoSave(false);
            maxplayers = FileManager.CONFIG_YAML.getInt("gamemode.classic.players");
            chestrefill = FileManager.CONFIG_YAML.getInt("gamemode.classic.chest.refill");
            respawntime = FileManager.CONFIG_YAML.getInt("gamemode.classic.respawn.time");
            status = ArenaStatus.WAITING;
        } catch (IOException ex){
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, null, ex);
            // A half-built arena is not kept: the caller gets the failure.
            ArenaManager.arenas.remove(id);
            throw new IllegalStateException(ex);
        } catch (Exception ex) {
            Logger.getLogger(Arena.class.getName()).log(Level.SEVERE, null, ex);
            // Frees the id claimed by register before the failure is rethrown.
            ArenaManager.arenas.remove(id);
            throw new IllegalStateException(ex);
        }
    }

    private void register(){
        // Takes the lowest unused key. For example, with arenas 0 and 2 registered, this arena
        // gets id 1.
        for(int i = 0;;i++){
            if(!ArenaManager.arenas.containsKey(i)){
                id = i;
                ArenaManager.arenas.put(i,Arena.this);
                break;
            }
        }
    }

    public void unregister(){
        // Stops the game timer before the world it edits is unloaded.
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
        Bukkit.unloadWorld(world,false);
        // The folder deleted is the same one the constructor unzipped into.
        FileManager.deleteFolder("tl_arena_"+id);
        arenaManager.clear();
    }


    /* GAME STUFF */

    public void addPlayer(TLPlayer player){
        players.add(player);
    }

    public void removePlayer(TLPlayer player){
        players.remove(player);
    }

    public boolean isFull(){
        // For example, 4 players per team makes the arena full at exactly 8.
        return players.size() == maxplayers*2;
    }

    public void startGame(){
        status = ArenaStatus.COUNTDOWN;
        // Runs with no delay and a 20-tick period, so i counts seconds since the countdown began.
        task = Bukkit.getServer().getScheduler().scheduleSyncRepeatingTask(TowersLeague.plugin, new Runnable() {
            int i = 0;
            @Override
            public void run() {
                arenaManager.setTime(i);
                // Shows 30 at i=10 and 20 at i=20, then every second from 10 down to 1 for i from
                // 30 to 39.
                if((i%10 == 0 && i<30 && i>=10) || (i<40 && i >= 30)){
                    sendTitle("§6"+(40-i),"");
                }
                // Game Start
                if(i == 40){
                    // From here on, damage, hunger and scoring apply, and teleportToSpawn sends
                    // players to team spawns.
                    status = ArenaStatus.INGAME;
                    players.stream().forEach(player -> {
                        // Fills blue until it holds half the players. With 4 players, the first
                        // two join blue and the other two join red.
                        if(arenaManager.getPlayers(TLTeam.BLUE).size() < players.size()/2){
                            arenaManager.addPlayer(player, TLTeam.BLUE);
                            // For example, with a 30-second refill at i=40 this shows 30-10, which
                            // is 20 seconds.
                            player.sendTitle("§6You are in the §bblue team§6.","§d"+(chestrefill-i%chestrefill)+" §7seconds until chests refill.");
                        } else {
                            arenaManager.addPlayer(player, TLTeam.RED);
                            player.sendTitle("§6You are in the §cred team§6.","§d"+(chestrefill-i%chestrefill)+" §7seconds until chests refill.");
                        }
                        player.getPlayer().setGameMode(GameMode.SURVIVAL);
                        player.clear();
                        player.teleportToSpawn();
                    });

                }

                // Chests stuff
                if(i%chestrefill == 0){
                    //Refill
                    blue_chest_block.setType(Material.CHEST);
                    red_chest_block.setType(Material.CHEST);
                    neutral_chest_block.setType(Material.CHEST);

                    // In order: blue, red, neutral. The a<2 test below depends on this order.
                    List<Chest> chests = new ArrayList<>();

                    chests.add((Chest) blue_chest_block.getState());
                    chests.add((Chest) red_chest_block.getState());
                    chests.add((Chest) neutral_chest_block.getState());

                    for(int a = 0; a < 3; a++) {
                        Chest chest = chests.get(a);
                        chest.getBlockInventory().clear();

                        // Both team chests get the same item list. The neutral chest gets its own
                        // list.
                        if(a < 2){
                            //Load team items
                            for (String id : FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.team.items").getKeys(false)){
                                TLItemStack item = new TLItemStack(FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.team.items."+id));
                                // The config is re-read on every refill, and an item is added only
                                // if its time window contains the current second.
                                if(item.canSpawn(i)) chest.getBlockInventory().addItem(item);
                            }
                        } else {
                            //Load neutral items
                            for (String id : FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.neutral.items").getKeys(false)){
                                TLItemStack item = new TLItemStack(FileManager.CONFIG_YAML.getConfigurationSection("gamemode.classic.chest.neutral.items."+id));
                                if(item.canSpawn(i)) chest.getBlockInventory().addItem(item);
                            }
                        }
                    }
                    // The refills at second 0 and at game start are not announced.
                    if(i>40) {
                        sendTitle("§6Chests has been refilled.", "§d" + chestrefill + " §7seconds until next refill.");
                    }
                }
                i++;
            }
        },0,20);
    }

    public void sendMessage(String message){
        players.stream().forEach(player -> player.sendMessage(message));
    }

    public void sendTitle(String title, String subtitle){
        players.stream().forEach(player -> player.sendTitle(title,subtitle));
    }

    /*
    Return ArenaManager class to add/remove players
    from team, change score and time.
     */
    public ArenaManager getArenaManager(){
        return arenaManager;
    }

    public Location getSpawnLocation(TLTeam team){
        /*
        Red:84 192 1152
        Blue:-84 192 1152
         */
        if(team == TLTeam.RED){
            return new Location(world,84,192,1152);
        } else if(team == TLTeam.BLUE){
            return new Location(world,-84,192,1152);
        }
        // Only RED and BLUE have a spawn. Any other team gives null.
        return null;
    }
}
