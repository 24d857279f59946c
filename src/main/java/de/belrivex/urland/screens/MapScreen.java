/*
 * Draws a scrolling, wrapping tile map in world space around the camera, then a scene2d HUD stage
 * with a clock and a position label on top. Each frame, render draws the ground tiles, then the
 * player's cities, then other cities fetched per 10x10 region, then curved paths and hero
 * portraits for the current city's troop actions. After those come the floating action buttons
 * held in `actors`. tap turns a world point into a tile and stores it wrapped into map range in
 * selectedX and selectedY. Tapping the same tile again asks for info; tapping another tile picks
 * buttons based on what stands there. The click methods send the selected tile to the game
 * callback, and started must run before input reaches the screen, since it installs the input
 * multiplexer.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer.ShapeType;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Bezier;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityMap;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.World;
import de.belrivex.urland.screens.components.ActionViewer;
import de.belrivex.urland.screens.components.ButtonImage;
import de.belrivex.urland.screens.components.StaminaViewer;
import de.belrivex.urland.util.FileLogic;
import de.belrivex.urland.util.GestureCallback;
import de.belrivex.urland.util.UrlandGestureListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapScreen extends StagedScreen implements GestureCallback {

    /**
     * World camera set to 960 by 1400 units; one tile is 96 units, so at zoom 1 about 10 by 14.6
     * tiles are visible.
     */
    OrthographicCamera camera;
    /**
     * Created on the first render call rather than in the constructor.
     */
    SpriteBatch batch;
    private Stage stage;
    /**
     * Phase in radians for the pulsing selection overlay; render advances it by 3 per second and
     * keeps it bounded.
     */
    protected float cursorInt;

    /**
     * Selected tile column; tap stores it wrapped into map range, while center stores it exactly
     * as passed.
     */
    private int selectedX;
    private int selectedY;
    private final Texture box;
    protected Texture mapsel;

    /**
     * Half-transparent overlays: green marks the player's own cities and blue marks alliance
     * members' cities.
     */
    private final Texture mapgreen;
    private final Texture mapblue;
    private final Texture flback;
    protected Texture mapmine;
    private final Texture cityTexture1;
    private final Texture cityTexture2;
    private final Texture cityTexture3;
    private final Texture cityTexture4;
    private final Texture cityTexture5;
    private final Texture cityTexture6;
    private final Texture outpost;
    private final Texture ruinTexture;
    /**
     * Seconds fed to the looping protection animation to pick its frame.
     */
    protected float protectTimer = 0f;

    private final Texture transback;
    private final TextureAtlas btnAtlas;
    private final Animation protectAni;

    /**
     * Textures loaded through getImg, keyed by name, so each name is loaded from disk once and
     * then reused.
     */
    HashMap<String, Texture> imgCache = new HashMap<>();

    /**
     * Hero portrait textures keyed by portrait number, filled by getHeroImg.
     */
    Map<Long, Texture> heroCache = new HashMap<>();

    Float elapsedTime = 0f;
    private final InputMultiplexer inputMultiplexer;

    /**
     * Ground textures indexed by the map's field value, 0 to 8; index 8 reuses the land image and
     * render adds a ruin on top of it.
     */
    protected Texture[] mapText = new Texture[9];
    /**
     * Floating buttons drawn by render with the world camera, so they move with the map; they are
     * not part of the HUD stage.
     */
    protected Array<Actor> actors = new Array<>();
    private final UrlandGestureListener ugl;
    private final ShapeRenderer shapeRenderer;
    private final Label timeLabel;
    private final Label posLabel;
    UrLand game;

    /**
     * Set when the last new tap chose a tile with no city; render then draws the tile's level
     * badge.
     */
    protected boolean showField = false;

    protected int selFieldLevel = 0;
    protected Image infoImage;
    protected Image attackImage;
    protected Image transportImage;
    protected Texture transportTexture;
    protected Image enforceImage;
    protected Image spyImage;

    protected Texture spyTexture;
    protected Texture attackTexture;
    protected Texture enforceTexture;

    protected Texture infoTexture;

    /**
     * Loads every texture and the button atlas, builds the HUD on the stage and creates the five
     * buttons, which are not shown until a tap adds them to actors.
     */
    public MapScreen(UrLand game) {
        this.game = game;
        this.camera = new OrthographicCamera();
        camera.setToOrtho(false, 960, 1400);
        // The HUD uses a 480 by 600 stretch viewport, so the HUD positions below are in those
        // units; with a height of 600 the clock box sits at y 550.
        stage = new Stage(new StretchViewport(480, 600));
        cursorInt = 0;
        box = new Texture(Gdx.files.internal("data/box.png"));
        mapsel = new Texture(Gdx.files.internal("data/mapsel.png"));
        mapgreen = new Texture(Gdx.files.internal("data/greenmap.png"));
        mapblue = new Texture(Gdx.files.internal("data/bluemap.png"));

        mapText[0] = new Texture(Gdx.files.internal("data/land.png"));
        mapText[1] = new Texture(Gdx.files.internal("data/woods2.png"));
        mapText[2] = new Texture(Gdx.files.internal("data/grass3.png"));
        mapText[3] = new Texture(Gdx.files.internal("data/hills.png"));
        mapText[4] = new Texture(Gdx.files.internal("data/grains2.png"));
        mapText[5] = new Texture(Gdx.files.internal("data/stone.png"));
        mapText[6] = new Texture(Gdx.files.internal("data/water.png"));
        mapText[7] = new Texture(Gdx.files.internal("data/mountain.png"));
        mapText[8] = new Texture(Gdx.files.internal("data/land.png"));
        flback = new Texture(Gdx.files.internal("data/flback.png"));
        mapmine = new Texture(Gdx.files.internal("data/mapmine.png"));
        cityTexture1 = new Texture(Gdx.files.internal("data/cityMan1.png"));
        cityTexture2 = new Texture(Gdx.files.internal("data/cityMan2.png"));
        cityTexture3 = new Texture(Gdx.files.internal("data/cityMan3.png"));
        cityTexture4 = new Texture(Gdx.files.internal("data/cityMan4.png"));
        cityTexture5 = new Texture(Gdx.files.internal("data/cityMan5.png"));
        cityTexture6 = new Texture(Gdx.files.internal("data/cityMan6.png"));
        outpost = new Texture(Gdx.files.internal("data/outpost.png"));
        ruinTexture = new Texture(Gdx.files.internal("data/ruin1.png"));
        transback = new Texture(Gdx.files.internal("data/back.png"));

        btnAtlas = new TextureAtlas(Gdx.files.internal("data/mapbtn.pack"));

        // Protection halo: frames from the game's protect atlas at 0.11 s each, looping.
        protectAni = new Animation(0.11f, game.protectAtlas.getRegions(), Animation.PlayMode.LOOP);
        protectAni.setPlayMode(Animation.PlayMode.LOOP);
        Gdx.app.log("Urland", "Loaded " + protectAni.getKeyFrames().length + " animations");
        // The stage comes first, so HUD widgets see input before the gesture detector; the
        // detector's listener gets this screen as its callback.
        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);
        this.ugl = new UrlandGestureListener(this);
        inputMultiplexer.addProcessor(new GestureDetector(this.ugl));
        this.shapeRenderer = new ShapeRenderer();

        // Box drawn behind the clock label.
        Image img = new Image(box);
        img.setX(198);
        img.setY(stage.getHeight() - 50);
        stage.addActor(img);

        timeLabel = new Label("", new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        timeLabel.setX(228);
        timeLabel.setY(stage.getHeight() - 36);
        stage.addActor(timeLabel);

        // Half-transparent strip along the top edge, 24 units high and 800 wide, so it covers the
        // full 480-unit viewport behind posLabel.
        Image img1 = new Image(transback);
        img1.setX(0);
        img1.setWidth(800);
        img1.setY(stage.getHeight() - 24);
        img1.setHeight(24);
        img1.setColor(1, 1, 1, .5f);
        stage.addActor(img1);

        posLabel = new Label("Nothing selected", new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        posLabel.setX(210);
        posLabel.setY(stage.getHeight() - 20);
        stage.addActor(posLabel);

        // Singleton viewers; started adds them to this stage again when the screen is entered.
        stage.addActor(ActionViewer.getInstance(game));
        stage.addActor(StaminaViewer.getInstance(game));

        // Each button is sized 416 by 419; tap later scales it to 0.12, about 50 units on screen.
        infoImage = new ButtonImage(btnAtlas.findRegion("brb_info_def"), btnAtlas.findRegion("brb_info_pressed"));
        infoImage.setSize(416, 419);
        // Returning true from touchDown claims the touch, so the action fires on press rather than
        // on release.
        infoImage.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clickInfo();
                return true;
            }

        });
        attackImage = new ButtonImage(btnAtlas.findRegion("brb_att_def"), btnAtlas.findRegion("brb_att_pressed"));
        attackImage.setSize(416, 419);
        attackImage.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clickAttack();
                return true;
            }

        });
        transportImage = new ButtonImage(btnAtlas.findRegion("brb_transport_def"), btnAtlas.findRegion("brb_transport_pressed"));
        transportImage.setSize(416, 419);
        transportImage.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clickTransport();
                return true;
            }

        });
        enforceImage = new ButtonImage(btnAtlas.findRegion("brb_enforce_def"), btnAtlas.findRegion("brb_enforce_pressed"));
        enforceImage.setSize(416, 419);
        enforceImage.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clickEnforce();
                return true;
            }

        });
        spyImage = new ButtonImage(btnAtlas.findRegion("brb_spy_def"), btnAtlas.findRegion("brb_spy_pressed"));
        spyImage.setSize(416, 419);
        spyImage.addListener(new ClickListener() {

            @Override
            public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
                clickSpy();
                return true;
            }

        });
    }

    /**
     * Returns the cached texture for the name, or loads it through FileLogic and caches it; a load
     * failure leaves nothing in the cache.
     */
    public Texture getImg(String name) {
        Texture t;

        if (imgCache.containsKey(name))
            t = imgCache.get(name);
        else {
            t = new Texture(FileLogic.getFileHandle(name));
            imgCache.put(name, t);
        }
        return t;
    }

    /**
     * Loads data/hero/hero<id>.png once per id; render passes the hero's portrait number, not the
     * hero id.
     */
    public Texture getHeroImg(Long id) {
        Texture t;
        if (heroCache.containsKey(id)) {
            t = heroCache.get(id);
        } else {
            t = new Texture(Gdx.files.internal("data/hero/hero" + id + ".png"));
            heroCache.put(id, t);
        }
        return t;
    }

    @Override
    public OrthographicCamera getCamera() {
        return this.camera;
    }

    /**
     * Re-attaches the shared viewers to this stage and makes the multiplexer the input processor.
     * It then drops every floating button, so a menu left from an earlier visit is not drawn.
     */
    public void started() {
        ActionViewer.getInstance().setStage(stage);
        stage.addActor(ActionViewer.getInstance());
        StaminaViewer.getInstance().setStage(stage);
        stage.addActor(StaminaViewer.getInstance());
        Gdx.input.setInputProcessor(this.inputMultiplexer);
        if (actors != null) {
            if (actors.contains(attackImage, true))
                actors.removeValue(attackImage, true);
            if (actors.contains(transportImage, true))
                actors.removeValue(transportImage, true);
            if (actors.contains(spyImage, true))
                actors.removeValue(spyImage, true);
            if (actors.contains(enforceImage, true))
                actors.removeValue(enforceImage, true);
            if (actors.contains(infoImage, true))
                actors.removeValue(infoImage, true);
        }
    }

    /**
     * Runs the superclass hide first, then this screen's own stop hook.
     */
    @Override
    public void hide() {
        super.hide();
        stopped();
    }

    public void stopped() {

    }

    @Override
    public Stage getStage() {
        return this.stage;
    }

    /**
     * Selects the tile without wrapping it and puts the tile's lower-left corner at the view
     * center; center(10, 5) moves the camera to (960, 480).
     */
    public void center(int x, int y) {
        selectedX = x;
        selectedY = y;
        this.posLabel.setText("( " + x + " / " + y + " )");
        camera.position.x = x * 96;
        camera.position.y = y * 96;
        camera.update();
    }

    /**
     * The whole frame runs in one guarded block, so any failure is logged and the rest of that
     * frame is skipped, while button acting runs in a separate guard before it.
     */
    @Override
    public void render(float delta) {
        this.cursorInt += delta * 3;
        try {
            // Buttons are acted in reverse order; an exception from one stops the remaining ones
            // for this frame without stopping the draw.
            for (int i = actors.size - 1; i >= 0; i--) {
                actors.get(i).act(delta);
            }
        } catch (Exception e) {
        }
        try {
            this.protectTimer += delta;
            // Keeps the phase from growing without limit as frames pass.
            while (this.cursorInt > 6.282) {
                this.cursorInt -= 3.141;
            }
            Gdx.gl.glClearColor(0, 0, 0, 1);
            Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
            // Zoom comes from the gesture listener each frame, then the listener is advanced and
            // the camera rebuilt before drawing.
            camera.zoom = ugl.zoom;
            ugl.act(delta);
            camera.update();
            if (batch == null) {
                batch = new SpriteBatch();
            }
            batch.setProjectionMatrix(camera.combined);
            batch.begin();
            // Covers 12 columns and 21 rows of tiles around the camera tile. Each tile is looked
            // up at its wrapped index but drawn at its unwrapped position, so the map repeats:
            // with maxX 100, cx of -3 becomes -3 % 100 = -3, then 97, and that tile is drawn at x
            // -288.
            for (int i = -6; i < 6; i++) {
                for (int j = -12; j < 9; j++) {
                    int cx = (int) (camera.position.x / 96.0f + i);
                    int cy = (int) (camera.position.y / 96.0f + j);
                    int dx = cx % getWorld().getMap().getMaxX();
                    if (dx < 0)
                        dx += getWorld().getMap().getMaxX();
                    int dy = cy % getWorld().getMap().getMaxY();
                    if (dy < 0)
                        dy += getWorld().getMap().getMaxY();
                    batch.draw(mapText[getWorld().getMap().getField(dx, dy)], (cx * 96), (cy * 96));
                    // Pulse alpha is 0.2 + 0.8 * (sin / 2 + 0.5), ranging from 0.2 to 1.0; a sine
                    // of 0 gives 0.6. The color is reset to opaque so later draws are not faded.
                    if (dx == selectedX && dy == selectedY) {
                        float alph = MathUtils.sin(cursorInt) / 2.0f + 0.5f;
                        alph = alph * 0.8f + 0.2f;
                        batch.setColor(1, 1, 1, alph);
                        batch.draw(mapsel, (cx * 96), (cy * 96));
                        batch.setColor(1, 1, 1, 1);
                    }
                    // Field 8 gets a ruin drawn over its base tile.
                    if (getWorld().getMap().getField(dx, dy) == 8)
                        batch.draw(ruinTexture, (cx * 96), (cy * 96), 96, 96);

                }
            }
            if (showField) {
                batch.setColor(1, 1, 1, 1);
                // The level badge sits at the selected tile's right half, offset 12 pixels inward;
                // it uses the stored selectedX and selectedY, so it appears only near the in-range
                // copy of the tile.
                batch.draw(flback, (float) (selectedX * 96 + 48 + 12), (float) (selectedY * 96 + 12), 28, 28);
                // The level number is drawn inside the badge, 10 units to the right of the badge's
                // left edge.
                game.font.draw(batch, Integer.toString(selFieldLevel), selectedX * 96 + 48 + 22, selectedY * 96 + 32);
            }
            // Camera tile, used to pick which copy of each city to draw.
            int cx = (int) (camera.position.x / 96.0f);
            int cy = (int) (camera.position.y / 96.0f);
            // The player's cities come from player data, and each is stamped with the player's id,
            // so the region pass below skips them by owner.
            for (City c : game.getCallback().getPlayerData().getCities()) {
                int drawX = c.getPositionX();
                int drawY = c.getPositionY();
                c.setOwnerId((int) game.getCallback().getPlayerId());
                // A city more than 10 columns or 12 rows from the camera tile is shifted by one
                // map size; with maxX 100, camera tile 2 and a city at 98, the city is drawn at
                // -2, just left of the seam.
                if (drawX > cx + 10)
                    drawX -= getWorld().getMap().getMaxX();
                else if (drawX < cx - 10)
                    drawX += getWorld().getMap().getMaxX();
                if (drawY > cy + 12)
                    drawY -= getWorld().getMap().getMaxY();
                else if (drawY < cy - 12)
                    drawY += getWorld().getMap().getMaxY();

                // Land base, then a half-alpha green tint, then the city image, with the color
                // reset before the city is drawn.
                batch.draw(mapText[0], (drawX * 96), (drawY * 96));
                batch.setColor(1, 1, 1, .5f);
                batch.draw(mapgreen, drawX * 96, drawY * 96, 96, 96);
                batch.setColor(1, 1, 1, 1f);
                batch.draw(getCityTexture(c), drawX * 96, drawY * 96, 96, 96);
                // The 224-unit halo starts 64 units before the tile, so its center (−64 + 112 =
                // 48) matches the tile center.
                if (c.getIsProtected())
                    batch.draw(protectAni.getKeyFrame(protectTimer, true), (drawX * 96 - 64), (drawY * 96 - 64),
                            224, 224);
            }
            // Remembers the last 10x10 region loaded, so a run of tiles in the same region fetches
            // its city list once; -9999 forces the first load. A region is fetched again when a
            // later column returns to it.
            int lastX = -9999;
            int lastY = -9999;
            // a failing city map stops drawing of all remaining cities
            cityLoop:
            for (int i = -6; i < 6; i++) {
                for (int j = -12; j < 9; j++) {
                    try {
                        cx = (int) (camera.position.x / 96.0f + i);
                        cy = (int) (camera.position.y / 96.0f + j);
                        int dx = cx % getWorld().getMap().getMaxX();
                        if (dx < 0)
                            dx += getWorld().getMap().getMaxX();
                        int dy = cy % getWorld().getMap().getMaxY();
                        if (dy < 0)
                            dy += getWorld().getMap().getMaxY();
                        // City maps are stored per region of 10 by 10 tiles, addressed by wrapped
                        // tile index divided by 10.
                        int mfX = dx / 10;
                        int mfY = dy / 10;
                        if (mfX != lastX || mfY != lastY) {
                            lastX = mfX;
                            lastY = mfY;
                            CityMap cm = getWorld().getMap().getCityMapFor(mfX, mfY);
                            for (City c : cm.getCityList()) {
                                if (c.getOwnerId() == game.getCallback().getPlayerId())
                                    continue;
                                int drawX = c.getPositionX();
                                int drawY = c.getPositionY();
                                // Moves a city to the copy next to the unwrapped camera tile by
                                // comparing regions. With maxX 100 and cx 103, region 0 is loaded
                                // and a city at 5 gives 0 < 10, so it is drawn at 105.
                                if (drawX / 10 > cx / 10)
                                    drawX -= game.getCallback().getWorld().getMap().getMaxX();
                                else if (drawX / 10 < cx / 10)
                                    drawX += game.getCallback().getWorld().getMap().getMaxX();
                                if (drawY / 10 > cy / 10)
                                    drawY -= game.getCallback().getWorld().getMap().getMaxY();
                                else if (drawY / 10 < cy / 10)
                                    drawY += game.getCallback().getWorld().getMap().getMaxY();

                                batch.draw(mapText[0], (drawX * 96), (drawY * 96));
                                // The blue tint applies only when the player belongs to an
                                // alliance (id above 0) and the city is an ally's, not the
                                // player's own.
                                if (c.getAllianceId() == game.getCallback().getAllianceId()
                                        && c.getOwnerId() != game.getCallback().getPlayerId()
                                        && game.getCallback().getAllianceId() > 0) {
                                    batch.setColor(1, 1, 1, .5f);
                                    batch.draw(mapblue, drawX * 96, drawY * 96, 96, 96);
                                    batch.setColor(1, 1, 1, 1f);
                                }
                                batch.draw(getCityTexture(c), drawX * 96, drawY * 96, 96, 96);
                                if (c.getIsProtected())
                                    batch.draw(protectAni.getKeyFrame(protectTimer, true), (drawX * 96 - 64), (drawY * 96 - 64),
                                            224, 224);
                            }
                        }
                    } catch (Exception e) {
                        break cityLoop;
                    }
                }
            }

            // The sprite batch must end before the shape renderer begins; blending lets the
            // translucent path colors mix with the map.
            batch.end();
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            // Ends a shape pass that an earlier failed frame may have left open, so begin does not
            // fail.
            if (this.shapeRenderer.isDrawing())
                shapeRenderer.end();
            shapeRenderer.setProjectionMatrix(camera.combined);
            shapeRenderer.begin(ShapeType.Filled);

            // Only ActionTroop entries of the current city get a path; the origin is looked up by
            // the action's city id.
            List<Action> tr = game.getCallback().getCurrentCity().getTroopActions();
            for (Action action : tr) {
                if (action instanceof ActionTroop) {
                    ActionTroop a = (ActionTroop) action;
                    City origin = game.getCallback().findCity(a.getCityId());
                    int dx = a.getDx();
                    int dy = a.getDy();
                    // Picks the destination copy nearest the origin across the seam. With maxX
                    // 100, origin x 95 and dx 3: 100 + 3 − 95 = 8 is less than 92, so dx becomes
                    // 103; the check that follows gives 95 − 3 = 92, not less than 8, so dx stays
                    // 103.
                    if (getWorld().getMap().getMaxX() + dx - origin.getPositionX() < Math.abs(dx - origin.getPositionX()))
                        dx += getWorld().getMap().getMaxX();
                    if (getWorld().getMap().getMaxY() + dy - origin.getPositionY() < Math.abs(dy - origin.getPositionY()))
                        dy += getWorld().getMap().getMaxY();
                    if (origin.getPositionX() - (dx - getWorld().getMap().getMaxX()) < Math.abs(dx - origin.getPositionX()))
                        dx -= getWorld().getMap().getMaxX();
                    if (origin.getPositionY() - (dy - getWorld().getMap().getMaxY()) < Math.abs(dy - origin.getPositionY()))
                        dy -= getWorld().getMap().getMaxY();
                    // The curve runs from the origin tile center to the destination tile center.
                    // Its control point is the midpoint of the two tiles' corners raised by 240
                    // units (5 × 96 / 2), so every path bows upward.
                    Vector2[] control = new Vector2[2];
                    control[0] = new Vector2(origin.getPositionX() * 96 + 48, origin.getPositionY() * 96 + 48);
                    control[1] = new Vector2(dx * 96 + 48, dy * 96 + 48);
                    Vector2 interm = new Vector2();
                    interm.set(((origin.getPositionX() + dx) * 96 / 2.0f), ((origin.getPositionY() + dy + 5) * 96 / 2.0f));
                    // Samples 200 points at t = i / 199. Only the first point needs computing in
                    // the guard, since each pass fills in the next one.
                    if ("return".equals(a.getAction())) {
                        int k = 200;
                        Vector2[] points = new Vector2[k];
                        for (int i = 0; i < (k - 1); i++) {
                            if (points[i] == null) {
                                points[i] = new Vector2();
                                Bezier.quadratic(points[i], i / ((float) k - 1), control[0], interm, control[1], new Vector2());
                            }
                            points[i + 1] = new Vector2();
                            Bezier.quadratic(points[i + 1], (i + 1) / ((float) k - 1), control[0], interm, control[1],
                                    new Vector2());

                            // Segments whose end t exceeds 1 − percent are blue, the rest grey;
                            // with percent 0.25, segments ending after t = 0.75 are blue. Alpha
                            // fades from 0.9 toward about 0.4.
                            if (1.0f - a.getPercent() < ((float) (i + 1) / ((float) k - 1)))
                                shapeRenderer.setColor(.4f, .4f, 1, 0.9f - (float) i / 400f);
                            else
                                shapeRenderer.setColor(.5f, .5f, .5f, 0.9f - (float) i / 400f);
                            // The first 15 segments widen from 0 to 14, and the rest are 10 wide.
                            if (i < 15)
                                shapeRenderer.rectLine(points[i], points[i + 1], i);
                            else
                                shapeRenderer.rectLine(points[i], points[i + 1], 10);
                        }
                        // A failed hero lookup is logged and leaves the portrait null, so only the
                        // path is drawn; the shape pass is paused so the batch can draw the image.
                        if (a.getHero() > 0) {
                            Texture portrait = null;
                            try {
                                Hero h = game.getCallback().getWorld().getPlayerData().getHero(a.getHero());
                                portrait = getHeroImg((long) h.getPortrait());
                            } catch (Exception loge) {
                                Gdx.app.log("Urland", loge.getMessage(), loge);
                            }
                            shapeRenderer.end();
                            batch.begin();
                            // The return portrait counts back from the end: percent 0.25 gives 200
                            // − 50 = 150, and percent 0 gives 200, clamped to 199, the destination
                            // end.
                            int where = (int) (k - (a.getPercent() * k));
                            if (where < 0)
                                where = 0;
                            else if (where >= k)
                                where = k - 1;
                            if (portrait != null)
                                batch.draw(portrait, points[where].x - 32, points[where].y, 64, 64);
                            batch.end();
                            shapeRenderer.begin(ShapeType.Filled);
                        }
                    } else if ("attack".equals(a.getAction()) || "spy".equals(a.getAction())) {

                        int k = 200;
                        Vector2[] points = new Vector2[k];
                        for (int i = 0; i < (k - 1); i++) {
                            if (points[i] == null) {
                                points[i] = new Vector2();
                                Bezier.quadratic(points[i], i / ((float) k - 1), control[0], interm, control[1], new Vector2());
                            }
                            points[i + 1] = new Vector2();
                            Bezier.quadratic(points[i + 1], (i + 1) / ((float) k - 1), control[0], interm, control[1],
                                    new Vector2());

                            // Segments ending past percent of the curve are red and earlier ones
                            // grey; alpha rises from 0.4 toward about 0.9.
                            if (a.getPercent() < ((float) (i + 1) / ((float) k - 1)))
                                shapeRenderer.setColor(1, .2f, .2f, 0.4f + (float) i / 400.0f);
                            else
                                shapeRenderer.setColor(.5f, .5f, .5f, 0.4f + (float) i / 400.0f);
                            // The last 13 segments (i 186 to 198) narrow from 13 to 1, forming a
                            // pointed tip at the destination.
                            if (i > 185)
                                shapeRenderer.rectLine(points[i], points[i + 1], (k - i - 1));
                            else
                                shapeRenderer.rectLine(points[i], points[i + 1], 10);
                        }
                        if (a.getHero() > 0) {
                            Texture portrait = null;
                            try {
                                Hero h = game.getCallback().getWorld().getPlayerData().getHero(a.getHero());
                                portrait = getHeroImg((long) h.getPortrait());
                            } catch (Exception loge) {
                                Gdx.app.log("Urland", loge.getMessage(), loge);
                            }
                            shapeRenderer.end();
                            batch.begin();
                            // Outgoing portraits sit at percent times 200, clamped like the return
                            // case; a missing hero leaves the portrait out.
                            int where = (int) (a.getPercent() * k);
                            if (where < 0)
                                where = 0;
                            else if (where >= k)
                                where = k - 1;
                            if (portrait != null)
                                batch.draw(portrait, points[where].x - 32, points[where].y, 64, 64);
                            batch.end();
                            shapeRenderer.begin(ShapeType.Filled);
                        }
                    } else if ("enforce".equals(a.getAction()) || "transport".equals(a.getAction())) {
                        int k = 200;
                        Vector2[] points = new Vector2[k];
                        for (int i = 0; i < (k - 1); i++) {
                            if (points[i] == null) {
                                points[i] = new Vector2();
                                Bezier.quadratic(points[i], i / ((float) k - 1), control[0], interm, control[1], new Vector2());
                            }
                            points[i + 1] = new Vector2();
                            Bezier.quadratic(points[i + 1], (i + 1) / ((float) k - 1), control[0], interm, control[1],
                                    new Vector2());

                            // Same layout as attack, but the coloured part is green and the tip
                            // narrows from 14 to 2, since the width here is k − i.
                            if (a.getPercent() < ((float) (i + 1) / ((float) k - 1)))
                                shapeRenderer.setColor(.2f, 1f, .2f, 0.4f + (float) i / 400.0f);
                            else
                                shapeRenderer.setColor(.5f, .5f, .5f, 0.4f + (float) i / 400.0f);
                            if (i > 185)
                                shapeRenderer.rectLine(points[i], points[i + 1], (k - i));
                            else
                                shapeRenderer.rectLine(points[i], points[i + 1], 10);
                        }
                        if (a.getHero() > 0) {
                            Texture portrait = null;
                            try {
                                Hero h = game.getCallback().getWorld().getPlayerData().getHero(a.getHero());
                                portrait = getHeroImg((long) h.getPortrait());
                            } catch (Exception loge) {
                                Gdx.app.log("Urland", loge.getMessage(), loge);
                            }
                            shapeRenderer.end();
                            batch.begin();
                            int where = (int) (a.getPercent() * k);
                            if (where < 0)
                                where = 0;
                            else if (where >= k)
                                where = k - 1;
                            if (portrait != null)
                                batch.draw(portrait, points[where].x - 32, points[where].y, 64, 64);
                            batch.end();
                            shapeRenderer.begin(ShapeType.Filled);
                        }
                    } else if ("enforced".equals(a.getAction()) && a.getHero() > 0) {

                        Texture portrait = null;
                        try {
                            Hero h = game.getCallback().getWorld().getPlayerData().getHero(a.getHero());
                            portrait = getHeroImg((long) h.getPortrait());
                        } catch (Exception e) {
                        }
                        shapeRenderer.end();
                        batch.begin();
                        if (portrait != null)
                            batch.draw(portrait, control[1].x - 32, control[1].y, 64, 64);
                        batch.end();
                        shapeRenderer.begin(ShapeType.Filled);

                    }

                }
            }
            // The floating buttons are drawn with the world camera's batch at full parent alpha,
            // so they sit on the map rather than on the HUD.
            shapeRenderer.end();
            batch.begin();

            try {
                for (Actor a : actors) {
                    a.draw(batch, 1);
                }
            } catch (Exception e) {
            }
            batch.end();

            // Blending is switched off before the HUD stage acts and draws.
            Gdx.gl.glDisable(GL20.GL_BLEND);
            getStage().act(delta);
            // Server milliseconds become an hh:mm clock wrapped to 24 hours; 3,723,000 ms gives
            // 3723 s and shows 01:02.
            long seconds = game.getCallback().getServerTime() / 1000;
            long minutes = (seconds / 60) % 60;
            long hours = seconds / 3600 % 24;
            long s = seconds % 60;
            String time = (hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes;
            timeLabel.setText(time);
            getStage().draw();
        } catch (Throwable t) {
            Gdx.app.log("Urland", t.getMessage(), t);
        }
    }

    /**
     * Each click method passes the current selection, from tap or center, to the matching
     * callback.
     */
    public void clickInfo() {
        game.getCallback().mapClick(selectedX, selectedY);
    }

    public void clickAttack() {
        game.getCallback().mapAttack(selectedX, selectedY);
    }

    public void clickTransport() {
        game.getCallback().mapTransport(selectedX, selectedY);
    }

    public void clickSpy() {
        game.getCallback().mapSpy(selectedX, selectedY);
    }

    public void clickEnforce() {
        game.getCallback().mapEnforce(selectedX, selectedY);
    }

    @Override
    public void tap(Vector3 v) {
        // A tap that hits a floating button is ignored here; the world point is converted into
        // each button's local space, using its position and scale.
        for (Actor a : actors) {
            Vector2 local = a.parentToLocalCoordinates(new Vector2(v.x, v.y));
            if (a.hit(local.x, local.y, false) != null)
                return;
        }

        // The tap is in world coordinates and is rounded down, so a tap at x = -50 gives tile -1,
        // the tile drawn there.
        int selectedX = (int) Math.floor(v.x / 96);
        int selectedY = (int) Math.floor(v.y / 96);
        this.posLabel.setText("( " + selectedX + " / " + selectedY + " )");
        // The tapped tile is wrapped before it is compared, so tapping any copy of the selected
        // tile asks for info.
        if (wrap(selectedX, getWorld().getMap().getMaxX()) == this.selectedX
                && wrap(selectedY, getWorld().getMap().getMaxY()) == this.selectedY) {
            clickInfo();
        } else {
            this.selectedY = wrap(selectedY, getWorld().getMap().getMaxY());
            this.selectedX = wrap(selectedX, getWorld().getMap().getMaxX());
            // The info button grows from the tile center to scale 0.12 while moving by (−24, 48)
            // over half a second. It is placed at the unwrapped tapped tile, which is why the
            // shift at the end skips it.
            infoImage.setScale(0);
            infoImage.setX(selectedX * 96 + 48);
            infoImage.setY(selectedY * 96 + 48);
            this.infoImage.addAction(Actions.parallel(Actions.moveBy(-24, 48, .5f), Actions.scaleTo(.12f, .12f, .5f)));
            // Action buttons from the previous selection are removed before new ones are chosen;
            // the info button stays.
            if (actors.contains(attackImage, true))
                actors.removeValue(attackImage, true);
            if (actors.contains(transportImage, true))
                actors.removeValue(transportImage, true);
            if (actors.contains(spyImage, true))
                actors.removeValue(spyImage, true);
            if (actors.contains(enforceImage, true))
                actors.removeValue(enforceImage, true);
            boolean tookAction = false;
            // The tile is wrapped into map range for the lookups below; the buttons placed from it
            // are moved back to the tapped copy afterwards.
            final int tapX = selectedX;
            final int tapY = selectedY;
            if (selectedX < 0)
                selectedX += getWorld().getMap().getMaxX();
            if (selectedY < 0)
                selectedY += getWorld().getMap().getMaxY();
            selectedX %= getWorld().getMap().getMaxX();
            selectedY %= getWorld().getMap().getMaxY();
            City playerCity = null;
            // Looks for a city on the wrapped tile in its region's city map; if more than one
            // matches, the last one wins.
            final CityMap cm = game.getCallback().getWorld().getMap().getCityMapFor(selectedX / 10, selectedY / 10);
            for (City c : cm.getCityList()) {
                if (c.getPositionX() == selectedX && c.getPositionY() == selectedY) {
                    playerCity = c;
                }
            }
            // When a city is found, attack is offered only if it is unprotected and spy is always
            // offered. Transport is offered for an owned city that is not an outpost, or for the
            // player's own outpost; otherwise enforce is offered, so an unowned city (owner 0)
            // gets enforce.
            if (playerCity != null) {
                tookAction = true;
                if (!playerCity.getIsProtected()) {
                    attackImage.setScale(0);
                    attackImage.setX(selectedX * 96 + 48);
                    attackImage.setY(selectedY * 96 + 48);
                    this.attackImage.addAction(
                            Actions.parallel(Actions.moveBy(48, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                    if (!actors.contains(attackImage, true))
                        actors.add(attackImage);
                } else if (actors.contains(attackImage, true))
                    actors.removeValue(attackImage, true);
                if (playerCity.getOwnerId() != 0 && (!playerCity.isOutpost()
                        || playerCity.getOwnerId() == game.getCallback().getPlayerId())) {
                    transportImage.setScale(0);
                    transportImage.setX(selectedX * 96 + 48);
                    transportImage.setY(selectedY * 96 + 48);
                    this.transportImage.addAction(
                            Actions.parallel(Actions.moveBy(-96, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                    if (!actors.contains(transportImage, true))
                        actors.add(transportImage);
                    if (actors.contains(enforceImage, true))
                        actors.removeValue(enforceImage, true);
                } else {
                    enforceImage.setScale(0);
                    enforceImage.setX(selectedX * 96 + 48);
                    enforceImage.setY(selectedY * 96 + 48);
                    this.enforceImage
                            .addAction(Actions.parallel(Actions.moveBy(-96, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                    if (!actors.contains(enforceImage, true))
                        actors.add(enforceImage);
                    if (actors.contains(transportImage, true))
                        actors.removeValue(transportImage, true);
                }
                spyImage.setScale(0);
                spyImage.setX(selectedX * 96 + 48);
                spyImage.setY(selectedY * 96 + 48);
                this.spyImage
                        .addAction(Actions.parallel(Actions.moveBy(-24, -96, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                if (!actors.contains(spyImage, true))
                    actors.add(spyImage);
            }
            // If the region map has no city here, the player's own cities are checked. Enforce is
            // offered, and transport too unless the tile is the current city; transport here moves
            // right instead of left.
            if (!tookAction) {
                for (City c : game.getCallback().getPlayerData().getCities()) {
                    if (c.getPositionY() == selectedY && c.getPositionX() == selectedX) {
                        tookAction = true;
                        enforceImage.setScale(0);
                        enforceImage.setX(selectedX * 96 + 48);
                        enforceImage.setY(selectedY * 96 + 48);
                        this.enforceImage.addAction(
                                Actions.parallel(Actions.moveBy(-96, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                        if (!actors.contains(enforceImage, true))
                            actors.add(enforceImage);
                        if (c.getId() != game.getCallback().getCurrentCity().getId()) {
                            transportImage.setScale(0);
                            transportImage.setX(selectedX * 96 + 48);
                            transportImage.setY(selectedY * 96 + 48);
                            this.transportImage.addAction(
                                    Actions.parallel(Actions.moveBy(48, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                            if (!actors.contains(transportImage, true))
                                actors.add(transportImage);
                        }
                    }
                }
            }
            // An empty tile offers enforce, attack and spy, and shows the level badge for the
            // tile's level.
            if (!tookAction) {
                int fieldType = game.getCallback().getWorld().getMap().getField(selectedX, selectedY);
                int fieldLevel = game.getCallback().getWorld().getMap().getLevel(selectedX, selectedY);
                enforceImage.setScale(0);
                enforceImage.setX(selectedX * 96 + 48);
                enforceImage.setY(selectedY * 96 + 48);
                this.enforceImage.addAction(Actions.parallel(Actions.moveBy(-96, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                if (!actors.contains(enforceImage, true))
                    actors.add(enforceImage);
                attackImage.setScale(0);
                attackImage.setX(selectedX * 96 + 48);
                attackImage.setY(selectedY * 96 + 48);
                this.attackImage.addAction(Actions.parallel(Actions.moveBy(48, -24, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                if (!actors.contains(attackImage, true))
                    actors.add(attackImage);
                spyImage.setScale(0);
                spyImage.setX(selectedX * 96 + 48);
                spyImage.setY(selectedY * 96 + 48);
                this.spyImage
                        .addAction(Actions.parallel(Actions.moveBy(-24, -96, .5f), Actions.scaleTo(.12f, .12f, .5f)));
                if (!actors.contains(spyImage, true))
                    actors.add(spyImage);
                showField = true;
                selFieldLevel = fieldLevel;
            } else
                showField = false;
            // Buttons were placed from the wrapped tile and are shifted to the tapped copy. With
            // maxX 100 and a tap at column −1, the wrapped column is 99, so the shift is (−1 − 99)
            // × 96 = −9600.
            for (Actor a : actors) {
                if (a != infoImage)
                    a.moveBy((tapX - selectedX) * 96, (tapY - selectedY) * 96);
            }
            // The info button is added last, so it is drawn above the others.
            if (!actors.contains(infoImage, true))
                actors.add(infoImage);
        }
    }

    /**
     * Floor modulo: wrap(−1, 100) is 99 and wrap(205, 100) is 5; a max of 0 throws
     * ArithmeticException.
     */
    private static int wrap(int value, int max) {
        int r = value % max;
        return r < 0 ? r + max : r;
    }

    @Override
    public World getWorld() {
        return game.getCallback().getWorld();
    }

    /**
     * Checks run in order: an unowned level-1 city uses the mine image, then outposts, then any
     * palace, then level bands. Level 4 gives the first city image, 14 the second, 29 the third,
     * 49 the fourth, and 50 or more the fifth.
     */
    public Texture getCityTexture(City c) {
        return c.getOwnerId() == 0 && c.getLevel() == 1 ? mapmine
                : c.isOutpost() ? outpost
                : c.getPalaceLevel() > 0 ? cityTexture6
                        : c.getLevel() < 5 ? cityTexture1
                                : c.getLevel() < 15 ? cityTexture2
                                        : c.getLevel() < 30 ? cityTexture3
                                                : c.getLevel() < 50 ? cityTexture4 : cityTexture5;
    }
}
