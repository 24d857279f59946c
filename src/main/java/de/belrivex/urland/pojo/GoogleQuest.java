package de.belrivex.urland.pojo;

/**
 * Quest offered through the Google services instead of the game server.
 */
public class GoogleQuest extends Quest {
}
