/*
 * Declares what the game code asks of its host: the current player, city, world and server data,
 * server and trader time, localized labels and texts, image access, and stored credentials. It
 * also declares handlers for taps, map actions, quests, chests, rewards and dialogs.
 * Implementations answer the queries and open the screens. The interface holds no state and
 * requires no call order.
 */
package de.belrivex.urland;

import com.badlogic.gdx.files.FileHandle;

import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityAccessoire;
import de.belrivex.urland.pojo.CityMap;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.PlayerData;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.pojo.TutorialStep;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.pojo.World;
import de.belrivex.urland.util.PvpCommLinkInterface;

import java.io.InputStream;
import java.util.List;

public interface IMainCallback {

    public void tap(CityAccessoire accessoire);

    public long getPlayerId();

    public City getCurrentCity();

    public PlayerData getPlayerData();

    public String getBuildingsLabel();

    public void openIncoming();

    public String getTroopsLabel();

    /**
     * Both image methods take the same relative image URL; this one returns a libGDX FileHandle,
     * while getImage below returns an InputStream.
     */
    public FileHandle getImageHandle(String relativeImageURL);

    public TutorialStep getTutorialStep(int tutorialStep);

    public void openInfo(Item item);

    public InputStream getImage(String relativeImageURL);

    public void hitCitizen(Villager villager);

    public String getNoTroopsLabel();

    public String getNoBuildingLabel();

    public void buffsClicked();

    public void rewardsClicked();

    public String getSpeakerText(int speakerId);

    public void showRewards(Event currentGering);

    public void showHint();

    public long getServerTime();

    /**
     * Building and the map actions below all take the position as separate x and y integers.
     */
    public void buildHouse(int x, int y);

    public boolean checkEvent(final Event event);

    public int getMoves();

    public void mapClick(int x, int y);

    public void mapAttack(int x, int y);

    public void mapSpy(int x, int y);

    public void mapEnforce(int x, int y);

    public void mapTransport(int x, int y);

    public void showCampaignDialog(int field);

    public long getAllianceId();

    public void openTraders();

    public List<TroopAmount> getCampaignTroops();

    public long getServerId();

    public void fetchCityMapFragment(CityMap cityMap);

    /**
     * Username and password each come as a getter and setter pair, and setServerId below sets the
     * server choice.
     */
    public String getPassword();

    public String getUsername();

    public void setUsername(String username);

    public void setPassword(String password);

    public void fetchGift();

    public World getWorld();

    public String getEventText(int eventId);

    public City findCity(int quest);

    public void setServerId(long serverid);

    public void hideHint();

    public boolean hasOpenQuests();

    public void startUp();

    public String getActionText(Action action);

    public void boost(Action action);

    public PvpCommLinkInterface getPvpCommLink();

    public void onPvpScreenLoaded();

    public void signIn();

    /**
     * Lets game code pass a caught exception to the host.
     */
    public void sendException(Exception e);

    void onInitialized();

    public void openChest(Event event);

    void openChestInfo(Event event);

    long getTraderTime();

    void openChestAccept(Event event, Item item);

    void openPrizeDialog(Item item);

    void openStaminaDialog();

    public void showEvents();

    void showCampaignQuestDialog(CampaignMapQuest quest);

    String getFieldTypeString(int typeId);

    /**
     * Reports a manual PvE result by campaign id, stage and troop, together with the list of troop
     * amounts.
     */
    void manualPveResult(int campaignId, int stage, int troop, List<TroopAmount> troops);

    void sendHitBoxresult(Item item, long idx, long hitboxchallengeTroops, long num);
}
