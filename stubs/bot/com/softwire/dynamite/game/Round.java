// Stand-in for the Round class that a bot jar carries: both players' moves in one round.
package com.softwire.dynamite.game;

public class Round {
    private Move p1;
    private Move p2;

    public void setP1(Move p1) { this.p1 = p1; }

    public Move getP2() { return p2; }

    public void setP2(Move p2) { this.p2 = p2; }
}
