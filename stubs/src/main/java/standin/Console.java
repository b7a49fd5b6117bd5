/* The stand-in server's console, not a real Minecraft server: it loads one plug-in (plugin.yml's
 * main and commands), enables it, and reads one player action a line, as stubs/README says. What
 * players are shown, and what is logged, goes to its output. */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.WorldCreator;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.block.Chest;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scoreboard.DisplaySlot;
import org.yaml.snakeyaml.Yaml;

public class Console {

    private final PrintStream out;
    private final Server server = new Server();
    private final World world;
    private JavaPlugin plugin;
    private Map<String, Map<String, Object>> commands;
    /**
     * The server's own console as a command sender, with every permission; what it is told
     * is shown as "CONSOLE < message".
     */
    private final CommandSender console = new CommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("CONSOLE < " + message);
        }

        @Override
        public boolean hasPermission(String permission) {
            return true;
        }
    };

    /** A server whose folder is the current directory, with a world named "world". */
    public Console(PrintStream out) {
        this.out = out;
        Bukkit.setServer(server);
        world = server.createWorld(new WorldCreator("world"));
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            @Override
            public void publish(LogRecord record) {
                out.println("[" + record.getLevel() + "] " + record.getMessage());
                if (record.getThrown() != null) {
                    record.getThrown().printStackTrace(out);
                }
            }

            @Override
            public void flush() {
                out.flush();
            }

            @Override
            public void close() {
            }
        });
    }

    /** Loads the plug-in of that jar or class folder and enables it. */
    @SuppressWarnings("unchecked")
    public void load(File file) throws Exception {
        URLClassLoader loader = new URLClassLoader(new URL[]{file.toURI().toURL()}, Console.class.getClassLoader());
        Map<String, Object> description;
        try (InputStream in = loader.findResource("plugin.yml").openStream()) {
            description = new Yaml().load(in);
        }
        commands = (Map<String, Map<String, Object>>) description.get("commands");
        plugin = (JavaPlugin) loader.loadClass((String) description.get("main")).getDeclaredConstructor().newInstance();
        // An exception here ends load and, through main, the program; a real server logs it and
        // disables the plug-in.
        plugin.onEnable();
    }

    /** Carries out one console action; false once the server stops. */
    public boolean run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) {
            return true;
        }
        if (words[0].equals("stop")) {
            return false;
        }
        try {
            act(words);
        } catch (RuntimeException ex) {
            Logger.getLogger(Console.class.getName()).log(Level.SEVERE, "Could not carry out: " + line, ex);
        }
        return true;
    }

    private void act(String[] words) {
        if (words[0].equals("wait")) {
            // Ticks run at once, not 50 ms apart as on a real server.
            for (int tick = Integer.parseInt(words[1]); tick > 0; tick--) {
                server.getScheduler().tick();
            }
            return;
        }
        if (words[0].equals("console")) {
            command(console, words[1], Arrays.copyOfRange(words, 2, words.length));
            return;
        }
        Player player = player(words[1]);
        switch (words[0]) {
            case "join":
                player.setOnline(true);
                call(new PlayerJoinEvent(player));
                break;
            case "quit":
                call(new PlayerQuitEvent(player));
                player.setOnline(false);
                // Their next login is a new Player object, as on a real server.
                server.getPlayers().put(words[1], player.clone());
                break;
            case "op":
                player.setOp(true);
                break;
            case "cmd":
                command(player, words[2], Arrays.copyOfRange(words, 3, words.length));
                break;
            case "move":
                // The player moves before the event, and cancelling it does not move them back; a
                // real server returns them to where they came from.
                player.walk(location(player, words));
                call(new PlayerMoveEvent(player));
                break;
            case "damage":
                DamageCause cause = words.length > 3 ? DamageCause.valueOf(words[3]) : DamageCause.CUSTOM;
                damage(player, new EntityDamageEvent(player, cause, Double.parseDouble(words[2])));
                break;
            case "attack":
                Player target = player(words[2]);
                damage(target, new EntityDamageByEntityEvent(player, target, DamageCause.ENTITY_ATTACK, Double.parseDouble(words[3])));
                break;
            case "hunger":
                FoodLevelChangeEvent hunger = new FoodLevelChangeEvent(player, Integer.parseInt(words[2]));
                if (call(hunger)) {
                    player.setFoodLevel(hunger.getFoodLevel());
                }
                break;
            case "break":
                Block block = player.getWorld().getBlockAt(location(player, words));
                if (call(new BlockBreakEvent(block, player))) {
                    block.setType(Material.AIR);
                }
                break;
            case "explode":
                explode(player, location(player, words));
                break;
            case "setblock":
                Block placed = player.getWorld().getBlockAt(location(player, words));
                placed.setType(Material.valueOf(words[5]));
                placed.setData(words.length > 6 ? Byte.parseByte(words[6]) : 0);
                break;
            case "show":
                out.println(player + " sidebar " + (player.getScoreboard() == null ? null : player.getScoreboard().getObjective(DisplaySlot.SIDEBAR)));
                break;
            case "chest":
                BlockState state = player.getWorld().getBlockAt(location(player, words)).getState();
                out.println("chest " + String.join(" ", Arrays.copyOfRange(words, 2, 5)) + ": "
                        + (state instanceof Chest ? ((Chest) state).getBlockInventory() : "no chest"));
                break;
            default:
                out.println("Unknown action: " + String.join(" ", words));
        }
    }

    private Player player(String name) {
        return server.getPlayers().computeIfAbsent(name, key -> new Player(key, new Location(world, 0, 64, 0), out));
    }

    /** Words 2 to 4 as a position in the player's world. */
    private static Location location(Player player, String[] words) {
        return new Location(player.getWorld(), Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
    }

    /** Calls the event; true when it was not cancelled, so that what it stands for happens. */
    private boolean call(Event event) {
        server.getPluginManager().callEvent(event);
        return !event.isCancelled();
    }

    private void damage(Player damaged, EntityDamageEvent event) {
        if (call(event)) {
            // Health stops at 0 with no death or respawn, whereas on a real server the player
            // dies.
            damaged.setHealth(Math.max(0, damaged.getHealth() - event.getDamage()));
        }
    }

    /** The blocks within one block of the centre that are not air. */
    private void explode(Player player, Location centre) {
        List<Block> blocks = new ArrayList<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dy = -1; dy <= 1; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    Block block = centre.getWorld().getBlockAt(new Location(centre.getWorld(), centre.getX() + dx, centre.getY() + dy, centre.getZ() + dz));
                    if (block.getType() != Material.AIR) {
                        blocks.add(block);
                    }
                }
            }
        }
        EntityExplodeEvent event = new EntityExplodeEvent(player, blocks);
        if (call(event)) {
            event.blockList().forEach(block -> block.setType(Material.AIR));
        }
    }

    /** The sender types /label args; when the plug-in returns false, they are shown the usage. */
    private void command(CommandSender sender, String label, String[] args) {
        // Only a command's own name is found, not its aliases, and plugin.yml's permission is not
        // checked; a real server does both before calling the plug-in.
        Map<String, Object> description = commands.get(label);
        if (description == null) {
            sender.sendMessage("Unknown command. Type \"/help\" for help.");
            return;
        }
        String usage = (String) description.get("usage");
        if (!plugin.onCommand(sender, new Command(label, usage), label, args) && usage != null) {
            sender.sendMessage(usage.replace("<command>", label));
        }
    }

    /** java -jar bukkit-stand-in.jar PLUGIN (a jar or a class folder), actions on standard input. */
    public static void main(String[] args) throws Exception {
        if (args.length != 1) {
            System.err.println("usage: java -jar bukkit-stand-in.jar PLUGIN.jar < actions");
            System.exit(2);
        }
        Console console = new Console(new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8"));
        console.load(new File(args[0]));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null && console.run(line); line = in.readLine()) {
            System.out.flush();
        }
    }
}
