/* Stand-in for Bukkit's Score, not the real Bukkit API. */
package org.bukkit.scoreboard;

public class Score {

    final String entry;
    private int score;

    Score(String entry) {
        this.entry = entry;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }
}
