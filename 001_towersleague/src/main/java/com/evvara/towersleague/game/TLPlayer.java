package com.evvara.towersleague.game;

import com.evvara.towersleague.utils.ArenaManager;
import com.evvara.towersleague.utils.ArenaStatus;
import com.evvara.towersleague.utils.FileManager;
import com.evvara.towersleague.utils.TitleAPI;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;

public class TLPlayer {

    /**
     * One TLPlayer per UUID, kept for the life of the plugin. Entries are never removed, so a
     * rejoining player gets the same object back, holding the Player object of their new login.
     */
    private static final Map<UUID,TLPlayer> players = new HashMap<>(); // To store TowersLeague Player instance.
    public static TLPlayer getTheTowersPlayer(Player pl){
        if(players.containsKey(pl.getUniqueId())){
            players.get(pl.getUniqueId()).player = pl;
            return players.get(pl.getUniqueId());
        }
        players.put(pl.getUniqueId(),new TLPlayer(pl));
        // The recursive call returns the instance just stored, so it always ends on the second
        // pass.
        return getTheTowersPlayer(pl);
    }
    /* END STATIC */



    private Player player = null; //Bukkit instance

    private TLPlayer(Player player){
        this.player = player;
    }

    public void sendMessage(String string){
        getPlayer().sendMessage("§6[TowersLeague] §f"+string);
    }

    public void sendTitle(String title, String subtitle){
        TitleAPI.sendTitle(getPlayer(),10,100,10,title,subtitle);
    }

    /*
    Returns block on which the player is standing
     */
    public Block getStandBlock(){
        Location location = player.getLocation();
        // One block below the player's position is the block they are standing on.
        location.setY(location.getY() - 1.0);
        return player.getWorld().getBlockAt(location);
    }

    public void teleportToSpawn(){
        Arena arena = getArena();
        // A player whose game runs or has just ended goes to their team spawn. Otherwise they go to
        // the saved lobby, or to 0,300,0 in the world named "world" if no lobby is set.
        if(arena != null && (arena.status == ArenaStatus.INGAME || arena.status == ArenaStatus.ENDED)){
            player.teleport(arena.getSpawnLocation(arena.getArenaManager().getTeam(TLPlayer.this)));
        } else if(FileManager.CONFIG_YAML.get("lobby.location") == null) {
            player.teleport(new Location(Bukkit.getServer().getWorld("world"), 0, 300, 0));
        } else {
            player.teleport((Location)FileManager.CONFIG_YAML.get("lobby.location"));
        }
    }

    public void clear(){
        player.setHealth(20);
        player.setFoodLevel(20);
        player.setExp(0);
        player.setLevel(0);
        player.getInventory().clear();
    }

    public Player getPlayer(){
        return player;
    }

    public Arena getArena(){
        // The arena is found by scanning every arena's player list. The first one containing this
        // player wins, and null means they are in no arena.
        return ArenaManager.arenas.entrySet().stream().filter(entry -> entry.getValue().players.contains(TLPlayer.this)).map(entry -> entry.getValue()).findFirst().orElse(null);
    }
}
