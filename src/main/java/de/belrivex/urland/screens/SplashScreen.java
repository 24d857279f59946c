/*
 * Plays a timed splash and intro on a scene2d stage, then hands control to the game's main menu.
 * The constructor shows a logo and queues a chain of stage actions: a black fade-in, a lightning
 * animation behind white flashes, then showIntro. showIntro queues a longer chain of text cards
 * and animated images. Between scenes a full-screen black image is moved back on top and faded in
 * or out like a curtain. The chain ends in showWaitingImage, which the pulsing skip button can
 * also call early; it clears the stage, frees the atlases and pixmaps, and after half a second
 * starts the main menu.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.screens.components.AnimatedImage;

public class SplashScreen extends ScreenAdapter {

    private Image planet;
    private Texture boxBack;
    /**
     * Skip button, built in the constructor's second timed step and first put on the stage by
     * showIntro; a click on it jumps straight to showWaitingImage.
     */
    private Group shootGroup;

    private TextureAtlas intplAtlas;
    private AnimatedImage intplImage;
    private Animation intplAni;
    private Animation lightningAni;
    private TextureAtlas lightningAtlas;
    private AnimatedImage lightningImage;


    private Label introLabel1;
    private Label introLabel2;

    private BitmapFont font;
    private Label.LabelStyle labelStyle;

    boolean repos = true;

    UrLand game;

    private Stage stage;
    /**
     * Full-screen black pixmap behind the black curtain image; like wpixmap (white), it is
     * disposed in showWaitingImage once its texture exists.
     */
    private final Pixmap pixmap;
    private final Pixmap wpixmap;
    private final Texture img;
    private final Texture sword;
    Label label;
    /**
     * Full-screen black curtain, faded to reveal or hide scenes; it is removed and re-added
     * whenever it must draw above newer actors.
     */
    private final Image black;
    private final Image white;
    Image main;
    private final Image swordImg;

    private Image urland;
    private Image stars;

    /**
     * Builds the logo scene and queues the splash timeline. Times from the first stage act are 0 s
     * black fades out, 2 s lightning and skip button are built and white flashes for 0.1 s, 3 s
     * white again, and 3.05 s showIntro.
     */
    public SplashScreen(final UrLand game) {

        super();
        this.game = game;
        // StretchViewport fixes the world at 480x800 units at any screen size, so every position
        // and size in this class is in those units.
        stage = new Stage(new StretchViewport(480, 800));

        pixmap = new Pixmap(480, 800, Pixmap.Format.RGB888);
        pixmap.setColor(0, 0, 0, 1);
        pixmap.fill();

        wpixmap = new Pixmap(480, 800, Pixmap.Format.RGB888);
        wpixmap.setColor(1, 1, 1, 1);
        wpixmap.fill();

        img = new Texture(Gdx.files.internal("data/belrivex.png"));
        img.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);
        sword = new Texture(Gdx.files.internal("data/start.png"));
        sword.setFilter(Texture.TextureFilter.Linear, Texture.TextureFilter.Linear);

        // Loading text, added to the stage only by showWaitingImage.
        label = new Label(game.msg.get("loading"),
                new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        label.setPosition(150, 40);

        black = new Image(new Texture(pixmap));
        black.setWidth(stage.getWidth());
        black.setHeight(stage.getHeight());
        // The curtain lies over the whole stage, so it is made untouchable and never catches
        // clicks.
        black.setTouchable(Touchable.disabled);

        white = new Image(new Texture(wpixmap));
        white.setWidth(stage.getWidth());
        white.setHeight(stage.getHeight());
        main = new Image(img);
        main.setScale(0.25f);
        main.setPosition(50, 650);
        swordImg = new Image(sword);
        swordImg.setPosition(0, 0);
        stage.addActor(swordImg);

        // Add order is draw order: black goes last, so it starts out covering the sword and logo.
        stage.addActor(main);
        stage.addActor(black);
        stage.addAction(Actions.sequence(
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // alpha(1f) makes the curtain fully opaque at once, so the one-second
                        // fadeOut always starts from black.
                        black.addAction(Actions.sequence(Actions.alpha(1f), Actions.fadeOut(1f)));
                    }
                }),
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        lightningAtlas = new TextureAtlas(Gdx.files.internal("data/lightning.atlas"));
                        // Eleven frames at 0.05 s each make a 0.55 s loop.
                        lightningAni = new Animation(0.05f,
                                lightningAtlas.findRegion("0"),
                                lightningAtlas.findRegion("1"),
                                lightningAtlas.findRegion("2"),
                                lightningAtlas.findRegion("3"),
                                lightningAtlas.findRegion("4"),
                                lightningAtlas.findRegion("5"),
                                lightningAtlas.findRegion("6"),
                                lightningAtlas.findRegion("7"),
                                lightningAtlas.findRegion("8"),
                                lightningAtlas.findRegion("9"),
                                lightningAtlas.findRegion("10"));
                        lightningAni.setPlayMode(Animation.PlayMode.LOOP);
                        lightningImage = new AnimatedImage(lightningAni);
                        lightningImage.setPosition(20, 0);
                        lightningImage.setScale(1.57f);

                        // pulsing button that lets the player skip the intro
                        boxBack = new Texture(Gdx.files.internal("data/box.png"));
                        // Size 90x27 matches the box texture area the label is laid over; x=195
                        // puts its centre at 240, the middle of the 480-wide stage.
                        shootGroup = new Group();
                        shootGroup.setWidth(90);
                        shootGroup.setHeight(27);
                        shootGroup.setX(195);
                        shootGroup.setY(10);
                        shootGroup.addActor(new Image(boxBack));
                        Label l = new Label(game.getCallback().getEventText(27),
                                new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
                        l.setAlignment(Align.center);
                        l.setX(5);
                        l.setY(4);
                        l.setWidth(80);
                        shootGroup.addActor(l);
                        shootGroup.setTouchable(Touchable.enabled);
                        shootGroup.addListener(new ClickListener() {
                            @Override
                            public void clicked(InputEvent event, float x, float y) {
                                Gdx.app.log("Urland", "skipping intro");
                                showWaitingImage();
                            }
                        });
                        // The origin at the centre (45, 13.5) makes the scaling below grow the box
                        // evenly around its middle, to 108x32.4 at 1.2.
                        shootGroup.setOrigin(shootGroup.getWidth()/2, shootGroup.getHeight()/2);
                        // One pulse takes 0.5 s up and 0.5 s down, repeated for as long as the
                        // group has its actions.
                        shootGroup.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine),
                                Actions.scaleTo(1, 1, 0.5f, Interpolation.sine))));

                        stars = new Image(new Texture(Gdx.files.internal("data/stars.png")));

                        // White is added last, so it covers everything for 0.1 s while logo and
                        // sword are swapped for the lightning underneath.
                        stage.addActor(white);
                        white.addAction(Actions.sequence(Actions.delay(0.1f), Actions.run(new Runnable() {
                            @Override
                            public void run() {
                                // removeValue with true matches by identity, so only these exact
                                // actor instances leave the root's child list.
                                stage.getActors().removeValue(main, true);
                                stage.getActors().removeValue(swordImg, true);
                                stage.getActors().removeValue(white, true);
                                stage.addActor(lightningImage);
                            }
                        })));
                    }
                }),
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // This second white flash stays on until showIntro removes it.
                        stage.addActor(white);
                    }
                }),
                Actions.delay(0.05f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        showIntro();
                    }
                })


        ));

    }

    @Override
    public void render(float delta) {

        // ScreenAdapter's render has an empty body, so the drawing below does all the work.
        super.render(delta);

        Gdx.gl.glClearColor(0f, 0f, 0f, 1f);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // act advances every queued action by delta; without it no timed step of the splash or
        // intro would run.
        stage.act(delta);
        stage.draw();
    }

    /**
     * Called from showWaitingImage after loading finishes.
     */
    protected void initialize() {
        game.initialize();
    }

    /**
     * Swaps the lightning for the stars and plays the story as one action chain. From its start: 0
     * s curtain opens, 2 s second line fades in, 5 s curtain closes, 6 s animation and new text,
     * 13 s close, 14 s open, 16–24 s text changes, 29 s white flash, 29.1 s planet, 36.1 s close,
     * 37.1 s showWaitingImage.
     */
    public void showIntro() {
        // From here the stage receives input, so the skip button becomes clickable.
        Gdx.input.setInputProcessor(stage);
        stage.getActors().removeValue(white, true);
        stage.getActors().removeValue(lightningImage, true);
        stage.addActor(stars);
        font = new BitmapFont(Gdx.files.internal("data/intro.fnt"), false);
        labelStyle = new Label.LabelStyle(font, Color.YELLOW);
        introLabel1 = new Label(game.getCallback().getEventText(17), labelStyle);
        // The intro font is drawn at 0.4 of its native size.
        introLabel1.setFontScale(0.4f);
        introLabel1.setAlignment(Align.center);
        introLabel1.setWidth(stage.getWidth());
        introLabel1.setPosition(0, 600);
        stage.addActor(introLabel1);

        introLabel2 = new Label(game.getCallback().getEventText(18), labelStyle);
        introLabel2.setFontScale(0.4f);
        introLabel2.setAlignment(Align.center);
        introLabel2.setWidth(stage.getWidth());
        introLabel2.setPosition(0, 300);

        // The curtain is set opaque and the second line transparent, so the fades queued below
        // start from known values.
        Color c = black.getColor();
        c.a = 1;
        black.setColor(c);
        c = introLabel2.getColor();
        c.a = 0;
        introLabel2.setColor(c);
        // shootGroup is added after black, so the skip button draws above the curtain and stays
        // visible and clickable through the fades.
        stage.addActor(black);
        stage.addActor(shootGroup);

        black.addAction(Actions.sequence(Actions.alpha(1f), Actions.fadeOut(1f)));
        stage.addAction(Actions.sequence(
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stage.addActor(introLabel2);
                        introLabel2.addAction(Actions.fadeIn(1f));

                    }
                }),

                Actions.delay(3f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        intplAtlas = new TextureAtlas(Gdx.files.internal("data/intpl.atlas"));
                        // Twenty frames at 0.1 s each make a 2 s loop.
                        intplAni = new Animation(0.1f,
                                intplAtlas.findRegion("0000"),
                                intplAtlas.findRegion("0003"),
                                intplAtlas.findRegion("0006"),
                                intplAtlas.findRegion("0009"),
                                intplAtlas.findRegion("0012"),
                                intplAtlas.findRegion("0015"),
                                intplAtlas.findRegion("0018"),
                                intplAtlas.findRegion("0021"),
                                intplAtlas.findRegion("0024"),
                                intplAtlas.findRegion("0027"),
                                intplAtlas.findRegion("0030"),
                                intplAtlas.findRegion("0033"),
                                intplAtlas.findRegion("0036"),
                                intplAtlas.findRegion("0039"),
                                intplAtlas.findRegion("0042"),
                                intplAtlas.findRegion("0045"),
                                intplAtlas.findRegion("0048"),
                                intplAtlas.findRegion("0051"),
                                intplAtlas.findRegion("0054"),
                                intplAtlas.findRegion("0057"));
                        intplAni.setPlayMode(Animation.PlayMode.LOOP);
                        intplImage = new AnimatedImage(intplAni);
                        intplImage.setPosition(112, 200);

                        // Removing and re-adding moves the curtain to the end of the child list,
                        // above the labels. shootGroup is then moved again so it stays above the
                        // curtain.
                        stage.getActors().removeValue(black, true);
                        stage.addActor(black);
                        stage.getActors().removeValue(shootGroup, true);
                        stage.addActor(shootGroup);
                        black.addAction(Actions.fadeIn(1));


                    }
                }),
                Actions.delay(1.0f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        // This step runs one second after the curtain began closing, so the
                        // curtain is opaque when the texts change.
                        stage.addActor(intplImage);

                        introLabel1.setText(game.getCallback().getEventText(19));
                        introLabel2.setPosition(0, 100);
                        introLabel2.setText(game.getCallback().getEventText(20));
                        black.addAction(Actions.fadeOut(1));
                    }

                }),

                Actions.delay(7.0f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {

                        stage.getActors().removeValue(black, true);
                        stage.addActor(black);
                        stage.getActors().removeValue(shootGroup, true);
                        stage.addActor(shootGroup);
                        black.addAction(Actions.fadeIn(1));
                    }
                }),

                Actions.delay(1.0f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        introLabel1.setText(game.getCallback().getEventText(21));
                        // The second line leaves the stage here and is re-added two seconds later,
                        // so its new text never shows at its old alpha.
                        stage.getActors().removeValue(introLabel2, true);
                        introLabel2.setText(game.getCallback().getEventText(22));
                        stage.getActors().removeValue(black, true);
                        stage.addActor(black);
                        stage.getActors().removeValue(shootGroup, true);
                        stage.addActor(shootGroup);
                        black.addAction(Actions.fadeOut(1));
                    }
                }),
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // After its earlier fadeIn the label's alpha is 1; it is reset to 0 so
                        // this fadeIn runs from transparent.
                        Color c = introLabel2.getColor();
                        c.a = 0;
                        introLabel2.setColor(c);
                        introLabel2.setPosition(0, 500);
                        stage.addActor(introLabel2);
                        introLabel2.addAction(Actions.fadeIn(1f));
                    }
                }),
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        introLabel1.addAction(Actions.fadeOut(1f));
                    }
                }),
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // The planet image is loaded here but stays off the stage until the step
                        // at 29.1 s.
                        planet = new Image(new Texture(Gdx.files.internal("data/planet.png")));
                        introLabel2.addAction(Actions.fadeOut(1f));
                    }

                }),
                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        introLabel1.setText(game.getCallback().getEventText(23));
                        introLabel1.addAction(Actions.fadeIn(1f));
                    }
                }),

                Actions.delay(2f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        introLabel2.setText(game.getCallback().getEventText(24));
                        introLabel2.addAction(Actions.fadeIn(1f));
                    }
                }),

                Actions.delay(5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // White is added above everything while the animation and both lines are
                        // removed, so the change is hidden by a 0.1 s flash.
                        stage.getActors().removeValue(intplImage, true);
                        stage.addActor(white);
                        stage.getActors().removeValue(introLabel2, true);
                        stage.getActors().removeValue(introLabel1, true);
                    }
                }),
                Actions.delay(0.1f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        stage.getActors().removeValue(white, true);
                        planet.setPosition(50, 200);
                        stage.addActor(planet);
                        // The first line ended at alpha 1 after its fadeIn at 22 s; it is set to 0
                        // so the new text fades in from transparent.
                        Color c = introLabel1.getColor();
                        c.a = 0;
                        introLabel1.setColor(c);
                        introLabel1.setText(game.getCallback().getEventText(25));
                        introLabel1.addAction(Actions.fadeIn(1f));
                        stage.addActor(introLabel1);
                    }
                }),

                Actions.delay(2f),

                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        Color c = introLabel2.getColor();
                        c.a = 0;
                        introLabel2.setColor(c);
                        introLabel2.setText(game.getCallback().getEventText(26));
                        introLabel2.addAction(Actions.fadeIn(1f));
                        introLabel2.setPosition(0, 150);
                        stage.addActor(introLabel2);

                    }
                }),

                Actions.delay(5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Curtain alpha is set to 0, then it moves to the top and fades in.
                        // shootGroup is not moved this time, so the curtain closes over the skip
                        // button too.
                        Color c = black.getColor();
                        c.a = 0;
                        black.setColor(c);
                        stage.getActors().removeValue(black, true);
                        stage.addActor(black);
                        black.addAction(Actions.fadeIn(1f));
                    }
                }),
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        // Reached 37.1 s after showIntro began, unless the skip button already led
                        // here.
                        showWaitingImage();
                    }

                })
        ));

    }

    public void showUrland() {
    }

    /**
     * Reached from the skip click or from the end of the intro. stage.clear removes every actor
     * and the root's actions, which also stops any pending part of the splash or intro chain so it
     * never reaches this method again.
     */
    public void showWaitingImage() {
        stage.clear();
        // Each atlas stays null if skipping happened before the step that loads it, e.g.
        // intplAtlas when the click comes within the first 5 s of the intro.
        if (intplAtlas != null) intplAtlas.dispose();
        if (lightningAtlas != null) lightningAtlas.dispose();
        // The black and white textures were already built from these pixmaps in the constructor,
        // so the curtain images keep their textures.
        pixmap.dispose();
        wpixmap.dispose();
        Image img = game.getWaitingImage();

        Color c = img.getColor();
        c.a = 0;
        img.setColor(c);
        // alpha(0) makes the image transparent again before the one-second fadeIn, whatever its
        // color was before.
        img.addAction(Actions.sequence(Actions.alpha(0),
                Actions.fadeIn(1f)));
        stage.addActor(img);
        // The logo comes back smaller and higher than in the splash. Its old actions are dropped
        // so nothing queued earlier moves or fades it.
        main.setScale(0.2f);
        main.setPosition(50, 700);
        main.getActions().clear();
        stage.addActor(main);
        stage.addActor(label);

        // The half-second delay lets the waiting image and loading label render before the calls
        // below. Their order is fixed: hint, finishLoading, initialize, then startMainMenu.
        stage.addAction(Actions.sequence(Actions.delay(0.5f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        game.getCallback().showHint();
                        game.manager.finishLoading();
                        initialize();

                        game.startMainMenu();
                    }
                })));
    }
}
