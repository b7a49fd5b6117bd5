/*
 * Lifecycle states of an arena. getFreeArena only offers arenas that are WAITING.
 */
package com.evvara.towersleague.utils;

public enum ArenaStatus {
    WAITING,
    COUNTDOWN,
    INGAME,
    ENDED
}
