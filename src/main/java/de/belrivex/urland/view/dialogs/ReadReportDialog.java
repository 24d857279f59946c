/*
 * Turns a message whose text is JSON into a battle, spy or transport report dialog. The static
 * entry point parses the text only to choose a layout and skips messages that carry an offerId.
 * When the dialog is created, onCreate parses the same text again and fills the views in a fixed
 * order: date, subject, attacker panel, attacker troops, building damage, defender troops, loot,
 * heroes and the share button. Each list is resized to fit its items. The message passed to the
 * constructor is shared by onCreate, pressShare, delMessage and answerMessage. initTabs runs right
 * after the layout is set, so it can rebuild any tab host that layout contains.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.HeroStat;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.Message;
import de.belrivex.urland.pojo.Race;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.view.MessageActivity;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.HeroStatAdapter;
import de.belrivex.urland.view.listdata.TroopAmountAdapter;
import de.belrivex.urland.view.listdata.TroopListAdapter;
import de.belrivex.urland.view.util.Converter;

import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReadReportDialog extends CustomDialogClass {

    /**
     * Hero list adapter, created in onCreate. The attacker's hero and then every defender hero are
     * added to it, followed by a single notify call.
     */
    private HeroStatAdapter hsa;
    /**
     * The report being shown. Its text is parsed again by both onCreate and pressShare, and
     * delMessage and answerMessage act on it directly.
     */
    private Message message;
    /**
     * Stays null when the layout has no itemsTabHost view; in that case initTabs returns without
     * doing anything.
     */
    private TabHost tabHost;

    /**
     * If the text is not valid JSON, the stack trace is printed and no dialog is shown.
     */
    public static void showDialog(final Activity attributedActivity, Message m) {

        JSONObject rep = null;
        try {
            rep = new JSONObject(m.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        // offer messages are not shown as a report
        if (!rep.has("offerId")) {

            JSONObject attacker = rep.optJSONObject("attacker");
            ReadReportDialog dialog;
            // An attacker with action "delivery" gives the transport layout. Any other attacker
            // gives the battle layout, and no attacker gives the spy layout. For example,
            // {"attacker":{...},"action":"delivery"} gives dialog_transportreport, while
            // {"target":{...}} alone gives dialog_spyreport.
            if (attacker != null && rep.optString("action", "").equals("delivery")) {
                dialog = new ReadReportDialog(attributedActivity, m, R.layout.dialog_transportreport);
            } else {
                dialog = new ReadReportDialog(attributedActivity, m, attacker != null ? R.layout.dialog_readreport : R.layout.dialog_spyreport);
            }
            dialog.setCancelable(true);
            dialog.show();
        }
    }

    /**
     * Only stores the message and the superclass flags; no views exist until onCreate runs when
     * the dialog is shown.
     */
    public ReadReportDialog(Activity activity, Message m, int layout) {
        super(activity, layout);
        message = m;
        useBackground = false;
        fullScreen = true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs straight after the layout is set, while the tab widget still holds its original
        // text views from the layout.
        initTabs();

        // If "target" is missing, getJSONObject throws before "attacker" and "r" are read, so a
        // and r stay null even if those keys exist.
        JSONObject rep = null, a = null, d = null, r = null;
        try {
            rep = new JSONObject(message.getText());
            d = rep.getJSONObject("target");
            a = rep.optJSONObject("attacker");
            if (rep.has("r"))
                r = rep.getJSONObject("r");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        TextView tv = (TextView) findViewById(R.id.datetext);
        tv.setText(Converter.dateToString(message.getSent()));

        tv = (TextView) findViewById(R.id.subjecttext);
        tv.setText(message.getSubject());

        ListView lv;

        // Only reports with an attacker object reach this block, so spy reports skip the attacker
        // panel, attacker list and damage section.
        if (a != null) {
            try {
                int fromX = a.getInt("cityX");
                int fromY = a.getInt("cityY");
                boolean found = false;
                for (City iterator : AndroidLauncher.getInstance().getPlayerData().getCities()) {
                    if (iterator.getPositionX() == fromX && iterator.getPositionY() == fromY) {
                    }
                }
                if (!found) {
                    // The attacker panel is made visible and filled from the player fields when a
                    // "player" key exists, and from the map field at the attacker's coordinates
                    // otherwise.
                    LinearLayout ll = (LinearLayout) findViewById(R.id.attackerinfo);
                    ll.setVisibility(View.VISIBLE);
                    ImageView detailImg = (ImageView) findViewById(R.id.detailimg);
                    TextView detailName = (TextView) findViewById(R.id.detailName);
                    TextView detailShort = (TextView) findViewById(R.id.detailShort);
                    String typeString = "---";
                    //handle attacker
                    if (a.has("player")) {
                        //player city
                        detailName.setText(a.getString("city") + " (" +
                                Integer.toString(a.getInt("cityX")) +
                                "/" + Integer.toString(a.getInt("cityY")) + ")");
                        // Falls back to the local player's race id when the report has no "race".
                        // The City set to level 50 is built only so getCityTexture can pick an
                        // image for that race.
                        Race race = AndroidLauncher.getInstance().getWorld().getRace(a.optInt("race",
                                AndroidLauncher.getInstance().getPlayerData().getRaceId()));
                        detailShort.setText(a.getString("player") + " (" + race.getName() + ")");
                        City city = new City(AndroidLauncher.getInstance().getWorld());
                        city.setLevel(50);
                        detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal(
                                AndroidLauncher.getInstance().getWorld().getCityTexture(race, city)).read()));
                    } else {
                        //npc
                        int fieldType = AndroidLauncher.getInstance().getWorld().getMap().getField(fromX, fromY);
                        // The map's field type picks the label and tile image, and the level is
                        // appended. For example, type 1 at level 3 shows the forest string
                        // followed by " (Lv.3)".
                        int fieldLevel = AndroidLauncher.getInstance().getWorld().getMap().getLevel(fromX, fromY);
                        switch (fieldType) {
                            case 0: //desert
                                typeString = getContext().getString(R.string.desert);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/land.png").read()));
                                break;
                            case 1: //forest
                                typeString = getContext().getString(R.string.forest);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/woods2.png").read()));
                                break;
                            case 2: //pasturage
                                typeString = getContext().getString(R.string.pasturage);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/grass3.png").read()));
                                break;
                            case 3: //mountains
                                typeString = getContext().getString(R.string.mountains);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/hills.png").read()));
                                break;
                            case 4: // field
                                typeString = getContext().getString(R.string.field);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/grains2.png").read()));
                                break;
                            case 5: //gravel
                                typeString = getContext().getString(R.string.gravel);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/stone.png").read()));
                                break;
                            case 6: //lake
                                typeString = getContext().getString(R.string.lake);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/water.png").read()));
                                break;
                            case 7: //goldmine
                                typeString = getContext().getString(R.string.goldmine);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/mountain.png").read()));
                                break;
                            case 8: //ruin
                                typeString = getContext().getString(R.string.ruin);
                                detailImg.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/ruin1.png").read()));
                                break;
                            // A type outside 0 to 8 shows "ERROR " and leaves the image set by the
                            // layout.
                            default:
                                typeString = "ERROR ";
                        }
                        detailName.setText(typeString + " (Lv." + fieldLevel + ")");
                        detailShort.setText("---");
                    }
                }
            } catch (Exception e) {
                // Any failure while filling the panel, such as a missing key, is only logged, so
                // the attacker troop list below is still built.
                Log.e("Urland", e.getMessage(), e);
            }
            //handle attacker attack list
            lv = (ListView) findViewById(R.id.attlist);
            // Keys map as follows: "t" to type, "s" to speed and "a" to carry. An image is copied
            // only when the entry has an "id" and the troop DAO finds a stored troop for the
            // current server id. If an entry fails to parse, reading stops but the troops already
            // read are kept.
            List<Troop> attList = new LinkedList<Troop>(); //prepared troops
            try {
                JSONArray arr = a.getJSONArray("troops");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject j = arr.getJSONObject(i);
                    //go through each troop (on buildings)
                    Troop tr = new Troop();
                    tr.setName(j.getString("name"));
                    tr.setType(j.getInt("t"));
                    tr.setSpeed(j.getInt("s"));
                    tr.setCarry(j.getInt("a"));
                    if (j.has("id")) {
                        Troop troop = AndroidLauncher.getInstance().getTroopDAO().loadTroop(
                                AndroidLauncher.getInstance().getServerId(), j.getLong("id"));
                        if (troop != null) {
                            tr.setImg(troop.getImg());
                        }
                    }
                    attList.add(tr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The damage block appears only when the report has "dmg". Missing damage fields show
            // as 0 or empty text through the opt calls, and the image is set only when a housing
            // with an image is found for the id.
            if(rep!=null) {
                if (rep.has("dmg")) {
                    JSONObject dmg = rep.optJSONObject("dmg");
                    findViewById(R.id.reportdmg).setVisibility(View.VISIBLE);
                    TextView t = (TextView) findViewById(R.id.dmgDmg);
                    t.setText(Integer.toString(dmg.optInt("dmg")));
                    t = (TextView) findViewById(R.id.dmgLevel);
                    t.setText(Integer.toString(dmg.optInt("lvl")));
                    t = (TextView) findViewById(R.id.dmgName);
                    t.setText(dmg.optString("name"));
                    Housing h = AndroidLauncher.getInstance().getWorld().findHousing(dmg.optInt("id"));
                    if(h!=null && h.getImg()!=null){
                        ImageView img = (ImageView) findViewById(R.id.dmgImg);
                        img.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(h.getImg())));
                    }
                }
            }

            // In a transport report each troop's carry value is shown as its amount. For example,
            // a troop read with "a":120 becomes a row with amount 120.
            if (layout == R.layout.dialog_transportreport) {
                List<TroopAmount> atlist = new LinkedList<>();
                TroopAmountAdapter tla = new TroopAmountAdapter(getContext(), atlist);
                lv.setAdapter(tla);
                for(Troop tr:attList){
                    TroopAmount t = new TroopAmount();
                    t.setAmount(tr.getCarry());
                    t.setName(tr.getName());
                    t.setTroop(tr);
                    t.setTroopType(tr.getType());
                    tla.getData().add(t);
                }
                tla.notifyDataSetChanged();
                setListViewHeightBasedOnItems(lv);
            } else {
                // Battle reports show the troops with the report_troop row layout instead.
                TroopListAdapter tla = new TroopListAdapter(getContext(),
                        new LinkedList<Troop>(),
                        R.layout.report_troop);
                lv.setAdapter(tla);

                tla.getData().addAll(attList);
                tla.notifyDataSetChanged();
                setListViewHeightBasedOnItems(lv);
            }
        }

        //handle defender defense List
        lv = (ListView) findViewById(R.id.deflist);
        List<Troop> defList = new LinkedList<Troop>(); //prepared troops
        try {
            JSONArray arr = d.getJSONArray("troops");
            for (int i = 0; i < arr.length(); i++) {
                JSONObject j = arr.getJSONObject(i);
                //go through each troop (on buildings)
                Troop tr = new Troop();
                tr.setName(j.getString("name"));
                tr.setType(j.getInt("t"));
                tr.setSpeed(j.getInt("s"));
                tr.setCarry(j.getInt("a"));
                if (j.has("id")) {
                    Troop troop = AndroidLauncher.getInstance().getTroopDAO().loadTroop(
                            AndroidLauncher.getInstance().getServerId(), j.getLong("id"));
                    if (troop != null) {
                        tr.setImg(troop.getImg());
                    }
                }
                defList.add(tr);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Transport reports hide the defender list, but it is still filled below whenever the view
        // exists.
        if (layout == R.layout.dialog_transportreport) {
            if (lv != null)
                lv.setVisibility(View.GONE);
        }

        if (!defList.isEmpty()) {
            Log.i("Urland", "DefList: size=" + defList.size());
        }
        // The null check covers layouts without a deflist view. The empty view is shown when no
        // defender troops were parsed.
        if (lv != null) {
            lv.setEmptyView(findViewById(R.id.emptyDef));
            TroopListAdapter tla = new TroopListAdapter(getContext(),
                    new LinkedList<Troop>(),
                    R.layout.report_troop);
            lv.setAdapter(tla);
            tla.getData().addAll(defList);
            tla.notifyDataSetChanged();
            setListViewHeightBasedOnItems(lv);
            Log.i("Urland", "deflist has " + lv.getCount() + " entries");
        }

        //resources
        lv = (ListView) findViewById(R.id.lootlist);
        List<CostHolder> cs = new LinkedList<CostHolder>();

        if (r != null) {
            try {
                if (r.has("flesh")) {
                    cs.add(new CostHolder(R.drawable.res_flesh, c.getString(R.string.flesh), r.getInt("flesh"), r.getInt("flesh")));
                }
                if (r.has("gold")) {
                    cs.add(new CostHolder(R.drawable.res_gold, c.getString(R.string.gold), r.getInt("gold"), r.getInt("gold")));
                }
                if (r.has("ore")) {
                    cs.add(new CostHolder(R.drawable.res_ore, c.getString(R.string.ore), r.getInt("ore"), r.getInt("ore")));
                }
                if (r.has("plant")) {
                    cs.add(new CostHolder(R.drawable.res_plant, c.getString(R.string.plants), r.getInt("plant"), r.getInt("plant")));
                }
                if (r.has("stone")) {
                    cs.add(new CostHolder(R.drawable.res_stone, c.getString(R.string.stone), r.getInt("stone"), r.getInt("stone")));
                }
                if (r.has("wood")) {
                    cs.add(new CostHolder(R.drawable.res_wood, c.getString(R.string.wood), r.getInt("wood"), r.getInt("wood")));
                }
                if (r.has("water")) {
                    cs.add(new CostHolder(R.drawable.res_water, c.getString(R.string.water), r.getInt("water"), r.getInt("water")));
                }
                if (r.has("rune1")) {
                    cs.add(new CostHolder(0, c.getString(R.string.rune1), r.getInt("rune1"), r.getInt("rune1")));
                }
                if (r.has("rune2")) {
                    cs.add(new CostHolder(0, c.getString(R.string.rune2), r.getInt("rune2"), r.getInt("rune2")));
                }
            } catch (Exception e) {
                Log.w("Urland", e.getMessage(), e);
            }
        }
        // With no "r" object, or none of the keys above, cs is empty and the emptyResource view is
        // shown instead.
        lv.setEmptyView(findViewById(R.id.emptyResource));
        CostAdapter ca = new CostAdapter(getContext(), R.layout.report_resources, cs);
        lv.setAdapter(ca);
        ca.notifyDataSetChanged();

        setListViewHeightBasedOnItems(lv);

        // Both buttons act on the stored message; see delMessage and answerMessage.
        Button b = (Button) findViewById(R.id.del_button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delMessage();
            }
        });

        b = (Button) findViewById(R.id.answer_button);
        b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                answerMessage();
            }
        });

        //handle hero attacks / buffs (str, dex, rec, life)
        lv = (ListView) findViewById(R.id.hlist);

        // The adapter is created even when the layout has no hlist view, so the hero parsing below
        // can fill it without checks.
        hsa = new HeroStatAdapter(getContext(), new LinkedList<HeroStat>(), R.layout.herostat_row);

        if (lv != null) {
            lv.setAdapter(hsa);
        }


        // The attacker hero's name and portrait come from the nested "hero" object. Its str, dex,
        // rec and life come from the attacker object itself and default to "0".
        if (a != null && a.has("hero")) {
            //jej, theres a hero
            HeroStat hs = new HeroStat();
            try {
                hs.setName(a.getJSONObject("hero").getString("name"));
                hs.setPortrait(a.getJSONObject("hero").getInt("portrait"));

                hs.setStr(a.optString("str", "0"));
                hs.setDex(a.optString("dex", "0"));
                hs.setRec(a.optString("rec", "0"));
                hs.setLife(a.optString("life", "0"));

                hsa.getData().add(hs);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //handle defender hero in def list
        if (d != null && d.has("hero")) {
            try {
                JSONArray arr = d.getJSONArray("hero");
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject dh = arr.getJSONObject(i);
                    //go through each hero
                    HeroStat hs = new HeroStat();
                    hs.setName(dh.getString("name"));
                    hs.setPortrait(dh.getInt("portrait"));
                    // A hero's buff is the entry in "buffs" whose "id" equals the hero's "atid"
                    // compared as int, and a later match overwrites an earlier one. For example,
                    // atid 7 with buffs [{"id":3},{"id":7,"str":"5"}] gives str "5" and dex, rec
                    // and life "0". Heroes with no match keep their HeroStat defaults.
                    if (dh.has("atid") && d.has("buffs")) {
                        //we have an attack hero from attacker who buffs current hero -> search
                        Long id = dh.getLong("atid");
                        JSONArray buffs = d.getJSONArray("buffs");
                        for (int j = 0; j < buffs.length(); j++) {
                            //loop through buffs to find matching
                            JSONObject buff = buffs.getJSONObject(j);
                            if (buff.getInt("id") == id.intValue()) {
                                hs.setStr(buff.optString("str", "0"));
                                hs.setDex(buff.optString("dex", "0"));
                                hs.setRec(buff.optString("rec", "0"));
                                hs.setLife(buff.optString("life", "0"));
                            }
                        }
                    }
                    hsa.getData().add(hs);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A single notify covers both the attacker hero and the defender heroes.
        hsa.notifyDataSetChanged();

        // The share button is optional in the layout, and transport reports hide it.
        ImageButton ib = (ImageButton) findViewById(R.id.btn_share);
        if (ib != null) {
            ib.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pressShare();
                }
            });
            if (layout == R.layout.dialog_transportreport) {
                ib.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Parses the report again to pick the share category and outcome passed to facebookShare with
     * a screenshot and the subject. Any failure, including a JSON error, is only logged.
     */
    private void pressShare() {
        try {
            //share the information using Facebook
            boolean win = false;
            JSONObject report = new JSONObject(message.getText());
            // Any result other than "win" counts as a loss.
            if ("win".equals(report.optString("result"))) {
                win = true;
            }
            JSONObject a = report.optJSONObject("attacker");
            JSONObject d = report.optJSONObject("target");
            // The outpost branch needs both "outpost" on the target and "conquer" on the report.
            // Its result defaults to "loose".
            if (d != null && d.optBoolean("outpost", false) && report.optBoolean("conquer", false)) {
                //this is an outpost conquer
                String result = report.optString("result", "loose");
                // When the target player is the local user, a "win" result is shared as
                // "outpost"/"loose". Any other result only rewrites the subject, using
                // reportLooseOutpost with the coordinates and city name, and shares nothing.
                if (d.optString("player", "").equals(AndroidLauncher.getInstance().getUsername())) {
                    //own outpost was conquered by someone
                    if ("win".equals(result)) {
                        AndroidLauncher.getInstance().facebookShare(takeScreenShot(null),
                                "outpost",
                                "loose",
                                message.getSubject());
                    } else {
                        message.setSubject(c.getString(R.string.reportLooseOutpost, d.getInt("cityX"),
                                d.getInt("cityY"), d.getString("city")));
                    }
                } else {
                    //someone conquered outpost
                    if ("win".equals(result)) {
                        AndroidLauncher.getInstance().facebookShare(takeScreenShot(null),
                                "outpost",
                                "conquer",
                                message.getSubject());
                    } else {
                        AndroidLauncher.getInstance().facebookShare(takeScreenShot(null),
                                "battle",
                                (win ? "win" : "loose"),
                                message.getSubject());
                    }
                }
            } else {
                // Outside outpost conquests, both attacker branches share "battle" with win or
                // loose taken from the result. Nothing is shared when the report has no attacker.
                if (a != null) {
                    if (a.optString("player", "").equals(AndroidLauncher.getInstance().getUsername())) {
                        // a is local player, own battle
                        AndroidLauncher.getInstance().facebookShare(takeScreenShot(null),
                                "battle",
                                (win ? "win" : "loose"),
                                message.getSubject()
                        );
                    } else {
                        // someone other attacker attacked
                        AndroidLauncher.getInstance().facebookShare(takeScreenShot(null),
                                "battle",
                                (win ? "win" : "loose"),
                                message.getSubject()
                        );
                    }
                }
            }
        } catch (Exception e) {
            Log.i("Urland", e.getMessage());
        }
    }

    /**
     * Delete button handler
     */
    public void delMessage() {
        // Deletes the stored message through the message DAO, refreshes the MessageActivity list,
        // then closes the dialog.
        AndroidLauncher.getInstance().getMessageDAO().deleteEntry(message);
        ((MessageActivity) c).updateList();
        dismiss();
    }

    public void answerMessage() {
        // Builds a forward of the report and opens WriteMessageDialog. The callback refreshes the
        // list and closes this dialog through runOnUiThread, so that work runs on the UI thread
        // whichever thread invokes the callback.
        final Message m = message.createForward();
        WriteMessageDialog.showDialog(c, m, new Runnable() {
            @Override
            public void run() {
                ((MessageActivity) c).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((MessageActivity) c).updateList();
                        dismiss();
                    }
                });
            }
        });
    }

    /**
     * Rebuilds the tabs from the layout's static children. The i-th text view in the widget is
     * paired with the i-th child of the tab content; its String tag becomes the tab tag, and its
     * text and background become the indicator. A text view without a background gets a text-only
     * indicator.
     */
    protected void initTabs() {

        tabHost = (TabHost) findViewById(R.id.itemsTabHost);
        if (tabHost == null) return;

        tabHost.setup();

        TabWidget widget = tabHost.getTabWidget();
        FrameLayout tabContent = tabHost.getTabContentView();
        // The old indicator views must be captured before removeAllViews clears the widget.
        TextView[] oldTextViews = new TextView[widget.getTabCount()];
        int count = 0;
        for (count = 0; count < widget.getTabCount(); count++) {
            oldTextViews[count] = (TextView) widget.getChildTabViewAt(count);
        }

        widget.removeAllViews();
        // All content views start hidden, and the TabHost shows the one belonging to the selected
        // tab.
        for (count = 0; count < tabContent.getChildCount(); count++) {
            tabContent.getChildAt(count).setVisibility(View.GONE);
        }

        for (count = 0; count < oldTextViews.length; count++) {

            final TextView tabWidgetTextView = oldTextViews[count];
            final View tabContentView = tabContent.getChildAt(count);

            TabHost.TabSpec spec = tabHost.newTabSpec((String) tabWidgetTextView.getTag());
            spec.setContent(new TabHost.TabContentFactory() {
                @Override
                public View createTabContent(String tag) {
                    return tabContentView;
                }
            });
            if (tabWidgetTextView.getBackground() == null) {
                spec.setIndicator(tabWidgetTextView.getText());
            } else {
                spec.setIndicator(tabWidgetTextView.getText(),
                        tabWidgetTextView.getBackground());
            }
            tabHost.addTab(spec);
        }
        // The newly created indicator views, not the original text views, receive the tab_bg
        // background.
        for (count = 0; count < widget.getChildCount(); count++) {
            widget.getChildAt(count).setBackgroundResource(R.drawable.tab_bg);
        }
    }
}
