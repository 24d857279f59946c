/*
 * Shows a four-page dialog for acting on a map target from the player's current city. The target
 * is either a bare field given by coordinates or a city. The pager holds, in index order, an info
 * page with action buttons, a hero chooser, a troop chooser and a resource chooser. Swiping is
 * off, so only buttons, onBackPressed and selectHero change pages. The action string set by the
 * buttons decides the route: attack and enforce pass through hero selection, spy and transport go
 * straight to troops, and transport adds the resource page. Troop counts in selectedTroops drive
 * updateTexts, which recomputes march time and capacity, and commitPage2 checks them and sends the
 * request through CommFactory.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.Buff;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.Race;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.MessageActivity;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.HeroListAdapter;
import de.belrivex.urland.view.listdata.ResourceTradeAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.listdata.TroopListAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class TroopActionDialog extends CustomDialogClass {
    private CustomViewPager mPager;
    private ScreenSlidePagerAdapter mPagerAdapter;
    private View mAScene;
    private View mBScene;
    private View mCScene;
    private View mHScene;
    private TroopListAdapter t2adapter;
    private TextView marchtime;
    private TextView march2;
    private TextView trans2;
    private TextView transportVolume;
    /**
     * Maps a troop type id to the number chosen. It is handed by reference to the troop list
     * adapter, and updateTexts and commitPage2 ignore entries whose count is zero or negative.
     */
    protected HashMap<Integer, Integer> selectedTroops = new HashMap<Integer, Integer>();
    /**
     * Troop cap for attack and enforce, set only by selectHero. It stays 0 until a hero is chosen,
     * so commitPage2 rejects any positive count for those actions before then.
     */
    protected long maxTroops = 0;
    /**
     * Holds attack, enforce, spy or transport. showDialog sets it and onCreate reads it to pick
     * the first page; the action buttons overwrite it.
     */
    private String action;
    private ListView t2list;
    private ListView heroList;
    /**
     * Id of the chosen hero, sent with attack and enforce requests; 0 until selectHero runs.
     */
    private long hero;
    private Hero selectedHero;
    /**
     * Target coordinates, copied from the city's position when a city is given; they feed the map
     * lookup in onCreate and the distance in updateTexts.
     */
    private final int x;
    private final int y;
    /**
     * Carry capacity of the selected troops as last computed by updateTexts; commitPage2 checks
     * the summed transport resources against it.
     */
    private Integer transportAmount;
    private HeroListAdapter heroAdapter;
    private ResourceTradeAdapter giveAdapter;
    private ListView reslist;
    private City city;

    /**
     * Targets a bare field, so city stays null; onCreate then uses the field layout and skips the
     * city-only buttons.
     */
    public TroopActionDialog(Activity a, int x, int y) {
        super(a, R.layout.dialog_troopaction);
        this.x = x;
        this.y = y;

        useBackground = false;
        fullScreen = false;
    }

    public TroopActionDialog(Activity a, City city) {
        super(a, R.layout.dialog_troopaction);
        this.city = city;
        this.x = city.getPositionX();
        this.y = city.getPositionY();

        useBackground = false;
        fullScreen = false;
    }

    public static void showDialog(Activity a, int x, int y, String action) {
        TroopActionDialog result = new TroopActionDialog(a, x, y);
        result.setCancelable(true);
        // Set before show() because show() triggers onCreate, which reads action to choose the
        // opening page.
        result.action = action;
        result.show();
    }

    public static void showDialog(Activity a, City city, String action) {
        TroopActionDialog result = new TroopActionDialog(a, city);
        result.setCancelable(true);
        result.action = action;
        result.show();
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The first page depends on the target: field info for a bare field, city info for a city.
        if (city == null) {
            mAScene = inflater.inflate(R.layout.fragment_fieldinfo, mPager);
        } else {
            mAScene = inflater.inflate(R.layout.fragment_cityinfo, mPager);
        }
        // Tags name each page, but the index order comes from the array given to the pager adapter
        // at the end of onCreate, not from these inflations.
        mAScene.setTag("chooser");
        mHScene = inflater.inflate(R.layout.fragment_choosehero, mPager);
        mHScene.setTag("hero");
        mBScene = inflater.inflate(R.layout.fragment_choosetroops, mPager);
        mBScene.setTag("confirmer");
        mCScene = inflater.inflate(R.layout.fragment_chooseres, mPager);
        mCScene.setTag("resources");

        // fill content here
        int fieldType = AndroidLauncher.getInstance().getWorld().getMap().getField(x, y);
        int fieldLevel = AndroidLauncher.getInstance().getWorld().getMap().getLevel(x, y);

        Log.i("Urland", "fieldtype " + fieldType);
        String desc = "---";
        ImageView iv = (ImageView) mAScene.findViewById(R.id.detailimg);
        ImageButton mailbutton = (ImageButton) mAScene.findViewById(R.id.mailbutton);
        // The mail button may be absent from the layout, hence the null checks; on a bare field it
        // is hidden.
        if (city == null) {
            if (mailbutton != null) {
                mailbutton.setVisibility(View.GONE);
            }
            String type;
            // Field type codes 0 to 8 each pick a label and a texture from the game assets; any
            // other code shows ERROR and leaves the image unchanged.
            switch (fieldType) {
                case 0:
                    type = getContext().getString(R.string.desert);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/land.png").read()));
                    break;
                case 1:
                    type = getContext().getString(R.string.forest);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/woods2.png").read()));
                    break;
                case 2:
                    type = getContext().getString(R.string.pasturage);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/grass3.png").read()));
                    break;
                case 3:
                    type = getContext().getString(R.string.mountains);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/hills.png").read()));
                    break;
                case 4:
                    type = getContext().getString(R.string.field);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/grains2.png").read()));
                    break;
                case 5:
                    type = getContext().getString(R.string.gravel);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/stone.png").read()));
                    break;
                case 6:
                    type = getContext().getString(R.string.lake);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/water.png").read()));
                    break;
                case 7:
                    type = getContext().getString(R.string.goldmine);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/mountain.png").read()));
                    break;
                case 8:
                    type = getContext().getString(R.string.ruin);
                    iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files
                            .internal("data/ruin1.png").read()));
                    break;
                default:
                    type = "ERROR ";
                    break;
            }
            TextView t = (TextView) mAScene.findViewById(R.id.detailName);
            // Title is the label plus the level, e.g. type 3 at level 2 gives the mountains label
            // followed by (Lv.2); the short text keeps the --- placeholder.
            t.setText(type + " (Lv." + fieldLevel + ")");
            t = (TextView) mAScene.findViewById(R.id.detailShort);
            t.setText(desc);
        } else {
            TextView t = (TextView) mAScene.findViewById(R.id.detailName);
            // A city with owner id 0 is titled with the urstonemine string and its coordinates
            // instead of its name.
            if (city.getOwnerId() == 0) {
                t.setText(getContext().getString(R.string.urstonemine) + " (" + city.getPositionX()
                        + "/" + city.getPositionY() + ")");
            } else {
                t.setText(city.getName() + " (" + city.getPositionX() + "/" + city.getPositionY()
                        + ")");
            }
            t = (TextView) mAScene.findViewById(R.id.detailShort);

            // mark the player's own cities as owned by the current player
            for (City ct : AndroidLauncher.getInstance().getPlayerData().getCities()) {
                // This runs before the ownership checks below, which compare getOwnerId() with
                // getPlayerId(), so a matching city counts as the player's own in all of them.
                if (city.getId() == ct.getId()) {
                    city.setOwnerRace(AndroidLauncher.getInstance().getPlayerData().getRaceId());
                    city.setOwnerName(AndroidLauncher.getInstance().getUsername());
                    city.setOwnerId((int) AndroidLauncher.getInstance().getPlayerId());
                }
            }

            // An unowned city gets the mine texture and an empty owner line; otherwise the owner's
            // race chooses the texture and is shown after the owner name.
            if (city.getOwnerId() == 0) {
                t.setText("");
                iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/mapmine.png")
                        .read()));
            } else {
                Race r = AndroidLauncher.getInstance().getWorld().getRace(city.getOwnerRace());
                t.setText(city.getOwnerName() + " (" + r.getName() + ")");
                iv.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal(AndroidLauncher
                        .getInstance().getWorld().getCityTexture(r, city)).read()));
            }
            // what action can be done on the city?
            t = (TextView) mAScene.findViewById(R.id.yesnoinfo);
            if (city != null && city.getOwnerId() == AndroidLauncher.getInstance().getPlayerId()) {
                t.setText(R.string.citysupportinfo);
            } else {
                t.setText(R.string.cityattackinfo);
            }
        }

        // The heroes offered come from the player's current city, not the target; tapping one goes
        // through selectHero, which sets the troop cap and moves on to the troop page.
        heroList = (ListView) mHScene.findViewById(R.id.trooplist);
        heroAdapter = new HeroListAdapter(getContext(), AndroidLauncher.getInstance()
                .getCurrentCity().getAvailableHeroes());
        heroList.setAdapter(heroAdapter);
        heroList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Hero h = heroAdapter.getItem(position);
                selectHero(h);
            }
        });
        // The noAvailableHeroes view shows while the adapter has no heroes.
        heroList.setEmptyView(mHScene.findViewById(R.id.noAvailableHeroes));

        // Each page's no button goes through onBackPressed, so cancel steps back a page; only on
        // the info page does it close the dialog.
        Button anbtn = (Button) mAScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Spy skips hero selection and jumps straight to the troop page at index 2.
        anbtn = (Button) mAScene.findViewById(R.id.actionSpy_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action = "spy";
                mPager.setCurrentItem(2);
            }
        });

        // Spying on one's own city is disabled.
        if (city != null && city.getOwnerId() == AndroidLauncher.getInstance().getPlayerId()) {
            anbtn.setEnabled(false);
        }

        // Attack goes to the hero page at index 1 first, because the troop cap comes from the
        // hero.
        anbtn = (Button) mAScene.findViewById(R.id.actionAttack_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action = "attack";
                mPager.setCurrentItem(1);
            }
        });

        // Attack is disabled for the player's own city and for protected cities; the own city also
        // hides the mail button, while a protected foreign city gets the cityIsProtected text.
        if ((city != null && city.getOwnerId() == AndroidLauncher.getInstance().getPlayerId())
                || (city != null && city.getIsProtected())) {
            anbtn.setEnabled(false);
            if (city != null && city.getOwnerId() == AndroidLauncher.getInstance().getPlayerId()) {
                if (mailbutton != null) {
                    mailbutton.setVisibility(View.GONE);
                }
            } else {
                TextView tv = (TextView) mAScene.findViewById(R.id.attacktext);
                tv.setText(R.string.cityIsProtected);
            }
        }
        // On a bare field this button reads conquer and stays enabled.
        anbtn = (Button) mAScene.findViewById(R.id.actionEnforce_button);
        if (city == null) {
            anbtn.setText(R.string.conquer);
        }
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                action = "enforce";
                mPager.setCurrentItem(1);
            }
        });

        // For cities, enforce stays enabled only for the player's own cities other than the
        // current one; a foreign city or the sending city itself disables it.
        if (city != null && city.getOwnerId() != AndroidLauncher.getInstance().getPlayerId()) {
            anbtn.setEnabled(false);
        } else if (city != null && city.getId() == AndroidLauncher.getInstance().getCurrentCity()
                .getId()) {
            anbtn.setEnabled(false);
        }
        // An unprotected outpost owned by someone else overrides the rule above: the button is
        // re-enabled as conquer, with the conquerOutpost text.
        if (city != null && city.isOutpost()
                && city.getOwnerId() != AndroidLauncher.getInstance().getPlayerId()
                && !city.getIsProtected()) {
            anbtn.setEnabled(true);
            anbtn.setText(R.string.conquer);
            TextView tv = (TextView) mAScene.findViewById(R.id.enforceText);
            tv.setText(R.string.conquerOutpost);
        }
        // Transport and mail get listeners only for cities; on a bare field the transport button
        // has no listener.
        if (city != null) {
            anbtn = (Button) mAScene.findViewById(R.id.actionTransport_button);
            anbtn.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    action = "transport";
                    mPager.setCurrentItem(2);
                }
            });

            // Transport, like enforce, needs one of the player's own cities other than the current
            // one.
            if (city == null
                    || city.getOwnerId() != AndroidLauncher.getInstance().getPlayerId()) {
                anbtn.setEnabled(false);
            } else if (city != null
                    && city.getId() == AndroidLauncher.getInstance().getCurrentCity().getId()) {
                anbtn.setEnabled(false);
            }
            if (mailbutton != null) {
                mailbutton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        sendMail();
                    }
                });
            }
        }

        // The troop page and the resource page each have their own marchtime and transportVolume
        // views; updateTexts fills the troop page views and copies their text to the resource
        // page.
        t2list = (ListView) mBScene.findViewById(R.id.trooplist);
        marchtime = (TextView) mBScene.findViewById(R.id.marchtime);
        transportVolume = (TextView) mBScene.findViewById(R.id.transportVolume);
        march2 = (TextView) mCScene.findViewById(R.id.marchtime);
        trans2 = (TextView) mCScene.findViewById(R.id.transportVolume);

        // The adapter lists the current city's troops and shares selectedTroops; its runnable
        // re-runs updateTexts so march time and capacity follow the chosen counts.
        t2adapter = new TroopListAdapter(getContext(), AndroidLauncher.getInstance()
                .getCurrentCity().getTroopList(), selectedTroops, new Runnable() {
            public void run() {
                updateTexts();
            }
        });
        t2list.setAdapter(t2adapter);

        // This first run happens before giveAdapter is created, which is why updateTexts checks it
        // for null; it also sets transportAmount before any button can reach commitPage2.
        updateTexts();
        anbtn = (Button) mBScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        anbtn = (Button) mHScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Both yes buttons call commitPage2, which tells the troop page from the resource page by
        // the pager's current index.
        anbtn = (Button) mBScene.findViewById(R.id.yes_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitPage2();
            }
        });
        anbtn = (Button) mCScene.findViewById(R.id.no_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onBackPressed();
            }
        });
        anbtn = (Button) mCScene.findViewById(R.id.yes_button);
        anbtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                commitPage2();
            }
        });

        reslist = (ListView) mCScene.findViewById(R.id.reslist);
        // Seven rows in fixed order: flesh, gold, ore, plants, stone, wood, water. commitPage2
        // reads the amounts back by index 0 to 6, so the two orders must match. Each row starts at
        // 0 and is passed the current city's stock.
        LinkedList<CostHolder> list = new LinkedList<CostHolder>();
        list.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
        list.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
        list.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
        list.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
        list.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
        list.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
        list.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water), 0, AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));

        // For transport and spy, updateTexts later sets this adapter's maxValue to the troops'
        // carry capacity.
        giveAdapter = new ResourceTradeAdapter(this, list);
        giveAdapter.setAmountText(R.string.youhave);
        reslist.setAdapter(giveAdapter);

        // Paging is off so steps cannot be skipped by swiping; the array order fixes the indices
        // used throughout: 0 info, 1 hero, 2 troops, 3 resources.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[] {
                mAScene, mHScene, mBScene, mCScene
        });
        mPager.setAdapter(mPagerAdapter);

        // The opening page follows the action passed to showDialog: hero page for attack and
        // enforce, troop page for spy and transport, info page otherwise.
        if ("attack".equals(action)) {
            mPager.setCurrentItem(1);
        } else if ("enforce".equals(action)) {
            mPager.setCurrentItem(1);
        } else if ("spy".equals(action)) {
            mPager.setCurrentItem(2);
        } else if ("transport".equals(action)) {
            mPager.setCurrentItem(2);
        } else {
            mPager.setCurrentItem(0);
        }
    }

    @Override
    public void onBackPressed() {
        // from the troop page, actions with a hero go back to the hero page
        if (mPager.getCurrentItem() == 2) {
            if (action.equals("attack") || action.equals("enforce")) {
                mPager.setCurrentItem(1);
            } else {
                mPager.setCurrentItem(0);
            }
        } else if (mPager.getCurrentItem() > 0) {
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Checks the selection, then either moves the transport flow on or sends the request; each
     * request passes a callback that pings the city view and dismisses the dialog.
     */
    public void commitPage2() {
        // With no moves left the stamina dialog opens and nothing else is checked.
        if (AndroidLauncher.getInstance().getMoves() < 1) {
            StaminaDialog.showDialog(c);
            return;
        }
        boolean hasTroops = false;
        if (!selectedTroops.isEmpty()) {
            hasTroops = true;
        }
        // Only positive counts are added, so a map holding only zeros counts as no troops, e.g.
        // {5:0, 7:0} gives 0 and the troopsRequired toast.
        long troopAmount = 0;
        if (hasTroops) {
            for (Map.Entry<Integer, Integer> e : selectedTroops.entrySet()) {
                if (e.getValue() > 0) {
                    troopAmount += e.getValue();
                }
            }
        }
        hasTroops = troopAmount > 0;

        if (!hasTroops) {
            CustomToast.showToast(c, c.getString(R.string.troopsRequired));
        } else if ("transport".equals(action) || "spy".equals(action) || troopAmount <= maxTroops) {
            if ("attack".equals(action)) {
                boolean isProtected = false;
                // The player counts as protected while any protect buff expires after the current
                // server time.
                for (final Buff b : AndroidLauncher.getInstance().getPlayerData().getBuffs()) {
                    if ("protect".equals(b.getBuff())
                            && b.getExpiry().getTime() > AndroidLauncher.getInstance().getServerTime()) {
                        isProtected = true;
                    }
                }

                // The attack is wrapped in a runnable so it can run at once, or only after the
                // user confirms the protectionLoss prompt.
                final Runnable r = new Runnable() {
                    public void run() {
                        CommFactory.attackField(AndroidLauncher.getInstance().getCurrentCity()
                                .getId(), AndroidLauncher.getInstance().getServerId(), x, y, hero,
                                selectedTroops, new Runnable() {
                                    public void run() {
                                        CityViewActivity.getInstance().immediatePing();
                                        TroopActionDialog.this.dismiss();
                                    }
                                });
                    }
                };
                if (!isProtected) {
                    r.run();
                } else {
                    ConfirmationDialog.confirm(c, R.string.protectionLoss, r);
                }
            } else if ("spy".equals(action)) {
                CommFactory.spyField(AndroidLauncher.getInstance().getCurrentCity().getId(),
                        AndroidLauncher.getInstance().getServerId(), x, y, selectedTroops,
                        new Runnable() {
                            public void run() {
                                CityViewActivity.getInstance().immediatePing();
                                TroopActionDialog.this.dismiss();
                            }
                        });
            } else if ("enforce".equals(action)) {
                CommFactory.enforceField(AndroidLauncher.getInstance().getCurrentCity().getId(),
                        AndroidLauncher.getInstance().getServerId(), x, y, hero, selectedTroops,
                        new Runnable() {
                            public void run() {
                                CityViewActivity.getInstance().immediatePing();
                                TroopActionDialog.this.dismiss();
                            }
                        });
            } else if("transport".equals(action)) {
                // Transport first reaches here from the troop page and moves on to the resources
                // page; only a call from page 3 builds and sends the shipment.
                if (mPager.getCurrentItem() == 1) {
                    // hero selection case
                    mPager.setCurrentItem(2);
                } else if (mPager.getCurrentItem() == 2) {
                    mPager.setCurrentItem(3);
                } else {
                    // The shipment is read from the rows in the order set in onCreate, and each
                    // amount is added to a running total.
                    ResourceCost rc = new ResourceCost();
                    int c=0;
                    rc.setFlesh(giveAdapter.getItem(0).getRequired().intValue());
                    c+=rc.getFlesh();
                    rc.setGold(giveAdapter.getItem(1).getRequired().intValue());
                    c+=rc.getGold();
                    rc.setOre(giveAdapter.getItem(2).getRequired().intValue());
                    c+=rc.getOre();
                    rc.setPlant(giveAdapter.getItem(3).getRequired().intValue());
                    c+=rc.getPlant();
                    rc.setStone(giveAdapter.getItem(4).getRequired().intValue());
                    c+=rc.getStone();
                    rc.setWood(giveAdapter.getItem(5).getRequired().intValue());
                    c+=rc.getWood();
                    rc.setWater(giveAdapter.getItem(6).getRequired().intValue());
                    c+=rc.getWater();
                    // The total must fit the carry capacity, e.g. capacity 500 with 300 wood and
                    // 250 stone gives 550 and opens the tooMuchTransport dialog showing 500
                    // instead of sending.
                    if(c>transportAmount) {
                        InfoDialog.show(getContext(), getContext().getString(R.string.tooMuchTransport, transportAmount));
                    } else {
                        CommFactory.transportField(AndroidLauncher.getInstance().getCurrentCity().getId(),
                                AndroidLauncher.getInstance().getServerId(), x, y, selectedTroops, rc,
                                new Runnable() {
                                    public void run() {
                                        CityViewActivity.getInstance().immediatePing();
                                        TroopActionDialog.this.dismiss();
                                    }
                                });
                    }
                }
            }
        } else {
            // Reached when attack or enforce exceed maxTroops, which includes any positive count
            // before a hero is chosen.
            CustomToast.showToast(c, c.getString(R.string.tooManyTroops));
        }
    }

    /**
     * Opens a new message to the target city's owner; the listener exists only for cities, so city
     * is set here. The bundle goes under the extra key action with its own action create, and the
     * dialog closes after the activity starts.
     */
    public void sendMail() {
        Intent i = new Intent(c, MessageActivity.class);
        Bundle b = new Bundle();
        b.putString("receiver", city.getOwnerName());
        b.putInt("receiverId", city.getOwnerId());
        b.putString("action", "create");
        i.putExtra("action", b);
        c.startActivity(i);
        dismiss();
    }

    public void updateTexts() {
        Integer amount = 0;
        // Speed starts at 100, so with no troops chosen the speed stays 100; each chosen type can
        // only lower it, so the slowest type sets the pace.
        Float maxSpeed = 100f;
        for (Map.Entry<Integer, Integer> e : selectedTroops.entrySet()) {
            if (e.getValue() > 0) {
                Troop t = AndroidLauncher.getInstance().getWorld()
                        .findTroop(new Long(e.getKey()));
                if (t.getSpeed() < maxSpeed) {
                    maxSpeed = (float) t.getSpeed();
                }
                // Capacity is count times carry for each type, e.g. 10 units carrying 20 plus 5
                // units carrying 50 give 450.
                amount += e.getValue() * t.getCarry();
            }
        }
        // calculate distance
        int x1 = AndroidLauncher.getInstance().getCurrentCity().getPositionX();
        int x2 = x;
        int y1 = AndroidLauncher.getInstance().getCurrentCity().getPositionY();
        int y2 = y;
        // The map wraps on both axes, so each axis takes the smallest of the direct gap and the
        // gaps to the target shifted one map width either way, e.g. width 100 from x 2 to x 98
        // gives 96 directly but 4 across the edge.
        int dx = Math.abs(x1 - x2);
        // take bounds of the map into account
        if (Math.abs(x1 - (AndroidLauncher.getInstance().getWorld().getMap().getMaxX() + x2)) < dx) {
            dx = Math.abs(x1 - (AndroidLauncher.getInstance().getWorld().getMap().getMaxX() + x2));
        }
        if (Math.abs(x1 - (x2 - AndroidLauncher.getInstance().getWorld().getMap().getMaxX())) < dx) {
            dx = Math.abs(x1 - (x2 - AndroidLauncher.getInstance().getWorld().getMap().getMaxX()));
        }
        // The vertical axis uses the same wrap rule with the map height.
        int dy = Math.abs(y1 - y2);
        // take bounds of the map into account
        if (Math.abs(y1 - (AndroidLauncher.getInstance().getWorld().getMap().getMaxY() + y2)) < dy) {
            dy = Math.abs(y1 - (AndroidLauncher.getInstance().getWorld().getMap().getMaxY() + y2));
        }
        if (Math.abs(y1 - (y2 - AndroidLauncher.getInstance().getWorld().getMap().getMaxY())) < dy) {
            dy = Math.abs(y1 - (y2 - AndroidLauncher.getInstance().getWorld().getMap().getMaxY()));
        }

        // march time is the larger axis distance divided by the slowest speed (at least 1)
        if (maxSpeed < 1) {
            maxSpeed = 1f;
        }
        // A hero adds its total speed as a percentage, e.g. speed 4 with a hero bonus of 25
        // becomes 5.
        if (selectedHero != null) {
            maxSpeed += maxSpeed * getTotalSpeed() / 100;
        }
        // Travel uses the larger axis distance, so a diagonal step costs the same as a straight
        // one; results below 0.5 are raised, e.g. 3 fields at speed 10 give 0.3 and show 0.5.
        float time = Math.max(dx, dy) / maxSpeed;
        if (time < 0.5) {
            time = 0.5f;
        }
        marchtime.setText((getContext().getString(R.string.marchtime,
                ValueFormatter.formatTime(time))));
        // Transport and spy show carry capacity and cap the resource rows by it; attack and
        // enforce show the hero's troop cap instead.
        if ("transport".equals(action) || "spy".equals(action)) {
            if (transportVolume != null) {
                transportVolume.setText(getContext().getString(R.string.transportVolume,
                        ValueFormatter.formatAmount(amount)));
            }
            if (giveAdapter != null) {
                giveAdapter.maxValue = amount;
                giveAdapter.notifyDataSetChanged();
            }
        } else {
            if (transportVolume != null) {
                transportVolume.setText(getContext().getString(R.string.maxTroops, maxTroops));
            }
        }
        // Copies both texts to the resource page so the two pages show the same values.
        if (march2 != null && marchtime != null) {
            march2.setText(marchtime.getText());
        }
        if (trans2 != null && transportVolume != null) {
            trans2.setText(transportVolume.getText());
        }

        // Stored last so commitPage2 checks the shipment against the capacity of the current
        // selection.
        transportAmount = amount;
    }

    /**
     * Hero base speed plus the speed from worn items when present; with no hero it is 0, and
     * updateTexts calls it only when a hero is chosen.
     */
    private Float getTotalSpeed() {
        if (selectedHero == null) {
            return 0F;
        } else {
            float result = selectedHero.getSpeed();
            if (selectedHero.getWearStats() != null) {
                result += selectedHero.getWearStats().getSpeed();
            }
            return result;
        }
    }

    /**
     * The cap is level times 1000, then scaled by the worn troop bonus as a percentage, e.g. level
     * 3 with bonus 20 gives 3000 and then 3600. The page switches to troops before updateTexts
     * recomputes with the hero's speed.
     */
    public void selectHero(Hero h) {
        hero = h.getId();
        selectedHero = h;
        maxTroops = h.getLevel() * 1000;
        if (h.getWearStats() != null) {
            maxTroops = (int) (maxTroops * (h.getWearStats().getTroops() + 100f) / 100f);
        }
        mPager.setCurrentItem(2);
        updateTexts();
    }
}
