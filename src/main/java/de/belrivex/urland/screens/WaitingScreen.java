/*
 * Shows the game's waiting image with a localized "loading" label at x 150, y 40 on a 480x800
 * stretched stage. The label is drawn on top because it is added after the image, and getStage
 * exposes the stage.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;

public class WaitingScreen extends StagedScreen {
  UrLand game;
  private Stage stage;
  private final Label label;

  public WaitingScreen(UrLand game) {
    this.game = game;
    stage = new Stage(new StretchViewport(480, 800));

    Image img = game.getWaitingImage();
    stage.addActor(img);

    label = new Label(game.msg.get("loading"), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
    label.setPosition(150, 40);
    stage.addActor(label);
  }

  @Override
  public Stage getStage() {
    return stage;
  }

}
