/*
 * Shows the current city's troop actions, or its build and research actions, as rows in a panel
 * aligned to the right edge of the stage. Each row has a progress bar, a line of text and a boost
 * or recall icon, and two tab labels switch between the lists or collapse the panel. Each frame,
 * act reads both lists from the callback, sizes the panel to one row per action plus the tab
 * header, and refreshes the tab counts. draw then paints the tabs, rows and text from those same
 * lists. The open and isTroops flags change only through setOpen, switchToTroops and
 * switchToBuildings, and they decide the layout and which list is shown. A click in the right-hand
 * column of a row goes through clickOn to the callback's boost for that action.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

import de.belrivex.urland.IMainCallback;
import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.Action;
import de.belrivex.urland.pojo.ActionBuild;
import de.belrivex.urland.pojo.ActionResearch;

import java.util.List;

public class ActionViewer extends Group {

    /**
     * Shared instance, created by the first getInstance(UrLand) call.
     */
    protected static ActionViewer instance;
    /**
     * Row count the height was last laid out for; 0 forces a relayout on the next act while the
     * panel is open.
     */
    protected int lastSize = 0;
    /**
     * Height of the tab header and of each row, and also the width of the right-hand icon column,
     * in pixels.
     */
    protected final int lineHeight = 40;
    protected final int linePadding = 10;
    private final IMainCallback callback;
    private final Label buildings;
    protected Label troops;
    private final Label noBuilding;
    protected Label noTroops;
    private final UrLand game;
    private boolean isTroops = true;
    private boolean open;
    private final ShapeRenderer shapeRenderer;
    protected Texture boost;
    protected Texture recall;
    protected Texture openButton;
    protected Texture closeButton;
    /**
     * Assigned on each successful act; draw and clickOn use whatever was last assigned.
     */
    private List<Action> troopActions;
    private List<Action> buildActions;
    private final boolean projectionMatrixSet;

    /**
     * Builds the shared viewer on the first call only; later calls return it and ignore their
     * argument.
     */
    public static ActionViewer getInstance(final UrLand callback)
    {
        if(instance == null) instance = new ActionViewer(callback);
        return instance;
    }

    @Override
    public void act(float delta) {
        super.act(delta);
        try {
            troopActions = callback.getCurrentCity().getTroopActions();
            buildActions = callback.getCurrentCity().getBuildActions();
            int newSize;
            // Only the list on the active tab sizes the panel; an empty list still gets one row,
            // where the empty-list label and filler are drawn.
            if (isTroops) {
                newSize = troopActions.size();
            } else {
                newSize = buildActions.size();
            }
            if (newSize < 1)
                newSize = 1;
            // Layout changes only while open and only when the row count differs, so a closed
            // panel keeps its one-line height. With 3 actions the height becomes 3*40+40 = 160 and
            // both tab labels move to y 130, above the rows.
            if (lastSize != newSize && open) {
                lastSize = newSize;
                setHeight(newSize * lineHeight + lineHeight);
                troops.setY(newSize * lineHeight + linePadding);
                buildings.setY(newSize * lineHeight + linePadding);
            }
            // Both tab counts are refreshed every frame, whichever tab is active and whether or
            // not the panel is open.
            buildings.setText(callback.getBuildingsLabel() + " (" + buildActions.size() + ")");
            troops.setText(callback.getTroopsLabel() + " (" + troopActions.size() + ")");
        } catch (Exception e) {
            // A failure while reading the city or its lists is logged, and the frame goes on with
            // the lists last assigned.
            Gdx.app.log("Urland", e.getMessage(), e);
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        if (getStage() != null) {
            // ShapeRenderer cannot draw while the batch is active, so the batch is ended here and
            // begun again after the shapes; blending is enabled so the alpha in each colour takes
            // effect.
            batch.end();
            // Shares the batch's projection so shapes line up with the textures and text drawn
            // later.
            shapeRenderer.setProjectionMatrix(batch.getProjectionMatrix());
            Gdx.gl.glEnable(GL20.GL_BLEND);
            Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            // Tab backgrounds: the left half is the troops tab and the right half the buildings
            // tab, and the active one is darker (alpha 0.6 against 0.3). Everything drawn here,
            // before super.draw, is in the parent's coordinates, hence getX() on every x; the y
            // values assume the viewer sits at y 0, as the constructor and setOpen(false) set it.
            shapeRenderer.setColor(0.00f, 0.00f, 0.00f, isTroops ? 0.6f : 0.3f);
            shapeRenderer.rect(getX(), getHeight() - lineHeight, getWidth() / 2, lineHeight);
            shapeRenderer.setColor(0.00f, 0.00f, 0.00f, !isTroops ? 0.6f : 0.3f);
            shapeRenderer.rect(getX() + getWidth() / 2, getHeight() - lineHeight, getWidth() / 2, lineHeight);
            shapeRenderer.end();

            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
            shapeRenderer.setColor(0.3f, 0.3f, 0.3f, isTroops ? 0.6f : 0.3f);
            shapeRenderer.line(getX(), getHeight() - lineHeight, getX(), getHeight());
            shapeRenderer.line(getX(), getHeight(), getX() + getWidth() / 2 - 1, getHeight());
            shapeRenderer.setColor(0.3f, 0.3f, 0.3f, !isTroops ? 0.6f : 0.3f);

            shapeRenderer.line(getX() + getWidth() / 2, getHeight() - lineHeight, getX() + getWidth() / 2, getHeight());
            shapeRenderer.line(getX() + getWidth() / 2, getHeight(), getX() + getWidth() / 2, getHeight());
            // Dark colour for the empty-list filler and the first row's outline; later outlines
            // reuse the colour left by the previous row.
            shapeRenderer.setColor(0.00f, 0.00f, 0.00f, 0.6f);
            shapeRenderer.end();
            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
            if (open) {
                // cw leaves the right lineHeight-wide column free for the icon; with width 300 it
                // is 260, matching the icon x of 260.
                float cw = getWidth() - lineHeight;
                if (isTroops) {
                    if (troopActions.isEmpty()) {
                        shapeRenderer.rect(getX(), 0, getWidth(), getHeight() - lineHeight);
                    } else {
                        // Row i sits at y = getHeight() - 2*lineHeight - i*lineHeight, so the
                        // first action is the top row under the tabs. Each row switches the
                        // renderer to Line for its outline and back to Filled for its bar, since
                        // one begin covers one shape type.
                        int i = 0;
                        for (Action action : troopActions) {
                            shapeRenderer.end();
                            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
                            shapeRenderer.rect(getX(), getHeight() - 2 * lineHeight - i * lineHeight, getWidth(), lineHeight);
                            shapeRenderer.end();
                            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                            shapeRenderer.setColor(0.4f, 1.0f, 0.4f, 0.6f);
                            // These action kinds get a bar across the full cw rather than one
                            // scaled by getPercent. For other actions, percent 0.5 with cw 260
                            // gives a green bar 130 wide followed by a dark remainder 130 wide.
                            if ("enforced".equals(action.getAction()) || "campaign".equals(action.getAction()) || "pvp".equals(action.getAction()))
                                shapeRenderer.rect(getX() + 1, getHeight() - 2 * lineHeight - i * lineHeight + 1, cw, lineHeight - 2);
                            else
                                shapeRenderer.rect(getX() + 1, getHeight() - 2 * lineHeight - i * lineHeight + 1, action.getPercent() * cw, lineHeight - 2);
                            shapeRenderer.setColor(0.00f, 0.00f, 0.00f, 0.6f);
                            shapeRenderer.rect(getX() + 1 + action.getPercent() * cw, getHeight() + 1 - 2 * lineHeight - i * lineHeight, cw - action.getPercent() * cw, lineHeight - 2);
                            i++;
                        }
                    }
                } else {
                    if (buildActions.isEmpty()) {
                        shapeRenderer.rect(getX(), 0, getWidth(), getHeight() - lineHeight);
                    } else {
                        int i = 0;
                        // Same row layout as the troop list, with every bar scaled by getPercent.
                        for (Action action : buildActions) {
                            shapeRenderer.end();
                            shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
                            shapeRenderer.rect(getX(), getHeight() - 2 * lineHeight - i * lineHeight, getWidth(), lineHeight);
                            shapeRenderer.end();
                            shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
                            shapeRenderer.setColor(0.4f, 1.0f, 0.4f, 0.6f);
                            shapeRenderer.rect(getX() + 1, getHeight() - 2 * lineHeight - i * lineHeight + 1, action.getPercent() * cw, lineHeight - 2);
                            shapeRenderer.setColor(0.00f, 0.00f, 0.00f, 0.6f);
                            shapeRenderer.rect(getX() + 1 + action.getPercent() * cw, getHeight() + 1 - 2 * lineHeight - i * lineHeight, cw - action.getPercent() * cw, lineHeight - 2);
                            i++;
                        }
                    }
                }
            }
            shapeRenderer.end();
            Gdx.gl.glDisable(GL20.GL_BLEND);
            batch.begin();
            if (open) {
                batch.draw(closeButton, 260 + getX(), getHeight() - lineHeight, lineHeight, lineHeight);
                // dy starts at the top row's text position and drops one lineHeight per action;
                // after the decrement, dy + linePadding is that row's bottom edge, where its icon
                // is drawn.
                float dy = getHeight() - lineHeight - linePadding;
                if (isTroops) {
                    for (Action action : troopActions) {
                        String tx = callback.getActionText(action);
                        game.font.draw(batch, tx, 5 + getX(), dy - 2);
                        dy -= lineHeight;
                        // These four troop action kinds show the recall icon; every other troop
                        // action shows boost.
                        if ("enforced".equals(action.getAction()) || "work".equals(action.getAction()) || "campaign".equals(action.getAction()) || "pvp".equals(action.getAction()))
                            batch.draw(recall, getX() + 260, dy + linePadding);
                        else
                            batch.draw(boost, getX() + 260, dy + linePadding);
                    }
                    if (troopActions.isEmpty()) {
                        noTroops.draw(batch, parentAlpha);
                    }
                } else {
                    for (Action action : buildActions) {
                        String txt = "";
                        // Build and research actions are named from the world's housing or
                        // research entry plus their level; any other Action type gets an empty
                        // name, so only its time left shows.
                        if (action instanceof ActionBuild)
                            txt = game.getCallback().getWorld().findHousing(((ActionBuild) action).getType()).getName() + " Lv." + ((ActionBuild) action).getLevel();
                        else if (action instanceof ActionResearch)
                            txt = game.getCallback().getWorld().findResearch(((ActionResearch) action).getType()).getName() + " Lv." + ((ActionResearch) action).getLevel();
                        String tx = txt + " " + action.getTimeLeft();
                        game.font.draw(batch, tx, 5 + getX(), dy - 2);
                        dy -= lineHeight;
                        batch.draw(boost, getX() + 260, dy + linePadding);
                    }
                    if (buildActions.isEmpty()) {
                        noBuilding.draw(batch, parentAlpha);
                    }
                }
            } else {
                // When closed, only the open button shows, at the bottom of the right-hand column.
                batch.draw(openButton, 260 + getX(), 0, lineHeight, lineHeight);
            }
            // Child labels are drawn last, over the tab backgrounds.
            super.draw(batch, parentAlpha);
        }
    }

    /**
     * Returns null until getInstance(UrLand) has run.
     */
    public static ActionViewer getInstance() {
        return instance;
    }

    public ActionViewer(final UrLand game) {
        this.callback = game.getCallback();
        this.game = game;
        open = false;
        boost = new Texture(Gdx.files.internal("data/boost.png"));
        recall = new Texture(Gdx.files.internal("data/recall.png"));
        openButton = new Texture(Gdx.files.internal("data/button_open.png"));
        closeButton = new Texture(Gdx.files.internal("data/button_close.png"));
        troops =new Label(callback.getTroopsLabel() , new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        // The tab labels sit over the two halves of the 300-wide panel, troops on the left and
        // buildings on the right; act and setOpen move their y.
        troops.setX(5);
        troops.setY(10);
        troops.setWidth(145);
        buildings = new Label(callback.getBuildingsLabel(), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        buildings.setX(152);
        buildings.setY(10);
        buildings.setWidth(148);
        // The empty-list labels are not added as children; draw paints them directly, which is why
        // setStage gives them stage x positions.
        noTroops = new Label(callback.getNoTroopsLabel(), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        noTroops.setX(5);
        noTroops.setY(10);
        noBuilding = new Label(callback.getNoBuildingLabel(), new Label.LabelStyle(game.font, new Color(1, 1, 1, 1)));
        noBuilding.setX(5);
        noBuilding.setY(10);
        troops.setTouchable(Touchable.enabled);
        troops.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                // Clicking the active tab toggles the panel; clicking the other tab switches to it
                // and opens it.
                if(isTroops)
                    setOpen(!open);
                else
                    switchToTroops();
            }
        });
        this.addActor(troops);

        buildings.setTouchable(Touchable.enabled);
        buildings.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if(!isTroops)
                    setOpen(!open);
                else
                    switchToBuildings();
            }
        });
        this.addActor(buildings);
        shapeRenderer = new ShapeRenderer();
        projectionMatrixSet = false;
        setWidth(300);
        setHeight(lineHeight);
        setY(0);
        setTouchable(Touchable.enabled);
        // Clicks elsewhere on the panel: y/lineHeight is the row index counted from the bottom,
        // and only the right-hand icon column (x from width-lineHeight to width) calls clickOn.
        this.addListener(new ClickListener() {
            @Override
            public void clicked(InputEvent event, float x, float y) {
                if (open) {
                    int dy = (int) (y / lineHeight);
                    if (x >= getWidth() - lineHeight && x <= getWidth()) {
                        ActionViewer.this.clickOn(dy);
                    }
                }
            }
        });
    }

    @Override
    public void setStage(Stage stage) {
        super.setStage(stage);
        if (stage != null) {
            // Aligns the viewer to the stage's right edge, then re-applies the open or closed
            // layout.
            setX(getStage().getWidth() - getWidth());
            noTroops.setX(getX() + 5);
            noBuilding.setX(getX() + 5);
            setOpen(open);
        }
    }

    /**
     * Opening resets lastSize so the next act sizes the panel for the current list; closing
     * collapses it to the header line at y 0 and puts the tab labels back at their base y.
     */
    public void setOpen(boolean val) {
        open = val;
        if (open) {
            lastSize = 0;
        } else {
            setY(0);
            setHeight(lineHeight);
            troops.setY(10);
            buildings.setY(10);
        }
    }

    public void switchToTroops() {
        isTroops = true;
        setOpen(true);
    }

    public void switchToBuildings() {
        isTroops = false;
        setOpen(true);
    }

    @Override
    public Actor hit(float x, float y, boolean touchable) {
        Actor actor = super.hit(x, y, touchable);
        // A point inside the bounds that hits no child still returns the viewer when touchable is
        // asked, so its row listener receives the click.
        if (actor == null && x >= 0 && x <= getWidth() && y >= 0 && y <= getHeight() && touchable) {
            actor = this;
        }
        return actor;
    }

    /**
     * dy counts rows from the bottom while the lists are drawn top down, hence index size-1-dy.
     * With 3 actions (height 160), a click at y 45 gives dy 1 and index 1, the middle row; a click
     * on the header gives dy 3 or 4 and the size check ignores it.
     */
    public void clickOn(int dy) {
        if (isTroops) {
            if (dy < troopActions.size()) {
                game.getCallback().boost(troopActions.get(troopActions.size() - 1 - dy));
            }
        } else {
            if (dy < buildActions.size()) {
                game.getCallback().boost(buildActions.get(buildActions.size() - 1 - dy));
            }
        }
    }
}
