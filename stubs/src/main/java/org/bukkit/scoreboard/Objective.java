/* Stand-in for Bukkit's Objective, not the real Bukkit API: a display name and a score for each
 * entry. Its text is the sidebar when it stands in that slot. */
package org.bukkit.scoreboard;

import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.stream.Collectors;

public class Objective {

    private final Scoreboard board;
    private final String name;
    private final Map<String, Score> scores = new LinkedHashMap<>();
    private String displayName;
    DisplaySlot slot;

    Objective(Scoreboard board, String name) {
        this.board = board;
        this.name = name;
        this.displayName = name;
    }

    /** The same Score each time for one entry. */
    public Score getScore(String entry) {
        return scores.computeIfAbsent(entry, Score::new);
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /** Takes the slot from the objective that stood there. */
    public void setDisplaySlot(DisplaySlot slot) {
        board.clearSlot(slot);
        this.slot = slot;
    }

    public void unregister() {
        board.objectives.remove(name);
    }

    /** The display name, then the entries from the highest score down, as a sidebar shows them. */
    @Override
    public String toString() {
        return displayName + scores.values().stream().sorted(Comparator.comparingInt(Score::getScore).reversed())
                .map(score -> " | " + score.entry + " " + score.getScore()).collect(Collectors.joining());
    }
}
