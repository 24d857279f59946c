/*
 * Renders one city as a map and its touch overlay. Each render call animates villagers, weather
 * and decorations, then draws with a world camera, in order: background tiles, free building
 * places and auras, depth-sorted houses, villagers and decorations, build progress, floating gift
 * icons, rain and clouds. The 480x600 stage with the HUD icons, hint bubble and tutorial panel is
 * drawn last. Touches reach the stage first, then a gesture detector whose listener calls tap.
 * Render and tap share the cached layout, the villager list (null means rebuild), the decoration
 * list and the highlight state; initializeTutorial must run before showTutorialStep.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Container;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.NinePatchDrawable;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Pool;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.ActionBuild;
import de.belrivex.urland.pojo.ActionIncoming;
import de.belrivex.urland.pojo.ActionResearch;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.BuiltHouse;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityAccessoire;
import de.belrivex.urland.pojo.CityLayout;
import de.belrivex.urland.pojo.Cloud;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.RainDrop;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.TutorialStep;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.pojo.World;
import de.belrivex.urland.screens.components.ActionViewer;
import de.belrivex.urland.screens.components.AnimatedImage;
import de.belrivex.urland.screens.components.HouseImage;
import de.belrivex.urland.screens.components.SkewImage;
import de.belrivex.urland.screens.components.StaminaViewer;
import de.belrivex.urland.screens.components.TaggedImage;
import de.belrivex.urland.util.CityLayoutManager;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.util.GestureCallback;
import de.belrivex.urland.util.UrlandGestureListener;
import de.belrivex.urland.util.ValueFormatter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Implements GestureCallback so that the UrlandGestureListener built in the constructor can route
 * gestures back into tap and read getCamera, getStage and getWorld.
 */
public class CityViewScreen extends StagedScreen implements GestureCallback {

    /**
     * Loaded lazily in render or in initializeTutorial; every place that re-poses the arrow builds
     * a fresh region from this texture, because showTutorialStep may flip a region and that flip
     * must not carry over.
     */
    private Texture arrowTexture;
    private TextureRegion arrowRegion;
    /**
     * Grid column and row of the last cell passed to buildHouse by tap; the cell at these
     * coordinates gets the additive glow while highlight is above zero.
     */
    private int selectedx;
    private int selectedy;
    /**
     * Step ids copied from the current TutorialStep; tutorialTapped closes the panel when the next
     * id is zero or below, and tutorialPrevTapped jumps to the previous id without a check.
     */
    private int nextTutorialStep;
    private int prevTutorialStep;

    /**
     * Set only by updateIncoming; render refreshes the swords countdown only while this is true,
     * so the flag must be refreshed whenever the incoming list changes.
     */
    private boolean hasIncoming;
    protected Image tutorialArrow;
    /**
     * Which hint text is on screen: 0 none yet, 1 open quests, 2 no running actions, 3 running
     * actions. Render rebuilds the bubble and arrow only when the wanted hint differs from this
     * value, so the arrow's endless bob is not restarted every frame.
     */
    protected int hintWhat = 0;
    /**
     * Textures loaded by getImg through FileLogic, keyed by the name given; each name creates its
     * texture once and keeps it for the life of the screen.
     */
    HashMap<String, Texture> imgCache = new HashMap<String, Texture>();
    /**
     * Resource icons used by addCitizenGift, keyed by file name under data/, created on the render
     * thread the first time each resource type is shown.
     */
    private final HashMap<String, Texture> giftTextures = new HashMap<String, Texture>();
    /**
     * Level badges from the numbers atlas keyed by level; a level with no matching region stores
     * null, so later calls return null without looking again.
     */
    HashMap<Integer, TextureRegion> lvCache = new HashMap<Integer, TextureRegion>();
    
    /**
     * The hint widgets are all null until render first shows a hint; render uses hinter being null
     * as the signal to build the bubble.
     */
    private Container<Label> hintGroup;
    private Label hintLabel;
    private Image hinter;
    /**
     * Builds a decoration as a SkewImage from the region stored under the given name in
     * backgrounds; a name that was never put there yields a null region. The position is in world
     * units, the same space as the map tiles.
     */
    public Image createDeco(String image, float x, float y) {
        SkewImage result = new SkewImage(image, backgrounds.get(image));
        result.setX(x);
        result.setY(y);
        return result;
    }

    /**
     * Adds amount randomly placed decorations from the layout's deco names. Example for one pick:
     * nextInt gives 700, so x = 300, already a multiple of 20; maxY = |700 - 300| = 400, y draws
     * 0..399, say 257, snaps to 240 and shifts to 90; on a true coin flip it becomes 1000 - 90 =
     * 910. Any exception for one pick, such as an empty deco list making nextInt(0) throw, is
     * logged and only that pick is skipped.
     */
    public void addDecos(List<Image> decoList, int amount) {
        Random r = new Random();
        for (int i = 0; i < amount; i++) {
            try {
            // x spans -400..1099 and is then snapped toward zero to a multiple of 20 by integer
            // division, so -397 becomes -380.
            int x = r.nextInt(1500) - 400;
            x = (x / 20) * 20;
            // The vertical range shrinks as |x| nears 700 and grows again past it, e.g. x = -400
            // gives 300, x = 700 gives 0, x = 1000 gives 300.
            int maxY = Math.abs(700 - Math.abs(x));
            int y;
            // Random.nextInt needs a positive bound, so the case |x| = 700 is handled without
            // calling it.
            if (maxY == 0)
                y = 0;
            else
                y = r.nextInt(maxY);
            // Snaps y to a multiple of 20 and moves it 150 units down, giving -150 up to just
            // below maxY - 150.
            y = (y / 20) * 20 - 150;
            // Mirroring about 1000 puts half the decorations on the far side of the map, e.g. y =
            // 90 becomes 910.
            if (r.nextBoolean())
                y = 1000 - y;
            // The image name comes from the layout's deco list and must also be a key in
            // backgrounds, or the deco gets a null region.
            decoList.add(createDeco(getCityLayout().getDecos().get(r.nextInt(getCityLayout().getDecos().size())), x, y));
            } catch (Exception e) {
                Gdx.app.log("Urland",e.getMessage(), e);
            }
        }
        sortDeco(decoList);
    }

    /**
     * Leaves the list as it is; the ordering used for drawing is computed every frame by the sort
     * in render.
     */
    public void sortDeco(List<Image> list) {
    }

    /**
     * Returns the world camera, not the stage camera; render copies the gesture listener's zoom
     * into it each frame.
     */
    @Override
    public OrthographicCamera getCamera() {
        return camera;
    }

    /**
     * Guards the one-time onInitialized callback, so showing the screen again does not repeat it.
     */
    protected boolean initialized = false;

    /**
     * Re-attaches the shared ActionViewer and StaminaViewer singletons to this stage and installs
     * the multiplexer as the input processor, so touches reach the stage before the gesture
     * detector. Calls game.getCallback().onInitialized() only on the first call, because the flag
     * is set afterwards.
     */
    public void started() {
        ActionViewer.getInstance().setStage(getStage());
        stage.addActor(ActionViewer.getInstance());
        StaminaViewer.getInstance().setStage(getStage());
        stage.addActor(StaminaViewer.getInstance());

        Gdx.input.setInputProcessor(inputMultiplexer);
        if (!this.initialized) {
            game.getCallback().onInitialized();
        }
        this.initialized = true;
    }

    @Override
    public void hide() {
        // Runs the base class hide first, then the stopped hook, which has no body here.
        super.hide();
        stopped();
    }

    public void stopped() {

    }

    /**
     * The last accessoire list handed to setAccessoires; its size decides whether that method
     * rebuilds decorations, and tap removes a collected entry from it.
     */
    private List<CityAccessoire> accessoires = new LinkedList<CityAccessoire>();

    @Override
    public Stage getStage() {
        return stage;
    }

    
    UrLand game;
    /**
     * HUD stage with a 480x600 stretch viewport; every HUD position in the constructor and render
     * is in those units.
     */
    private Stage stage;
    /**
     * World batch shared by all map drawing in render; its projection switches between stage and
     * world camera depending on whether graphics are loaded.
     */
    SpriteBatch batch;
    
    /**
     * Loads atlases and textures synchronously, builds the name-to-region map used for tiles and
     * decorations, the hammer, event, burst and barrel animations, the HUD icons with their click
     * handlers, and the tutorial panel. backgrounds has to be filled here before initVillagers or
     * createDeco run, since both look up regions by name.
     */
    public CityViewScreen(UrLand game) {
        this.game = game;
        am = new AssetManager();
        am.load("data/citymap.pack", TextureAtlas.class);
        am.load("data/numbers.pack", TextureAtlas.class);
        am.load("data/barrel.pack", TextureAtlas.class);
        am.load("data/lava0003.png", Texture.class);
        am.load("data/lava0005.png", Texture.class);
        am.load("data/stonefloor.png", Texture.class);
        // Blocks until every queued asset is loaded, so the am.get calls below can return them at
        // once.
        am.finishLoading();
        cityMap = am.get("data/citymap.pack", TextureAtlas.class);
        numberMap = am.get("data/numbers.pack", TextureAtlas.class);
        camera = new OrthographicCamera();
        // World camera of 960x1400 units with y pointing up; render multiplies this view by the
        // gesture listener's zoom.
        camera.setToOrtho(false, 960f, 1400f);
        // A 480x600 virtual stage; e.g. the clock label below lands at y = 600 - 36 = 564.
        stage = new Stage((new StretchViewport(480f, 600f)));
        batch = new SpriteBatch();
        
        // If any texture file here fails to load, the catch logs it and every entry after the
        // failing one, and chest, stays unset; a missing atlas region instead returns null from
        // findRegion and is stored as null.
        try {
                backgrounds.put("grass", cityMap.findRegion("grass"));
                backgrounds.put("sand", cityMap.findRegion("sand"));
                backgrounds.put("lava1", new TextureRegion(am.get("data/lava0003.png",Texture.class)));
                backgrounds.put("lava2", new TextureRegion(am.get("data/lava0005.png",Texture.class)));
                backgrounds.put("stonefloor", new TextureRegion(am.get("data/stonefloor.png",Texture.class)));
                backgrounds.put("grasstl", cityMap.findRegion("grasstl"));
                backgrounds.put("grasstr", cityMap.findRegion("grasstr"));
                backgrounds.put("grassbl", cityMap.findRegion("grassbl"));
                backgrounds.put("grassbr", cityMap.findRegion("grassbr"));
                backgrounds.put("grassl", cityMap.findRegion("grassl"));
                backgrounds.put("grasst", cityMap.findRegion("grasst"));
                backgrounds.put("grassb", cityMap.findRegion("grassb"));
                backgrounds.put("grassr", cityMap.findRegion("grassr"));
                // Stored under its path rather than a short name, so a layout must refer to it by
                // exactly this string.
                backgrounds.put("data/cityplace.png", new TextureRegion(new Texture(Gdx.files.internal("data/cityplace.png"))));
                // Weed
                backgrounds.put("cactus01", cityMap.findRegion("cactus01"));
                backgrounds.put("cactus02", cityMap.findRegion("cactus02"));
                backgrounds.put("cactus03", cityMap.findRegion("cactus03"));
                backgrounds.put("cactus04", cityMap.findRegion("cactus04"));
                backgrounds.put("weed01", cityMap.findRegion("weed01"));
                backgrounds.put("weed02", cityMap.findRegion("weed02"));
                backgrounds.put("weed03", cityMap.findRegion("weed03"));
                backgrounds.put("weed04", cityMap.findRegion("weed04"));
                backgrounds.put("weed05", cityMap.findRegion("weed05"));
                backgrounds.put("weed06", cityMap.findRegion("weed06"));
                backgrounds.put("palm01", cityMap.findRegion("palm01"));
                backgrounds.put("palm02", cityMap.findRegion("palm02"));
                backgrounds.put("palm06", cityMap.findRegion("palm06"));

                backgrounds.put("bigtree01", new TextureRegion(new Texture(Gdx.files.internal("data/bigtree01.png"))));
                backgrounds.put("bigtree02", new TextureRegion(new Texture(Gdx.files.internal("data/bigtree02.png"))));
                backgrounds.put("bigtree03", new TextureRegion(new Texture(Gdx.files.internal("data/bigtree03.png"))));
                backgrounds.put("bush02", new TextureRegion(new Texture(Gdx.files.internal("data/bush02.png"))));
                backgrounds.put("bush05", new TextureRegion(new Texture(Gdx.files.internal("data/bush05.png"))));
                backgrounds.put("grasses02", new TextureRegion(new Texture(Gdx.files.internal("data/grasses02.png"))));
                backgrounds.put("grasses03", new TextureRegion(new Texture(Gdx.files.internal("data/grasses03.png"))));
                backgrounds.put("hemp01", new TextureRegion(new Texture(Gdx.files.internal("data/hemp01.png"))));
                backgrounds.put("rocks01", new TextureRegion(new Texture(Gdx.files.internal("data/rocks01.png"))));
                backgrounds.put("rocks02", new TextureRegion(new Texture(Gdx.files.internal("data/rocks02.png"))));
                backgrounds.put("rocks03", new TextureRegion(new Texture(Gdx.files.internal("data/rocks03.png"))));
                backgrounds.put("rocks04", new TextureRegion(new Texture(Gdx.files.internal("data/rocks04.png"))));
                backgrounds.put("rocks05", new TextureRegion(new Texture(Gdx.files.internal("data/rocks05.png"))));
                backgrounds.put("bgrass", new TextureRegion(new Texture(Gdx.files.internal("data/bgrass.png"))));
                backgrounds.put("bwater", new TextureRegion(new Texture(Gdx.files.internal("data/bwater.png"))));
                backgrounds.put("bgrassbr", new TextureRegion(new Texture(Gdx.files.internal("data/bgrassbr.png"))));
                backgrounds.put("bgrassb", new TextureRegion(new Texture(Gdx.files.internal("data/bgrassb.png"))));
                backgrounds.put("bgrassr", new TextureRegion(new Texture(Gdx.files.internal("data/bgrassr.png"))));
                backgrounds.put("bgrasstr", new TextureRegion(new Texture(Gdx.files.internal("data/bgrasstr.png"))));
                backgrounds.put("bgrasst", new TextureRegion(new Texture(Gdx.files.internal("data/bgrasst.png"))));
                backgrounds.put("bgrasstl", new TextureRegion(new Texture(Gdx.files.internal("data/bgrasstl.png"))));
                backgrounds.put("bgrassl", new TextureRegion(new Texture(Gdx.files.internal("data/bgrassl.png"))));
                backgrounds.put("bgrassbl", new TextureRegion(new Texture(Gdx.files.internal("data/bgrassbl.png"))));
                backgrounds.put("crystal01", new TextureRegion(new Texture(Gdx.files.internal("data/crystal01.png"))));
                backgrounds.put("crystal04", new TextureRegion(new Texture(Gdx.files.internal("data/crystal04.png"))));
                backgrounds.put("crystal05", new TextureRegion(new Texture(Gdx.files.internal("data/crystal05.png"))));
                backgrounds.put("crystal06", new TextureRegion(new Texture(Gdx.files.internal("data/crystal06.png"))));

                backgrounds.put("hole02", new TextureRegion(new Texture(Gdx.files.internal("data/hole02.png"))));

                backgrounds.put("hole05", new TextureRegion(new Texture(Gdx.files.internal("data/hole05.png"))));

                // The chest image used by setAccessoires for every layout other than id 6.
                chest = new Texture(Gdx.files.internal("data/chest.png"));
        } catch (Exception e) {
            Gdx.app.log("Urland",e.getMessage(), e);
        }
        buildAtlas = new TextureAtlas(Gdx.files.internal("data/build.atlas"));
        progress = new Texture(Gdx.files.internal("data/progress.png"));
        box = new Texture(Gdx.files.internal("data/box.png"));
        traders = new Image(new Texture(Gdx.files.internal("data/traders.png")));
        Texture t = new Texture(Gdx.files.internal("data/hammer.png"));
        // The hammer sheet is 2 rows of 13 frames, each 51x46 pixels; frame i*13+j is cut at
        // (j*51, i*46), e.g. row 1, column 2 is frame 15 at pixel (102, 46).
        TextureRegion[] regs = new TextureRegion[26];
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 13; j++) {
                regs[i * 13 + j] = new TextureRegion(t, j * 51, i * 46, 51, 46);
            }

        }
        // 26 frames at 0.07 s each loop every 1.82 s; render draws it above the building being
        // constructed.
        buildAnimation = new Animation(0.07f, new Array<TextureRegion>(regs),
                Animation.PlayMode.LOOP);
        // The event icon alternates between two images every 0.5 s, looping until eventIconClicked
        // stops it.
        Animation ani = new Animation(0.5f, new TextureRegion(new Texture(Gdx.files.internal("data/event1.png"))), new TextureRegion(new Texture(Gdx.files.internal("data/event2.png"))));
        ani.setPlayMode(Animation.PlayMode.LOOP);
        // Ten frames at 0.1 s each, played as the burst that tap shows at a collected accessoire;
        // render drops each burst from animations once it reports finished.
        gani = new Animation(0.1f, new TextureRegion(new Texture(Gdx.files.internal("data/ge2.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge3.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge4.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge5.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge6.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge7.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge8.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge9.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge10.png"))),
                new TextureRegion(new Texture(Gdx.files.internal("data/ge11.png")))
                
                );
        eventIcon = new AnimatedImage(ani);

                // Barrel frames played forwards then backwards at 0.25 s each; setAccessoires uses
                // them instead of the chest when the layout id is 6.
                TextureAtlas barrelAtlas = am.get("data/barrel.pack");
                barrelAni = new Animation(0.25f, new Array<TextureRegion>(new TextureRegion[]{
                    barrelAtlas.findRegion("fass0000"),
                    barrelAtlas.findRegion("fass0001"),
                    barrelAtlas.findRegion("fass0002"),
                    barrelAtlas.findRegion("fass0003"),
                    barrelAtlas.findRegion("fass0004"),
                    barrelAtlas.findRegion("fass0005"),
                    barrelAtlas.findRegion("fass0006"),
                    barrelAtlas.findRegion("fass0007"),
                    barrelAtlas.findRegion("fass0008")
                }), Animation.PlayMode.LOOP_PINGPONG);
        gift = new Image(new Texture(Gdx.files.internal("data/gift.png")));
        rewards = new Image(new Texture(Gdx.files.internal("data/scores.png")));
        // All HUD labels here share the game font in opaque white; their text is set every frame
        // in render.
        giftLabel = new Label("", new Label.LabelStyle(game.font, new Color(
                1.0f, 1.0f, 1.0f, 1.0f)));
        
        
        swords = new Image(new Texture(Gdx.files.internal("data/swords.png")));
        buffs = new Image(new Texture(Gdx.files.internal("data/buffs.png")));
        swordsLabel = new Label("", new Label.LabelStyle(game.font, new Color(
                1.0f, 1.0f, 1.0f, 1.0f)));
        tradersLabel = new Label("", new Label.LabelStyle(game.font, new Color(
                1.0f, 1.0f, 1.0f, 1.0f)));
        // Stage first: HUD actors whose touchDown returns true take the touch, so the gesture
        // detector only gets touches that miss them.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        // The listener holds this screen as its callback and carries the zoom value render reads.
        ugl = new UrlandGestureListener(this);
        inputMultiplexer.addProcessor(new GestureDetector(ugl));
        shapeRenderer = new ShapeRenderer();
        
        // Background box for the clock label placed 50 units below the stage top.
        Image img = new Image(box);
        img.setX(198f);
        img.setY(stage.getHeight() - 50f);
        stage.addActor(img);
        timeLabel = new Label("", new Label.LabelStyle(game.font, new Color(
                1.0f, 1.0f, 1.0f, 1.0f)));
        timeLabel.setX(228f);
        timeLabel.setY(stage.getHeight() - 36f);
        stage.addActor(timeLabel);
        // Gift icon is scaled to 40% at the left edge; its label, set in render, shows the time
        // until the next gift.
        gift.setScale(0.4f);
        gift.setX(0f);
        gift.setY(400f);
        stage.addActor(gift);
        giftLabel.setX(20f);
        giftLabel.setY(390f);
        stage.addActor(giftLabel);
        gift.setTouchable(Touchable.enabled);
        // Every HUD icon reacts in touchDown and returns true, so a press fires the action at once
        // and is not passed on to the map.
        gift.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                giftClicked();
                return true;
            }
        });
        // Traders icon and label are only configured here; showTraders and hideTraders add and
        // remove them.
        traders.setScale(0.31f);
        traders.setX(0f);
        traders.setY(200f);
        tradersLabel.setX(20f);
        tradersLabel.setY(190f);
        traders.setTouchable(Touchable.enabled);
        traders.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                tradersClicked();
                return true;
            }
        });
        
        eventIcon.setX(0f);
        eventIcon.setY(50f);
        eventIcon.setScale(0.5f);
        eventIcon.setTouchable(Touchable.enabled);
        eventIcon.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                eventIconClicked();
                return true;
            }
        });
        
        // Swords icon and label are positioned here and added to the stage by updateIncoming when
        // the city has incoming actions.
        swords.setX(0f);
        swords.setY(300f);
        swords.setTouchable(Touchable.enabled);
        swords.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                swordsClicked();
                return true;
            }
        });
        swordsLabel.setX(10f);
        swordsLabel.setY(290f);
        
        rewards.setScale(0.6f);
        // Right-aligns the rewards icon using its scaled width, e.g. a 100-unit image at scale 0.6
        // sits at x = 480 - 60 = 420.
        rewards.setX(getStage().getWidth() - rewards.getWidth()*rewards.getScaleX());
        rewards.setY(400f);
        rewards.setTouchable(Touchable.enabled);
        rewards.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                rewardsClicked();
                return true;
            }
        });
        buffs.setScale(0.5f);
        // Uses the rewards icon's scaled width, not its own, so buffs shares the rewards icon's
        // left edge.
        buffs.setX(getStage().getWidth() - rewards.getWidth()*rewards.getScaleX());
        buffs.setY(300f);
        buffs.setTouchable(Touchable.enabled);
        buffs.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                buffsClicked();
                return true;
            }
        });
        
        stage.addActor(rewards);
        stage.addActor(buffs);

        // Here the viewers come from getInstance(game); started later re-binds them with
        // getInstance() and setStage.
        stage.addActor(ActionViewer.getInstance(game));
        stage.addActor(StaminaViewer.getInstance(game));
        
        // Tutorial panel, 320x300 at (80, 100), built now but added to the stage only by
        // showTutorialStep.
        tutorial = new Group();
                tutorial.setX(80f);
                tutorial.setY(100f);
                tutorial.setWidth(320f);
                tutorial.setHeight(300f);
                
                // Black wrapped text inside a 270x260 box starting 25 units from the left and 40
                // from the bottom, which leaves room for the two buttons along the bottom edge.
                tutorialText = new Label("", new Label.LabelStyle(game.font, new Color(
                        0f, 0f, 0f, 1.0f)));
                tutorialText.setWidth(270f);
                tutorialText.setHeight(260f);
                tutorialText.setWrap(true);
                tutorialText.setPosition(25f, 40f);
                tutorial.addActor(tutorialText);
                
                tutorial.setTouchable(Touchable.enabled);
                tutorial.addListener(new ClickListener() {
                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        // Swallow touches on the tutorial panel
                        return true;
                    }
                });
                
                // Lower-left button of the panel, half size, steps back through
                // tutorialPrevTapped.
                Image im = new Image(new Texture(Gdx.files.internal("data/transparentDark22.png")));
                im.setPosition(10f, 10f);
                im.setScale(0.5f);
                im.setTouchable(Touchable.enabled);
                im.addListener(new ClickListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        tutorialPrevTapped();
                        return true;
                    }
                });
                        
                tutorial.addActor(im);
                // Lower-right button at x 260, half size, advances through tutorialTapped.
                Image im1 = new Image(new Texture(Gdx.files.internal("data/transparentDark23.png")));
                im1.setPosition(260f, 10f);
                im1.setScale(0.5f);
                im1.setTouchable(Touchable.enabled);
                im1.addListener(new ClickListener() {

                    @Override
                    public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                        tutorialTapped();
                        return true;
                    }
                });
                        
                tutorial.addActor(im1);
    }
    
    /**
     * Returns the texture for a file name, creating it through FileLogic on first use and reusing
     * the cached one afterwards; drawHouseImage calls it for every house every frame, so the cache
     * keeps that from reloading files.
     */
    public Texture getImg(String name) {
        Texture t;
        if (imgCache.containsKey(name)) {
            t = imgCache.get(name);
        } else {
            t = new Texture(FileLogic.getFileHandle(name));
            imgCache.put(name, t);
        }
        return t;
    }

    /**
     * Returns the level badge region named "lv" plus the level, e.g. level 3 looks up "lv3"; the
     * result, including null, is cached per level.
     */
    public TextureRegion getLv(Integer name) {
        TextureRegion t;
        if (lvCache.containsKey(name)) {
            t = lvCache.get(name);
        } else {
            t = numberMap.findRegion("lv" + name);
            lvCache.put(name, t);
        }
        return t;
    }
    /**
     * Glow strength for the selected cell: tap sets it to 1, render subtracts delta each frame and
     * draws the glow while it is above zero, so the glow fades over about one second.
     */
    private float highlight = 0;
    
    private CityViewScreen() {
        this(null);
    }
    private Texture chest;
    /**
     * World-space decorations drawn in the depth-sorted pass; replaced wholesale by clearDeco and
     * setAccessoires, and shrunk by tap when an accessoire is collected.
     */
    List<Image> decoList = new LinkedList<Image>();
    OrthographicCamera camera;
    private final AssetManager am;
    private final TextureAtlas cityMap;
    private final TextureAtlas buildAtlas;
    private final Texture progress;
    private final Texture box;
    private final Image traders;
    
    private final Label tradersLabel;
    private final Label tutorialText;
    private final Animation buildAnimation;
    private final Animation gani;
    private final AnimatedImage eventIcon;
    
    private final InputMultiplexer inputMultiplexer;

    private final UrlandGestureListener ugl;
    private final ShapeRenderer shapeRenderer;
    private final TextureAtlas numberMap;
    /**
     * One-shot world animations such as collection bursts; render advances them and removes each
     * one that reports finished.
     */
    List<AnimatedImage> animations = new LinkedList<AnimatedImage>();
    /**
     * Time fed to the hammer animation; it only advances on frames where a build action exists.
     */
    Float elapsedTime = 0f;
    private final Label timeLabel;
    private final Image gift;
    private final Image rewards;
    private final Label giftLabel;
    private final Image swords;
    private final Image buffs;
    private final Label swordsLabel;
    protected Group tutorial;

    /**
     * Shows the swords icon and label when the current city has at least one incoming action and
     * removes them otherwise. Adding them again while they are on stage moves them to the top of
     * the draw order, because libGDX removes an actor from its old parent before adding it.
     */
    public void updateIncoming() {
        hasIncoming = game.getCallback().getCurrentCity().getIncoming().size() > 0;
        if (hasIncoming) {
            getStage().addActor(swords);
            getStage().addActor(swordsLabel);
            
        } else if (getStage().getActors().contains(swords, true)) {
            getStage().getActors().removeValue(swords, true);
            getStage().getActors().removeValue(swordsLabel, true);
            
        }
    }
    
    /**
     * Draws one house from the grid cell stored in the HouseImage. Level 0 counts as under
     * construction and is drawn with alpha equal to the build action's percent, e.g. 0.25 for a
     * quarter-done build; higher levels are opaque and get the level badge 32 units to the right.
     * Any exception is swallowed, so a house that cannot be resolved is simply not drawn that
     * frame.
     */
    private void drawHouseImage(SpriteBatch batch, HouseImage i, City c, ActionBuild ab) {
        BuiltHouse bh = c.getHouses()[i.mapX][i.mapY];
        try {
            Housing h = game.getCallback().getWorld().findHousing(bh.getHousingId());
            if (bh.getLevel() == 0) {
                batch.setColor(1.0f, 1.0f, 1.0f, ab.getPercent());
                batch.draw(getImg(h.getImg()), i.getX(), i.getY());
            } else {
                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                batch.draw(getImg(h.getImg()), i.getX(), i.getY());
                batch.draw(getLv(bh.getLevel()), i.getX() + 32, i.getY());
            }
            // Draws the same image again with additive blending tinted by highlight, brightening
            // the selected house; the blend function is then set back to standard alpha blending
            // so later draws are not brightened too.
            if (highlight > 0f) {
                if (i.mapY == selectedy && i.mapX==selectedx) {
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
                    batch.setColor(highlight, highlight, highlight, highlight);
                    batch.draw(getImg(h.getImg()), i.getX(), i.getY());
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);

                }
            }
        } catch (Exception e) {

        }
    }

    protected int MIDDLEX = 480;
    protected int MIDDLEY = 256;
    

    /**
     * Null means not built yet; render calls initVillagers whenever this is null, and a failure
     * there sets it back to null so the next frame tries again.
     */
    protected List<Villager> villagers = null;
    
    /**
     * Builds the villager list and fills the decoration list. Only layouts with marauders get
     * villagers: the count is city level / 10 with a minimum of 2, e.g. level 35 gives 3 and level
     * 12 gives 2, and clouds are cleared. Other layouts get an empty list, which is not null, so
     * render does not call this again.
     */
    public void initVillagers() {
        try {
            Random r = new Random();
            List<Villager> result = new LinkedList<Villager>();
            if (getCityLayout().hasMarauders()) {
                Gdx.app.log("Urland", "Initializing marauders");
                int max = game.getCallback().getCurrentCity().getLevel()/10;
                if (max < 2) max = 2;
               for (int i=0; i < max; i++) {
                   Villager v = new Villager();
                   v.initialize();
                   result.add(v);
               }
               clouds.clear();
            }
            villagers = result;
        } catch (Exception e) {
            villagers = null;
        }

        // The size check keeps repeated calls from stacking decorations; an existing list with
        // fewer than 4 entries gets the layout's fixed deco layer plus 40 random decos, and 20
        // more when the layout id is above 0.
        if (decoList!=null && decoList.size() < 4) {
            for (CityLayout.LayerImage li : getCityLayout().getDecoLayer()) {
                decoList.add(createDeco(li.imageName, li.x, li.y));
            }
            if (getCityLayout().getDecos() != null && !getCityLayout().getDecos().isEmpty()) {
                addDecos(decoList, 40);
                if (getCityLayout().getId()>0) {
                    addDecos(decoList, 20);            
                }
            } 
        }
    }

    /**
     * Floating world-space actors such as gift icons; render acts and draws them with the world
     * batch, not the stage, and each removes itself when its action ends.
     */
    protected Array<Actor> actors = new Array<Actor>();

    /**
     * Running time for the aura animation drawn behind working research and troop buildings.
     */
    protected float auraTimer = 0;
    protected Map<String, TextureRegion> backgrounds = new HashMap<String, TextureRegion>();
    /**
     * Scroll offset for animated backgrounds: it grows 10 units per second and wraps at 128, the
     * tile size, so wrapping lines the tiles up again without a visible jump.
     */
    protected float backani = 0;

    public void putBackground(String name, TextureRegion region) {
        backgrounds.put(name, region);
    }

    /**
     * Shows a resource icon rising from a villager. The work is posted with postRunnable so the
     * texture is created on the render thread. The icon is the first resource with a positive
     * amount in the order flesh, plant, stone, wood, ore, gold, and water otherwise, e.g. 5 plant
     * and 3 gold shows res_plant.png. It starts just above the villager's scaled height, moves up
     * 50 units over 2 s, and then removes itself from actors.
     */
    public void addCitizenGift(Villager villager, final ResourceCost rc) {
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                String pxname = "res_water.png";
                if (rc.getFlesh() > 0) {
                    pxname = "res_flesh.png";
                } else if (rc.getPlant() > 0) {
                    pxname = "res_plant.png";
                } else if (rc.getStone() > 0) {
                    pxname = "res_stone.png";
                } else if (rc.getWood() > 0) {
                    pxname = "res_wood.png";
                } else if (rc.getOre() > 0) {
                    pxname = "res_ore.png";
                } else if (rc.getGold() > 0) {
                    pxname = "res_gold.png";
                }
                Texture tex = giftTextures.get(pxname);
                if (tex == null) {
                    tex = new Texture(Gdx.files.internal("data/" + pxname));
                    giftTextures.put(pxname, tex);
                }
                final Image i = new Image(tex);
                i.setX(villager.getX() + 10);
                i.setY(villager.getY() + villager.getHeight()
                        * villager.getScaleY());
                i.setScale(0.5f);
                i.addAction(Actions.sequence(Actions.parallel(Actions
                        .moveBy(0f, 50f, 2.0f)), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        // Removes by identity when the move finishes, so the icon stops being
                        // drawn in render's actor pass.
                        getActors().removeValue(i, true);
                    }
                })));
                getActors().add(i);
            }
        });
    }

    public Array<Actor> getActors() {
        return actors;
    }

    /**
     * Replaces a non-null decoration list with an empty one; the next initVillagers run then
     * refills it, because the size is below 4.
     */
    public void clearDeco() {
            if (decoList != null) {
                decoList = new LinkedList<Image>();
            }
    }

    /**
     * Weather value: 2 spawns rain; it also scales the cloud count and picks the cloud speed in
     * animateWeather.
     */
    protected int weather = 0;

    protected Array<AnimatedImage> rain = new Array<AnimatedImage>();
    /**
     * Splash animations are pooled; obtain resets each one so a recycled splash restarts from its
     * first frame.
     */
    protected Pool<AnimatedImage> rainPool = new Pool<AnimatedImage>() {
        @Override
        protected AnimatedImage newObject() {
            AnimatedImage result = new AnimatedImage(game.getRainFloor());
            result.setScale(2.0f);
            return result;
        }

        @Override
        public AnimatedImage obtain() {
            AnimatedImage i = super.obtain();
            i.reset();
            return i;
        }
    };
    /**
     * Seconds since the last rain burst, reset each time a burst is spawned.
     */
    private float rainSecond;
    /**
     * Pooled falling drops; reset on creation and again on every obtain so reused drops start
     * fresh.
     */
    protected Pool<RainDrop> topRain = new Pool<RainDrop>() {
        @Override
        protected RainDrop newObject() {
            RainDrop result = new RainDrop();
            result.reset();
            return result;
        }

        @Override
        public RainDrop obtain() {
            RainDrop i = super.obtain();
            i.reset();
            return i;
        }
    };
    protected Array<RainDrop> drops = new Array<RainDrop>();
    /**
     * Active clouds, kept sorted by type after any are added, so lower types are drawn first.
     */
    protected Array<Cloud> clouds = new Array<Cloud>();

    /**
     * Drops the cached layout so the next getCityLayout call fetches the one for the current city.
     */
    public void reloadCityLayout() {
        layout = null;
    }

    protected CityLayoutManager cityLayoutManager = new CityLayoutManager();
    
    /**
     * Only stores the value; the next animateWeather call acts on it.
     */
    public void changeWeather(int weather) {
        this.weather = weather;

    }

    /**
     * Advances weather by one frame. While weather is 2, every 0.15 s it adds a burst of splashes
     * at random points in x -300..1000, y -200..900 plus a burst of falling drops. Then it moves
     * clouds left, removes those out of view, refills the sky and re-sorts clouds when any were
     * added.
     */
    private void animateWeather(float delta) {
        if (weather == 2) {
            rainSecond += delta;
            // The random loop bounds below are drawn again on each pass, so a burst ends at the
            // first index that is not below a fresh draw: always at least 50 and at most 100
            // items.
            if (rainSecond > 0.15f) {
                rainSecond = 0;
                // Rain splashes land within x -300..1000, y -200..900
                for (int i = 0; i < MathUtils.random(50, 100); i++) {
                    AnimatedImage ai = rainPool.obtain();
                    ai.setX(MathUtils.random(-300, 1000));
                    ai.setY(MathUtils.random(-200, 900));
                    rain.add(ai);
                }
                for (int i = 0; i < MathUtils.random(50, 100); i++) {
                    RainDrop r = topRain.obtain();
                    drops.add(r);
                }
                
            }
        }
        boolean cloudAdded = false;
        Iterator<Cloud> cloudIt = clouds.iterator();
        // Example: weather 0 gives speed 1, weather 1 gives 2, weather 2 gives 1.
        int cloudspeed = weather % 2 + 1; // Wind mixes cloud speed
        while (cloudIt.hasNext()) {
            Cloud cloud = cloudIt.next();
            // Moves left by speed times depth times 4 units per second, e.g. z 3 at speed 2 moves
            // 24 units per second, so higher z clouds move faster.
            cloud.setX(cloud.getX() - cloudspeed * cloud.getZ() * 4.0f * delta);
            // A cloud is removed once its right edge has passed x -350, judged by the width of its
            // type's image.
            if (cloud.getX() < -350 - game.getCloud(cloud.getType()).getWidth()) {
                cloudIt.remove();
            }

        }
        // An empty sky is filled at once; the bound is redrawn each pass, e.g. weather 0 ends with
        // 3 to 5 clouds and weather 2 with 9 to 15. Depth z is 1..5 and type 0..5, both inclusive.
        if (clouds.size == 0) {
            // Initialize clouds if no clouds in sky
            while (clouds.size < (weather + 1) * MathUtils.random(3, 5)) {
                Cloud c = new Cloud();
                c.setX(MathUtils.random(-400, 1400));
                c.setY(MathUtils.random(-300, 1000));
                c.setZ(MathUtils.random(4) + 1);
                c.setType(MathUtils.random(5));
                clouds.add(c);
                cloudAdded = true;
            }
        }
        // Later frames add clouds at the right edge x 1400; each addition happens only on a coin
        // flip and only while fewer than (weather + 1) * 5 exist, e.g. 15 for weather 2.
        while (clouds.size < (weather + 1) * 5 && MathUtils.randomBoolean()) {
            // Clouds come from right side
            Cloud c = new Cloud();
            c.setX(1400);
            c.setY(MathUtils.random(-300, 1000));
            c.setZ(MathUtils.random(4) + 1);
            c.setType(MathUtils.random(5));
            clouds.add(c);
            cloudAdded = true;
        }
        if (cloudAdded) {
            // Sorting by type only when clouds were added keeps the draw order stable without
            // sorting every frame.
            clouds.sort(new Comparator<Cloud>() {
                @Override
                public int compare(Cloud o1, Cloud o2) {
                    return (o1.getType() < o2.getType() ? -1 : (o1.getType() > o2.getType() ? 1 : 0));
                }
            });
        }
    }

    protected CityLayout layout;

    /**
     * Loads the layout for the current city on first use and caches it; any exception, such as no
     * current city, falls back to layout 0.
     */
    private CityLayout getCityLayout() {
        if (layout == null) {
            try {
                layout = cityLayoutManager.getLayout(game.getCallback().getCurrentCity().getLayout());
            } catch (Exception e) {
                layout = cityLayoutManager.getLayout(0);
            }
        }
        return layout;
    }

    /**
     * Draws one frame. The world batch is opened and closed several times, because ShapeRenderer
     * passes and the stage cannot run while it is drawing; every begin must pair with an end,
     * which is why the error paths below try to close or reopen the batch.
     */
    @Override
    public void render(float delta) {
        backani += 10f * delta;
        if (backani > 128f) {
            backani -= 128f;
        }
        auraTimer += delta;
        // Lazily builds villagers and decorations the first time, and again after clearDeco or a
        // failed init left villagers null.
        if (villagers == null) {
            initVillagers();
        }
        List<Image> objects = new LinkedList<Image>();
        try {
            // Villager frames are set only once getDie7 is non-null; before that villagers are not
            // animated and not added to this frame's drawables.
            if (game.getDie7()!=null) {
                for (Villager v : villagers) {
                    v.act(delta);
                    // Frame choice: idle uses the idle image at the villager's idle index; dying
                    // plays die1..die7 matching that index (die0 for any other) without looping;
                    // walking picks one of eight loops from the signs of speedX and speedY, e.g.
                    // speedX > 0 and speedY < 0 gives walk1, while speedX 0 with speedY <= 0 falls
                    // to walk0. Animation time is 5 minus the villager's timer.
                    if (v.isIdle()) {

                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getIdles().get(v.getIdlePic()));
                    } else if (v.isDying()) {
                        if (v.getIdlePic() == 1) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie1().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else if (v.getIdlePic() == 2) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie2().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else if (v.getIdlePic() == 3) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie3().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else if (v.getIdlePic() == 4) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie4().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else if (v.getIdlePic() == 5) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie5().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else if (v.getIdlePic() == 6) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie6().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else if (v.getIdlePic() == 7) {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie7().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        } else {
                            ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getDie0().getKeyFrame(5.0f - v.getTimer(),
                                    false));
                        }
                    } else if (v.getSpeedX() > 0 && v.getSpeedY() < 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk1().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else if (v.getSpeedX() > 0 && v.getSpeedY() == 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk2().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else if (v.getSpeedX() > 0 && v.getSpeedY() > 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk3().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else if (v.getSpeedX() == 0 && v.getSpeedY() > 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk4().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else if (v.getSpeedX() < 0 && v.getSpeedY() > 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk5().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else if (v.getSpeedX() < 0 && v.getSpeedY() == 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk6().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else if (v.getSpeedX() < 0 && v.getSpeedY() < 0) {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk7().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    } else {
                        ((TextureRegionDrawable) v.getDrawable()).setRegion(game.getWalk0().getKeyFrame(5.0f - v.getTimer(),
                                true));
                    }
                }
                // Villagers join the depth-sorted list so they overlap houses and decorations
                // correctly.
                objects.addAll(villagers);
            }
        } catch (Exception e) {

        }
        Gdx.gl.glClearColor(0.0f, 0.6f, 0.0f, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // Copies the pinch zoom so the world camera follows the gesture listener.
        camera.zoom = ugl.zoom;

        // Until game graphics are loaded only the waiting image and a text line are drawn with the
        // stage camera across the full 480x600, and everything else, including the stage, is
        // skipped.
        if (!game.graphicsLoaded()) {
            camera.update();
            batch.setProjectionMatrix(stage.getCamera().combined);
            batch.begin();
            game.getWaitingImage().getDrawable().draw(batch, 0, 0, 480f, 600f);
            game.font.draw(batch, "Loading...",
                    100f, 50f);
            batch.end();

        } else {
            City c = game.getCallback().getCurrentCity();
            // Above level 5 the hint bubble, hero image and arrow are taken off the stage once.
            if (c.getLevel() > 5 && hinter != null && getStage().getActors().contains(hinter, true)) {
                getStage().getActors().removeValue(hinter, true);
                getStage().getActors().removeValue(tutorialArrow, true);
                getStage().getActors().removeValue(hintGroup, true);
            }
            // Hints and the guiding arrow only apply to cities of level 5 or below while the
            // player has fewer than two cities.
            if (c.getLevel() <= 5 && game.getCallback().getPlayerData().getCities().size() < 2) {
                if (tutorialArrow == null) {
                    if (arrowRegion == null || arrowTexture == null) {
                        arrowTexture = new Texture(Gdx.files.internal("data/finger.png"));
                        arrowRegion = new TextureRegion(arrowTexture);
                    }
                    tutorialArrow = new Image(arrowRegion);
                }
                if (!game.isShowTutorial()) {
                    // Hints: 1 = open quests, 2 = no quests and no running
                    // actions, 3 = no quests but running actions
                    if (hinter == null) {
                        hinter = new Image(game.imageHolder.getHeroImg(6));
                        hinter.setWidth(64f);
                        hinter.setHeight(64f);
                        hinter.setX(getStage().getWidth() - hinter.getWidth());
                        hinter.setY(getStage().getHeight() - 60f - hinter.getHeight());
                        Label.LabelStyle ls = new Label.LabelStyle(game.font, new Color(
                                    0.0f, 0.0f, 0.0f, 1.0f));
                        ls.background = new NinePatchDrawable(new NinePatch(new Texture("data/bubble.png"), 10, 23, 20, 10));
                        hintLabel = new Label("", ls);
                        hintLabel.setWidth(260f);
                        hintLabel.setX(20f);
                        hintLabel.setWrap(true);
                        hintLabel.setAlignment(Align.center);
                        hintGroup = new Container<Label>(hintLabel);
                        hintGroup.setActor(hintLabel);
                        hintGroup.setWidth(300f);
                        hintGroup.setX(120f);
                        hintGroup.pad(10f, 10f, 23f, 10f);
                        getStage().addActor(hinter);
                        getStage().addActor(hintGroup);
                    }
                    // Check if there are open quests

                    if (game.getCallback().hasOpenQuests()) {
                        if (hintWhat != 1) {
                            // Re-layout after setting the text gives the label its wrapped height,
                            // which the Y position below needs, e.g. a 60-unit label puts the
                            // bubble at 600 - 50 - 60 = 490.
                            hintLabel.setText(game.getCallback().getSpeakerText(1));
                            hintLabel.setWidth(260f);
                            hintLabel.setWrap(true);
                            hintGroup.width(300f);
                            hintGroup.invalidate();
                            hintGroup.layout();
                            hintGroup.setY(getStage().getHeight() -50f - hintLabel.getHeight());
                            hintWhat = 1;
                            // The arrow is taken off before it is repositioned and re-added at the
                            // end, so it is on the stage only once and on top.
                            if (stage.getActors().contains(tutorialArrow, true)) {
                                stage.getActors().removeValue(tutorialArrow, true);
                            }
                            tutorialArrow.setX(140f);
                            tutorialArrow.setY(0f);
                            // At rotation 90 the arrow bobs 40 units up and back, each half taking
                            // 0.5 s with sine easing, repeating forever.
                            int rotation = 90;
                            arrowRegion = new TextureRegion(arrowTexture);
                            // Init the arrow correctly
                            
                            tutorialArrow.setDrawable(new TextureRegionDrawable(arrowRegion));
                            tutorialArrow.setRotation(rotation);
                            tutorialArrow.clearActions();
                            tutorialArrow.addAction(Actions.forever(Actions.sequence(Actions
                                    .moveBy(0f, 40f,
                                            0.5f, Interpolation.sine), Actions
                                    .sequence(Actions
                                            .moveBy(0f, -40f,
                                                    0.5f, Interpolation.sine)))));
                            stage.addActor(tutorialArrow);
                        }

                    } else {
                        // No quests and no running actions: hint 2 is shown with no arrow.
                        if (game.getCallback().getCurrentCity().getActions()
                                .isEmpty()) {
                            if (hintWhat != 2) {
                                hintLabel.setText(game.getCallback().getSpeakerText(2));
                                hintLabel.setWidth(260f);
                                hintLabel.setWrap(true);
                                hintGroup.width(300f);
                                hintGroup.invalidate();
                                hintGroup.layout();
                                hintWhat = 2;
                                hintGroup.setY(getStage().getHeight() -50f - hintLabel.getHeight());
                                if (stage.getActors().contains(tutorialArrow, true)) {
                                    stage.getActors().removeValue(tutorialArrow, true);
                                }
                            }

                        } else {
                            // No quests but actions running: hint 3 is shown and the arrow is
                            // placed at (400, 60) on the stage.
                            if (hintWhat != 3) {
                                hintLabel.setText(game.getCallback().getSpeakerText(3));
                                hintLabel.setWidth(260f);
                                hintLabel.setWrap(true);
                                hintGroup.width(300f);
                                hintGroup.invalidate();
                                hintGroup.layout();
                                hintWhat = 3;
                                hintGroup.setY(getStage().getHeight() -40f - hintLabel.getHeight());
                                if (stage.getActors().contains(tutorialArrow, true)) {
                                    stage.getActors().removeValue(tutorialArrow, true);
                                }
                                try {
                                    tutorialArrow.setX(400f);
                                    tutorialArrow.setY(60f);
                                    int rotation = 90;
                                    arrowRegion = new TextureRegion(arrowTexture);
                                    // Init the arrow correctly
                                    
                                    tutorialArrow.setDrawable(new TextureRegionDrawable(arrowRegion));
                                    tutorialArrow.setRotation(rotation);
                                    tutorialArrow.clearActions();
                                    tutorialArrow.addAction(Actions.forever(Actions.sequence(Actions.moveBy(0f, 40f,
                                                0.5f, Interpolation.sine), Actions.sequence(Actions.moveBy(0f, -40f,
                                                        0.5f, Interpolation.sine)))));
                                    stage.addActor(tutorialArrow);
                                } catch (Exception ee) {
                                    Gdx.app.log("Urland", ee.getMessage(), ee);
                                }
                            }
                        }
                    }
                }
            }
            // Advances the gesture listener once per frame.
            ugl.act(delta);
            if (highlight > 0f) {
                highlight -= delta;
            }
            camera.update();
            try {
                // Closes the batch if an earlier frame left it open after an exception, because
                // SpriteBatch.begin throws when it is already drawing.
                if (batch.isDrawing()) {
                    batch.end();
                }
            } catch (Exception egno) {
            }
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            
            // An empty background name skips tiling and borders. Animated tiles cover a 14x14 grid
            // starting one tile further out at -4 and slide by backani, so the extra row and
            // column fill the gap as tiles move up to 128 units; static tiles cover -3..9, e.g. x
            // from -384 to 1152.
            if (!"".equals(getCityLayout().getBackgroundImg())) {
                TextureRegion tr = backgrounds.get(getCityLayout().getBackgroundImg());
                if (getCityLayout().isBackgroundAnimated()) {
                    for (int i = -4; i < 10; i++) {
                        for (int j = -4; j < 10; j++) {
                            batch.draw(tr, i * 128 + backani, j * 128 + backani);
                        }
                    }
                } else {
                    for (int i = -3; i < 10; i++) {
                        for (int j = -3; j < 10; j++) {
                            batch.draw(tr, i * 128, j * 128);
                        }
                    }
                }
                // Border names are read with an offset of 3, so tile -3 uses index 0 and the
                // layout's border array must be at least 13 by 13.
                for (int i = -3; i < 10; i++) {
                        for (int j = -3; j < 10; j++) {
                            if (getCityLayout().getBorders()[i + 3][j + 3] != null) {
                                batch.draw(backgrounds.get(getCityLayout().getBorders()[i + 3][j + 3]), i * 128, j * 128);
                            }
                        }
                    }
            }

            ActionBuild ab = null;
            ActionResearch r = null;
            ActionTroop t = null;
            // Each action is fetched on its own; one that throws stays null, which only removes
            // its aura or progress bar.
            try {
                ab = c.getBuildingAction();
            } catch (Exception e) {
            }
            try {
                r = c.getResearchAction();
            } catch (Exception e) {
            }
            try {
                t = c.getTrainAction();
            } catch (Exception e) {
            }

        
        try {

            // Floor images are drawn under the free places and houses.
            for (CityLayout.LayerImage li : getCityLayout().getFloorLayer()) {
                batch.draw(backgrounds.get(li.imageName), li.x, li.y);
            }
            // Cells go from row 4 down to 0 and column 4 down to 0; the layout position key is y *
            // 10 + x, e.g. column 2, row 3 is key 32. Empty buildable cells get the free-place
            // tile, built ones get an aura when their production is active.
            for (int y = 4; y >= 0; y--) {
                for (int x = 4; x >= 0; x--) {
                    BuiltHouse bh = c.getHouses()[x][y];
                    if (bh == null) {
                        if (c.isOutpost()) {
                            // Outposts offer the inner 3x3 cells plus edges unlocked by extension:
                            // more than 0 adds column 0, more than 1 column 4, more than 2 row 0,
                            // more than 3 row 4; e.g. extension 2 adds both side columns but no
                            // top or bottom row.
                            if (x>=1 && x<=3 && y >=1 && y<=3 || x == 0 && c.getExtension() > 0 || x == 4 && c.getExtension() > 1 || y == 0 && c.getExtension() > 2  || y == 4 && c.getExtension() > 3  ) {
                                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                Vector2 pos = layout.getPosition(y * 10 + x);
                                batch.draw(backgrounds.get(getCityLayout().getFreePlace()), pos.x, pos.y);
                                if (highlight > 0f) {
                                    if (y == selectedy && x==selectedx) {
                                        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
                                        batch.setColor(highlight, highlight, highlight, highlight);
                                        batch.draw(backgrounds.get(getCityLayout().getFreePlace()), pos.x, pos.y);
                                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                                    }
                                }
                            }
                        } else {
                            // Normal cities: level 0 offers only the centre cell (2, 2), levels 1
                            // to 4 the inner 3x3, levels 5 to 19 the inner 3x3 plus the diagonal x
                            // == y (adding (0,0) and (4,4)), and level 20 and above all 25 cells.
                            if (c.getLevel() > 19 || c.getLevel()==0 && x == 2 && y ==2 || (c.getLevel() > 0 && c.getLevel() < 5 && x>=1 && x<=3 && y >=1 && y<=3) || c.getLevel() > 4 && c.getLevel() < 20 && (x>=1 && x<=3 && y >=1 && y<=3 || x == y)) {
                                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                Vector2 pos = layout.getPosition(y * 10 + x);
                                batch.draw(backgrounds.get(getCityLayout().getFreePlace()), pos.x, pos.y);
                                if (highlight > 0f) {
                                    if (y == selectedy && x==selectedx) {
                                        batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
                                        batch.setColor(highlight, highlight, highlight, highlight);
                                        batch.draw(backgrounds.get(getCityLayout().getFreePlace()), pos.x, pos.y);
                                        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                        batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                                    }
                                }
                            }
                        }
                    } else {
                        if (layout != null) { 
                            Vector2 pos = layout.getPosition(y * 10 + x);
                            Housing h = game.getCallback().getWorld().findHousing(bh.getHousingId());
                            // An aura sits under research buildings while a research action runs
                            // and under troop buildings while training runs; the house itself is
                            // drawn later in the sorted pass.
                            if ("research".equals(h.getProduces()) && r != null) {
                                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                // The aura is 160x120, shifted 20 left and 12 down so it frames
                                // the 128-wide tile.
                                batch.draw(game.aura.getKeyFrame(auraTimer), pos.x - 20f, pos.y - 12f, 160f, 120f);
                            } else if ("troops".equals(h.getProduces()) && t != null) {
                                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                batch.draw(game.aura.getKeyFrame(auraTimer), pos.x - 20f, pos.y - 12f, 160f, 120f);
                            }
                        }
                    }
                }
            }
            // Palace rows lie above row 4: palace level 2 adds rows 6 and 5 (keys 60..64 and
            // 50..54). Every empty cell there is a free place, with no level or extension rule.
            if (c.getPalaceLevel() > 0) {
                for (int y = c.getPalaceLevel() + 4; y >= 5; y--) {
                    for (int x = 4; x >= 0; x--) {
                        BuiltHouse bh = c.getHouses()[x][y];
                        Vector2 pos = layout.getPosition(y * 10 + x);
                        if (bh == null) {
                            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                            batch.draw(backgrounds.get(getCityLayout().getFreePlace()), pos.x, pos.y);
                            if (highlight > 0f) {
                                if (y == selectedy && x==selectedx) {
                                    batch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE);
                                    batch.setColor(highlight, highlight, highlight, highlight);
                                    batch.draw(backgrounds.get(getCityLayout().getFreePlace()), pos.x, pos.y);
                                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                                }
                            }
                        } else {
                            Housing h = game.getCallback().getWorld().findHousing(bh.getHousingId());
                            if ("research".equals(h.getProduces()) && r != null) {
                                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                batch.draw(game.aura.getKeyFrame(auraTimer), pos.x - 20f, pos.y - 12f, 160f, 120f);
                            } else if ("troops".equals(h.getProduces()) && t != null) {
                                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                                batch.draw(game.aura.getKeyFrame(auraTimer), pos.x - 20f, pos.y - 12f, 160f, 120f);
                            }
                        }
                    }
                }
            }
            // Weather moves before splashes are drawn; the backward loop lets removeIndex drop a
            // finished splash without skipping the next, and the splash goes back to the pool.
            animateWeather(delta);
            if (rain.size > 0) {
                batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                for (int i = rain.size - 1; i >= 0; i--) {
                    AnimatedImage a = rain.get(i);
                    a.act(delta);
                    a.draw(batch, 1.0f);
                    if (a.isFinished()) {
                        rainPool.free(rain.removeIndex(i));
                    }
                }
            }
            batch.end();
            
            try {
                // Decorations act once per frame: tagged ones run their own animation, and idle
                // skew images start a weather sway on a coin flip, so not all of them move
                // together.
                Iterator<Image> imageIt = decoList.iterator();
                while (imageIt.hasNext()) {
                    Image it = imageIt.next();
                    if (it instanceof TaggedImage) {
                        it = (TaggedImage)it;
                        ((TaggedImage)it).act(delta);
                    } else if (it instanceof SkewImage) {
                        it.act(delta);
                        if (!((SkewImage)it).isAnimating()) {
                            if (MathUtils.randomBoolean()) {
                                ((SkewImage)it).animateWeather(weather);
                            }
                        }
                    }
                }
                // Placeholder images carry only the grid cell and screen position; drawHouseImage
                // looks up the real house at draw time.
                for (int y = 4; y >= 0; y--) {
                    for (int x = 4; x >= 0; x--) {
                        if (c.getHouses()[x][y] != null) {
                            HouseImage hi = new HouseImage();
                            hi.mapX = x;
                            hi.mapY = y;
                            Vector2 pos = layout.getPosition(y * 10 + x);
                            hi.setPosition(pos.x, pos.y);
                            objects.add(hi);
                        }
                    }
                }
                if (c.getPalaceLevel() > 0) {
                    for (int y = c.getPalaceLevel() + 4; y >= 5; y--) {
                        for (int x = 4; x >= 0; x--) {
                            if (c.getHouses()[x][y] != null) {
                                HouseImage hi = new HouseImage();
                                hi.mapX = x;
                                hi.mapY = y;
                                Vector2 pos = layout.getPosition(y * 10 + x);
                                hi.setPosition(pos.x, pos.y);
                                objects.add(hi);
                            }
                        }
                    }
                }
                objects.addAll(decoList);
                objects.addAll(animations);
                // Draw from back to front: higher y first, then lower x first
                Collections.sort(objects, new Comparator<Image>() {

            @Override
                    public int compare(Image arg0, Image arg1) {
                // Example: A at (10, 300) and B at (50, 100) gives -1, so A is drawn first; at
                // equal y the smaller x is drawn first, and identical positions compare as equal
                // and keep their order under the stable sort.
                int i = -1;

                if (!(arg0.getY() > arg1.getY())) {
                    if (arg1.getY() > arg0.getY()) {
                        i = 1;
                    } else {
                        if (!(arg0.getX() < arg1.getX())) {
                            i = arg1.getX() < arg0.getX() ? 1 : 0;
                        }
                    }
                }
                return i;
            }
        });
                
            } catch (Exception e) {
                
            }
        batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
    // Reopens the world batch, which was closed after the rain splashes, for the sorted object
    // pass.
    batch.begin();

            try {

            Iterator<Image> imageIt = objects.iterator();
                while (imageIt.hasNext()) {
                    
                    Image i = imageIt.next();
                        // Houses are drawn from the city data, villagers only once they have a
                        // region, and every other image draws itself.
                        if (i instanceof HouseImage) {
                            drawHouseImage(batch, (HouseImage) i, c, ab);
                        } else {
                            if (i instanceof Villager) {
                                if (((Villager)i).hasRegion()) {
                                    i.draw(batch,1.0f);
                                }
                                // Villagers are drawn here instead of on the stage
                            } else {
                                i.draw(batch, 1f);                        
                            }
                        }
                    }
                
            } catch (Exception e) {
            
            }
            batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
            // The build position splits into column and row, e.g. 23 gives column 3, row 2. The
            // hammer is drawn at 1.5 scale (76.5x69) above the cell, and the bar fills percent *
            // 114 units capped at 114, e.g. 0.5 gives 57.
            if (ab != null) {
                int x = ab.getPos() % 10;
                int y = ab.getPos() / 10;
                Vector2 pos = layout.getPosition(y *10 + x);
                elapsedTime += delta;
                batch.draw(buildAnimation.getKeyFrame(elapsedTime, true),
                        pos.x - 22f, pos.y + 45f, 0, 0, 51, 46,
                        1.5f, 1.5f, 0f);
                batch.draw(progress, pos.x, pos.y + 114f);
                float line = ab.getPercent() * 114f;
                if (line > 114f) {
                    line = 114f;
                }
                // The batch is closed so the ShapeRenderer can draw the filled bar, then reopened
                // for the actor pass below.
                batch.end();
                shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
                shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                shapeRenderer.setColor(0.4f, 1.0f, 0.4f, 0.7f);
                shapeRenderer.rect(pos.x + 7f, pos.y + 118f, line, 4f);
                shapeRenderer.end();
                batch.begin();
            }

        } catch (Exception e) {
            // After a failure the batch is reopened so the actor pass and the end below still have
            // an open batch; if it was still open, begin throws and that is ignored.
            Gdx.app.log("Urland", e.getMessage(), e);

            try {
                batch.begin();
            } catch (Exception e2) {
            }
        }
        try {
            // Iterating backwards lets an actor remove itself from the array during act without
            // skipping the next one.
            for (int i = actors.size - 1; i >= 0; i--) {
                Actor a = actors.get(i);
                a.act(delta);
                a.draw(batch, 1.0f);
            }
        } catch (Exception e) {

            }
                batch.end();
            // Drops and clouds are skipped on frames whose delta is 0.5 s or more, so drops also
            // do not advance on those frames.
            if (delta < 0.5f) {
                if (drops.size > 0) {
                    shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
                    shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                    shapeRenderer.setColor(0.6f, 0.6f, 1.0f, 0.6f);
                    // Each drop moves, is drawn as a filled shape in translucent blue, and is
                    // removed from the active list once finished.
                    Iterator<RainDrop> dropIt = drops.iterator();
                    while(dropIt.hasNext()) {
                        RainDrop drop = dropIt.next();
                        drop.act(delta);
                        drop.draw(shapeRenderer);
                        if (drop.finished()) {
                            dropIt.remove();
                        }
                    }

                    shapeRenderer.end();
                }
                try {
                    batch.setColor(1.0f, 1.0f, 1.0f, 1.0f);
                    batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
                    batch.begin();
                    // Clouds are drawn last in world space, over houses and rain, in the order set
                    // by the type sort.
                    for (Cloud cloud : clouds) {
                        batch.draw(game.getCloud(cloud.getType()), cloud.getX(), cloud.getY());
                    }
                    batch.end();
                } catch (Exception egno) {
                    Gdx.app.log("Urland", egno.getMessage(), egno);
                }
            }
        try {
            // The stage acts here but draws only at the end, after the world.
            getStage().act(delta);
        } catch (Exception e) {
        }

        // Backward index loop, so removing a finished animation does not skip the next one.
        for (int i = animations.size() - 1; i >= 0; i--) {
            AnimatedImage ai = animations.get(i);
            ai.act(delta);
            if (ai.isFinished()) {
                animations.remove(ai);
            }
        }

        // Server time in milliseconds becomes HH:MM with hours taken modulo 24, e.g. 45,296,000 ms
        // is 45,296 s, giving "12:34".
        long seconds = game.getCallback().getServerTime() / 1000;
        long minutes = (seconds / 60) % 60;
        long hours = (seconds / 3600) % 24;
        long l = seconds % 60;
        String time = (hours < 10 ? "0" : "") + hours + ":"
                + (minutes < 10 ? "0" : "") + minutes;
        timeLabel.setText(time);

        // The gift label shows the remaining time until the gift is available and is empty once
        // that time is reached.
        long giftTime = game.getCallback().getPlayerData().getGiftTime() - game.getCallback().getServerTime();
        if (giftTime > 0) {
            giftLabel.setText(ValueFormatter.formatTimestamp(giftTime));
        } else {
            giftLabel.setText("");
        }
        if (stage.getActors().contains(traders, true)) {
            long l1 = game.getCallback().getTraderTime();
            tradersLabel.setText(ValueFormatter.formatTimestamp(l1));
        }

        // Shows the time until the earliest incoming action ends, e.g. ends at 10,000 and 7,000
        // with server time 5,000 leave 2,000; the label is cleared once that is reached.
        if (hasIncoming) {
            long max = Long.MAX_VALUE;
            for (ActionIncoming ai : game.getCallback().getCurrentCity().getIncoming()) {
                if (ai.getEnd().getTime() < max) {
                    max = ai.getEnd().getTime();
                }
            }
            max -= game.getCallback().getServerTime();
            if (max > 0) {
                swordsLabel.setText(ValueFormatter.formatTimestamp(max));
            } else {
                swordsLabel.setText("");
            }
        }

            try {
                // Outside the tutorial, in a level 0 city, the arrow points at the centre cell
                // (key 22). The first frame positions it 88 units right and 32 up from that cell,
                // using the X check as the marker that this was done; later frames draw it with
                // the world batch, so it moves with the map, and only while no build is running.
                if (!game.isShowTutorial()) {
                    if (!stage.getActors().contains(tutorialArrow, true)) {
                        Vector2 pos = getCityLayout().getPosition(22);
                        if (c != null && c.getLevel() < 1 && tutorialArrow.getX() != pos.x + 64f + 24f) {
                            Gdx.app.log("Urland","Setting arrowX");
                            tutorialArrow.setX(pos.x + 64f + 24f);
                            tutorialArrow.setY(pos.y + 32f);
                            int rotation = 90;
                            arrowRegion = new TextureRegion(arrowTexture);
                            // Init the arrow correctly
                            
                            tutorialArrow.setDrawable(new TextureRegionDrawable(arrowRegion));
                            tutorialArrow.setRotation(rotation);
                            tutorialArrow.clearActions();
                            tutorialArrow.addAction(Actions.forever(Actions.sequence(Actions
                                    .moveBy(0f, 40f,
                                            0.5f, Interpolation.sine), Actions
                                    .sequence(Actions
                                            .moveBy(0f, -40f,
                                                    0.5f, Interpolation.sine)))));
                        } else {
                            if (c != null && c.getLevel() == 0 && ab == null) {
                                batch.begin();
                                tutorialArrow.act(delta);
                                tutorialArrow.draw(batch, 1.0f);
                                batch.end();
                            }
                        }
                    }
                }
            } catch (Exception e) {
                Gdx.app.log("Urland", e.getMessage(), e);
            }

        try {
            // If the stage draw fails, its batch is closed so the next frame can begin again.
            getStage().draw();
        } catch (Exception e) {
            try {
                getStage().getBatch().end();
            } catch (Exception e2) {
            }
        }
        }
    }

    /**
     * Barrel animation shared by all tagged decorations of layout id 6.
     */
    private final Animation barrelAni;
    
    public void giftClicked() {
        game.getCallback().fetchGift();
    }

    @Override
    public World getWorld() {
        return game.getCallback().getWorld();
    }

    public void eventIconClicked() {
        game.getCallback().showEvents();
        // Stops the icon's blinking after the player opened the events.
        eventIcon.stopAnimation();
    }
    
        
    /**
     * Adds the icon and label only when absent, so repeated calls do not reorder them.
     */
    public void showTraders() {
        if (!stage.getActors().contains(traders, true)) {
            stage.addActor(traders);
            stage.addActor(tradersLabel);
        }
    }
    public void hideTraders() {
        if (stage.getActors().contains(traders, true)) {
            stage.getActors().removeValue(tradersLabel, true);
            stage.getActors().removeValue(traders, true);
        }
        
    }

    public void tradersClicked() {
        game.getCallback().openTraders();
    }
    
    public void swordsClicked() {
        game.getCallback().openIncoming();
    }
    
    public void relocationMode() {
        
    }
    public void rewardsClicked() {
        game.getCallback().rewardsClicked();
    }
    public void buffsClicked() {
        game.getCallback().buffsClicked();
    }
    
    public void showEventIcon() {
        // Only adds when missing, so the icon's current animation state is kept.
        if (!stage.getActors().contains(eventIcon, true)) {
            stage.addActor(eventIcon);
        }
    }
    public void hideEventIcon() {
        if (stage.getActors().contains(eventIcon, true)) {
            stage.getActors().removeValue(eventIcon, true);
        }
    }
    
    /**
     * Rebuilds the tagged decorations when the number of accessoires changed; a list of the same
     * size with different entries leaves the map as it was. Untagged decorations are kept, and
     * each accessoire becomes a tagged barrel (layout 6) or chest at its own position. The given
     * list object is stored, so tap's removals change that same list.
     */
    public void setAccessoires(List<CityAccessoire> accessoires) {
        if (this.accessoires.size() != accessoires.size()) {
            List<Image> newDecoList = new LinkedList<Image>();
            Iterator iter = decoList.iterator();
        
            while (iter.hasNext()) {
                Image i = (Image) iter.next();
                if (!(i instanceof TaggedImage)) {
                    newDecoList.add(i);
                }
            }
        
            iter = accessoires.iterator();
        
            while (iter.hasNext()) {
                CityAccessoire ca = (CityAccessoire) iter.next();
                
                TaggedImage result;
                if (getCityLayout().getId().equals(6)) {
                    result = new TaggedImage(barrelAni);
                } else {
                    result = new TaggedImage(chest);
                }
                result.setX(ca.getX());
                result.setY(ca.getY());
                result.setTag(ca);
                newDecoList.add(result);
            }
            sortDeco(newDecoList);
            this.accessoires = accessoires;
            this.decoList = newDecoList;
        }
    }

    /**
     * Handles a tap in world coordinates with a fixed priority: a tagged decoration is collected
     * first, otherwise a living villager is hit, otherwise the tapped grid cell may be passed to
     * buildHouse. Only one of these three happens per tap.
     */
    @Override
    public void tap(Vector3 v) {
        Image rmv = null;
        try {
            for (Image i : decoList) {
                // hit takes coordinates local to the image, hence the subtraction; every hit
                // accessoire gets the callback, but only the last one hit is removed and gets the
                // burst.
                if (i instanceof TaggedImage && i.hit(v.x - i.getX(), v.y - i.getY(), false) != null) {
                    game.getCallback().tap((CityAccessoire) ((TaggedImage)i).getTag());
                    rmv = i;
                }
            }
        } catch (Exception e) {
        }
        if (rmv != null) {
            decoList.remove(rmv);
            accessoires.remove(((TaggedImage) rmv).getTag());
            // The burst starts 8 units right of the collected item and is removed by render when
            // it finishes.
            AnimatedImage ai = new AnimatedImage(gani);
            ai.setX(rmv.getX() + 8f);
            ai.setY(rmv.getY());
            animations.add(ai);
        } else {
            try {
                if (villagers != null) {
                    Iterator<Villager> villagerIt = villagers.iterator();
                    while (villagerIt.hasNext()) {
                        Villager vl = villagerIt.next();
                        if (!vl.isDying()) {
                            // The first living villager under the tap is hit and the method
                            // returns, so no build is triggered.
                            if (vl.hit(v.x - vl.getX(), v.y - vl.getY(), false) != null) {
                                hit(vl);
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {

            }
            int cx = -1;
            int cy = -1;
            // Each cell is tested as a 128x64 rectangle at its layout position; when rectangles
            // overlap the last match wins, and the loop order makes that the lowest row, then
            // lowest column, e.g. a point inside both (3,2) and (2,1) selects (2,1).
            for (int y = 4; y >= 0; y--) {
                for (int x = 4; x >= 0; x--) {
                    try {
                        Vector2 pos = layout.getPosition(y * 10 + x);
                        float startx = pos.x;
                        float starty = pos.y;
                        if (v.x >= startx && v.x <= 128f + startx && v.y >= starty && v.y <= 64f + starty) {
                            cx = x;
                            cy = y;
                        }
                    } catch (Exception e) {

                    }
                }
            }
            City c = game.getCallback().getCurrentCity();
            // Palace rows are checked afterwards, so a match there replaces a base grid match.
            if (c.getPalaceLevel() > 0) {
                for (int y = c.getPalaceLevel() + 4; y >= 5; y--) {
                    for (int x = 4; x >= 0; x--) {
                        try {
                            Vector2 pos = layout.getPosition(y * 10 + x);
                            float startx = pos.x;
                            float starty = pos.y;
                            if (v.x >= startx && v.x <= 128f + startx && v.y >= starty && v.y <= 64f + starty) {
                                cx = x;
                                cy = y;
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            }
            boolean allowed;
            // Normal cities accept any found cell; outposts accept only the inner 3x3 or an edge
            // unlocked by extension, the same rule as the outpost free places in render.
            if (!game.getCallback().getCurrentCity().isOutpost()) {
                allowed = true;
            } else {
                allowed = false;
            }
            if (cx < 0 || cy < 0) {
                allowed = false;
            }
            if (!allowed) {
                if (cx >= 1 && cx <= 3 && cy >= 1 && cy <= 3 || cx == 0 && c.getExtension() > 0 || cx == 4 && c.getExtension() > 1 || cy == 0 && c.getExtension() > 2  || cy == 4 && c.getExtension() > 3 ) {
                    allowed = true;
                } else {
                    allowed = false;
                }
            }
            if (allowed) {
                // After asking to build, the cell is remembered and highlight set to 1 so render
                // shows a glow fading over about one second.
                game.getCallback().buildHouse(cx, cy);
                highlight = 1f;
                selectedx = cx;
                selectedy = cy;
            }
        }

    }

    private int tutorialStep;

    /**
     * Must run before showTutorialStep: it creates the finger texture, region and arrow that step
     * display uses, puts the backdrop at index 0 behind text and buttons, and starts at step 0.
     */
    public void initializeTutorial() {
        Image tutback = new Image(new Texture(Gdx.files.internal("data/tutback.png")));
        tutback.setWidth(tutorial.getWidth());
        tutback.setHeight(tutorial.getHeight());
                
        arrowTexture = new Texture(Gdx.files.internal("data/finger.png"));
        arrowRegion = new TextureRegion(arrowTexture);
        tutorialArrow = new Image(arrowRegion);
        tutorial.addActorAt(0, tutback);
        tutorialStep = 0;
        showTutorialStep();
    }

    /**
     * Shows the current step: adds the panel once, turns each literal backslash-n in the text into
     * a line break, and stores the next and previous ids. With arrowX of 0 or more the arrow is
     * placed; a rotation of 180 or more flips the region horizontally and subtracts 180, e.g. 270
     * becomes a flipped arrow at 90. Rotations not divisible by 180 bob vertically, multiples of
     * 180 horizontally.
     */
    public void showTutorialStep() {
        TutorialStep ts = game.getCallback().getTutorialStep(tutorialStep);
        
        if (!stage.getActors().contains(tutorial, true)) {
            stage.addActor(tutorial);
        }
        String s = ts.getTutorialText().replaceAll("\\\\n", "\n" );
        tutorialText.setText(s);
        nextTutorialStep = ts.getNext();
        prevTutorialStep = ts.getPrevious();
        if (ts.getArrowX() >= 0) {
            tutorialArrow.setX(ts.getArrowX());
            tutorialArrow.setY(ts.getArrowY());
            int rotation = ts.getArrowRotation();

            

            arrowRegion = new TextureRegion(arrowTexture);
            // Init the arrow correctly
            if (rotation >= 180) {
                arrowRegion.flip(true, false);
                rotation -= 180;
            }
            tutorialArrow.setDrawable(new TextureRegionDrawable(arrowRegion));
            tutorialArrow.setRotation(rotation);
            tutorialArrow.clearActions();
            tutorialArrow.addAction(Actions.forever(Actions.sequence(Actions
                    .moveBy(ts.getArrowRotation() % 180 > 0 ? 0f : 40f,
                            ts.getArrowRotation() % 180 <= 0 ? 0f : 40f, 0.5f,
                            Interpolation.sine), Actions
                    .sequence(Actions
                            .moveBy(ts.getArrowRotation() % 180 > 0 ? 0f : -40f,
                                    ts.getArrowRotation() % 180 <= 0 ? 0f : -40f, 0.5f,
                                    Interpolation.sine)))));
            stage.addActor(tutorialArrow);
        } else {
            // A negative arrowX removes an arrow that was on stage and marks the tutorial
            // finished; if no arrow was showing, nothing is marked.
            if (stage.getActors().contains(tutorialArrow, true)) {
                stage.getActors().removeValue(tutorialArrow, true);
                game.setFinishedTutorial();
            }
        }
        
    }

    /**
     * Advances to the next step when its id is positive; otherwise closes the panel and arrow
     * without calling setFinishedTutorial.
     */
    public void tutorialTapped() {
        if (nextTutorialStep > 0) {
            tutorialStep = nextTutorialStep;
             showTutorialStep();
        } else {
            stage.getActors().removeValue(tutorial, true);
            stage.getActors().removeValue(tutorialArrow, true);
        }

    }
    
    public void tutorialPrevTapped() {
        tutorialStep = prevTutorialStep;
        showTutorialStep();
    }
    
    /**
     * Marks the villager dying first, so render switches it to its death animation and tap ignores
     * it, then reports the hit to the game.
     */
    public void hit(Villager v) {
        v.setDieing();
        game.getCallback().hitCitizen(v);
    }
    
}
