package de.belrivex.urland.view.dialogs;

import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.HeroTournamentActivity;

/**
 * A dialog for attacking a ranked hero in a tournament.
 */
public class TournamentAttackDialog extends CustomDialogClass {

    private final Event event;
    private final RankHero hero;

    /**
     * Opens the troop action layout as a small dialog without a background.
     */
    public TournamentAttackDialog(HeroTournamentActivity activity, Event event, RankHero rankHero){
        super(activity, R.layout.dialog_troopaction);
        this.event=event;
        this.hero=rankHero;
        this.useBackground = false;
        this.fullScreen=false;
    }

    /**
     * Shows the dialog.
     *
     * @param helpActivity The activity showing the dialog.
     * @param event The event.
     * @param rankHero The target hero.
     */
    public static void showDialog(HeroTournamentActivity helpActivity,
                                  Event event,
                                  RankHero rankHero) {
        TournamentAttackDialog result = new TournamentAttackDialog(helpActivity, event, rankHero);
        result.setCancelable(true);
        result.show();
    }
}
