/*
 * Scores one candidate move, pairing our unit against a human unit. getValue scales a
 * kill-rate-based estimate by the troop-type matchup and caps the result at the target's health.
 * As a side effect it stores killRate and overKill on this object. The action defaults to
 * "attack", but the constructor always overwrites it.
 */
package de.belrivex.urland.pojo;

import de.belrivex.urland.screens.ManualPveScreen;

public class MoveStrategy {
    protected String action = "attack";
    protected RTSTroopAction ourUnit;
    protected RTSTroopAction humanUnit;
    protected float killRate;
    protected float overKill;

    public MoveStrategy(String action, RTSTroopAction ourUnit, RTSTroopAction humanUnit) {
        this.action = action;
        this.ourUnit = ourUnit;
        this.humanUnit = humanUnit;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public RTSTroopAction getHumanUnit() {
        return humanUnit;
    }

    public void setHumanUnit(RTSTroopAction humanUnit) {
        this.humanUnit = humanUnit;
    }

    public RTSTroopAction getOurUnit() {
        return ourUnit;
    }

    public void setOurUnit(RTSTroopAction ourUnit) {
        this.ourUnit = ourUnit;
    }

    public float getValue(final ManualPveScreen manualPveScreen) {
        // troop type matchup scales the expected kills
        float mult = 1;
        // Our unit is weak in these three pairings: mounted against foot, ranged against mounted
        // and foot against ranged. Each of them uses a multiplier of 0.4.
        if ((ourUnit.getTroopType() == Troop.TYPE_MOUNTED && humanUnit.getTroopType() == Troop.TYPE_FOOT)
                ||
                (ourUnit.getTroopType() == Troop.TYPE_RANGED && humanUnit.getTroopType() == Troop.TYPE_MOUNTED)
                ||
                (ourUnit.getTroopType() == Troop.TYPE_FOOT && humanUnit.getTroopType() == Troop.TYPE_RANGED)
                )
            mult = 0.4F;
        else if ((ourUnit.getTroopType() == Troop.TYPE_MOUNTED && humanUnit.getTroopType() == Troop.TYPE_RANGED)
                ||
                (ourUnit.getTroopType() == Troop.TYPE_RANGED && humanUnit.getTroopType() == Troop.TYPE_FOOT)
                ||
                (ourUnit.getTroopType() == Troop.TYPE_FOOT && humanUnit.getTroopType() == Troop.TYPE_MOUNTED)
                )
            mult = 1.6F;

        // Passes 0 for the third and fourth arguments, and the screen's buffRec and buffLife cast
        // to float. The result is kept in the killRate field.
        killRate = manualPveScreen.calcKillRate(ourUnit, humanUnit, 0, 0, (float) manualPveScreen.buffRec, (float) manualPveScreen.buffLife);
        // For example, killRate 0.5, health 100 and mult 1.6 give killed = 80.
        float killed = killRate*humanUnit.getHealth() * mult;
        // Any kill beyond the target's health counts as overKill = killed − health. For example,
        // killRate 1, health 100 and mult 1.6 give killed = 160 and overKill = 60.
        if (killed > humanUnit.getHealth())
            overKill = -(humanUnit.getHealth()-killed);
        else
            overKill = 0;
        // When killed exceeds the target's health, subtracting overKill makes the result equal
        // that health. In the example above, 160 − 60 = 100. Otherwise the result is killed
        // itself.
        return killed - overKill;
    }
}
