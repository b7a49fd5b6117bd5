/*
 * Tests for behaviour that only the first plug-in has. Each test builds a console script from
 * MATCH, START and queue, feeds it through MatchTest's play, and checks the printed lines. In that
 * output, "a -> world x y z" is a teleport, "a < text" is a message, "a title: ..." is a title and
 * "a in ..." is a show dump. Most tests therefore start from the same four-player match, or from a
 * plain queue.
 */
package com.evvara.towersleague;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The jobs of 001 alone: players join a free arena.
 */
class ArenaTest extends MatchTest {

    @Test
    void aPlayerWhoQuitsLeavesTheArenaAndComesBackToTheLobbyRestored() throws Exception {
        // Player a is hit for 5, quits mid-match and joins again. The show line must then be the
        // lobby point with full health, food 20, level 0 and an empty inventory, so nothing of the
        // match state is kept.
        String out = play(MATCH + START + "attack c a 5\nquit a\njoin a\nshow a\n");
        assertTrue(out.contains("a -> world 0.0 300.0 0.0\na in world 0.0 300.0 0.0 health 20.0 food 20 level 0 exp 0.0 SURVIVAL inventory []"), out);
    }

    @Test
    void commandsAreListedAndUnknownOnesRefused() throws Exception {
        // The script mixes a bare command, an unknown subcommand, setlobby from a player who is
        // not an operator, and a console join.
        String out = play("join a\ncmd a towersleague\ncmd a towersleague dance\ncmd a towersleague setlobby\nconsole towersleague join\n");
        assertTrue(out.contains("""
                a < §6[TowersLeague] §fCommands for TowersLeague:
                a < /towersleague join
                a < /towersleague setlobby
                a < /towersleague [join|setlobby]
                """), out);
        // Exactly two of a's three commands must end in the "doesn't exist" message.
        assertEquals(2, lines(out, "a < §6[TowersLeague] §fThis command doesn't exist!").size(), out);
        // The console's refusal is checked as the very last output, since the console command ends
        // the script.
        assertTrue(out.endsWith("CONSOLE < §6[TowersLeague] §fOnly players can use this command!\n"), out);
    }

    @Test
    void aSecondGroupPlaysInItsOwnArenaWhileTheFirstMatchRuns() throws Exception {
        // A second group, e to h, queues after the first match has started. g, the third of that
        // group, lays clay with data 11 and steps on it ten times, as in MatchTest's winning test,
        // so that second match ends; wait 200 then covers its teardown.
        String out = play(MATCH + START + queue("e", "f", "g", "h") + START + "setblock g 10 99 10 STAINED_CLAY 11\n"
                + "move g 10 100 10\n".repeat(10) + "wait 200\nshow a\n");
        assertTrue(out.contains("e title: §fGame status: §dIn queue | §7Now you are in the queue!"), out);
        String found = " title: §fGame status: §aMatch found | §7The game will start in §d40 §7seconds";
        // Only the fourth joiner of each group, d and h, sees the match-found title.
        assertEquals(List.of("d" + found, "h" + found), out.lines().filter(line -> line.contains("Match found")).toList());
        // e, first of the second group, lands on the blue spawn of a new world, tl_arena_1.
        assertTrue(out.contains("e -> tl_arena_1 -84.0 192.0 1152.0"), out);
        assertTrue(lines(out, "a in ").get(0).startsWith("a in tl_arena_0 "), out);
        // After the second match ends, only tl_arena_0, whose match still runs, is left in the
        // server folder.
        assertEquals(List.of("tl_arena_0"), Arrays.asList(server.toFile().list((dir, name) -> name.startsWith("tl_arena_"))));
    }

    @Test
    void aPlayerWhoQuitsDuringTheCountdownIsLeftOutAndRedGetsTheOddPlayer() throws Exception {
        // d quits before START, leaving three players: a is alone on blue, b and c are on red, and
        // d gets no team title.
        String out = play(MATCH + "quit d\n" + START);
        assertTrue(out.contains("a title: §6You are in the §bblue team"), out);
        assertTrue(out.contains("b title: §6You are in the §cred team"), out);
        assertTrue(out.contains("c title: §6You are in the §cred team"), out);
        assertFalse(out.contains("d title: §6You are in"), out);
    }

    @Test
    void aPlayerWaitingInAnArenaTakesNoDamageNorHunger() throws Exception {
        // A single queued player fills no arena, so a stays in the lobby world with health 20 and
        // food 20 despite the damage and hunger.
        String out = play(queue("a") + "damage a 5\nhunger a 3\nshow a\n");
        assertTrue(out.contains("a in world 0.0 300.0 0.0 health 20.0 food 20 "), out);
    }

    @Test
    void aJoinWithoutTheMapFailsAndLeavesThePlayerInNoArena() throws Exception {
        // withoutMap deletes classic.zip first, so the join command is expected to log a SEVERE
        // line. This overload does not fail on SEVERE, and a must get no title and still show
        // health 20.
        String out = play("join a\ncmd a towersleague join\ndamage a 5\nshow a\n", true);
        assertTrue(out.contains("[SEVERE] Could not carry out: cmd a towersleague join"), out);
        assertFalse(out.contains("a title: "), out);
        assertTrue(out.contains("a in world 0.0 300.0 0.0 health 20.0 "), out);
    }
}
