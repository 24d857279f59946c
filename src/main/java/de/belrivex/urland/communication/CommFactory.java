/*
 * Gathers the client's server calls behind static entry points. Most methods build one request
 * object, through that request type's createRequest factory or its constructor, and hand it to the
 * shared CommunicationHandler singleton with submit, so the handler and the request decide when
 * and how it runs. Callbacks and screen objects given by the caller are passed on to the request
 * unchanged. Many methods read the server id and current city from the AndroidLauncher singleton
 * at call time, so that state must already be set when they are called. The field actions flatten
 * a troop map into numbered parameters, startPvp drives the separate PvP link on a BackgroundTask
 * instead of submitting, and unzip is a standalone file utility.
 */
package de.belrivex.urland.communication;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import de.belrivex.urland.android.AccountActivity;
import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.Alliance;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.CityAccessoire;
import de.belrivex.urland.pojo.CityMap;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.HeroTask;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.pojo.Message;
import de.belrivex.urland.pojo.PvpMapDefinition;
import de.belrivex.urland.pojo.Quest;
import de.belrivex.urland.pojo.RankHero;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.ShopItem;
import de.belrivex.urland.pojo.SkillType;
import de.belrivex.urland.pojo.Ticket;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.util.PvpCommLinkInterface;
import de.belrivex.urland.view.AllianceActivity;
import de.belrivex.urland.view.BattleActivity;
import de.belrivex.urland.view.BuildActivity;
import de.belrivex.urland.view.CityViewActivity;
import de.belrivex.urland.view.CreateCityActivity;
import de.belrivex.urland.view.HelpActivity;
import de.belrivex.urland.view.HeroTournamentActivity;
import de.belrivex.urland.view.ItemsActicity;
import de.belrivex.urland.view.LinkActivity;
import de.belrivex.urland.view.RankingActivity;
import de.belrivex.urland.view.TrainActivity;
import de.belrivex.urland.view.dialogs.ArenaDialog;
import de.belrivex.urland.view.dialogs.TeachTroopDialog;
import de.belrivex.urland.view.dialogs.TournamentScoresDialog;
import de.belrivex.urland.view.util.BackgroundTask;
import de.belrivex.urland.view.util.CustomToast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommFactory {

    /**
     * DOES FAIL IF NOT IDLE ON ANOTHER LINK
     * @param city current City Id
     * @param server Current Server ID
     */
    public static void ping(final Integer city, final Integer server)
    {
        // When the handler is busy, the ping is neither queued nor retried. The call returns with
        // no sign that nothing was sent. forcePing below submits regardless of the idle state.
        if (CommunicationHandler.get().isIdle()) {
            final Ping f = Ping.createRequest(city, server);

            CommunicationHandler.get().submit(f);
        }
    }

    /**
     *
     * @param c Context for Blockingrequest
     * @param city CityId
     * @param server current server id
     */
    public static void forcePing(Context c, final Integer city, final Integer server)
    {
        // With a context, the request is built and submitted on that Activity's UI thread. The
        // cast means c must be an Activity, or a ClassCastException is thrown here on the caller's
        // thread.
        if (c != null) {
            ((Activity) c).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Ping f = Ping.createRequest(city, server  );
                    // Blocking mode and the progress text are set before submit, so they are
                    // already on the request when the handler receives it.
                    f.setBlocking(c);
                    f.progressString = "Synchronizing...";
                    CommunicationHandler.get().submit(f);
                }
            });
        }
        else {
            // In this branch c is null, so setBlocking receives null and the request is built and
            // submitted on the calling thread.
            Ping f = Ping.createRequest(city, server);
            f.setBlocking(c);
            f.progressString = "Synchronizing...";
            CommunicationHandler.get().submit(f);
        }
    }

    /**
     * Build, upgrade and downgrade share one shape: city, server, building position, and a
     * housing-type or next id, all forwarded unchanged to the factory together with runner.
     */
    public static void createBuildRequest(final Integer city, final Long server, Integer position, final Long housingType, Runnable runner)
    {
        BuildRequest f = BuildRequest.createRequest(city, server, position, housingType, runner);

        CommunicationHandler.get().submit(f);
    }

    /**
     * Unlike the build and downgrade calls, the upgrade factory also receives the Activity.
     */
    public static void createUpgradeRequest(Activity a, final Integer city, final Long server, final Integer position, final Long next, Runnable runner)
    {
        UpgradeRequest f = UpgradeRequest.createRequest(a, city, server, position, next, runner);

        CommunicationHandler.get().submit(f);
    }

    public static void createDowngradeRequest(final Integer city, final Long server, final Integer position, final Long next, Runnable runner)
    {
        DowngradeRequest f = DowngradeRequest.createRequest(city, server, position, next, runner);

        CommunicationHandler.get().submit(f);

    }

    /**
     * FetchServers is made with its constructor, not a factory, and onFinish goes straight into
     * it.
     */
    public static void fetchServers(Runnable onFinish)
    {
        FetchServers f = new FetchServers(onFinish);
        CommunicationHandler.get().submit(f);
    }

    public static void register(Runnable onFinish)
    {
        RegisterRequest r = RegisterRequest.createRequest(onFinish);
        CommunicationHandler.get().submit(r);
    }

    /**
     * This overload is for callers without a screen: LoadContent receives null as its Activity.
     */
    public static void loadContent(Runnable onFinish, final int serverId)
    {
        LoadContent r = LoadContent.createRequest(null, onFinish, serverId);
        CommunicationHandler.get().submit(r);
    }

    /**
     * Same request as the overload above, but LoadContent receives the given Activity.
     */
    public static void loadContent(Activity act, Runnable onFinish, final int serverId)
    {
        LoadContent r = LoadContent.createRequest(act, onFinish, serverId);
        CommunicationHandler.get().submit(r);
    }

    /**
     * serverId is narrowed to int with intValue before it reaches LoadPlayer, so a null serverId
     * throws NullPointerException here.
     */
    public static void loadPlayer(Activity a, Runnable runnable, Long serverId) {
        LoadPlayer r = LoadPlayer.createRequest(a, runnable, serverId.intValue());
        CommunicationHandler.get().submit(r);

    }

    /**
     * Both ids stay Long here, unlike loadPlayer, which narrows the server id.
     */
    public static void selectRace(Activity a, Runnable runnable, Long serverId, Long raceId) {
        SelectRace r = SelectRace.createRequest(a, runnable, serverId, raceId);
        CommunicationHandler.get().submit(r);
    }

    /**
     * DownloadFile gets null as its first argument here. The Activity overload below passes the
     * screen instead. The third constructor argument is null in both.
     */
    public static void download(String img, Runnable r) {
        DownloadFile df = new DownloadFile(null, img, null, r);
        CommunicationHandler.get().submit(df);
    }

    public static void loadInventory(Runnable runnable, Long serverId) {
        // As in loadPlayer, serverId must be non-null because intValue is called on it.
        LoadInventory r = LoadInventory.createRequest(runnable, serverId.intValue());
        CommunicationHandler.get().submit(r);
    }

    public static void download(Activity a, String img, Runnable r) {
        DownloadFile df = new DownloadFile(a, img, null, r);
        CommunicationHandler.get().submit(df);
    }

    /**
     * The factory takes the token first and the callback second, the reverse of this method's
     * parameters.
     */
    public static void registerGcm(Runnable runnable, String gcm) {
        RegisterGcm r = RegisterGcm.createRequest(gcm, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void useItem(final Runnable onFinish, final Integer server, final Integer city, final Integer itemId, final Integer lAmount, Activity activity) {
        UseItemRequest r = UseItemRequest.createRequest(onFinish, server, city, itemId, lAmount, activity);
        CommunicationHandler.get().submit(r);
    }

    public static void messageAck(final Runnable onFinish, final String id) {
        // The server id comes from the AndroidLauncher singleton at call time, as in sendMessage
        // below, instead of being passed in.
        MessageACK r = MessageACK.createRequest(onFinish, AndroidLauncher.getInstance().getServerId(), id);
        CommunicationHandler.get().submit(r);
    }

    public static void sendMessage(final Message message, final Runnable runnable) {
        MessageSend r = MessageSend.createRequest(runnable, AndroidLauncher.getInstance().getServerId(), message);
        CommunicationHandler.get().submit(r);
    }

    public static void fetchGift() {
        // Takes no arguments and no callback. FetchGift is built with its constructor.
        FetchGift f = new FetchGift();
        CommunicationHandler.get().submit(f);

    }

    public static void createResearchRequest(int city, long server, final long researchId, Runnable runner) {
        // city and server arrive as primitives here, so no null can reach the factory.
        ResearchRequest f = ResearchRequest.createRequest(city, server, researchId, runner);

        CommunicationHandler.get().submit(f);
    }

    public static void createTrainRequest(TrainActivity a, int city, long server, int amount,final long id, Runnable runner) {
        // Among the build, research and train calls, only the train request receives a screen
        // object, the TrainActivity.
        TrainRequest f = TrainRequest.createRequest(a, city, server, amount, id, runner);

        CommunicationHandler.get().submit(f);
    }

    public static void createShopContentRequest(final long server, Runnable runner) {
        ShopContent f = ShopContent.createRequest(server, runner);

        CommunicationHandler.get().submit(f);
    }

    /**
     * Sends troops to the field at offset dx, dy from the city. Every Integer and Long argument
     * must be non-null because toString is called on each. For example, troops {3→50, 7→20} yields
     * trcount=2, trtype0=3, trcount0=50, trtype1=7, trcount1=20, with indices following the map's
     * iteration order. An empty map gives trcount=0 and no pairs.
     */
    public static void attackField(Integer city, Long server, Integer dx, Integer dy, Long hero, Map<Integer, Integer> troops, Runnable runner) {
        Map<String, String> params = SecureBaseCommunication.createParams(
            "server",             server.toString(),
            "city",             city.toString(),
            "dx",             dx.toString(),
                "dy",             dy.toString(),
                "trcount",        Integer.toString(troops.size())
        );
        // hero is added after createParams. It must be non-null too. spyField and transportField
        // send no hero key at all.
        params.put("hero", hero.toString());
        // i numbers the pairs from 0, independent of the troop type ids. Indices therefore always
        // run from 0 to trcount minus 1. The bare key trcount holds the entry count and is
        // distinct from the suffixed keys trcount0, trcount1 and so on.
        int i = 0;
        for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
            params.put("trtype" + i, Integer.toString(e.getKey()));
            params.put("trcount" + i, Integer.toString(e.getValue()));
            ++i;
        }

        AttackFieldRequest f = new AttackFieldRequest(params, runner);

        CommunicationHandler.get().submit(f);
    }

    /**
     * Same numbered troop layout as attackField, but without a hero key. The result goes to
     * SpyFieldRequest.
     */
    public static void spyField(Integer city, Long server, Integer dx, Integer dy, Map<Integer, Integer> troops, Runnable runner) {
        Map<String, String> params = SecureBaseCommunication.createParams(
                "server",         server.toString(),
                "city",           city.toString(),
                "dx",             dx.toString(),
                "dy",             dy.toString(),
                "trcount",        Integer.toString(troops.size())
        );

        int i = 0;
        for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
            params.put("trtype" + i, Integer.toString(e.getKey()));
            params.put("trcount" + i, Integer.toString(e.getValue()));
            ++i;
        }

        SpyFieldRequest f = new SpyFieldRequest(params, runner);

        CommunicationHandler.get().submit(f);
    }

    /**
     * Sends troops in the attackField layout, without a hero, plus the resources to carry. what
     * must be non-null because each of its getters is read.
     */
    public static void transportField(Integer city, Long server, Integer dx, Integer dy, Map<Integer, Integer> troops, ResourceCost what, Runnable runner) {
        Map<String, String> params = SecureBaseCommunication.createParams(
                "server",         server.toString(),
                "city",           city.toString(),
                "dx",             dx.toString(),
                "dy",             dy.toString(),
                "trcount",        Integer.toString(troops.size())
        );

        int i = 0;
        for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
            params.put("trtype" + i, Integer.toString(e.getKey()));
            params.put("trcount" + i, Integer.toString(e.getValue()));
            ++i;
        }

        // Only amounts above zero add a key, so zero and negative values are left out entirely.
        // For example, flesh 0, wood 120 and gold 5 yield wood=120 and gold=5 with no flesh key.
        // If every amount is zero, only the troop parameters are sent.
        if (what.getFlesh() > 0) params.put("flesh", Integer.toString(what.getFlesh()));
        if (what.getWater() > 0) params.put("water", Integer.toString(what.getWater()));
        if (what.getWood() > 0) params.put("wood", Integer.toString(what.getWood()));
        if (what.getOre() > 0) params.put("ore", Integer.toString(what.getOre()));
        if (what.getGold() > 0) params.put("gold", Integer.toString(what.getGold()));
        if (what.getStone() > 0) params.put("stone", Integer.toString(what.getStone()));
        if (what.getPlant() > 0) params.put("plant", Integer.toString(what.getPlant()));

        TransportRequest f = new TransportRequest(params, runner);

        CommunicationHandler.get().submit(f);
    }

    /**
     * Builds exactly the parameter set of attackField, including hero. Only the request type,
     * EnforceFieldRequest, differs.
     */
    public static void enforceField(Integer city, Long server, Integer dx, Integer dy, Long hero, Map<Integer, Integer> troops, Runnable runner) {
        Map<String, String> params = SecureBaseCommunication.createParams(
                "server",             server.toString(),
                "city",             city.toString(),
                "dx",             dx.toString(),
                "dy",             dy.toString(),
                "trcount",        Integer.toString(troops.size())
        );
        params.put("hero", hero.toString());
        int i = 0;
        for (Map.Entry<Integer, Integer> e : troops.entrySet()) {
            params.put("trtype" + i, Integer.toString(e.getKey()));
            params.put("trcount" + i, Integer.toString(e.getValue()));
            ++i;
        }

        EnforceFieldRequest f = new EnforceFieldRequest(params, runner);

        CommunicationHandler.get().submit(f);
    }

    public static void buyItem(final Integer lAmount, final ShopItem item, final Runnable onFinish, final Activity act) {
        // The server id is read from AndroidLauncher. Amount, shop item, callback and activity are
        // forwarded as given.
        BuyItemRequest r = BuyItemRequest.createRequest(AndroidLauncher.getInstance().getServerId(), lAmount, item, onFinish, act);
        CommunicationHandler.get().submit(r);
    }

    public static void registerEmail(final Activity ctx ,final String s) {
        // No completion callback is passed: the factory's third argument is null. changePassword
        // below does the same.
        RegisterMail r = RegisterMail.createRequest(ctx, s, null);
        CommunicationHandler.get().submit(r);
    }

    public static void changePassword(final Activity c, final String pass)
    {
        ChangePass r = ChangePass.createRequest(c, pass, null);
        CommunicationHandler.get().submit(r);
    }

    public static void changeName(final Activity c, final String name, final Runnable runnable)
    {
        ChangeName r = ChangeName.createRequest(c, name, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void postBuy(String orgJson, String signature) {
        // Forwards the JSON string and its signature unchanged to PostBuy, with no callback.
        PostBuy f = PostBuy.createRequest(orgJson, signature);
        CommunicationHandler.get().submit(f);
    }

    public static void fetchCityMap(CityMap cityMap) {
        // The server id comes from AndroidLauncher, and the CityMap object is handed to the
        // request.
        FetchCityMapRequest r = FetchCityMapRequest.createRequest(AndroidLauncher.getInstance().getServerId(), cityMap);
        // The factory can return null, and then nothing is submitted and the call has no effect.
        // loadQuests, loadServerMessages, acceptQuest, sendChat and loadEvents use the same guard.
        if (r != null) CommunicationHandler.get().submit(r);
    }

    public static void loadQuests() {
        // getServerId is narrowed to int with a cast, and LoadQuests receives null as its first
        // argument. loadServerMessages and loadEvents below follow the same pattern.
        LoadQuests r = LoadQuests.createRequest(null, (int)AndroidLauncher.getInstance().getServerId());
        if (r != null) CommunicationHandler.get().submit(r);
    }

    public static void loadServerMessages() {
        LoadServerMessages r = LoadServerMessages.createRequest(null, (int)AndroidLauncher.getInstance().getServerId());
        if (r != null) CommunicationHandler.get().submit(r);
    }

    public static void acceptQuest(Quest quest, final Runnable onAccept) {
        AcceptQuest r = AcceptQuest.createRequest(quest, onAccept);
        if (r != null) CommunicationHandler.get().submit(r);
    }

    public static void sendChat(final String text, final String channel) {
        SendChatRequest r = SendChatRequest.createRequest(text, channel);
        if (r != null) CommunicationHandler.get().submit(r);
    }

    public static void loadTopb(RankingActivity rankingActivity) {
        // Both ranking loads hand the RankingActivity to the request and pass no Runnable.
        TopbRequest r = TopbRequest.createRequest(rankingActivity);
        CommunicationHandler.get().submit(r);

    }

    public static void loadTopc(RankingActivity rankingActivity) {
        TopcRequest r = TopcRequest.createRequest(rankingActivity);
        CommunicationHandler.get().submit(r);
    }

    public static void boost(final Action action, final InventoryItem item, final Runnable onFinish) {
        // The action, the inventory item and the callback go to BoostRequest. No server id is
        // passed from here.
        BoostRequest r = BoostRequest.createRequest(action, item, onFinish);
        CommunicationHandler.get().submit(r);
    }

    public static void loadHeroes(Runnable onFinish) {
        LoadHeroes r = LoadHeroes.createRequest(onFinish);
        CommunicationHandler.get().submit(r);
    }

    public static void cityMove(Activity a, int id) {
        // Takes only the Activity and an id, with no callback.
        ChangeCityPos r = ChangeCityPos.createRequest(a, id);
        CommunicationHandler.get().submit(r);
    }

    public static void changeCityName(Activity a, int id, String s, final Runnable onOk) {
        // The new name s and onOk are forwarded together with the id.
        ChangeCityName r = ChangeCityName.createRequest(a, id, s, onOk);
        CommunicationHandler.get().submit(r);

    }

    public static void createHero(Activity c, int cityId, String s, int portrait, Runnable onOk) {
        // portrait is passed as a plain int along with the name and city.
        CreateHero r = CreateHero.createRequest(c, cityId, s, portrait, onOk);
        CommunicationHandler.get().submit(r);
    }

    public static void skillHero(Activity c, long id, int dex, int str, int rec, int life, Runnable onOk) {
        // The four stat values are forwarded unchanged, in the order dex, str, rec, life.
        SkillHero r = SkillHero.createRequest(c, id, dex, str, rec, life, onOk);
        CommunicationHandler.get().submit(r);
    }

    public static void recall(ActionTroop a, Runnable r) {
        // The troop action itself is handed to RecallRequest. No server or city id is added here.
        RecallRequest rr = RecallRequest.createRequest(a, r);
        CommunicationHandler.get().submit(rr);
    }

    public static void loadEvents() {
        LoadEvents r = LoadEvents.createRequest(null, (int)AndroidLauncher.getInstance().getServerId());
        if (r != null) CommunicationHandler.get().submit(r);
    }

    public static void refill(InventoryItem item, Runnable runnable) {
        // Reuses UseItemRequest with a fixed amount of 1 for the current city. CityViewActivity's
        // instance serves as the activity. getCurrentCity must return a city here, or getId
        // throws.
        UseItemRequest r = UseItemRequest.createRequest(runnable, (int)AndroidLauncher.getInstance().getServerId(), AndroidLauncher.getInstance().getCurrentCity().getId(), (int)item.getId(), 1, CityViewActivity.getInstance());
        CommunicationHandler.get().submit(r);
    }

    public static void trade(String tradeItem, Long tradeAmount, String receiveItem, Event event, Runnable runnable) {
        // The server id is narrowed to int, and the current city is read from AndroidLauncher,
        // before the trade details and event are forwarded.
        TradeRequest r = TradeRequest.createRequest(runnable, (int)AndroidLauncher.getInstance().getServerId()
                , AndroidLauncher.getInstance().getCurrentCity().getId(), tradeItem, tradeAmount, receiveItem, event);
        CommunicationHandler.get().submit(r);
    }

    public static void loadAlliances(Runnable runnable) {
        // The server id is narrowed to int with a cast, as in loadAllianceMembers below.
        LoadAlliances r = LoadAlliances.createRequest(runnable, (int)AndroidLauncher.getInstance().getServerId());
        CommunicationHandler.get().submit(r);
    }

    public static void loadAllianceMembers(Runnable runnable, int alliance) {
        LoadAllianceMembers r = LoadAllianceMembers.createRequest(runnable, (int)AndroidLauncher.getInstance().getServerId(), alliance);
        CommunicationHandler.get().submit(r);
    }

    public static void createAlliance(Activity c, String s, int i, Runnable onOk) {
        CreateAlliance r = CreateAlliance.createRequest(c, s, i, onOk);
        CommunicationHandler.get().submit(r);
    }

    public static void applyAlliance(AllianceActivity aa, Alliance item) {
        // Only the alliance's id is sent, together with the server id from AndroidLauncher.
        ApplyAppliance r = ApplyAppliance.createRequest(aa, AndroidLauncher.getInstance().getServerId(), item.getId());
        CommunicationHandler.get().submit(r);
    }

    public static void leaveAlliance(Runnable runnable) {
        // The server id comes from AndroidLauncher. Nothing else identifies the alliance.
        LeaveAlliance r = LeaveAlliance.createRequest(AndroidLauncher.getInstance().getServerId(), runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadApplications(Long serverId, Integer alliance, Runnable runnable) {
        // From here, the alliance management calls (applications, rank changes, kicks, accept and
        // reject) take the server id from the caller instead of AndroidLauncher.
        LoadApplications r = LoadApplications.createRequest(serverId, alliance, runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void changePlayerRank(Long serverId, Long id, Integer rank, Runnable runnable) {
        ChangeRank r = ChangeRank.createRequest(serverId, id, rank, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void kickPlayer(Long serverId, Long id, Runnable runnable) {
        KickPlayer r = KickPlayer.createRequest(serverId, id, runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void loadHeroTopXp(RankingActivity rankingActivity, Long serverId) {
        // The three hero rankings differ only in request type. Each gets the RankingActivity and
        // the caller's server id.
        LoadHeroTopXp r = LoadHeroTopXp.createRequest(rankingActivity, serverId);
        CommunicationHandler.get().submit(r);
    }

    public static void loadHeroTopPve(RankingActivity rankingActivity, Long serverId) {

        LoadHeroTopPve r = LoadHeroTopPve.createRequest(rankingActivity, serverId);
        CommunicationHandler.get().submit(r);
    }

    public static void loadHeroTopPvp(RankingActivity rankingActivity, Long serverId) {
        LoadHeroTopPvp r = LoadHeroTopPvp.createRequest(rankingActivity, serverId);
        CommunicationHandler.get().submit(r);
    }

    public static void acceptApplication(Long serverId, Long id, Runnable runnable) {
        AcceptAppliance r = AcceptAppliance.createRequest(serverId, id, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void rejectApplication(Long serverId, Long id, Runnable runnable) {
        RejectAppliance r = RejectAppliance.createRequest(serverId, id, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadWearableInventory(Runnable run) {
        LoadWearableInventory r = LoadWearableInventory.createRequest(run, AndroidLauncher.getInstance().getServerId());
        CommunicationHandler.get().submit(r);
    }

    public static void loadEventDetails(EventDialogCallback eventDialog, Event event) {
        // The dialog callback and the event go to LoadEventDetails with the server id from
        // AndroidLauncher.
        LoadEventDetails r = LoadEventDetails.createRequest(eventDialog, event, AndroidLauncher.getInstance().getServerId());
        CommunicationHandler.get().submit(r);
    }

    public static void loadEventRewards(EventDialogCallback eventDialog, Context c) {
        // Takes a separate Context besides the dialog callback. Both are forwarded.
        LoadEventRewards r = LoadEventRewards.createRequest(eventDialog, c, AndroidLauncher.getInstance().getServerId());
        CommunicationHandler.get().submit(r);
    }

    public static void collectRewards() {
        // The server id is narrowed to int, and CityViewActivity's current instance is passed as
        // the screen.
        CollectRewardsRequest r = CollectRewardsRequest.createRequest((int)AndroidLauncher.getInstance().getServerId(), CityViewActivity.getInstance());
        CommunicationHandler.get().submit(r);
    }

    public static void unwear(Hero hero, Long id) {
        // Only hero.getId is read from hero, and the item id is passed as given. wear below has
        // the same shape.
        UnWearRequest r = UnWearRequest.createRequest((int)AndroidLauncher.getInstance().getServerId(), hero.getId(), id);
        CommunicationHandler.get().submit(r);
    }

    public static void wear(Hero hero, Long id) {
        WearRequest r = WearRequest.createRequest((int)AndroidLauncher.getInstance().getServerId(), hero.getId(), id);
        CommunicationHandler.get().submit(r);
    }

    public static void loadBuffs(CityViewActivity cityViewActivity, Runnable runnable) {
        LoadBuffs r = LoadBuffs.createRequest(cityViewActivity, runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void loadTasks(Activity a, Runnable runnable) {
        // Reads both the server id and the current city from AndroidLauncher, so a current city
        // must be set.
        LoadTasks r = LoadTasks.createRequest(a, AndroidLauncher.getInstance().getServerId(), AndroidLauncher.getInstance().getCurrentCity().getId(), runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void acceptTask(Activity a, HeroTask task, Long hero, Runnable runnable) {
        // Like loadTasks, this call takes the current city from AndroidLauncher and adds the task
        // and the chosen hero id.
        AcceptTask r = AcceptTask.createRequest(a, task, hero, AndroidLauncher.getInstance().getServerId(), AndroidLauncher.getInstance().getCurrentCity().getId(), runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void enforceWear(Activity a, Long serverId, InventoryItem selectedItem, WearableInventory wear, Runnable onSuccess, Runnable onFail) {
        // Both outcome callbacks, onSuccess and onFail, are forwarded, so the request decides
        // which one runs.
        EnforceWear r = EnforceWear.createRequest(a, serverId, selectedItem, wear, onSuccess, onFail);
        CommunicationHandler.get().submit(r);
    }

    public static void tradeEvent(Activity a, Long eventId, int i, Runnable runnable) {
        // The int i goes to the factory unchanged, after the event id.
        TradeEventRequest r = TradeEventRequest.createRequest(a, AndroidLauncher.getInstance().getServerId(), eventId, i, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void testLogin(AccountActivity a, Long serverId, String email, String pass, Runnable onSuccess, Runnable onFail) {
        // The credentials and both callbacks are handed to TestLoginRequest.
        TestLoginRequest r = TestLoginRequest.createRequest(a, serverId, email, pass, onSuccess, onFail);
        CommunicationHandler.get().submit(r);
    }

    public static void fetchTreasure(CityViewActivity cityViewActivity, CityAccessoire tag) {
        // The tapped city accessory, tag, is handed to FetchTreasure together with the screen.
        FetchTreasure f = FetchTreasure.createRequest(cityViewActivity, AndroidLauncher.getInstance().getServerId(), tag);
        CommunicationHandler.get().submit(f);
    }

    public static void openChest(CityViewActivity instance, Long serverId, Event luckyChest) {
        OpenChest r = OpenChest.createRequest(instance, serverId, luckyChest);
        CommunicationHandler.get().submit(r);
    }

    public static void acceptChest(CityViewActivity instance, Long serverId, Event luckyChest, Item foundItem) {
        // acceptChest takes the same arguments as openChest, plus the item found.
        AcceptChest r = AcceptChest.createRequest(instance, serverId, luckyChest, foundItem);
        CommunicationHandler.get().submit(r);
    }



    public static void hitCitizen(Long serverId, Integer id, Villager v) {
        // The villager object and the id are forwarded with the caller's server id.
        HitCitizen r = HitCitizen.createRequest(serverId, id, v);
        CommunicationHandler.get().submit(r);
    }

    public static void createCity(CreateCityActivity createCityActivity, ActionTroop actionTroop, String n, Runnable runnable) {
        // The server id comes first in the factory call, ahead of the screen and the troop action.
        CreateCity r = CreateCity.createRequest(AndroidLauncher.getInstance().getServerId(), createCityActivity, actionTroop, n, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void forwardQuestReward(Long serverId, String reward) {
        // Sends the reward string as given. sendGiveAway below builds a SendGiveAwayCode request
        // with the same two arguments.
        ForwardReward r = ForwardReward.createRequest(serverId, reward);
        CommunicationHandler.get().submit(r);

    }

    public static void sendGiveAway(Long serverId, String reward) {
        SendGiveAwayCode r = SendGiveAwayCode.createRequest(serverId, reward);
        CommunicationHandler.get().submit(r);

    }

    public static void loadOwnTradeOffers(BuildActivity buildActivity, Integer cityid) {
        // The trade offer calls all read the server id from AndroidLauncher and give the
        // BuildActivity to the request.
        LoadTradeOffers r = LoadTradeOffers.createRequest(AndroidLauncher.getInstance().getServerId(), buildActivity, cityid);
        CommunicationHandler.get().submit(r);

    }

    public static void createMarketOffer(BuildActivity buildActivity, MarketOffer offer) {
        CreateTradeOffer r = CreateTradeOffer.createRequest(AndroidLauncher.getInstance().getServerId(), buildActivity, offer);
        CommunicationHandler.get().submit(r);

    }

    public static void removeOffer(BuildActivity buildActivity, int id, long offerId) {
        // The int id is widened to long with a cast before it reaches the factory. acceptOffer
        // does the same.
        RemoveTradeOffer r = RemoveTradeOffer.createRequest(AndroidLauncher.getInstance().getServerId(), buildActivity, (long) id, offerId);
        CommunicationHandler.get().submit(r);
    }

    public static void searchOffers(BuildActivity buildActivity, Integer page) {
        // page is passed unchanged.
        SearchTradeOffers r = SearchTradeOffers.createRequest(AndroidLauncher.getInstance().getServerId(), buildActivity, page);
        CommunicationHandler.get().submit(r);

    }

    public static void acceptOffer(BuildActivity buildActivity, int id, Long offerId) {
        AcceptTradeOffer r = AcceptTradeOffer.createRequest(AndroidLauncher.getInstance().getServerId(), buildActivity, (long) id, offerId);
        CommunicationHandler.get().submit(r);
    }

    public static void loadCampaigns(Long serverId, Runnable runnable) {
        // Only the server id and the callback are sent.
        LoadPlayerCampaigns r = LoadPlayerCampaigns.createRequest(serverId, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void startCampaign(Activity c, Integer cityId, Long serverId, Campaign campaign, Long hero, HashMap<Integer, Integer> selectedTroops, Runnable runnable) {
        // selectedTroops is passed as a map, not flattened into numbered keys as in attackField.
        // The factory takes serverId before cityId, the reverse of this method's order.
        StartCampaign r = StartCampaign.createRequest(c, serverId, cityId, campaign, hero, selectedTroops, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadCampaignTroops(Activity c, Long serverId, Campaign campaign, ActionTroop actionForCampaign, Runnable runnable) {
        // The factory takes the troop action before the campaign, the reverse of this method's
        // order.
        TroopCampaign r = TroopCampaign.createRequest(c, serverId, actionForCampaign, campaign, runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void playCampaignQuest(Activity c, Long serverId, ActionTroop actionTroop, CampaignMapQuest campaign, Campaign cmp, Runnable runnable) {
        PlayCampaign r = PlayCampaign.createRequest(c, serverId, actionTroop, campaign, cmp, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void playManualCampaignQuest(Activity c, Long serverId, ActionTroop actionTroop, CampaignMapQuest campaign, Campaign cmp, Runnable runnable) {
        // Takes the same arguments as playCampaignQuest but builds PlayManualCampaign.
        PlayManualCampaign r = PlayManualCampaign.createRequest(c, serverId, actionTroop, campaign, cmp, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void rematWear(Activity c, Long serverId, InventoryItem selectedItem, WearableInventory wear, Runnable onSuccess2) {
        // Has one success callback and no failure callback, unlike enforceWear.
        RematWear r = RematWear.createRequest(c, serverId, selectedItem, wear, onSuccess2);
        CommunicationHandler.get().submit(r);
    }

    public static void hitDaBoxRequest(CityViewActivity c, Long serverId, Long event, Long id, Runnable runnable) {
        // The event id and the item id are both forwarded as Long values.
        HitDaBoxRequest r = HitDaBoxRequest.createRequest(c, serverId, event, id, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void showPlayerInfo(Activity c, Long serverId, Long id) {
        // No callback is passed. The request receives the Activity and the player id.
        LoadPlayerInfo r = LoadPlayerInfo.createRequest(c, serverId, id);
        CommunicationHandler.get().submit(r);
    }

    public static void loadLastChat(Long serverId) {
        // LoadLastChat receives null as its first argument.
        LoadLastChat r = LoadLastChat.createRequest(null, serverId);
        CommunicationHandler.get().submit(r);
    }

    public static void loadTournamentRank(HeroTournamentActivity heroTournamentActivity, Event event) {
        // On LoadTournamentRank, the factory method is named createQuest. The server id is read
        // from AndroidLauncher.
        LoadTournamentRank r = LoadTournamentRank.createQuest(heroTournamentActivity, event, AndroidLauncher.getInstance().getServerId());
        CommunicationHandler.get().submit(r);
    }

    public static void joinTournament(Activity context, Event event, Long hero, Integer weapon, Runnable runnable) {
        // The weapon is passed as an Integer after the hero, and the server id comes from
        // AndroidLauncher.
        JoinTournament r = JoinTournament.createRequest(context, event, hero, weapon, AndroidLauncher.getInstance().getServerId(), runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void attackTournament(Activity a, Event event, Long serverId, RankHero rankHero, Runnable runnable) {
        AttackTournament r = AttackTournament.createRequest(a, event, rankHero, serverId, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void linkWear(LinkActivity a, Long serverId, InventoryItem selectedItem, WearableInventory wear, Integer linkPlace, InventoryItem support, Runnable onFail, Runnable runnable) {
        // A missing support item is sent as id 0L instead of null. selectedItem and wear must be
        // non-null because their ids are read here.
        LinkWear r = LinkWear.createRequest(a, serverId, selectedItem.getId(), wear.getId(), linkPlace, support == null ? 0L : support.getId(), onFail, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void unlinkWear(LinkActivity a, Long serverId, WearableInventory wear, Integer linkPlace, Runnable runnable) {
        // Only wear's id and the link slot are sent.
        UnlinkWear r = UnlinkWear.createRequest(a, serverId, wear.getId(), linkPlace, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void forgeStones(Activity a, Long serverId, Integer cityid, String type, Long amount, Runnable runnable) {
        // This overload names the stone type by a String. The next one passes an Item instead, and
        // both build ForgeStones.
        ForgeStones r = ForgeStones.createRequest(a, serverId, cityid, type, amount, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void forgeStones(Activity a, Long serverId, Integer cityid, Item item, Long amount, Runnable runnable) {
        ForgeStones r = ForgeStones.createRequest(a, serverId, cityid, item, amount, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadHelpGroups(HelpActivity a, String language) {
        // Help groups are loaded by language, and topics below by their parent key.
        LoadHelpGroups r = LoadHelpGroups.createRequest(a, language);
        CommunicationHandler.get().submit(r);
    }
    public static void loadHelpTopics(HelpActivity a, String parent) {
        LoadHelpTopics r = LoadHelpTopics.createRequest(a, parent);
        CommunicationHandler.get().submit(r);
    }

    public static void validatePack(Activity a, String packName, long version, Runnable onComplete) {
        // The pack name and version go to ValidatePack, and onComplete is forwarded.
        ValidatePack r = ValidatePack.createRequest(a, packName, version, onComplete);
        CommunicationHandler.get().submit(r);
    }

    /**
     * Extracts every entry of zipFile below targetDirectory, creating folders as needed. Files
     * that already exist are overwritten, because FileOutputStream truncates them. Both streams
     * are closed in finally blocks. An IOException partway through leaves the earlier entries on
     * disk and propagates to the caller.
     */
    public static void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(
                new BufferedInputStream(new FileInputStream(zipFile)));
        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // Computed once, before the loop. Canonical paths resolve "..", so the check below
            // compares real locations.
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                // reject entries that would escape the target directory
                String filePath = file.getCanonicalPath();
                // With target /data/x, an entry ../y resolves to /data/y and is rejected, while
                // sub/a.txt resolves to /data/x/sub/a.txt and passes. Appending File.separator
                // stops a sibling such as /data/xy from matching the prefix /data/x.
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Entry is outside of the target directory: " + ze.getName());
                // A directory entry needs its own path created, while a file entry only needs its
                // parent.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                // mkdirs returns false when the directory already exists. isDirectory is therefore
                // checked first, so FileNotFoundException is raised only when the directory is
                // still missing after mkdirs fails.
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (!ze.isDirectory()) {
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        // zis.read returns only the current entry's bytes and then -1, so this
                        // loop copies exactly one entry in chunks of up to 8192 bytes.
                        while ((count = zis.read(buffer)) != -1)
                            fout.write(buffer, 0, count);
                    } finally {
                        // Closed in finally, so the file handle is released even when a read or
                        // write fails.
                        fout.close();
                    }
                }
            }
        } finally {
            zis.close();
        }
    }

    public static void playManualCampaignQuestResult(CityViewActivity c, Long serverId, ActionTroop actionTroop, CampaignMapQuest mapQuest, int ef, int er, int em, List<TroopAmount> survive, Campaign campaign, Runnable runnable) {
        // The survivors list and the counts ef, er and em are passed unchanged. The factory takes
        // the campaign before the counts, which is not this method's order.
        PlayCampaignResult r = PlayCampaignResult.createRequest(c, serverId, actionTroop, mapQuest, campaign, ef, er, em, survive, runnable);
        CommunicationHandler.get().submit(r);
    }

    /**
     * Does not go through CommunicationHandler. The work runs inside a BackgroundTask showing the
     * connectingToPvp string, which is started by execute below. Inside, the PvP link is
     * disconnected if open, pointed at the map's port, reconnected, and then given the stacked
     * troop list through enter.
     */
    public static void startPvp(final Activity c, final Integer cityid, final Long serverId, final Long hero, final HashMap<Integer, Integer> selectedTroops, final PvpMapDefinition def, final Runnable runnable) {
        BackgroundTask bt = new BackgroundTask(c, c.getString(R.string.connectingToPvp), new Runnable() {
            public void run() {
                Log.i("Urland", "Connecting to Pvp Map");
                try {
                    PvpCommLinkInterface pvpComm = AndroidLauncher.getInstance().getPvpCommLink();
                    // Disconnecting first means a link left open from an earlier map is not reused
                    // with its old port.
                    if (pvpComm.isConnected()) pvpComm.disconnect();
                    pvpComm.setPort(def.port);
                    pvpComm.connect();
                    List<TroopAmount> tl = new LinkedList<>();
                    for (Map.Entry<Integer, Integer> e : selectedTroops.entrySet()) {
                        TroopAmount t;
                        int am = e.getValue();
                        // split the amount into stacks of at most 100
                        while (am > 0) {
                            t = new TroopAmount();
                            // am % 100 takes the remainder first, and a remainder of 0 means a
                            // full stack of 100. For example, 250 gives stacks 50, 100, 100, and
                            // 300 gives 100, 100, 100. An amount of 0 or less gives no stacks, so
                            // that troop is not sent.
                            t.setAmount(am % 100);
                            if (t.getAmount() == 0) t.setAmount(100);
                            // Every stack from the same entry gets the same troop, looked up in
                            // the world by the map key widened to long.
                            t.setTroop(AndroidLauncher.getInstance().getWorld().findTroop((long) e.getKey().intValue()));
                            am -= t.getAmount();
                            tl.add(t);
                        }
                    }
                    // setOnConnected is called before enter, so the runnable is already registered
                    // when entering begins.
                    pvpComm.setOnConnected(runnable);
                    // Sends the session key, the city id boxed as a Long, the hero, the alliance
                    // id and the stacked troop list.
                    pvpComm.enter(serverId, AndroidLauncher.getInstance().getSessionKey(), new Long(cityid), hero, AndroidLauncher.getInstance().getAllianceId(), tl);
                } catch (Exception e) {
                    // On any failure, the exception is reported to the server through
                    // sendException and logged, the link is disconnected, and the networkError
                    // text is shown as a toast on c.
                    CommFactory.sendException(AndroidLauncher.getInstance().getServerId(), e);
                    Log.i("Urland", e.getMessage(), e);
                    AndroidLauncher.getInstance().getPvpCommLink().disconnect();
                    CustomToast.showToast(c, c.getString(R.string.networkError));
                }
            }
        });
        // Starts the task. startPvp itself returns right away, before the connection is made.
        bt.execute();
    }

    public static void sendException(Long serverId, Exception e) {
        // Sends the exception as a normal request through the handler, so it is queued like any
        // other call.
        SendException r = SendException.createRequest(serverId, e);
        CommunicationHandler.get().submit(r);
    }

    public static void loadAllianceInfoOnly(AllianceActivity c, Long serverId, Alliance item, Runnable runnable) {
        // Three entry points build LoadAllianceInfo in different ways. This one uses
        // createLoadOnlyRequest, loadAllianceInfo uses the plain factory, and editAllianceInfo
        // uses the six-argument form with a null callback and the flags true and false.
        LoadAllianceInfo r = LoadAllianceInfo.createLoadOnlyRequest(c, serverId, item, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadAllianceInfo(AllianceActivity c, Long serverId, Alliance item) {
        LoadAllianceInfo r = LoadAllianceInfo.createRequest(c, serverId, item);
        CommunicationHandler.get().submit(r);
    }

    public static void editAllianceInfo(AllianceActivity c, Long serverId, Alliance alliance) {
        LoadAllianceInfo r = LoadAllianceInfo.createRequest(c, serverId, alliance, null, true, false);
        CommunicationHandler.get().submit(r);
    }

    public static void changeAlliance(AllianceActivity c, Alliance alliance, String minLevel, String desc, Runnable runnable) {
        // minLevel is forwarded as a String alongside the description, with the alliance's id and
        // the server id from AndroidLauncher.
        ChangeAllianceInfo r = ChangeAllianceInfo.createRequest(c, AndroidLauncher.getInstance().getServerId(), alliance.getId(), minLevel, desc, runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void donate(Activity c, Long serverId, Integer cityid, ResourceCost rc, Runnable runnable) {
        // The whole ResourceCost is handed to DonateRequest, unlike transportField, which unpacks
        // it into keys.
        DonateRequest r = DonateRequest.createRequest(c, serverId, cityid, rc, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadLastAllianceChat(long serverId, long allianceId, Runnable ru) {
        // Takes primitive longs, so neither id can be null here. The callback goes first in the
        // factory call.
        LoadLastAllyChat r = LoadLastAllyChat.createRequest(ru, serverId, allianceId);
        CommunicationHandler.get().submit(r);

    }


    public static void upgradeAlliance(AllianceActivity aact, long serverId, long id, Runnable runnable) {
        AllianceUpgrade r = AllianceUpgrade.createRequest(aact, serverId, id, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void extendAlliance(AllianceActivity aact, long serverId, long id, long buff, Runnable runnable) {
        // buff is an extra long id. Otherwise this matches upgradeAlliance.
        AllianceExtend r = AllianceExtend.createRequest(aact, serverId, id, buff, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadAllianceBuffs(AllianceActivity aact, Alliance alliance, Runnable runnable) {
        // Reads the server id from AndroidLauncher and only the id from the alliance.
        AllianceBuffs r = AllianceBuffs.createRequest(aact, AndroidLauncher.getInstance().getServerId(), alliance.getId(), runnable);
        CommunicationHandler.get().submit(r);

    }

    public static void loadCityTeacher(BuildActivity aact, Long serverId, Long cityid, Runnable runnable) {
        // The city id is passed as a Long given by the caller, not read from the current city.
        LoadCityTeacher r = LoadCityTeacher.createRequest(aact, serverId, cityid, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void teachSkill(BuildActivity act, Hero hero, Long oldSKill, SkillType newSkill, Integer newLevel) {
        // Overloaded on Hero versus Troop: this version builds TeachHeroSkill, and the next builds
        // TeachTroopSkill. Both widen the current city's id to long and send the new skill by its
        // id.
        TeachHeroSkill r = TeachHeroSkill.createRequest(act, AndroidLauncher.getInstance().getServerId(), (long) AndroidLauncher.getInstance().getCurrentCity().getId(), hero.getId(), oldSKill, newSkill.getId(), newLevel);
        CommunicationHandler.get().submit(r);
    }

    public static void teachSkill(BuildActivity act, Troop hero, Long oldSKill, SkillType newSkill, Integer newLevel) {
        TeachTroopSkill r = TeachTroopSkill.createRequest(act, AndroidLauncher.getInstance().getServerId(), (long) AndroidLauncher.getInstance().getCurrentCity().getId(), hero.getId(), oldSKill, newSkill.getId(), newLevel);
        CommunicationHandler.get().submit(r);
    }

    public static void loadSkillsForTroop(TeachTroopDialog ttd, BuildActivity act, Troop tr, Runnable runnable) {
        // The dialog and the activity are both forwarded, in the order activity then dialog.
        LoadSkillsForTroop r = LoadSkillsForTroop.createRequest(act, ttd, AndroidLauncher.getInstance().getServerId(), tr.getId(), runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void runWhenIdle(Runnable runnable) {
        // Submits nothing. The runnable is registered with the handler through addOnIdle.
        CommunicationHandler.get().addOnIdle(runnable);
    }

    public static void postFacebookId(String id) {
        // Sends the Facebook id with the server id from AndroidLauncher and no callback.
        FacebookConnect r = FacebookConnect.createRequest(AndroidLauncher.getInstance().getServerId(), id, null);
        CommunicationHandler.get().submit(r);
    }

    public static void sellItem(Activity c, WearableInventory wear, Runnable onOk) {
        // The whole wearable is handed to SellWear with the server id from AndroidLauncher.
        SellWear r = SellWear.createRequest(c, AndroidLauncher.getInstance().getServerId(), wear, onOk);
        CommunicationHandler.get().submit(r);
    }

  public static void createBuyUpgradeRequest(Activity a, Integer city, Long serverId, Integer position, Long housingType, Runnable runner)
    {
        // Same shape as createBuildRequest, but it also takes the Activity and builds
        // BuyUpgradeRequest.
        BuyUpgradeRequest f = BuyUpgradeRequest.createRequest(a, city, serverId, position, housingType, runner);
      CommunicationHandler.get().submit(f);
    }

    public static void loadTickets(HelpActivity act) {
        // The ticket calls use the server id from AndroidLauncher, except sendTicket, which takes
        // it from the caller.
        LoadTickets r = LoadTickets.createRequest(act, AndroidLauncher.getInstance().getServerId());
        CommunicationHandler.get().submit(r);
    }

    public static void sendTicket(Activity c, Long serverId, Long id, String title, String msg, Runnable runnable) {
        SendTicket r = SendTicket.createRequest(c, serverId, id, title, msg, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadTicket(HelpActivity c,  Ticket t, Runnable runnable) {
        LoadTicket r = LoadTicket.createRequest(c, AndroidLauncher.getInstance().getServerId(), t, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void showCampaignScores(BattleActivity c, Long serverId, Campaign weather) {
        // The campaign id is converted with toString and must be non-null.
        LoadCampaignScores r = LoadCampaignScores.createRequest(c, serverId, weather.getId().toString());
        CommunicationHandler.get().submit(r);
    }

    public static void relocateHouse(CityViewActivity c, Integer city, Integer selectedPosition, Integer position, Runnable ru) {
        // The house moves from selectedPosition to position in the given city. The server id comes
        // from AndroidLauncher.
        RelocateHouse r = RelocateHouse.createRequest(c, AndroidLauncher.getInstance().getServerId(), city, selectedPosition, position, ru);
        CommunicationHandler.get().submit(r);
    }

    public static void useXpItem(ItemsActicity c, Hero hero, Integer lAmount, InventoryItem item, Runnable runnable) {
        // The current city's id is widened to long, and only the ids of hero and item are read.
        UseXPOnHero r = UseXPOnHero.createRequest(c, AndroidLauncher.getInstance().getServerId(), (long) AndroidLauncher.getInstance().getCurrentCity().getId(), hero.getId(), lAmount, item.getId(), runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadEventRanking(TournamentScoresDialog c, Event event) {
        // The event id is sent as a String, so the event and its id must be non-null.
        LoadEventRanking r = LoadEventRanking.createRequest(c, AndroidLauncher.getInstance().getServerId(), event.getId().toString());
        CommunicationHandler.get().submit(r);
    }

    public static void addPvpChallenge(Activity act, Long serverId, String opponent, Date date1, Date date2, Date date3, Runnable runnable) {
        // All three proposed dates are forwarded as given.
        AddPvpChallenge r = AddPvpChallenge.createRequest(act, serverId, opponent, date1, date2, date3, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void arenaLoadRequests(ArenaDialog arenaDialog, Long serverId) {
        // The three arena loads differ only in request type. Each gets the dialog and the caller's
        // server id.
        ArenaLoadRequests r = ArenaLoadRequests.createRequest(arenaDialog, serverId);
        CommunicationHandler.get().submit(r);
    }

    public static void arenaLoadSchedule(ArenaDialog arenaDialog, Long serverId) {
        ArenaLoadSchedule r = ArenaLoadSchedule.createRequest(arenaDialog, serverId);
        CommunicationHandler.get().submit(r);

    }

    public static void arenaLoadHistory(ArenaDialog arenaDialog, Long serverId) {
        ArenaLoadHistory r = ArenaLoadHistory.createRequest(arenaDialog, serverId);
        CommunicationHandler.get().submit(r);
    }

    public static void arenaAcceptChallenge(Activity act, Long serverId, Long id, Long time, Runnable runnable) {
        // time is passed as a Long alongside the challenge id.
        AcceptPvpChallenge r = AcceptPvpChallenge.createRequest(act, serverId, id, time, runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void loadRecipes(BuildActivity act, Runnable runnable) {
        // The server id comes from AndroidLauncher, and the BuildActivity is handed to
        // LoadRecipes.
        LoadRecipes r = LoadRecipes.createRequest(act, AndroidLauncher.getInstance().getServerId(), runnable);
        CommunicationHandler.get().submit(r);
    }

    public static void useScroll(Activity act, Long serverId, Long cityid, Long id, Runnable runnable) {
        // The city id here is a Long from the caller, not from the current city.
        UseScroll r = UseScroll.createRequest(act, serverId, cityid, id, runnable);
        CommunicationHandler.get().submit(r);
    }
}
