/*
 * Runs a three-chest lucky draw over an animated border: the player picks one chest, the game
 * callback is asked to open it, and the result arrives through showOpenChest or openChestFailed.
 * started() rebuilds the top prize row and the requirement widgets from the game's current lucky
 * chest. openChest() is a small state machine over openedChest, resultPending and foundItem. Once
 * a result is in, the chosen chest fades out and switchChest swaps the initial label groups for
 * either the lost groups or the prize groups; the revealed item can then be clicked to accept it,
 * and reset() restores the starting view. Work that changes actors is posted with
 * Gdx.app.postRunnable so it runs on the render thread.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.util.FileLogic;

public class LuckyChestScreen extends StagedScreen {

    /**
     * 0 while no chest is chosen; 1, 2 or 3 for the chosen chest, which maps to chests[openedChest
     * - 1] and to hiddenItem0, 1 or 2.
     */
    private int openedChest;
    /**
     * True from the open request until the posted result handler runs or openChestFailed is
     * called; while true, openChest ignores every click.
     */
    private boolean resultPending;
    protected Image[] chests = new Image[3];
    /**
     * Item behind the currently chosen chest; null means the chest held nothing, which shows the
     * lost groups and makes the next click reset.
     */
    private Item foundItem;
    /**
     * Image of the revealed item, placed over the chosen chest; null until the first item is
     * revealed.
     */
    private Image openimg;
    /**
     * Items behind chests 1, 2 and 3, taken in argument order from showOpenChest so the other
     * chests can be opened afterwards.
     */
    private Item hiddenItem0;
    private Item hiddenItem1;
    private Item hiddenItem2;

    UrLand game;
    /**
     * Sixty-four frames of the looping border animation, filled in the constructor.
     */
    TextureRegion[] barr = new TextureRegion[64];
    /**
     * Loads reward textures from external storage in started, while amint loads the bundled
     * atlases.
     */
    protected AssetManager am;
    private final AssetManager amint;
    private Stage stage;
    private final InputMultiplexer inputMultiplexer;
    private final OrthographicCamera camera;
    SpriteBatch batch;
    private final TextureAtlas barrierAtlas;
    private final TextureAtlas burstAtlas;
    private final Texture headback;
    Animation barrier;
    /**
     * Sixty frames of the glow drawn behind each chest.
     */
    TextureRegion[] burst = new TextureRegion[60];
    private final Animation burstAni;
    private final Texture eventchest;
    private final Texture eventchestinfo;
    /**
     * prizeGroup and infoGroup form the initial view, the groups ending in 2 the lost view and
     * those ending in 3 the prize view; each pair uses the same positions, so the code keeps one
     * pair on the stage at a time.
     */
    private final Group prizeGroup;
    private final Label eventTextLabel;
    private final Group infoGroup;
    /**
     * Requirement widgets added by started; kept so the next start can remove them before adding
     * new ones.
     */
    private Label timeLabel;
    private Label nameLabel;
    private Image itemImg;
    private final Group prizeGroup2;
    private final Group infoGroup2;
    private final Group prizeGroup3;
    private final Image prizeImg;
    private final Label prizeName;
    private final Group infoGroup3;

    /**
     * Seconds summed in render and used as the time for both animations.
     */
    private float elapsedTime = 0f;

    public LuckyChestScreen(UrLand game) {
        this.game = game;

        am = new AssetManager(new ExternalFileHandleResolver());
        amint = new AssetManager();
        // Stage and camera both use a 480x600 world, so the stage layout and the batch drawing in
        // render share coordinates.
        stage = new Stage(new StretchViewport(480, 600));

        inputMultiplexer = new InputMultiplexer();
        inputMultiplexer.addProcessor(stage);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, 480, 600);

        batch = new SpriteBatch();

        amint.load("data/magicbarrier.pack", TextureAtlas.class);
        amint.load("data/burst.pack", TextureAtlas.class);

        // Blocks until both atlases are loaded so the frame lookups below can run right away.
        amint.finishLoading();

        barrierAtlas = amint.get("data/magicbarrier.pack", TextureAtlas.class);
        burstAtlas = amint.get("data/burst.pack", TextureAtlas.class);

        // Frame names pad i to two digits after a fixed prefix: i = 7 gives "magicbarrier007", i =
        // 42 gives "magicbarrier042".
        for (int i = 0; i < 64; i++) {
            String nr = Integer.toString(i);

            if (nr.length() < 2) {
                nr = "0" + nr;
            }

            barr[i] = barrierAtlas.findRegion("magicbarrier0" + nr);
        }

        // Frames are numbered 1 to 60 in the atlas but stored from index 0: i = 1 looks up
        // "burst0001" into burst[0].
        for (int i = 1; i < 61; i++) {
            String nr = Integer.toString(i);

            if (nr.length() < 2) {
                nr = "0" + nr;
            }

            burst[i - 1] = burstAtlas.findRegion("burst00" + nr);
        }

        headback = new Texture(Gdx.files.internal("data/headback.png"));

        // 64 frames at 0.09 s loop every 5.76 s; the burst's 60 frames at 0.1 s loop every 6 s.
        barrier = new Animation(0.09f, new Array<TextureRegion>(barr),
                Animation.PlayMode.LOOP);
        burstAni = new Animation(0.1f, new Array<TextureRegion>(burst),
                Animation.PlayMode.LOOP);
        
        
        eventchest = new Texture(Gdx.files.internal("data/eventchest.png"));
        eventchestinfo = new Texture(Gdx.files.internal("data/eventchestinfo.png"));
        
        // The three chests sit at x = 50, 200 and 350, y = 300, and each passes its 1-based number
        // to openChest. The fade in openChest only lowers alpha, so a faded chest stays on the
        // stage and still takes clicks.
        chests[0] = new Image(eventchest);
        chests[0].setX(50);
        chests[0].setY(300);
        
        chests[0].setTouchable(Touchable.enabled);
        
        

        stage.addActor(chests[0]);
        
        chests[0].addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                openChest(1);
            }
        });
        
        
        chests[1] = new Image(eventchest);
        chests[1].setX(200);
        chests[1].setY(300);
        
        chests[1].setTouchable(Touchable.enabled);
        
        

        stage.addActor(chests[1]);
        
        chests[1].addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                openChest(2);
            }
        });
        
        
        chests[2] = new Image(eventchest);
        chests[2].setX(350);
        chests[2].setY(300);
        
        chests[2].setTouchable(Touchable.enabled);
        
        

        stage.addActor(chests[2]);
        
        chests[2].addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                openChest(3);
            }
        });
        
        
        Image headbackImg = new Image(headback);
        
        headbackImg.setX(120);
        // Scaled to a quarter of its width and half its height to form the bar behind the title.
        headbackImg.setScaleX(0.25f);
        headbackImg.setScaleY(0.5f);
        headbackImg.setY(545);
        headbackImg.setAlign(Align.center);

        stage.addActor(headbackImg);
        
        Label titleLabel = new Label("Lucky Chest", new Label.LabelStyle(game.font, new Color(1, 1, 0.4f, 1)));
        titleLabel.setX(200);
        titleLabel.setY(550);

        stage.addActor(titleLabel);
        
        prizeGroup = new Group();
        prizeGroup.setWidth(400);
        prizeGroup.setHeight(80);
        prizeGroup.setX(40);
        prizeGroup.setY(420);
        
        // Created here but added to prizeGroup only in started, after clearChildren, so each start
        // rebuilds the row with this label first.
        eventTextLabel = new Label(game.getCallback().getEventText(0), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        eventTextLabel.setAlignment(Align.center);
        eventTextLabel.setX(100);
        eventTextLabel.setY(70);
        
        stage.addActor(prizeGroup);

        infoGroup = new Group();
        infoGroup.setWidth(400);
        infoGroup.setHeight(200);
        infoGroup.setX(40);
        infoGroup.setY(40);
        
        stage.addActor(infoGroup);
        
        // Event texts 1 to 5 are stacked 30 units apart, from y = 180 down to y = 60 inside
        // infoGroup.
        Label infoLabel1 = new Label(game.getCallback().getEventText(1), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        infoLabel1.setAlignment(Align.center);
        infoLabel1.setX(0);
        infoLabel1.setY(180);
        
        infoGroup.addActor(infoLabel1);
        
        Label infoLabel2 = new Label(game.getCallback().getEventText(2), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        infoLabel2.setAlignment(Align.center);
        infoLabel2.setX(0);
        infoLabel2.setY(150);
        
        infoGroup.addActor(infoLabel2);
        
        Label infoLabel3 = new Label(game.getCallback().getEventText(3), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        infoLabel3.setAlignment(Align.center);
        infoLabel3.setX(0);
        infoLabel3.setY(120);
        
        infoGroup.addActor(infoLabel3);
        
        Label infoLabel4 = new Label(game.getCallback().getEventText(4), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        infoLabel4.setAlignment(Align.center);
        infoLabel4.setX(0);
        infoLabel4.setY(90);
        
        infoGroup.addActor(infoLabel4);
        
        Label infoLabel5 = new Label(game.getCallback().getEventText(5), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        infoLabel5.setAlignment(Align.center);
        infoLabel5.setX(0);
        infoLabel5.setY(60);
        
        infoGroup.addActor(infoLabel5);
        
        /* LOST */
        
        prizeGroup2 = new Group();
        // Lost view, put on the stage by switchChest when foundItem is null.
        prizeGroup2.setWidth(400);
        prizeGroup2.setHeight(80);
        prizeGroup2.setX(40);
        prizeGroup2.setY(420);
        
        Label lostLabel1 = new Label(game.getCallback().getEventText(7), new Label.LabelStyle(game.font, new Color(1, 1, 0.8f, 1)));
        lostLabel1.setAlignment(Align.center);
        lostLabel1.setX(140);
        lostLabel1.setY(70);
        
        prizeGroup2.addActor(lostLabel1);
        
        Label lostLabel2 = new Label(game.getCallback().getEventText(8), new Label.LabelStyle(game.font, new Color(1, 1, 0.8f, 1)));
        lostLabel2.setAlignment(Align.center);
        lostLabel2.setX(20);
        lostLabel2.setY(30);
        
        prizeGroup2.addActor(lostLabel2);
        
        infoGroup2 = new Group();
        infoGroup2.setWidth(400);
        infoGroup2.setHeight(200);
        infoGroup2.setX(40);
        infoGroup2.setY(40);
        
        // Clicking the retry group starts a new round through reset.
        infoGroup2.addListener(new ClickListener() {

            @Override
            public void clicked(InputEvent event, float x, float y) {
                reset();
            }
        });
        
        Label retryLabel = new Label(game.getCallback().getEventText(9), new Label.LabelStyle(game.font, new Color(1, 1, 0.8f, 1)));
        retryLabel.setAlignment(Align.center);
        retryLabel.setX(40);
        retryLabel.setY(50);

        infoGroup2.addActor(retryLabel);
        
        /* PRIZE */
        
        prizeGroup3 = new Group();
        // Prize view, put on the stage by switchChest when an item was found; prizeImg and
        // prizeName are filled there.
        prizeGroup3.setWidth(400);
        prizeGroup3.setHeight(80);
        prizeGroup3.setX(40);
        prizeGroup3.setY(420);
        
        Label prizeTitleLabel = new Label(game.getCallback().getEventText(6), new Label.LabelStyle(game.font, new Color(1, 1, 0.8f, 1)));
        prizeTitleLabel.setAlignment(Align.center);
        prizeTitleLabel.setX(100);
        prizeTitleLabel.setY(70);
        
        prizeGroup3.addActor(prizeTitleLabel);
        
        // Empty until switchChest gives it a drawable and a 64x64 size.
        prizeImg = new Image();
        prizeImg.setY(0);
        prizeImg.setX(100);
        
        prizeGroup3.addActor(prizeImg);
        
        // Starts with event text 6 and is overwritten with the found item's name in switchChest.
        prizeName = new Label(game.getCallback().getEventText(6), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        prizeName.setAlignment(Align.center);
        prizeName.setX(200);
        prizeName.setY(20);
        
        prizeGroup3.addActor(prizeName);
        
        infoGroup3 = new Group();
        infoGroup3.setWidth(400);
        infoGroup3.setHeight(200);
        infoGroup3.setX(40);
        infoGroup3.setY(40);
        
        Label prizeInfoLabel1 = new Label(game.getCallback().getEventText(10), new Label.LabelStyle(game.font, new Color(1, 1, 0.8f, 1)));
        prizeInfoLabel1.setAlignment(Align.center);
        prizeInfoLabel1.setX(20);
        prizeInfoLabel1.setY(60);

        infoGroup3.addActor(prizeInfoLabel1);
        
        Label prizeInfoLabel2 = new Label(game.getCallback().getEventText(11), new Label.LabelStyle(game.font, new Color(1, 1, 0.8f, 1)));
        prizeInfoLabel2.setAlignment(Align.center);
        prizeInfoLabel2.setX(20);
        prizeInfoLabel2.setY(30);

        infoGroup3.addActor(prizeInfoLabel2);
        
    }
    
    /**
     * Hands the clicked reward's item to the game callback.
     */
    public void openInfo(Item i) {
        game.getCallback().openInfo(i);
    }
    
    public OrthographicCamera getCamera() {
        return camera;
    }

    @Override
    public Stage getStage() {
        return stage;
    }

    public void stopped() {
    }

    /**
     * Installs this screen's multiplexer, whose only processor is the stage, then rebuilds the
     * prize row and requirement widgets from game.getLuckyChest() on the render thread.
     */
    public void started() {
        Gdx.input.setInputProcessor(inputMultiplexer);
        
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                // Clearing first keeps repeated starts from piling up icons from an earlier chest.
                prizeGroup.clearChildren();
        
                prizeGroup.addActor(eventTextLabel);

                int count = 0;

                if (game.getLuckyChest() != null) {
                    
                    for (EventReward e : game.getLuckyChest().getRewards()) {

                        // Only announced rewards or rewards with a positive required count get an
                        // icon.
                        if (e.isAnnounce() || e.getRequired() > 0) {
                            // finishLoading right after each load keeps loading synchronous, so
                            // am.get below finds the texture.
                            am.load(FileLogic.getFilename(e.getItemType().getImg()), Texture.class);
                            am.finishLoading();

                            Image img = new Image(am.get(FileLogic.getFilename(e.getItemType().getImg()), Texture.class));
                            // Icons are 100 units apart: count 0, 1, 2 give x = 20, 120, 220.
                            img.setX((count * 100) + 20);
                            img.setY(0);

                            img.setTouchable(Touchable.enabled);

                            img.addListener(new ClickListener() {

                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    openInfo(e.getItemType());
                                }
                            });

                            prizeGroup.addActor(img);
                            count++;
                        }
                    }
                    
                    // The chest info icon takes the next slot after the rewards; after two reward
                    // icons it lands at x = 220.
                    Image img = new Image(eventchestinfo);
                    img.setX((count * 100) + 20);
                    img.setY(0);

                    img.setTouchable(Touchable.enabled);

                    img.addListener(new ClickListener() {

                        @Override
                        public void clicked(InputEvent event, float x, float y) {
                            openChestInfo();
                        }
                    });

                    prizeGroup.addActor(img);
                    
                    // timeLabel is non-null only after an earlier start added the requirement
                    // widgets, so all three are removed together.
                    if (timeLabel != null) {
                        infoGroup.removeActor(timeLabel);
                        infoGroup.removeActor(nameLabel);
                        infoGroup.removeActor(itemImg);
                    }
                    
                    // Shows the required amount, for example "3x", then the required item's image
                    // and name along the bottom of infoGroup.
                    if (game.getLuckyChest().getRequirement() != null) {
                        timeLabel = new Label(game.getLuckyChest().getRequirement().getAmount() + "x", new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
                        timeLabel.setX(50);
                        timeLabel.setY(20);

                        infoGroup.addActor(timeLabel);

                        nameLabel = new Label(game.getLuckyChest().getRequirement().getReqItem().getName(), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
                        nameLabel.setX(150);
                        nameLabel.setY(20);

                        infoGroup.addActor(nameLabel);

                        itemImg = new Image(new Texture(game.getCallback().getImageHandle(game.getLuckyChest().getRequirement().getReqItem().getImg())));
                        itemImg.setX(80);
                        itemImg.setY(0);

                        infoGroup.addActor(itemImg);
                    }
                    
                } else {
                    // Without a lucky chest the row keeps only the event text label.
                    Gdx.app.log("Urland", "LuckyScreen without LuckyChest !");
                }
            }
        });
    }

    @Override
    public void hide() {
        super.hide();
        stopped();
    }
    
    /**
     * Draws the border and chest glow with the batch in camera space, then updates and draws the
     * stage on top, so chests and labels cover the glow.
     */
    @Override
    public void render(float delta) {
        elapsedTime += delta;

        Gdx.gl.glClearColor(0, 0, 0, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        try {
            camera.update();
            batch.setProjectionMatrix(camera.combined);
            batch.begin();

            // Four 128-wide tiles cover x = 0 to 512 along the bottom edge, wider than the 480
            // world.
            for (int i = 0; i < 4; i++) {
                TextureRegion tr = barrier.getKeyFrame(elapsedTime, true);

                if (i % 2 == 1) {
                    tr.flip(true, false);
                }

                batch.draw(tr, i * 128, 0f);

                // The top row is rotated 180 degrees around its bottom-left corner, so a tile
                // drawn at (i*128 + 128, 599) covers x from i*128 to i*128 + 128 and y from 471 to
                // 599, upside down.
                batch
                        .draw(barrier.getKeyFrame(elapsedTime, true), i * 128 + 128, 599f, 0f,
                                0f, 128f, 128f, 1f, 1f, 180f);
            }

            // Glow at x = 2, 152 and 302, y = 252, under the chests at x = 50, 200 and 350, y =
            // 300.
            batch.draw(burstAni.getKeyFrame(elapsedTime, true), 2, 252);
            batch.draw(burstAni.getKeyFrame(elapsedTime, true), 152, 252);
            batch.draw(burstAni.getKeyFrame(elapsedTime, true), 302, 252);

        } catch (Exception ex) {
            Gdx.app.log("Urland", ex.getMessage(), ex);
        }

        batch.end();

        getStage().act(delta);
        getStage().draw();
    }

    @Override
    public void resize(int width, int height) {
	super.resize(width, height);
        getStage().getViewport().update(width, height);
    }

    public void setGame(UrLand game) {
        this.game = game;
    }

    /**
     * Handles a click on chest which, 1 to 3, by the current state. The first click records the
     * chest and sends the open request, and later clicks are ignored until a result arrives. After
     * that, a click resets when nothing was found, and a click on another chest reveals that
     * chest's hidden item instead; a click on the same chest does nothing.
     */
    public void openChest(int which) {
        if (openedChest == 0) {
            openedChest = which;
            resultPending = true;
            // The result is expected through showOpenChest or openChestFailed.
            game.getCallback().openChest(game.getLuckyChest());
        } else if (resultPending) {
            return;
        } else if (foundItem == null) {
            reset();
        } else if (which != openedChest) {
            
            // Clears the prize view of the previous chest; switchChest puts up the view for the
            // new one.
            stage.getActors().removeValue(infoGroup3, true);
            stage.getActors().removeValue(prizeGroup3, true);
            
            openedChest = which;
            
            // Moves the previous item image off-screen to x = -200 rather than removing it from
            // the stage.
            openimg.setX(-200);
            
            // Chest 1, 2 and 3 select hiddenItem0, hiddenItem1 and hiddenItem2.
            if (openedChest == 1) {
                foundItem = hiddenItem0;
            } else if (openedChest == 2) {
                foundItem = hiddenItem1;
            } else {
                foundItem = hiddenItem2;
            }
            
            Gdx.app.postRunnable(new Runnable() {

                @Override
                public void run() {
                    // Fades the chest to alpha 0 over one second, then shows the result for it.
                    chests[openedChest - 1].addAction(Actions.sequence(Actions.alpha(0, 1), Actions.run(new Runnable() {

                        @Override
                        public void run() {
                            switchChest();

                            if (foundItem != null) {

                                openimg = new Image(new Texture(FileLogic.getFileHandle(
                                        foundItem.getImg())));
                                // Chest n puts the image at 150n - 100: chest 1 at 50, chest 2 at
                                // 200, chest 3 at 350, the chests' own x.
                                openimg.setX((openedChest * 150) - 100);
                                openimg.setY(300);

                                // The image starts transparent and fades in over one second.
                                Color c = openimg.getColor();
                                openimg.setColor(c.r, c.g, c.b, 0f);
                                openimg.addAction(Actions.alpha(1, 1));

                                getStage().addActor(openimg);

                                // Clicking the revealed item accepts it.
                                openimg.addListener(new ClickListener() {

                                    @Override
                                    public void clicked(InputEvent event, float x, float y) {
                                        acceptChest();
                                    }
                                });
                            }
                        }
                    })));
                }
            });            
        }
    }
    
    /**
     * Sends the lucky chest and the currently revealed item to the game callback; after switching
     * chests this is the item of the last chest opened.
     */
    public void acceptChest() {
        game.getCallback().openChestAccept(game.getLuckyChest(), foundItem);
    }
    
    /**
     * Takes the items for chests 1, 2 and 3 in argument order and reveals the one behind the chest
     * chosen in openChest, so openedChest is expected to be 1 to 3 here.
     */
    public void showOpenChest(Item found, Item hidden, Item hidden2) {
        hiddenItem0 = found;
        hiddenItem1 = hidden;
        hiddenItem2 = hidden2;
        
        if (openedChest == 1) {
            foundItem = hiddenItem0;
        } else if (openedChest == 2) {
            foundItem = hiddenItem1;
        } else {
            foundItem = hiddenItem2;
        }
        
        // resultPending is cleared inside the posted runnable, so clicks stay ignored until the
        // render thread handles the result.
        Gdx.app.postRunnable(new Runnable() {

            @Override
            public void run() {
                resultPending = false;
                chests[openedChest - 1].addAction(Actions.sequence(Actions.alpha(0, 1), Actions.run(new Runnable() {

                    @Override
                    public void run() {
                        switchChest();

                        if (foundItem != null) {

                            openimg = new Image(new Texture(FileLogic.getFileHandle(
                                    foundItem.getImg())));
                            openimg.setX((openedChest * 150) - 100);
                            openimg.setY(300);

                            Color c = openimg.getColor();
                            openimg.setColor(c.r, c.g, c.b, 0f);
                            openimg.addAction(Actions.alpha(1, 1));

                            getStage().addActor(openimg);

                            openimg.addListener(new ClickListener() {

                                @Override
                                public void clicked(InputEvent event, float x, float y) {
                                    acceptChest();
                                }
                            });
                        }
                    }
                })));
            }
        });
    }
    
    public void openChestInfo() {
        game.getCallback().openChestInfo(game.getLuckyChest());
    }
    
    /**
     * Removes the initial and lost groups, then adds the lost groups when foundItem is null, or
     * the prize groups filled with the item's image and name. The prize groups are not removed
     * here; openChest removes them before revealing another chest.
     */
    public void switchChest() {
        stage.getActors().removeValue(infoGroup, true);
        stage.getActors().removeValue(prizeGroup, true);

        stage.getActors().removeValue(infoGroup2, true);
        stage.getActors().removeValue(prizeGroup2, true);
        
        if (foundItem == null) {
            stage.addActor(prizeGroup2);
            stage.addActor(infoGroup2);
        } else {
            stage.addActor(prizeGroup3);
            stage.addActor(infoGroup3);
            
            // The new texture is shown at 64x64 whatever its size in the file.
            prizeImg.setDrawable(new TextureRegionDrawable(new TextureRegion(new Texture(FileLogic.getFileHandle(foundItem.getImg())))));
            prizeImg.setWidth(64);
            prizeImg.setHeight(64);
            prizeName.setText(foundItem.getName());
        }
	
    }
    
    /**
     * The opening failed, so no result comes; the next click starts a new round.
     */
    public void openChestFailed() {
        resultPending = false;
    }

    /**
     * Returns to the initial view: removes the lost and prize groups and the item image, re-adds
     * the initial groups and makes every chest opaque again. foundItem and the hidden items are
     * kept, but with openedChest back at 0 the next chest click sends a new open request.
     */
    public void reset() {
        stage.getActors().removeValue(infoGroup2, true);
        stage.getActors().removeValue(prizeGroup2, true);
        stage.getActors().removeValue(infoGroup3, true);
        stage.getActors().removeValue(prizeGroup3, true);
        stage.getActors().removeValue(openimg, true);
        stage.addActor(infoGroup);
        stage.addActor(prizeGroup);
        

        openedChest = 0;
        
        for (int i = 0; i < 3; i++) {
            Color c = chests[i].getColor();
            chests[i].setColor(c.r, c.g, c.b, 1f);
                        
            // Re-adds a chest only if it has left the stage, so chests still on it are not added
            // again.
            if (chests[i].getStage() == null) {
                stage.addActor(chests[i]);
            }
        }
    }

}
