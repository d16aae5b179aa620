// Stand-in for the Move class that a bot jar carries: the moves a bot can play.
package com.softwire.dynamite.game;

public enum Move { R, P, S }
