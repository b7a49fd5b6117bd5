/*
 * Tests for behaviour only the second plug-in has: a queue matched in join order, leaving it, a
 * help listing that depends on permission, hits cancelled within a team, and listeners registered
 * through TLEvent. Most tests reuse MatchTest's child-JVM runner. The last one loads the plug-in
 * into a Console inside this JVM, so its listeners can record calls in a local list.
 */
package com.evvara.towersleague;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evvara.towersleague.api.events.QueuePlayerJoinEvent;
import com.evvara.towersleague.api.events.QueuePlayerLeaveEvent;
import com.evvara.towersleague.api.events.QueuePlayersMatchEvent;
import com.evvara.towersleague.api.events.TLEvent;
import com.evvara.towersleague.game.TLPlayer;

import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import standin.Console;

/**
 * The jobs of 002 alone: a match queue, leave, help, friendly fire and the event API.
 */
class QueueTest extends MatchTest {

    /** The players shown "Match found!", in order. */
    static List<String> matched(String out) {
        // The player's name is the first space-separated field of the title line.
        return out.lines().filter(line -> line.endsWith(" title: Match found! | §7The game will start in §f40 §7seconds."))
                .map(line -> line.split(" ")[0]).toList();
    }

    @Test
    void aPlayerWhoRejoinsARunningMatchKeepsTheirPlaceAndState() throws Exception {
        // Unlike in ArenaTest, rejoining puts a back on the blue spawn with the 15 health left
        // after the hit.
        String out = play(MATCH + START + "attack c a 5\nquit a\njoin a\nshow a\n");
        assertTrue(out.contains("a -> tl_arena_0 -84.0 192.0 1152.0\na in tl_arena_0 -84.0 192.0 1152.0 health 15.0 "), out);
    }

    @Test
    void aFullQueueIsMatchedInTheOrderItJoined() throws Exception {
        String out = play(queue("a", "b", "c", "d", "e") + START);
        // All five joiners get the queue title.
        assertEquals(5, lines(out, "").stream().filter(line -> line.endsWith(" title: §fNow you are in match queue! | ")).count(), out);
        // The first four are matched in join order; e stays queued and is never sent to the arena.
        assertEquals(List.of("a", "b", "c", "d"), matched(out));
        assertTrue(out.contains("d -> tl_arena_0 84.0 192.0 1152.0"), out);
        assertFalse(out.contains("e -> tl_arena_0"), out);
    }

    @Test
    void queuedPlayersLeaveByCommandOrByQuitting() throws Exception {
        // a leaves by command and b by quitting, so c to f form the match. g joined the server but
        // not the queue, and its leave command gets the usage line.
        String out = play(queue("a", "b") + "cmd a towersleague leave\nquit b\n" + queue("c", "d", "e", "f")
                + "join g\ncmd g towersleague leave\n");
        assertTrue(out.contains("a title: §fYou left the match queue! | "), out);
        assertEquals(List.of("c", "d", "e", "f"), matched(out));
        assertTrue(out.endsWith("g < /towersleague <join|leave|help|setlobby>\n"), out);
    }

    @Test
    void helpListsSetlobbyOnlyForWhoMayUseIt() throws Exception {
        String out = play("join a\njoin b\nop b\ncmd a towersleague\ncmd a towersleague help\ncmd a towersleague setlobby\ncmd b towersleague help\n"
                + "console towersleague help\n");
        // A non-operator's help omits setlobby, and setlobby is refused for permissions; operator
        // b sees setlobby in help.
        assertTrue(out.contains("""
                a < /towersleague <join|leave|help|setlobby>
                a < §6[TowersLeague] §f§6Avaiable commands
                a < /towersleague join §7Enter to the queue.
                a < /towersleague leave §7Leave the queue.
                a < §6[TowersLeague] §fYou don't have permissions to do this!
                b < §6[TowersLeague] §f§6Avaiable commands
                b < /towersleague join §7Enter to the queue.
                b < /towersleague leave §7Leave the queue.
                b < /towersleague setlobby §7Set the lobby of the server.
                CONSOLE < §6[TowersLeague] §fOnly players can use this command!
                """), out);
    }

    @Test
    void hitsWithinATeamAreCancelledAndBetweenTheTeamsGoThrough() throws Exception {
        // a and b are blue and c is red. Neither hit on b, not even the 25, changes b's health of
        // 20, while 5 on c leaves 15.
        String out = play(MATCH + START + "attack a b 5\nattack a b 25\nattack a c 5\nshow b\nshow c\n");
        assertTrue(lines(out, "b in ").get(0).contains(" health 20.0 food 20 level 0 exp 0.0 SURVIVAL "), out);
        assertTrue(lines(out, "c in ").get(0).contains(" health 15.0 "), out);
    }

    @Test
    void aMatchWithoutTheMapFailsAndItsPlayersStayQueued() throws Exception {
        // With the map deleted, d's join, which fills the queue, fails. Nobody is matched, and a
        // can still leave the queue afterwards.
        String out = play(MATCH + "cmd a towersleague leave\n", true);
        assertTrue(out.contains("[SEVERE] Could not carry out: cmd d towersleague join"), out);
        assertEquals(List.of(), matched(out));
        assertTrue(out.endsWith("a title: §fYou left the match queue! | \n"), out);
    }

    /** Here the test is the other plug-in, in the server's own JVM, whose folder is target/server. */
    @Test
    void anotherPluginIsCalledOnQueueEventsUntilItUnregisters() throws Exception {
        // The console's output is discarded; this test checks only the recorded calls.
        Console console = new Console(new PrintStream(OutputStream.nullOutputStream()));
        console.load(Path.of("../classes").toFile());
        List<String> calls = new ArrayList<>();
        // Each listener is registered under a name, and unregisterEvent takes that same name.
        TLEvent.registerEvent("watch join", new QueuePlayerJoinEvent() {
            @Override
            public void execute(TLPlayer player) {
                calls.add("join " + player.getPlayer().getDisplayName());
            }
        });
        TLEvent.registerEvent("watch leave", new QueuePlayerLeaveEvent() {
            @Override
            public void execute(TLPlayer player) {
                calls.add("leave " + player.getPlayer().getDisplayName());
            }
        });
        TLEvent.registerEvent("watch match", new QueuePlayersMatchEvent() {
            @Override
            public void execute(List<TLPlayer> players) {
                calls.add("match" + players.stream().map(player -> " " + player.getPlayer().getDisplayName()).collect(Collectors.joining()));
            }
        });
        (MATCH + queue("e") + "cmd e towersleague leave\n").lines().forEach(console::run);
        // After this, f's queue join must add nothing to the calls.
        TLEvent.unregisterEvent("watch join");
        queue("f").lines().forEach(console::run);
        // The single match call comes after d's join and lists all four players; e's join and
        // leave are recorded too.
        assertEquals(List.of("join a", "join b", "join c", "join d", "match a b c d", "join e", "leave e"), calls);
    }
}
