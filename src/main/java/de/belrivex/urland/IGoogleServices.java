/*
 * Platform services the game calls: sign-in and sign-out, rating, leaderboard scores, quests,
 * gifts, achievements through three achieve overloads, events, and buying and consuming products
 * by id.
 */
package de.belrivex.urland;

public interface IGoogleServices {

    public boolean isSignedIn();

    public void signOut();

    public void rateGame();

    public void showScores();

    public void submitScore(String lb, long scoreValue);

    public void showQuests();

    public void showGifts();

    public void showAchievements();

    public void achieve(String name, int numberOfSteps);

    public void achieve(String s);

    public void achieve(String s, Float aFloat);

    public void event(String s, int quantity);

    void buyProduct(String productId, Runnable callback);

    void consumeProduct(String productId);
}
