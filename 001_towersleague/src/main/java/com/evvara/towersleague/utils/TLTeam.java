/*
 * Team sides. GREEN is what getTeam returns for a player on neither team.
 */
package com.evvara.towersleague.utils;

public enum TLTeam {
    BLUE,
    RED,
    GREEN
}
