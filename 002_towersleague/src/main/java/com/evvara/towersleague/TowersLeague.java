/*
 * Runs a two-team tower scoring game on a Bukkit server. On enable it prepares map files,
 * registers this class as the event listener, registers the queue message handlers and reads the
 * queue size. Players join or leave a matchmaking queue through the command. The event handlers
 * then gate damage, hunger and block breaking by each player's arena status, turn fatal damage
 * into spectator time followed by a scheduled respawn, and score a point when a player stands on
 * the other team's clay. Arena.status is the shared state that most handlers read, and checkScore
 * with endGame moves an arena to ENDED and later unregisters it.
 */
package com.evvara.towersleague;

import com.evvara.towersleague.api.events.QueuePlayerJoinEvent;
import com.evvara.towersleague.api.events.QueuePlayerLeaveEvent;
import com.evvara.towersleague.api.events.QueuePlayersMatchEvent;
import com.evvara.towersleague.api.events.TLEvent;
import com.evvara.towersleague.game.Arena;
import com.evvara.towersleague.game.Queue;
import com.evvara.towersleague.game.TLPlayer;
import com.evvara.towersleague.utils.ArenaStatus;
import com.evvara.towersleague.utils.FileManager;
import com.evvara.towersleague.utils.TLTeam;

import java.io.IOException;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.GameMode;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public class TowersLeague extends JavaPlugin implements Listener {
    /**
     * Static handle to the enabled instance, assigned first in onEnable so that later calls
     * reading TowersLeague.plugin see this instance.
     */
    public static Plugin plugin;
    
    @Override
    public void onEnable(){
        try {
            plugin = this;
            // Old arena worlds are cleared before the map archive is exported into the maps
            // folder.
            FileManager.clearUnusedArenaWorlds();
            FileManager.exportResource("/classic.zip", "/TowersLeague/maps");
            // Registers this instance so that its @EventHandler methods receive server events.
            Bukkit.getPluginManager().registerEvents(this, plugin);
            
            // Register TLEvents
            TLEvent.registerEvent("QueuePlayerJoinMessage", new QueuePlayerJoinEvent(){
                @Override
                public void execute(TLPlayer player) {
                    player.sendTitle("§fNow you are in match queue!", "");
                }
            });
            TLEvent.registerEvent("QueuePlayerLeaveMessage", new QueuePlayerLeaveEvent(){
                @Override
                public void execute(TLPlayer player) {
                    player.sendTitle("§fYou left the match queue!", "");
                }
            });
            TLEvent.registerEvent("QueuePlayersMatchMessage", new QueuePlayersMatchEvent(){
                @Override
                public void execute(List<TLPlayer> players) {
                    // This handler only works if the list is not empty and its first player
                    // already has an arena.
                    players.get(0).getArena().sendTitle("Match found!","§7The game will start in §f40 §7seconds.");
                }
            });
            
            // Read after the handlers are registered, so an exception in an earlier step leaves
            // Queue.maxplayers unset. Bukkit's getInt gives 0 for a missing key.
            Queue.maxplayers = FileManager.CONFIG_YAML.getInt("gamemode.classic.players");
            plugin.getLogger().log(Level.INFO, "Plugin loaded!");
        } catch (IOException ex) {
            // Either failure is only logged, and the plugin stays enabled with whatever steps
            // finished before it.
            Logger.getLogger(TowersLeague.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(TowersLeague.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
        // Only a player can use this command, so any other sender is refused before the cast.
        if(!(sender instanceof Player)){
            sender.sendMessage("§6[TowersLeague] §fOnly players can use this command!");
            return true;
        }
        TLPlayer player = TLPlayer.getTheTowersPlayer((Player)sender);
        // Returning false makes Bukkit show the command's usage text. This also happens on failed
        // join or leave checks below.
        if(args.length == 0) return false;
        switch(args[0].toLowerCase()){
            case "join":
                // A player who already has an arena cannot enter the queue again.
                if(player.getArena() != null) return false;
                Queue.addPlayer(player);
                break;
            case "leave":
                // Only a queued player can leave the queue.
                if(!Queue.isPlayer(player)) return false;
                Queue.removePlayer(player);
                break;
            case "setlobby":
                if(player.getPlayer().hasPermission("towersleague.setlobby")){
                    try {                  
                        // The location is written into the config and saved to CONFIG_FILE at
                        // once, so the lobby persists across restarts.
                        FileManager.CONFIG_YAML.set("lobby.location", player.getPlayer().getLocation());
                        FileManager.CONFIG_YAML.save(FileManager.CONFIG_FILE);
                    } catch (IOException ex) {
                        Logger.getLogger(TowersLeague.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }else{
                    player.sendMessage("You don't have permissions to do this!");
                }
                break;
            case "help":
                // The setlobby line is appended only for players holding the same permission that
                // the setlobby case checks.
                player.sendMessage("§6Avaiable commands\n" +
                        "/towersleague join §7Enter to the queue.\n" +
                        "/towersleague leave §7Leave the queue." +
                        (player.getPlayer().hasPermission("towersleague.setlobby") ? 
                                "\n/towersleague setlobby §7Set the lobby of the server.":
                                "")
                );
                break;
        }
        // Unknown subcommands fall through the switch and end here, returning true with no message
        // and no usage text.
        return true;
    }
    
    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        player.teleportToSpawn();
        player.getPlayer().setGameMode(GameMode.SURVIVAL);
        // Inventory, health, food and experience are reset only outside an arena or while it is
        // WAITING, so a player rejoining a running game keeps these.
        if(player.getArena() == null || player.getArena().status == ArenaStatus.WAITING){
            player.getPlayer().getInventory().clear();
            player.getPlayer().setHealth(20.0);
            player.getPlayer().setFoodLevel(20);
            player.getPlayer().setExp(0f);
        }
    }
    
    @EventHandler
    public void onQuit(PlayerQuitEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        // Called on every quit, without checking whether the player is queued.
        Queue.removePlayer(player);
    }
    
    @EventHandler
    public void onDamage(EntityDamageEvent event){
        // A hit by an entity is handled by onDamageByEntity alone.
        if(event instanceof EntityDamageByEntityEvent) return;
        if(event.getEntity() instanceof Player){
            TLPlayer damaged = TLPlayer.getTheTowersPlayer((Player)event.getEntity());
            if(damaged.getArena() == null){
                event.setCancelled(true);
                return;
            }
            if(damaged.getArena().status == ArenaStatus.WAITING || 
                    damaged.getArena().status == ArenaStatus.COUNTDOWN){
                event.setCancelled(true);
                return;
            }
            // Example: with 4 health and 5 damage, 4 - 5 = -1 <= 0, so the damage is cancelled and
            // the player respawns instead of dying.
            if(damaged.getPlayer().getHealth()-event.getDamage() <=0){
                event.setCancelled(true);
                killAndRespawn(damaged, null);
            }else if(event.getCause() == EntityDamageEvent.DamageCause.VOID){
                damaged.teleportToSpawn();
                killAndRespawn(damaged, null);
            }
        }
    }
    
    @EventHandler
    public void onDamageByEntity(EntityDamageByEntityEvent event){
        if(event.getEntity() instanceof Player){
            TLPlayer damaged = TLPlayer.getTheTowersPlayer((Player)event.getEntity());
            Arena arena = damaged.getArena();
            if(damaged.getArena() == null){
                event.setCancelled(true);
            }else if(
                    damaged.getArena().status == ArenaStatus.WAITING || 
                    damaged.getArena().status == ArenaStatus.COUNTDOWN){
                event.setCancelled(true);
            }else{
                // Only a damager that is itself a Player is checked for friendly fire. The hit is
                // cancelled when both players are on the same team, so other damagers pass
                // through.
                if(event.getDamager() instanceof Player){
                    event.setCancelled(
                        arena.getArenaManager().getTeam(TLPlayer.getTheTowersPlayer((Player)event.getDamager())) ==
                        arena.getArenaManager().getTeam(damaged)
                    );
                }
            }
            // A hit cancelled above does no damage, so only a fatal hit that goes through
            // triggers a respawn.
            if(!event.isCancelled() && damaged.getPlayer().getHealth()-event.getDamage() <=0){
                event.setCancelled(true);
                // The killer is named only when the damager is a Player, otherwise the death
                // message without a killer is used.
                killAndRespawn(damaged, event.getDamager() instanceof Player ? TLPlayer.getTheTowersPlayer((Player)event.getDamager()) : null);
            }
        }
    }
    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event){
        if(event.getEntity() instanceof Player){
            TLPlayer player = TLPlayer.getTheTowersPlayer((Player)event.getEntity());
            // Hunger stays frozen outside an arena and before the game runs, and it changes
            // normally in the other arena states.
            if(player.getArena() == null){
                event.setCancelled(true);
            }else if(player.getArena().status == ArenaStatus.WAITING || 
                    player.getArena().status == ArenaStatus.COUNTDOWN){
                event.setCancelled(true);
            }
        }
    }
    
    /**
     * Puts the player into spectator mode, announces the death to the arena, and schedules a
     * restore to survival at spawn with full health and food and no experience.
     */
    private void killAndRespawn(TLPlayer player, TLPlayer killer){
        player.getPlayer().setGameMode(GameMode.SPECTATOR);
        if(killer == null)
            player.getArena().sendMessage(player.getPlayer().getDisplayName()+" death");
        else
            player.getArena().sendMessage(player.getPlayer().getDisplayName()+" has been killed by "+killer.getPlayer().getDisplayName());
        // Bukkit delays are in ticks, at a nominal 20 per second. With respawntime 5 this gives
        // 5*20 = 100 ticks, or about 5 seconds.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            player.getPlayer().setGameMode(GameMode.SURVIVAL);
            player.getPlayer().setHealth(20.0);
            player.getPlayer().setFoodLevel(20);
            player.getPlayer().setLevel(0);
            player.getPlayer().setExp(0f);
            player.teleportToSpawn();
        }, player.getArena().respawntime*20);
    }
    
    @EventHandler
    public void onMove(PlayerMoveEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        if(player.getArena() == null)
            return;
        // ENDED is included, so once endGame sets it, standing on clay scores nothing.
        if(player.getArena().status == ArenaStatus.WAITING || player.getArena().status == ArenaStatus.COUNTDOWN || player.getArena().status == ArenaStatus.ENDED)
            return;
        // Blocks are only checked while the game is running, after the waiting, countdown and
        // ended states have returned early.
        final Block block = player.getStandBlock();
        final TLTeam team = player.getArena().getArenaManager().getTeam(player);
        // Standing on the enemy's clay scores a point
        if(
            (team == TLTeam.BLUE && block.getType() == Material.STAINED_CLAY && block.getData() == 14) ||
            (team == TLTeam.RED && block.getType() == Material.STAINED_CLAY && block.getData() == 11)
        ){
            // The point is added before the teleport and the score check. Moving the player off
            // the block keeps the next move event from scoring again.
            player.getArena().getArenaManager().addScore(team, 1);
            player.teleportToSpawn();
            checkScore(player.getArena());
        }
    }
    
    @EventHandler
    public void onBreak(BlockBreakEvent event){
        final TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        // Holders of this permission skip every check below, including the clay protection.
        if(player.getPlayer().hasPermission("towersleague.break"))
            return;
        if(player.getArena() != null){
            if(player.getArena().status == ArenaStatus.WAITING || player.getArena().status == ArenaStatus.COUNTDOWN){
                player.sendMessage("You can't break this block!");
                event.setCancelled(true);
            }
        }else{
            player.sendMessage("You can't break this block!");
            event.setCancelled(true);
        }
        // Checked after the arena checks, so clay cannot be broken even while the game is running.
        if(event.getBlock().getType() == Material.STAINED_CLAY){
            player.sendMessage("You can't break this block!");
            event.setCancelled(true);
        }
    }
    
    @EventHandler
    public void onExplosion(EntityExplodeEvent event){
        try{
            // Clay blocks are removed from the explosion's block list, so explosions never destroy
            // them.
            event.blockList().removeIf((block) -> (block.getType() == Material.STAINED_CLAY));
        }catch(Exception e){
            return;
        }
    }
    
    private void checkScore(Arena arena){
        // A team wins once its score passes 9, meaning its tenth point. The game then ends, and
        // no further point is scored.
        if(arena.getArenaManager().getScore(TLTeam.RED) > 9){
            arena.sendTitle("§cRed §7team won the game!", "");
            endGame(arena);
        }if(arena.getArenaManager().getScore(TLTeam.BLUE) > 9){
            arena.sendTitle("§bBlue §7team won the game!", "");
            endGame(arena);
        }
    }
    
    private void endGame(Arena arena){
        // ENDED is set at once, which stops scoring in onMove before the arena is unregistered.
        arena.status = ArenaStatus.ENDED;
        // 10*20 = 200 ticks, about 10 seconds, leaves the win title on screen before the arena is
        // unregistered.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(this, () -> {
            arena.unregister();
        }, 10*20);
    }
}
