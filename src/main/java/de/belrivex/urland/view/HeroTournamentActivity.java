/*
 * Shows one tournament event: its header, its reward list, the current ranking, and whether the
 * player has a hero entered in it. The event comes from the launcher's event list by the id passed
 * in the intent. reload() asks CommFactory for the ranking, and updateRanking() takes a ranking
 * list. updateRanking() stores the player's own hero and weapon in shared fields, refills the
 * ranking adapter on the UI thread, and then calls updateData(), which switches between the
 * registered and unregistered panels. Tapping another player's ranking row spends one move on an
 * attack and then reloads the ranking.
 */
package de.belrivex.urland.view;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.StaminaDialog;
import de.belrivex.urland.view.dialogs.TournamentRegisterDialog;
import de.belrivex.urland.view.listdata.EventRewardAdapter;
import de.belrivex.urland.view.listdata.RankHeroAdapter;

import java.util.LinkedList;
import java.util.List;

public class HeroTournamentActivity extends CoreActivity {
    /**
     * Stays null when no event matches; onCreate then finishes the activity.
     */
    protected Event event;
    /**
     * The player's hero in this tournament; it is set only by updateRanking() and null means not
     * registered.
     */
    protected Hero h;
    private de.belrivex.urland.view.listdata.RankHeroAdapter rankHeroAdapter;
    private LinkedList<RankHero> heroData;
    private TextView heroName;
    private ImageView portraitImage;
    private TextView heroWeapon;
    private LinearLayout reg;
    private LinearLayout unreg;
    /**
     * Weapon choice of the player's entry. Values 1 to 3 map to a label, and it starts at 1 until
     * a ranking entry sets it.
     */
    private int weapon = 1;
    private EventRewardAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_hero_tournament);

        Bundle extras = getIntent().getExtras();
        // 0 means no id was given, so the loop below keeps the last event.
        Long eventId = 0L;
        if (extras != null) {
            eventId = extras.getLong("event", 0L);
        }

        // without an event id the last event is taken
        for (Event e : AndroidLauncher.getInstance().getEvents()) {
            // With id 0 every event matches and each one overwrites the last, so the final list
            // entry wins. With a real id, only matching events are taken.
            if (eventId == 0 || eventId.equals(e.getId())) {
                event = e;
            }
        }
        initTabs();
        updateTexts();


        if (event == null) {
            Log.w("Urland", "Could not find event " + eventId);
            finish();
        } else {
            TextView tv1 = (TextView) findViewById(R.id.detailName);

            tv1.setText(event.getName());
            TextView tv2 = (TextView) findViewById(R.id.detailShort);
            tv2.setText(event.getDescription());
            ImageView iv1 = (ImageView) findViewById(R.id.detailimg);
            // The image is fetched only when a non-empty image name is set.
            if (event.getImage() != null && !"".equals(event.getImage())) {
                iv1.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(event.getImage())));
            }
            unreg = (LinearLayout) findViewById(R.id.unregistered);
            reg = (LinearLayout) findViewById(R.id.registered);
            // h is still null here, so this shows only the unregistered panel until ranking data
            // arrives.
            updateData();

            reload();
            ListView ranking = (ListView) findViewById(R.id.topclist);
            heroData = new LinkedList<>();
            rankHeroAdapter = new RankHeroAdapter(this, heroData);
            ranking.setAdapter(rankHeroAdapter);
            ranking.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                    select(rankHeroAdapter.getData().get(position));
                }
            });

            Button register = (Button) findViewById(R.id.btn_reg);
            register.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    registerTournament();
                }
            });


            heroName = (TextView) findViewById(R.id.heroname);
            portraitImage = (ImageView) findViewById(R.id.heroimg);
            heroWeapon = (TextView) findViewById(R.id.heroweapon);


            ListView lv = (ListView) findViewById(R.id.herolist);
            // A null reward list is swapped for an empty one, so the adapter always gets a list.
            adapter = new EventRewardAdapter(this, event.getRewards() == null ? new LinkedList() : event.getRewards(), R.layout.eventreward_whiterow);
            lv.setAdapter(adapter);
            setListViewHeightBasedOnItems(lv);

        }
    }

    private void select(RankHero rankHero) {
        // Rows for the player's own heroes are ignored, because you cannot attack yourself.
        if(rankHero.getPlayerId() != AndroidLauncher.getInstance().getPlayerId()){
            // With no moves left, the stamina dialog is shown instead of the attack confirmation.
            if(AndroidLauncher.getInstance().getMoves()<1){
                StaminaDialog.showDialog(this);
            } else {
                ConfirmationDialog.confirm(this, R.string.attackConfirm, new Runnable() {
                    @Override
                    public void run() {
                        // The move is subtracted locally as soon as the player confirms, before
                        // the attack request is sent.
                        AndroidLauncher.getInstance().setMoves(AndroidLauncher.getInstance().getMoves()-1);
                        CommFactory.attackTournament(HeroTournamentActivity.this, event, AndroidLauncher.getInstance().getServerId(), rankHero, new Runnable() {
                            @Override
                            public void run() {
                                // Once the attack finishes, the ranking is fetched again to show
                                // the new standings.
                                reload();
                            }
                        });
                    }
                });
            }
        }
    }

    public void reload() {
        // Requests the ranking for the current event. It does not touch the adapter itself.
        CommFactory.loadTournamentRank(this, event);
    }

    public void updateRanking(final List<RankHero> list) {

        // If several entries belong to the player, the last one wins. If none does, h and weapon
        // keep their earlier values and are not reset.
        for (final RankHero r : list) {
            if (r.getPlayerId() == AndroidLauncher.getInstance().getPlayerId()) {
                // The full hero object is looked up in the player's data by the ranking entry's
                // id.
                h = AndroidLauncher.getInstance().getPlayerData().getHero(r.getId());
                weapon = r.getWeapon();

            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The adapter list is replaced on the UI thread, together with the change notice.
                rankHeroAdapter.data.clear();
                rankHeroAdapter.data.addAll(list);
                rankHeroAdapter.notifyDataSetChanged();
            }
        });
        // Runs after h and weapon are set, so the panel shows this ranking's entry.
        updateData();
    }

    public void updateData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (h == null) {
                    unreg.setVisibility(View.VISIBLE);
                    reg.setVisibility(View.GONE);
                } else {
                    reg.setVisibility(View.VISIBLE);
                    unreg.setVisibility(View.GONE);
                    heroName.setText(h.getName());
                    // The portrait is read from a bundled asset named by its number, so portrait 4
                    // loads data/hero/hero4.png.
                    portraitImage.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/hero/hero" + h.getPortrait() + ".png").read()));
                    // A weapon value outside 1 to 3 leaves the previous label text in place.
                    if (weapon == 1) {
                        heroWeapon.setText(getString(R.string.chosenWeapon1));
                    } else if (weapon == 2) {
                        heroWeapon.setText(getString(R.string.chosenWeapon2));
                    } else if (weapon == 3) {
                        heroWeapon.setText(getString(R.string.chosenWeapon3));
                    }
                }
            }
        });
    }

    public void registerTournament() {
        TournamentRegisterDialog.showDialog(this, event);

    }
}
