/*
 * Runs a shooting mini-game on a 480x600 stretched stage. Reward item images scroll from right to
 * left, and an arrow rises from the bottom of the screen. Once the arrow passes y 230, whichever
 * image spans x 240 becomes the result. started() rebuilds the prize row and the info panel on the
 * render thread. Tapping the panel asks the callback's checkEvent whether to swap in the pulsing
 * shoot button, and shoot() launches the arrow. render() moves the arrow, reports the hit through
 * sendPlayResult and puts the panel back. Bundled textures load through amint, and reward images
 * load from external storage through am.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.util.FileLogic;

import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class StoneKickerScreen extends StagedScreen {
  UrLand game;
  /**
   * am resolves reward item file names against external storage, while amint below loads the
   * bundled textures under data/.
   */
  private final AssetManager am;
  private final AssetManager amint;

  private Stage stage;
  private final InputMultiplexer inputMultiplexer;
  private final OrthographicCamera camera;
  SpriteBatch batch;
  private final Group prizeGroup;
  private final Label eventTextLabel;
  private final Texture eventchestinfo;
  private final Group infoGroup;
  private final Texture hitdabox;
  private final Texture arrow;
  private final Texture bow;
  private final Texture crosshairs;
  private final Texture shootBack;
  private final Group shootGroup;
  private Label timeLabel;
  private Image itemImg;
  private Label nameLabel;
  private float elapsedTime = 0;
  /**
   * The arrow's upward velocity in stage units per second: shoot() sets it to 500 and render()
   * lowers it by 10 per second.
   */
  private float speed;
  /**
   * The arrow's y position: it is 0 at rest, and a shot is resolved once it exceeds 230.
   */
  private float arrowy = 0;
  /**
   * Scrolling reward images in spawn order; render() moves and draws them with the batch itself,
   * so they are never stage actors.
   */
  protected List<Image> visiBox = new LinkedList<Image>();
  /**
   * Seconds until the next image spawns; a value of 0 makes the next render frame spawn one at
   * once.
   */
  protected float lastBoxSeconds = 0;
  /**
   * Stays true from shoot() until the frame the arrow passes 230; while false the arrow stays
   * drawn at y 0.
   */
  private boolean shooting = false;

  public StoneKickerScreen(UrLand game) {
    this.game = game;
    am = new AssetManager(new ExternalFileHandleResolver());
    amint = new AssetManager();
    stage = new Stage(new StretchViewport(480, 600));
    // loading data for internal assets    
    amint.load("data/hitdabox.png", Texture.class);
    amint.load("data/arrow.png", Texture.class);
    amint.load("data/bow.png", Texture.class);
    amint.load("data/crosshairs.png", Texture.class);
    amint.load("data/box.png", Texture.class);

    inputMultiplexer = new InputMultiplexer();
    inputMultiplexer.addProcessor(stage);
    camera = new OrthographicCamera();
    camera.setToOrtho(false, 480, 600);
    batch = new SpriteBatch();
    prizeGroup = new Group();
    prizeGroup.setWidth(400);
    prizeGroup.setHeight(80);
    prizeGroup.setX(40);
    prizeGroup.setY(400);
    // The event title heads the prize row; started() re-adds it each time after clearing that
    // group.
    eventTextLabel = new Label(game.getCallback().getEventText(0), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
    eventTextLabel.setAlignment(1);
    eventTextLabel.setX(100);
    eventTextLabel.setY(70);
    eventchestinfo = new Texture(Gdx.files.internal("data/eventchestinfo.png"));
    stage.addActor(prizeGroup);
    infoGroup = new Group();
    infoGroup.setWidth(400);
    infoGroup.setHeight(200);
    infoGroup.setX(40);
    infoGroup.setY(40);
    stage.addActor(infoGroup);
    // The half-transparent black fill is copied into a texture, so the pixmap can be disposed at
    // once.
    Pixmap pm = new Pixmap(400, 200, Pixmap.Format.RGBA8888);
    pm.setColor(0, 0, 0, 0.5f);
    pm.fill();
    Texture background = new Texture(pm);
    pm.dispose();
    infoGroup.addActor(new Image(background));
    Label heading = new Label(game.getCallback().getEventText(12), new Label.LabelStyle(game
            .font, new Color(1, 1, 1, 1)));
    heading.setAlignment(1);
    heading.setX(10);
    heading.setY(170);
    infoGroup.addActor(heading);
    Label line1 = new Label(game.getCallback().getEventText(13), new Label.LabelStyle(game
            .font, new Color(1, 1, 1, 1)));
    line1.setAlignment(1);
    line1.setX(10);
    line1.setY(140);
    infoGroup.addActor(line1);
    Label line2 = new Label(game.getCallback().getEventText(14), new Label.LabelStyle(game
            .font, new Color(1, 1, 1, 1)));
    line2.setAlignment(1);
    line2.setX(10);
    line2.setY(90);
    infoGroup.addActor(line2);
    Label line3 = new Label(game.getCallback().getEventText(15), new Label.LabelStyle(game
            .font, new Color(1, 1, 1, 1)));
    line3.setAlignment(1);
    line3.setX(10);
    line3.setY(60);
    infoGroup.addActor(line3);
    infoGroup.setTouchable(Touchable.enabled);
    infoGroup.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        infoGroupTapped();
      }
    });
    // Blocks until the five queued bundled textures are loaded.
    amint.finishLoading();
    hitdabox = amint.get("data/hitdabox.png");
    arrow = amint.get("data/arrow.png");
    bow = amint.get("data/bow.png");
    crosshairs = amint.get("data/crosshairs.png");
    shootBack = amint.get("data/box.png");
    // The shoot button is built here but left off the stage until infoGroupTapped adds it.
    shootGroup = new Group();
    shootGroup.setWidth(90);
    shootGroup.setHeight(27);
    shootGroup.setX(195);
    shootGroup.setY(10);
    shootGroup.addActor(new Image(shootBack));
    Label shootLabel = new Label(game.getCallback().getEventText(16), new Label.LabelStyle(game
            .font, new Color(1, 1, 1, 1)));
    shootLabel.setAlignment(1);
    shootLabel.setX(5);
    shootLabel.setY(4);
    shootLabel.setWidth(80);
    shootGroup.addActor(shootLabel);
    shootGroup.setTouchable(Touchable.enabled);
    shootGroup.addListener(new ClickListener() {
      @Override
      public void clicked(InputEvent event, float x, float y) {
        shoot();
      }
    });
    // With the origin centred, the pulse grows from the middle: scale 1.2 over 0.5 s, then back to
    // 1 over 0.5 s, repeated forever.
    shootGroup.setOrigin(shootGroup.getWidth() / 2f, shootGroup.getHeight() / 2f);
    shootGroup.addAction(Actions.forever(Actions.sequence(Actions.scaleTo(1.2f, 1.2f, 0.5f, Interpolation.sine), Actions.scaleTo(1f, 1f, 0.5f, Interpolation.sine))));
  }

  public OrthographicCamera getCamera() {
    return camera;
  }

  @Override
  public Stage getStage() {
    return stage;
  }

  /**
   * Hands the current event to the callback so it can show the reward list.
   */
  public void openChestInfo() {
    game.getCallback().showRewards(game.getStoneKicker());
  }

  public void openInfo(Item event) {
    game.getCallback().openInfo(event);
  }

  public void stopped() {
  }

  /**
   * Arrow and spawn state reset on the calling thread, while the actor rebuild is posted to run on
   * the render thread.
   */
  public void started() {
    // reset some values. 
    arrowy = 0;
    visiBox.clear();
    lastBoxSeconds = 0;
    Gdx.app.postRunnable(new Runnable() {
      @Override
      public void run() {
        prizeGroup.clearChildren();
        // If the last round left the shoot button up, it is swapped for the info panel so each
        // round begins there.
        if (!stage.getActors().contains(infoGroup, true)) {
          stage.getActors().removeValue(shootGroup, true);
          stage.addActor(infoGroup);
        }
        prizeGroup.addActor(eventTextLabel);
        int count = 0;
        if (game.getStoneKicker() != null) {
          for (final EventReward e : game.getStoneKicker().getRewards()) {
            // Only announced rewards or rewards with a positive required count get an icon. Slots
            // are 100 units apart from x 20, so the third icon sits at x 220.
            if (e.isAnnounce() || (e.getRequired() > 0)) {
              am.load(FileLogic.getFilename(e.getItemType().getImg()), Texture.class);
              am.finishLoading();
              Image img = new Image(am.get(FileLogic.getFilename(e.getItemType().getImg()), Texture.class));
              img.setX(((count * 100) + 20));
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
          // The chest info image takes the slot after the last icon; after two icons it lands at x
          // 220.
          Image img = new Image(eventchestinfo);
          img.setX(((count * 100) + 20));
          img.setY(0);
          img.setTouchable(Touchable.enabled);
          img.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
              openChestInfo();
            }
          });
          prizeGroup.addActor(img);
          // Drops the requirement widgets from an earlier start so they do not stack; timeLabel is
          // null only until a requirement has been shown once.
          if (timeLabel != null) {
            infoGroup.removeActor(timeLabel);
            infoGroup.removeActor(nameLabel);
            infoGroup.removeActor(itemImg);
          }
          // Requirement row: the amount such as "3x" at x 50, the item image at x 80 and its name
          // at x 150.
          if (game.getStoneKicker().getRequirement() != null) {
            timeLabel = new Label(game.getStoneKicker().getRequirement().getAmount() + "x", new Label.LabelStyle(game
                    .font, new Color(1, 1, 1, 1)));
            timeLabel.setX(50);
            timeLabel.setY(20);
            infoGroup.addActor(timeLabel);
            nameLabel = new Label(game.getStoneKicker().getRequirement().getReqItem().getName(), new Label.LabelStyle(game
                    .font, new Color(1, 1, 1, 1)));
            nameLabel.setX(150);
            nameLabel.setY(20);
            infoGroup.addActor(nameLabel);
            // This texture comes from the callback's file handle rather than from am.
            itemImg = new Image(new Texture(game.getCallback().getImageHandle(game
                    .getStoneKicker().getRequirement().getReqItem().getImg())));
            itemImg.setX(80);
            itemImg.setY(0);
            infoGroup.addActor(itemImg);
          }
        } else {
          Gdx.app.log("Urland", "StoneKicker without eventinfo !");
        }
      }
    });

    Gdx.input.setInputProcessor(inputMultiplexer);
  }

  @Override
  public void hide() {
    super.hide();
    stopped();
  }

  @Override
  public void render(float delta) {
    elapsedTime += delta;
    Image remover = null;
    for (Image box : visiBox) {
      // Images move left at 180 units per second, so one spawned at x 480 passes x -60 after
      // 540/180 = 3 seconds.
      box.setX(box.getX() - 180 * delta);
      box.act(delta);
      if (box.getX() < -60) {
        remover = box;
      }
    }
    // Removing after the loop keeps the list unmodified while it is iterated; at most one image,
    // the last one past -60, goes per frame.
    if (remover != null) {
      visiBox.remove(remover);
    }
    lastBoxSeconds -= delta;
    if (lastBoxSeconds <= 0 && game.getStoneKicker() != null) {
      final Random r = new Random();
      // Any reward may spawn here, announced or not. Its item type is stored as the user object so
      // the hit check can read its id.
      final int which = r.nextInt(game.getStoneKicker().getRewards().size());
      final EventReward eventReward = game.getStoneKicker().getRewards().get(which);
      try {
        am.load(FileLogic.getFilename(eventReward.getItemType().getImg()), Texture.class);
        am.finishLoading();
        final Image next = new Image(am.get(FileLogic.getFilename(eventReward.getItemType().getImg()), Texture.class));
        next.setPosition(480, 250);
        next.setUserObject(eventReward.getItemType());
        visiBox.add(next);
      } catch (Exception e) {
        game.getCallback().sendException(e);
      }
      // The next spawn comes after a random interval of 0.75 to 2.5 seconds.
      lastBoxSeconds = 0.75f + (r.nextFloat() * 1.75f);
    }
    if (shooting) {
      // Starting at 500 with a drop of 10 per second, the arrow reaches 230 in just under half a
      // second.
      arrowy += speed * delta;
      speed -= 10 * delta;// calc curve.
      if (arrowy > 230) {
        Image hit = null;
        for (Image box : visiBox) {
          // A hit means the image spans x 240, the screen centre. If several images qualify, the
          // last one in the list wins.
          if ((box.getX() + box.getWidth()) >= 240 && box.getX() <= 240) {
            hit = box;
          }
        }
        // A result of 0 means a miss; otherwise the hit item's id is sent.
        if (hit == null) {
          sendPlayResult(0);
        } else {
          sendPlayResult(((Item) hit.getUserObject()).getId());
        }
        shooting = false;
        arrowy = 0;
        // Bringing the panel back lets the player tap for another shot.
        stage.addActor(infoGroup);
      }
    }
    Gdx.gl.glClearColor(0, 0, 0, 1);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    try {
      camera.update();
      batch.setProjectionMatrix(camera.combined);
      batch.begin();
    } catch (Exception ex) {
      Gdx.app.log("Urland", ex.getMessage(), ex);
    }
    // The batch draws in the camera's 480x600 coordinates before the stage, so stage actors appear
    // on top.
    batch.draw(hitdabox, 0, 0);
    batch.draw(bow, 100, 20, 286, 65);
    for (Image box : visiBox) {
      box.draw(batch, 1);
    }
    batch.draw(crosshairs, 208, 250);
    // The arrow narrows and shortens as it rises; at arrowy 150 it is drawn 18.5 wide and 80 tall.
    batch.draw(arrow, 230, arrowy, 20 - (arrowy / 100), 180 - (arrowy / 1.5f));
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
   * The callback decides whether a shot is allowed; when it refuses, the panel stays in place.
   */
  public void infoGroupTapped() {
    if (game.getCallback().checkEvent(game.getStoneKicker())) {
      // enable shooting 
      stage.getActors().removeValue(infoGroup, true);
      stage.getActors().add(shootGroup);
    }
  }

  public void shoot() {
    // Removing the button allows one shot per panel tap until render resolves it.
    stage.getActors().removeValue(shootGroup, true);
    shooting = true;
    speed = 500;
  }

  public void sendPlayResult(long result) {
    // An event without a requirement, which started() allows, sends no item and an amount of 0.
    EventReward requirement = game.getStoneKicker().getRequirement();
    // The event id and the hit result, an item id or 0, are sent along with the requirement data.
    game.getCallback().sendHitBoxresult(
            requirement == null ? null : requirement.getReqItem(),
            game.getStoneKicker().getId(),
            requirement == null ? 0 : requirement.getAmount(),
            result);
  }

}
