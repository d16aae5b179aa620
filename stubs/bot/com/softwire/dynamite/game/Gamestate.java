// Stand-in for the Gamestate class that a bot jar carries: the rounds played so far.
package com.softwire.dynamite.game;

import java.util.List;

public class Gamestate {
    private List<Round> rounds;

    public List<Round> getRounds() { return rounds; }

    public void setRounds(List<Round> rounds) { this.rounds = rounds; }
}
