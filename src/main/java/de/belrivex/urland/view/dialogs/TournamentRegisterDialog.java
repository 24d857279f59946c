/*
 * Registers one of the current city's available heroes for a tournament event on two pager pages:
 * a hero list and a weapon choice. Picking a hero stores its id and moves to the weapon page; a
 * weapon button sets the weapon code and sends the registration at once through commitPage2, whose
 * callback reloads the activity and closes the dialog. The hero page's yes button sends with the
 * weapon currently held, and back on the weapon page returns to the hero list.
 */
package de.belrivex.urland.view.dialogs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.view.HeroTournamentActivity;
import de.belrivex.urland.view.listdata.HeroListAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.util.CustomViewPager;

/**
 * A dialog to request the event registration at the tournament.
 */
public class TournamentRegisterDialog extends CustomDialogClass {
    private final Event event;
    /**
     * Id of the picked hero, 0 until selectHero runs; commitPage2 sends it as is.
     */
    private long hero;
    private HeroListAdapter heroAdapter;
    private ListView heroList;
    /**
     * Kept so the yes button can refuse to send before any hero was picked.
     */
    private Hero selectedHero;
    /**
     * Weapon code sent with the registration; the buttons below use 1 for sword, 2 for bow and 3
     * for horse, so the default is the sword code.
     */
    protected int weapon=1;

    /**
     * Pager with the hero list at index 0 and the weapon page at index 1; swiping is turned off,
     * so only selectHero and onBackPressed change pages.
     */
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private View mHScene;
    private View mWScene;
    private final HeroTournamentActivity act;

    public TournamentRegisterDialog(HeroTournamentActivity activity, Event event){
        super(activity, R.layout.dialog_troopaction);
        this.event=event;
        this.act=activity;
        this.useBackground = false;
        this.fullScreen=false;
    }

    /**
     * Shows the dialog.
     *
     * @param helpActivity The activity showing the dialog.
     * @param event The event.
     */
    public static void showDialog(HeroTournamentActivity helpActivity,
                                  Event event) {
        TournamentRegisterDialog result = new TournamentRegisterDialog(helpActivity, event);
        result.setCancelable(true);
        result.show();
    }

    @Override
    public void onCreate(Bundle saved) {
        super.onCreate(saved);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // mPager is still null here, so inflate returns each layout root unattached; the pager
        // adapter receives both views at the end of onCreate.
        mHScene = inflater.inflate(R.layout.fragment_choosehero, mPager);
        mHScene.setTag("hero");

        mWScene = inflater.inflate(R.layout.fragment_chooseweapon, mPager);
        mWScene.setTag("hero");

        TextView nameView = (TextView) mHScene.findViewById(R.id.herochoosetext);
        nameView.setText(R.string.chooseTournamentHero);

        heroList = (ListView) mHScene.findViewById(R.id.trooplist);

        // The list is taken from the city's available heroes once, when the dialog opens.
        heroAdapter = new HeroListAdapter(getContext(), AndroidLauncher.getInstance().getCurrentCity().getAvailableHeroes());
        heroList.setAdapter(heroAdapter);
        heroList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hero hero = heroAdapter.getItem(position);
                selectHero(hero);
            }
        });
        // With no available heroes the noAvailableHeroes view shows in place of the list.
        heroList.setEmptyView(mHScene.findViewById(R.id.noAvailableHeroes));

        Button noButton = (Button) mHScene.findViewById(R.id.no_button);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // On the weapon page this goes back to the hero list through onBackPressed.
        Button noWeaponButton = (Button) mWScene.findViewById(R.id.no_button);
        noWeaponButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Commits from the hero page with the current weapon, and does nothing until a hero was
        // picked.
        Button yesButton = (Button) mHScene.findViewById(R.id.yes_button);
        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedHero == null) {
                    return;
                }
                commitPage2();
            }
        });

        // Each weapon button sends its code and registers at once, without a further confirmation.
        Button bowButton = (Button) mWScene.findViewById(R.id.choosebow);
        bowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWeapon(2);
            }
        });

        Button swordButton = (Button) mWScene.findViewById(R.id.choosesword);
        swordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWeapon(1);
            }
        });

        Button horseButton = (Button) mWScene.findViewById(R.id.choosehorse);
        horseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseWeapon(3);
            }
        });

        // Instantiate a ViewPager and a PagerAdapter.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        // Order gives the indexes selectHero and onBackPressed use: 0 for heroes, 1 for weapons.
        mPagerAdapter.setViews(new View[]{mHScene,mWScene});
        mPager.setAdapter(mPagerAdapter);
        mPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // Back on the weapon page returns to the hero list; on the hero page it closes the dialog.
        if(mPager.getCurrentItem() == 1){
            mPager.setCurrentItem( 0);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Registers the chosen hero with the chosen weapon for the tournament, then reloads the activity.
     */
    public void commitPage2() {
        // The dialog stays open until the callback runs, which reloads the activity before
        // dismissing.
        CommFactory.joinTournament(act, event, hero, weapon, new Runnable() {
            @Override
            public void run() {
                act.reload();
                dismiss();
            }
        });
    }

    /**
     * Stores the weapon code and registers immediately, e.g. the bow button sends weapon 2.
     */
    public void chooseWeapon(int i) {
        weapon=i;
        commitPage2();
    }

    /**
     * Selects a hero.
     *
     * @param hero The hero.
     */
    public void selectHero(Hero hero) {
        // Keeps both the id for the request and the hero itself for the yes button's check, then
        // shows the weapon page.
        this.hero=hero.getId();
        selectedHero=hero;
        mPager.setCurrentItem(1);
    }
}
