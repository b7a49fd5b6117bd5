/*
 * Base for both plug-ins' tests. Each test gets a fresh server folder, runs standin.Console in a
 * child JVM on the build's classes, writes a script to its stdin and returns everything it
 * printed. Script lines name players by one letter ("join a", "cmd a towersleague join", "wait n",
 * "attack c a n", "show a"). The tests declared here check behaviour that both plug-ins share, and
 * subclasses add their own.
 */
package com.evvara.towersleague;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs that both parts offer. Each test runs the part's plug-in in the stand-in server, in a
 * server folder of its own under target/, and plays the players' part on its console. 002's build
 * compiles this class from 001's folder.
 */
abstract class MatchTest {

    /** Four players join the game; the fourth fills the arena (2 a team) and starts its countdown. */
    static final String MATCH = queue("a", "b", "c", "d");
    /** The match starts at the countdown's 40th second: a and b play blue, c and d red. */
    static final String START = "wait 801\n";
    /**
     * The printed form of the item that refilled side chests must hold: material, amount,
     * durability, enchantments, name and lore.
     */
    static final String SWORD = "IRON_SWORD x1 durability 10 {DAMAGE_ALL=1} named §bTeam sword lore [Sharp enough for the other team.]";

    /**
     * The child JVM's working directory, so the plug-in's relative paths such as
     * plugins/TowersLeague and tl_arena_<n> are created inside it.
     */
    Path server;

    @BeforeEach
    void newServerFolder() throws Exception {
        // A new directory is made for each test under the current folder, so no test sees another
        // test's config, maps or worlds.
        server = Files.createTempDirectory(Path.of("."), "server");
    }

    /** What the server printed while it was enabled and read the script; nothing may fail in it. */
    String play(String script) throws Exception {
        String out = play(script, false);
        // Any SEVERE line fails the test, so a script that expects an error must use the
        // two-argument form.
        assertFalse(out.contains("[SEVERE]"), out);
        return out;
    }

    /** What the server printed; withoutMap deletes the map that the plug-in exported before the script. */
    String play(String script, boolean withoutMap) throws Exception {
        // The child uses the same java binary and classpath as this JVM, and gets the absolute
        // path of ../classes as its argument; stderr is merged, so log lines appear in the
        // returned text.
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(), "-cp",
                System.getProperty("java.class.path"), "standin.Console", Path.of("../classes").toAbsolutePath().toString())
                .directory(server.toFile()).redirectErrorStream(true).start();
        // The bytes read in this branch are consumed here, so the returned output then starts
        // after the first line.
        if (withoutMap) {
            // The map is exported before the first line, "[INFO] Plugin loaded!", is printed.
            while (process.getInputStream().read() > '\n') {
            }
            // Deleting only after that first line means the export has already written the file;
            // Files.delete would throw NoSuchFileException if it were absent.
            Files.delete(server.resolve("plugins/TowersLeague/maps/classic.zip"));
        }
        // Closing stdin after the whole script is written marks the end of input for the console.
        try (OutputStream in = process.getOutputStream()) {
            in.write(script.getBytes(UTF_8));
        }
        // readAllBytes returns only once the child closes its output, so every line of the run is
        // captured before waitFor.
        String out = new String(process.getInputStream().readAllBytes(), UTF_8);
        process.waitFor();
        return out;
    }

    static String queue(String... players) {
        // Every join comes before any queue command; for example, queue("a", "b") gives "join
        // a\njoin b\ncmd a towersleague join\ncmd b towersleague join\n".
        return Stream.of(players).map(player -> "join " + player + "\n").collect(Collectors.joining())
                + Stream.of(players).map(player -> "cmd " + player + " towersleague join\n").collect(Collectors.joining());
    }

    static List<String> lines(String out, String start) {
        // Keeps only the lines starting with the prefix; an empty prefix returns every line.
        return out.lines().filter(line -> line.startsWith(start)).toList();
    }

    @Test
    void startClearsLeftoverWorldsExportsTheMapAndLoadsTheExistingConfig() throws Exception {
        // A leftover arena world that startup must remove.
        Files.createDirectories(server.resolve("tl_arena_3/region"));
        Files.createDirectories(server.resolve("plugins/TowersLeague"));
        // This config already exists before start: it is the build's default with "players: 2"
        // changed to "players: 1". Two queued players then fill an arena, which shows the existing
        // file was loaded and not overwritten.
        Files.writeString(server.resolve("plugins/TowersLeague/config.yml"),
                Files.readString(Path.of("../classes/config.yml")).replace("players: 2", "players: 1"));
        String out = play(queue("a", "b") + START);
        assertTrue(out.startsWith("[INFO] Plugin loaded!\n"), out);
        assertFalse(Files.exists(server.resolve("tl_arena_3")));
        assertTrue(Files.exists(server.resolve("plugins/TowersLeague/maps/classic.zip")));
        // With one player per team, b, the second joiner, lands on the red spawn at x 84.
        assertTrue(out.contains("b -> tl_arena_0 84.0 192.0 1152.0"), out);
    }

    @Test
    void setlobbyIsWhereLaterJoinsGoAlsoAfterARestart() throws Exception {
        // a is made an operator, stands at 5 70 -5 and runs setlobby; b, joining afterwards, must
        // be sent there.
        assertTrue(play("op a\njoin a\nmove a 5 70 -5\ncmd a towersleague setlobby\njoin b\n").contains("b -> world 5.0 70.0 -5.0"));
        // The second play reuses the same server folder, so the lobby must survive the restart.
        assertTrue(play("join c\n").contains("c -> world 5.0 70.0 -5.0"));
    }

    @Test
    void aFullArenaCountsDownThenSplitsTheTeamsOnItsOwnWorld() throws Exception {
        String out = play(MATCH + START + "show a\n");
        // With no config present at start, the default is written unchanged, byte for byte.
        assertEquals(Files.readString(Path.of("../classes/config.yml")), Files.readString(server.resolve("plugins/TowersLeague/config.yml")));
        // The expected titles are 30, 20 and 10, then every second from 9 down to 1; the first
        // twelve of a's "§6" titles must be exactly these.
        List<String> countdown = IntStream.of(30, 20, 10, 9, 8, 7, 6, 5, 4, 3, 2, 1).mapToObj(s -> "a title: §6" + s + " | ").toList();
        assertEquals(countdown, lines(out, "a title: §6").subList(0, 12));
        for (String player : List.of("a", "b")) {
            assertTrue(out.contains(player + " title: §6You are in the §bblue team§6. | §d20 §7seconds until chests refill.\n"
                    + player + " -> tl_arena_0 -84.0 192.0 1152.0"), out);
        }
        for (String player : List.of("c", "d")) {
            assertTrue(out.contains(player + " title: §6You are in the §cred team§6. | §d20 §7seconds until chests refill.\n"
                    + player + " -> tl_arena_0 84.0 192.0 1152.0"), out);
        }
        // The sidebar is printed with each line followed by its score, from 9 down to 2; the timer
        // reads 0:40 at the start and both teams have 0 points.
        assertTrue(out.contains("sidebar §6Towers League |   9 | §fTime: §70:40 7 | §fMap: §7Classic 6 |                      5 | §fPoints: 4 | §9Blue: §f0 3 | §cRed:  §f0 2"), out);
        // The arena folder must contain a placeholder file once the match has started.
        assertTrue(Files.exists(server.resolve("tl_arena_0/placeholder")));
    }

    @Test
    void chestsAreRefilledWithTheItemsWhoseTimeWindowIsOpen() throws Exception {
        String chests = "chest a -49 206 1152\nchest a 49 206 1152\nchest a 0 203 1152\n";
        // The chests are read at the start and again after wait 400, which covers the 20 seconds
        // that the start title announces.
        String out = play(MATCH + START + chests + "wait 400\n" + chests);
        // The first fill: the sword in both side chests and beef in the middle one.
        assertTrue(out.contains("chest -49 206 1152: [" + SWORD + "]\nchest 49 206 1152: [" + SWORD + "]\nchest 0 203 1152: [COOKED_BEEF x8]"), out);
        String bow = "BOW x1 {ARROW_DAMAGE=2, DURABILITY=1}";
        // After the refill, the side chests hold the sword plus a bow, and the middle chest holds
        // only golden apples.
        assertTrue(out.contains("chest -49 206 1152: [" + SWORD + ", " + bow + "]\nchest 49 206 1152: [" + SWORD + ", " + bow
                + "]\nchest 0 203 1152: [GOLDEN_APPLE x2 named §6Golden apple]"), out);
        // Exactly one refill title, announcing the next refill in 30 seconds.
        assertEquals(List.of("a title: §6Chests has been refilled. | §d30 §7seconds until next refill."), lines(out, "a title: §6Chests"));
    }

    @Test
    void protectionHoldsOutsideAndBeforeTheMatchAndClayIsNeverBroken() throws Exception {
        // The script runs in three phases: x alone in the lobby, the whole group during the
        // countdown (wait 1), and a inside the running match after START.
        String out = play("join x\ndamage x 5\nhunger x 3\nsetblock x 1 64 1 CHEST\nbreak x 1 64 1\nchest x 1 64 1\nshow x\n"
                + MATCH + "wait 1\nattack a x 25\ndamage a 5\nhunger a 3\nshow a\n" + START + """
                setblock a 10 99 10 STAINED_CLAY 14
                setblock a 10 100 11 CHEST
                break a 10 100 11
                chest a 10 100 11
                break a 10 99 10
                explode a 10 99 10
                damage a 5
                hunger a 3
                show a
                move a 10 100 10
                """);
        // In the lobby, x cannot break the chest it placed, the chest stays empty, and x keeps
        // full health and food.
        assertTrue(out.contains("x < §6[TowersLeague] §fYou can't break this block!\nchest 1 64 1: []\nx in world 0.0 300.0 0.0 health 20.0 food 20 "), out);
        List<String> shown = lines(out, "a in ");
        // During the countdown, a is still in the lobby and takes neither x's hit nor the damage
        // or hunger.
        assertTrue(shown.get(0).startsWith("a in world 0.0 300.0 0.0 health 20.0 food 20 "), out);
        // In the match, breaking the placed chest works ("no chest"), but breaking the clay below
        // it is refused; the explode line prints nothing before the show.
        assertTrue(out.contains("chest 10 100 11: no chest\na < §6[TowersLeague] §fYou can't break this block!\na in "), out);
        // Once the match runs, damage and hunger apply: health 20 - 5 = 15, and food is 3.
        assertTrue(shown.get(1).startsWith("a in tl_arena_0 -84.0 192.0 1152.0 health 15.0 food 3 "), out);
        // Stepping onto the clay ends the output with a teleported to the blue spawn.
        assertTrue(out.endsWith("a -> tl_arena_0 -84.0 192.0 1152.0\n"), out);
    }

    @Test
    void theDeadSpectateUntilTheyRespawnAtTheirTeamSpawn() throws Exception {
        String out = play(MATCH + START + "attack c a 25\nshow a\nwait 99\nshow a\nwait 1\nshow a\ndamage b 1 VOID\n");
        // The other players get a kill message that names the killer.
        assertTrue(out.contains("b < §6[TowersLeague] §fa has been killed by c"), out);
        // A kill by a player prints no plain death message for a.
        assertFalse(out.contains("a death"), out);
        // Field 14 of a show line is the game mode: a, in, world, x, y, z, health, h, food, f,
        // level, l, exp, e, MODE.
        List<String> modes = lines(out, "a in ").stream().map(line -> line.split(" ")[14]).toList();
        // a spectates right after death and still after 99 waits; one more wait brings the
        // respawn.
        assertEquals(List.of("SPECTATOR", "SPECTATOR", "SURVIVAL"), modes, out);
        // The respawn puts a on the blue spawn with full health and food.
        assertTrue(out.contains("a -> tl_arena_0 -84.0 192.0 1152.0\na in tl_arena_0 -84.0 192.0 1152.0 health 20.0 food 20"), out);
        // A void hit of 1 sends b straight to the blue spawn, and the others see "b death".
        assertTrue(out.contains("b -> tl_arena_0 -84.0 192.0 1152.0\na < §6[TowersLeague] §fb death"), out);
    }

    @Test
    void theTenthPointOnTheOtherTeamsClayWinsAndTheArenaIsTornDown() throws Exception {
        // a lays clay with data 11 and steps on it without scoring, while c, who is red, steps on
        // it nine times. The show then reads Red 9, and two more steps follow: the tenth wins, and
        // the eleventh must not announce a second win.
        String out = play(MATCH + START + "setblock a 10 99 10 STAINED_CLAY 11\nmove a 10 100 10\n"
                + "move c 10 100 10\n".repeat(9) + "show a\nmove c 10 100 10\nmove c 10 100 10\nwait 199\nshow a\nwait 1\nshow a\n");
        List<String> shown = lines(out, "a in ");
        assertTrue(shown.get(0).endsWith("§9Blue: §f0 3 | §cRed:  §f9 2"), out);
        // The win title appears once, however many steps follow the tenth point.
        assertEquals(1, lines(out, "a title: §cRed §7team won the game!").size(), out);
        // 199 waits after the win, a is still in the arena. One more wait returns a to the lobby
        // fully reset with no sidebar, and tl_arena_0 is deleted.
        assertTrue(shown.get(1).startsWith("a in tl_arena_0 "), out);
        assertTrue(shown.get(2).startsWith("a in world 0.0 300.0 0.0 health 20.0 food 20 level 0 exp 0.0 SURVIVAL inventory [] sidebar null"), out);
        assertFalse(Files.exists(server.resolve("tl_arena_0")));
    }
}
