/*
 * Runs the TowersLeague game as both the plugin entry point and its event listener. Enabling the
 * plugin clears leftover arena worlds, exports the bundled map and registers the handlers. The
 * join command queues a player in a free Arena and starts that arena once it is full. Handlers use
 * the arena's status to allow or block damage, hunger and block breaking. A player standing on the
 * other team's clay scores a point, and checkScore ends the arena when a team reaches ten.
 */
package com.evvara.towersleague;

import com.evvara.towersleague.game.Arena;
import com.evvara.towersleague.game.TLPlayer;
import com.evvara.towersleague.utils.ArenaManager;
import com.evvara.towersleague.utils.ArenaStatus;
import com.evvara.towersleague.utils.FileManager;
import com.evvara.towersleague.utils.TLTeam;

import java.io.IOException;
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
     * Static handle set in onEnable. Arena.startGame uses it to schedule its timer, so it is null
     * until the plugin has been enabled.
     */
    public static Plugin plugin;

    @Override
    public void onEnable(){

        try {

            // Assigned first so that the steps below, and any arena built later, read a non-null
            // plugin.
            plugin = TowersLeague.this;


            /*
            Delete arena worlds that were not unloaded correctly
             */
            FileManager.clearUnusedArenaWorlds();


            /*
            Export the bundled classic map
             */
            FileManager.exportResource("/classic.zip","/TowersLeague/maps");

            /*
            For listeners
             */
            Bukkit.getPluginManager().registerEvents(TowersLeague.this, plugin);
            // Reached only when every earlier step succeeded.
            plugin.getLogger().log(Level.INFO, "Plugin loaded!");
        } catch( IOException ex){
            // If any step throws, the steps after it are skipped, including listener registration.
            // The plugin then stays enabled but receives no events.
            Logger.getLogger(TowersLeague.class.getName()).log(Level.SEVERE, null, ex);
        } catch (Exception ex) {
            Logger.getLogger(TowersLeague.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args){
        // Only a player can use this command, so any other sender is refused before the cast.
        if(!(sender instanceof Player)){
            sender.sendMessage("§6[TowersLeague] §fOnly players can use this command!");
            return true;
        }
        // Returns the same wrapper for every call with the same UUID, so arena membership survives
        // across commands.
        TLPlayer player = TLPlayer.getTheTowersPlayer((Player) sender);
        if(args.length == 0) {
            player.sendMessage("Commands for TowersLeague:\n" +
                    "/towersleague join\n" +
                    "/towersleague setlobby");
            // Returning false makes Bukkit also send the command's usage text after this list.
            return false;
        } else if(args[0].equals("join")){
            //Player want to join the game
            if(player.getArena() != null) return false;
            // The result is used directly, with no null check.
            Arena arena = ArenaManager.getFreeArena();
            arena.addPlayer(player);

            player.sendTitle("§fGame status: §dIn queue","§7Now you are in the queue!");
            // Fullness is checked only after adding. The player who fills the arena gets the
            // "Match found" title and triggers the countdown for everyone.
            if(arena.isFull()){
                player.sendTitle("§fGame status: §aMatch found","§7The game will start in §d40 §7seconds");
                arena.startGame();
            }
        } else if(args[0].equals("setlobby") && player.getPlayer().hasPermission("towersleague.setlobby")){
            try {
                // The Location object itself is stored. TLPlayer.teleportToSpawn reads it back
                // with a cast to Location.
                FileManager.CONFIG_YAML.set("lobby.location", player.getPlayer().getLocation());
                FileManager.CONFIG_YAML.save(FileManager.CONFIG_FILE);
            } catch (IOException ex){
                Logger.getLogger(TowersLeague.class.getName()).log(Level.SEVERE, null, ex);
            }
        } else {
            player.sendMessage("This command doesn't exist! Use §6/towersleague §fto view avaiable commands.");
        }
        return true;
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        player.teleportToSpawn();
        player.getPlayer().setGameMode(GameMode.SURVIVAL);
        // Stats and inventory are reset only outside a running game. onQuit removes the player
        // from their arena, so a rejoining player normally has no arena here.
        if(player.getArena() == null || player.getArena().status == ArenaStatus.WAITING) {
            player.getPlayer().getInventory().clear();
            player.getPlayer().setHealth(20);
            player.getPlayer().setFoodLevel(20);
            player.getPlayer().setExp(0);
        }
    }

    @EventHandler
    public void onQuit(PlayerQuitEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        if(player.getArena() != null)
            player.getArena().removePlayer(player);
    }

    @EventHandler
    public void onDamage(EntityDamageEvent event){
        // A hit by an entity is handled by onDamageByEntity alone.
        if(event instanceof EntityDamageByEntityEvent) return;
        if(event.getEntity() instanceof Player){
            TLPlayer damaged = TLPlayer.getTheTowersPlayer((Player) event.getEntity());

            if(damaged.getArena() == null) {
                event.setCancelled(true);
                return;
            }

            // Before and during the countdown, players take no damage.
            if(damaged.getArena().status == ArenaStatus.WAITING || damaged.getArena().status == ArenaStatus.COUNTDOWN){
                event.setCancelled(true);
                return;
            }

            // Lethal damage is cancelled, so the player never actually dies and instead goes
            // through the spectator respawn. For example, health 4 and damage 5 gives -1, so the
            // hit is cancelled.
            if(damaged.getPlayer().getHealth()-event.getDamage() <= 0){
                event.setCancelled(true);
                killAndRespawn(damaged, null);
            } else {
                // Non-lethal void damage is not cancelled. The player is still moved to spawn and
                // counted as a death.
                if(event.getCause() == EntityDamageEvent.DamageCause.VOID) {
                    damaged.teleportToSpawn();
                    killAndRespawn(damaged, null);
                }
            }
        }
    }

    @EventHandler
    public void onDamageByEntity(EntityDamageByEntityEvent event){
        if(event.getEntity() instanceof Player){
            TLPlayer damaged = TLPlayer.getTheTowersPlayer((Player) event.getEntity());

            if(damaged.getArena() == null){
                event.setCancelled(true);
                return;
            }

            if(damaged.getArena().status == ArenaStatus.WAITING || damaged.getArena().status == ArenaStatus.COUNTDOWN){
                event.setCancelled(true);
                return;
            }

            if(damaged.getPlayer().getHealth()-event.getDamage() <= 0){
                event.setCancelled(true);
                // Only a Player damager is credited as the killer. A projectile hit has the
                // projectile as damager, so it is announced as a plain death.
                killAndRespawn(damaged,event.getDamager() instanceof Player ? TLPlayer.getTheTowersPlayer((Player) event.getDamager()) : null);
            }
        }
    }

    @EventHandler
    public void onFoodLevelChange(FoodLevelChangeEvent event){
        if(event.getEntity() instanceof Player){
            TLPlayer player = TLPlayer.getTheTowersPlayer((Player) event.getEntity());
            if(player.getArena() == null){
                event.setCancelled(true);
                return;
            } else if(player.getArena().status == ArenaStatus.WAITING || player.getArena().status == ArenaStatus.COUNTDOWN) {
                event.setCancelled(true);
            }
        }
    }

    /**
     * Switches the player to spectator and announces the death, then restores them after
     * respawntime seconds. The delay is respawntime*20 ticks, for example 5 gives 100 ticks.
     * getArena() must be non-null here.
     */
    private void killAndRespawn(TLPlayer player, TLPlayer killer){
        player.getPlayer().setGameMode(GameMode.SPECTATOR);
        if(killer == null){
            player.getArena().sendMessage(player.getPlayer().getDisplayName()+" death");
        } else {
            player.getArena().sendMessage(player.getPlayer().getDisplayName()+" has been killed by "+killer.getPlayer().getDisplayName());
        }
        // The task later uses the same TLPlayer. By then teleportToSpawn picks the team spawn if
        // the game is still INGAME or ENDED.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(TowersLeague.this, () -> {
            player.getPlayer().setGameMode(GameMode.SURVIVAL);
            player.getPlayer().setHealth(20);
            player.getPlayer().setFoodLevel(20);
            player.getPlayer().setLevel(0);
            player.getPlayer().setExp(0);
            player.teleportToSpawn();
        },player.getArena().respawntime*20);
    }

    @EventHandler
    public void onMove(PlayerMoveEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        if(player.getArena() == null) return;
        // Points count only while the arena is INGAME.
        if(player.getArena().status == ArenaStatus.WAITING || player.getArena().status == ArenaStatus.COUNTDOWN || player.getArena().status == ArenaStatus.ENDED) return;
        Block block = player.getStandBlock();

        TLTeam team = player.getArena().getArenaManager().getTeam(player);
        // Blue scores on stained clay with data value 14 and red on data value 11. For example, a
        // BLUE player standing on clay with data 11 scores nothing.
        boolean point = ( team == TLTeam.BLUE && (block.getType() == Material.STAINED_CLAY && block.getData() == 14) ) || ( team == TLTeam.RED && (block.getType() == Material.STAINED_CLAY && block.getData() == 11) );
        if(!point) return;
        player.getArena().getArenaManager().addScore(team,1);
        // Moving the player off the block stops the next move event from scoring the same block
        // again.
        player.teleportToSpawn();
        // Called after every point, so a win is detected on the tenth.
        checkScore(player.getArena());
    }

    @EventHandler
    public void onBreak(BlockBreakEvent event){
        TLPlayer player = TLPlayer.getTheTowersPlayer(event.getPlayer());
        // Players with towersleague.break skip every rule below.
        if(!player.getPlayer().hasPermission("towersleague.break")){
            if(player.getArena() != null) {
                if (player.getArena().status == ArenaStatus.WAITING || player.getArena().status == ArenaStatus.COUNTDOWN) {
                    player.sendMessage("You can't break this block!");
                    event.setCancelled(true);
                }
            } else {
                player.sendMessage("You can't break this block!");
                event.setCancelled(true);
            }
            // Stained clay stays unbreakable even during INGAME, which keeps the scoring blocks
            // intact.
            if (event.getBlock().getType() == Material.STAINED_CLAY) {
                player.sendMessage("You can't break this block!");
                event.setCancelled(true);
            }
        }
    }

    @EventHandler
    public void onExplosion(EntityExplodeEvent event){
        try {
            // Clay is removed from the list of blocks the explosion destroys, so it survives. Any
            // exception is ignored.
            event.blockList().removeIf(block -> block.getType() == Material.STAINED_CLAY);
        } catch (Exception e){
        }
    }

    /**
     * A team wins when its score passes 9, so 10 points are needed. The game then ends, and no
     * further point is scored.
     */
    private void checkScore(Arena arena){
        // Both teams are checked on each call.
        if(arena.getArenaManager().getScore(TLTeam.RED) > 9) {
            arena.sendTitle("§cRed §7team won the game!", "");
            endGame(arena);
        }
        if(arena.getArenaManager().getScore(TLTeam.BLUE) > 9) {
            arena.sendTitle("§bBlue §7team won the game!", "");
            endGame(arena);
        }
    }

    private void endGame(Arena arena){
        // ENDED stops further scoring in onMove while players stay at their team spawns.
        arena.status = ArenaStatus.ENDED;
        // Unregisters after 200 ticks, about 10 seconds at 20 ticks per second.
        Bukkit.getServer().getScheduler().scheduleSyncDelayedTask(TowersLeague.this,arena::unregister, 4*5*10);
    }
}
