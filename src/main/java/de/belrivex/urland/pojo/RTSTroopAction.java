/*
 * Represents one unit on a battle screen as a scene2d Image actor: a tower, a relic, a troop, a
 * mob, or a flying shot. draw builds an animation key from the troop type, direction and action,
 * looks it up in the image holder's animation cache, and uses actionTimer as the frame time. act
 * advances that timer, fades in spawning units, and steers shot types -1 and -2 toward a target
 * unit found through pvpScreen. startAttack queues a timed scene2d sequence that moves the unit
 * out, fires the holder's shared shot actor or strikes in melee, calls performAttack, and moves it
 * back. Once the action is "die", setAction and getHit no longer change it.
 */
package de.belrivex.urland.pojo;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.messaging.PvpUnitMessage;
import de.belrivex.urland.screens.ManualPveScreen;
import de.belrivex.urland.screens.PvpScreen;

public class RTSTroopAction extends Image {
    /**
     * Must be assigned before act runs for a shot that has a target, because act looks the target
     * up through it. None of the constructors set it.
     */
    public PvpScreen pvpScreen;
    /**
     * Current animation state. The values used here are idle, spawn, walk, run, att, hit and die,
     * and the value becomes part of the animation key in draw.
     */
    protected String action = "idle";
    /**
     * Facing sector from 0 to 7 as computed in act. It is appended as a digit to the animation
     * key.
     */
    protected int direction;
    protected int used = 0;

    protected long alliance = 0;
    protected long ownerId = 0;
    protected long id = 0;

    /**
     * When this is true while idle, draw uses the alternate idle animation, whose key ends in "2".
     */
    protected boolean isIdle2 = false;

    private UrLand game;

    // origin of a shot flying towards its target
    private float orgX;
    private float orgY;
    private boolean human;

    /**
     * Seconds since the current action began. act advances it, each action change resets it, and
     * it serves both as the keyframe time and as the progress of a shot's flight.
     */
    protected float actionTimer;

    /**
     * Together with dy, the destination that startAttack moves toward.
     */
    protected float dx;
    protected float dy;

    protected int troopType;
    protected float health;
    private Troop troop;

    private int maxHealth;
    public int portrait;
    public String troopName;
    public String heroName;
    public String allianceName;
    public String playerName;

    /**
     * Id of the unit a shot flies to. act resolves it through pvpScreen.getUnit on every frame.
     */
    public Long target;

    public Integer dmg;

    /**
     * Both screen constructors leave the unit at the default 64x64 size with action "idle" and
     * troop type 0.
     */
    public RTSTroopAction(ManualPveScreen holder, boolean human) {
        this.game = holder.game;

        this.setWidth(64);
        this.setHeight(64);

        this.human = human;
    }

    public RTSTroopAction(PvpScreen holder) {
        this.game = holder.game;

        this.setWidth(64);
        this.setHeight(64);

        this.human = false;
    }


    public RTSTroopAction(PvpScreen holder, PvpUnitMessage pmu) {
        this.game = holder.game;

        this.setWidth(64);
        this.setHeight(64);

        this.human = false;

        this.ownerId = pmu.player;

        this.setX(pmu.x);
        this.setY(pmu.y);
        this.action = pmu.action;

        // The timer starts at the length of the reported action, actionEnd minus actionStart.
        this.actionTimer = pmu.actionEnd - pmu.actionStart;

        this.dx = pmu.dx;
        this.dy = pmu.dy;

        this.troopType = pmu.troopType;
        // Types -10 through -99 get a height of 128 and keep a width of 64, so the tower (-10) and
        // relic (-20) become 64x128.
        if (this.troopType <= -10 && troopType > -100) {
            this.setHeight(128);
        }
        if (this.troopType == Troop.TYPE_MOB103) {
            this.setHeight(128);
            this.setWidth(128);
        }

        this.health = pmu.health;
        this.maxHealth = pmu.maxHealth;

        this.alliance = pmu.alliance;

        this.portrait = pmu.portrait;
        this.heroName=pmu.heroName;

        this.allianceName = pmu.allianceName;
        this.playerName = pmu.playerName;
        this.troopName = pmu.troopName;

        this.id = pmu.id;

        this.target = pmu.target;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public long getAlliance() {
        return alliance;
    }

    public void setAlliance(long alliance) {
        this.alliance = alliance;
    }

    public boolean isHuman() {
        return human;
    }

    public int getUsed() {
        return this.used;
    }

    public void setUsed(int used) {
        this.used = used;
    }

    public String getAction() {
        return action;
    }
    /**
     * After "die" is set, any later request is ignored, so queued run or idle callbacks cannot
     * replace a death animation. die and getHit write the field directly.
     */
    public void setAction(String action) {
        if (!"die".equals(this.action)) {
            this.action = action;
        }
    }

    /**
     * A negative timer is clamped to 0 and stored, so keyframe lookups made through this getter
     * get a time of at least 0.
     */
    public float getActionTimer() {
        if (actionTimer < 0) {
            actionTimer = 0;
        }
        return actionTimer;
    }

    public void setActionTimer(float actionTimer) {
        this.actionTimer = actionTimer;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public float getDx() {
        return dx;
    }

    public void setDx(float dx) {
        this.dx = dx;
    }

    public float getDy() {
        return dy;
    }

    public void setDy(float dy) {
        this.dy = dy;
    }

    public float getHealth() {
        return health;
    }

    public void setHealth(float health) {
        this.health = health;
    }

    public int getTroopType() {
        return troopType;
    }

    public void setTroopType(int troopType) {
        this.troopType = troopType;
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        String trooptype;

        // Type -10 draws the static tower texture with no animation.
        if (getTroopType() == -10) {
            batch.setColor(getColor());
            batch.draw(game.imageHolder.tower, getX(), getY(), getWidth(), getHeight());
        } else if (getTroopType() == -20) {
            batch.setColor(getColor());
            // A dying relic plays the explosion animation only during its first second. It is
            // drawn at twice the width in both directions and shifted left by half a width so it
            // stays horizontally centred; after that second nothing is drawn for it.
            if ("die".equals(action)) {
                if (actionTimer < 1) {
                    batch.draw(game.imageHolder.pexpAni.getKeyFrame(actionTimer), getX() - (getWidth() / 2f), getY(), getWidth() * 2f, getWidth() * 2f);
                }
            } else {
                batch.draw(game.imageHolder.relic, getX(), getY(), getWidth(), getHeight());
            }
        } else {
            // Maps the troop type to a one-character key prefix. MOB105 and MOB106 get the same
            // prefixes as MOB100 and MOB101, and any unmatched type falls back to "f".
            if (getTroopType() == -1) {
                trooptype = "a";
            } else if (getTroopType() == -2) {
                trooptype = "z";
            } else if (getTroopType() == Troop.TYPE_RANGED) {
                trooptype = "r";
            } else if (getTroopType() == Troop.TYPE_MOUNTED) {
                trooptype = "m";
            } else if (getTroopType() == Troop.TYPE_MAGE) {
                trooptype = "w";
            } else if (getTroopType() == Troop.TYPE_DEFENDER) {
                trooptype = "d";
            } else if (getTroopType() == Troop.TYPE_BERSERK) {
                trooptype = "b";
            } else if (getTroopType() == Troop.TYPE_MOB100) {
                trooptype = "0";
            } else if (getTroopType() == Troop.TYPE_MOB101) {
                trooptype = "1";
            } else if (getTroopType() == Troop.TYPE_MOB102) {
                trooptype = "2";
            } else if (getTroopType() == Troop.TYPE_MOB103) {
                trooptype = "3";
            } else if (getTroopType() == Troop.TYPE_MOB104) {
                trooptype = "4";
            } else if (getTroopType() == Troop.TYPE_MOB105) {
                trooptype = "0";
            } else if (getTroopType() == Troop.TYPE_MOB106) {
                trooptype = "1";
            } else {
                trooptype = "f";
            }

            // The key is prefix, then direction digit, then action. For example, a ranged unit
            // facing 3 gives "r3run" while walking, "r3idle" while spawning, and "r3idle2" during
            // the alternate idle.
            trooptype += Integer.toString(getDirection());
            
            if ("spawn".equals(action)) {
                trooptype += "idle";
            } else if ("walk".equals(action)) {
                trooptype += "run";
            } else {
                trooptype += getAction();

                if ("idle".equals(getAction()) && isIdle2) {
                    trooptype += "2";
                }
            }

            // A mage shot ignores direction and action and always uses the single key "z0idle".
            if (getTroopType() == -2) {
                trooptype = "z0idle";
            }

            Animation a = game.imageHolder.aniCache.get(trooptype);
            if (a == null) {
                // A missing key is logged on every frame and the unit is not drawn, but the spawn
                // overlay further down can still appear.
                Gdx.app.log("Urland", "Invalid animation " + trooptype);
            } else {
                batch.setColor(getColor());
                try {
                    if (getTroopType() == -2) {
                        // The mage shot sprite is drawn 32 pixels left of its x position.
                        batch.draw(a.getKeyFrame(getActionTimer()), getX() - 32, getY(), getWidth(), getHeight());
                    } else {
                        batch.draw(a.getKeyFrame(getActionTimer()), getX(), getY(), getWidth(), getHeight());
                    }
                    // The idle variant is reconsidered only while the animation shows frame 0. An
                    // alternate idle older than 0.5 s is kept or dropped at random. Otherwise, if
                    // an alternate animation exists and the coin flip succeeds, it starts only
                    // once more than 5 s have passed, and the timer is reset.
                    if ("idle".equals(getAction())) {
                        if (a.getKeyFrameIndex(getActionTimer()) == 0) {
                            if (isIdle2 && actionTimer > 0.5f) {
                                isIdle2 = MathUtils.randomBoolean();
                            } else if (game.imageHolder.aniCache.containsKey(trooptype + "2") && MathUtils.randomBoolean()) {
                                if (actionTimer > 5f) {
                                    isIdle2 = true;
                                    actionTimer = 0;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Gdx.app.log("Urland", "Error drawing " + trooptype, e);
                }
            }
        }
        // The spawn overlay is drawn over every type, including towers and relics.
        if ("spawn".equals(action)) {
            batch.draw(game.imageHolder.spawnAni.getKeyFrame(getActionTimer()), getX(), getY(), getWidth(), getHeight());
        }
    }
    
    /**
     * Builds the same key as draw and returns the current keyframe, with no position offset. It
     * returns null when the key is missing or the frame lookup throws, so callers must handle
     * null.
     */
    public TextureRegion getTextureRegion() {
        String trooptype;

        if (getTroopType() == -1) {
            trooptype = "a";
        } else if (getTroopType() == -2) {
            trooptype = "z";
        } else if (getTroopType() == Troop.TYPE_RANGED) {
            trooptype = "r";
        } else if (getTroopType() == Troop.TYPE_MOUNTED) {
            trooptype = "m";
        } else if (getTroopType() == Troop.TYPE_MAGE) {
            trooptype = "w";
        } else if (getTroopType() == Troop.TYPE_DEFENDER) {
            trooptype = "d";
        } else if (getTroopType() == Troop.TYPE_BERSERK) {
            trooptype = "b";
        } else if (getTroopType() == Troop.TYPE_MOB100) {
            trooptype = "0";
        } else if (getTroopType() == Troop.TYPE_MOB101) {
            trooptype = "1";
        } else if (getTroopType() == Troop.TYPE_MOB102) {
            trooptype = "2";
        } else if (getTroopType() == Troop.TYPE_MOB103) {
            trooptype = "3";
        } else if (getTroopType() == Troop.TYPE_MOB104) {
            trooptype = "4";
        } else if (getTroopType() == Troop.TYPE_MOB105) {
            trooptype = "0";
        } else if (getTroopType() == Troop.TYPE_MOB106) {
            trooptype = "1";
        } else {
            trooptype = "f";
        }

        trooptype += Integer.toString(getDirection());

        if ("spawn".equals(action)) {
            trooptype += "idle";
        } else if ("walk".equals(action)) {
            trooptype += "run";
        } else {
            trooptype += getAction();

            if ("idle".equals(getAction()) && isIdle2) {
                trooptype += "2";
            }
        }

        if (getTroopType() == -2) {
            trooptype = "z0idle";
        }

        Animation a = game.imageHolder.aniCache.get(trooptype);

        if (a == null) {
            Gdx.app.log("Urland", "Invalid animation " + trooptype);
            return null;
        } else {
            try {
                if (getTroopType() == -2) {
                    return  a.getKeyFrame(getActionTimer());
                } else {
                    return   a.getKeyFrame(getActionTimer());
                }

            } catch (Exception e) {
                Gdx.app.log("Urland", "Error drawing " + trooptype, e);
                return null;
            }
        }
        
    }
    
    @Override
    public void act(float delta) {
        super.act(delta);

        actionTimer += delta;

        // Spawning lasts one second. Alpha equals actionTimer, so it is 0.25 after a quarter
        // second; after one second the state becomes idle and the timer resets.
        if ("spawn".equals(getAction())) {
            if (actionTimer > 1) {
                actionTimer = 0;
                setAction("idle");
            } else {
                this.setColor(1,1,1,actionTimer);
            }
        }

        else if (troopType == -1 || troopType == -2) {
            // A shot flies for 0.5 s and moves by linear interpolation with the factor
            // actionTimer*2. At 0.25 s it is halfway from (orgX, orgY) to the target, plus 16 px
            // on x. Afterwards, or once the target is gone, it is parked at x = -100. orgX and
            // orgY must be set before the flight starts.
            if (target != null) {
                if (actionTimer > 0.5f) {
                    this.setX(-100);
                } else {
                    RTSTroopAction t =  pvpScreen.getUnit(target);

                    if (t == null) {
                        this.setX(-100);
                        Gdx.app.log("Urland", "Target for shot is gone");
                    } else {
                        this.setX(orgX + ((t.getX() - orgX) * actionTimer * 2f) + 16);
                        this.setY(orgY + ((t.getY() - orgY) * actionTimer * 2f));

                        // face towards the target

                        Vector2 v = new Vector2(t.getX() - orgX,  t.getY() - orgY);
                        // Vector2.angle gives degrees counterclockwise from the positive x axis,
                        // from 0 to 360. These are split into eight 45-degree sectors centred on
                        // multiples of 45; for example, 100 degrees gives 2 and 350 gives 0.
                        float a = v.angle();

                        if (a < 22.5 || a > 337.5) {
                            setDirection(0);
                        } else if (a < 67.5) {
                            setDirection(1);
                        } else if (a < 112.5) {
                            setDirection(2);
                        } else if (a < 157.5) {
                            setDirection(3);
                        } else if (a < 202.5) {
                            setDirection(4);
                        } else if (a < 247.5) {
                            setDirection(5);
                        } else if (a < 292.5) {
                            setDirection(6);
                        } else if (a < 337.5) {
                            setDirection(7);
                        } else {
                            setDirection(0);
                        }
                    }
                }
            }
        }

    }

    /**
     * Every moveTo target is computed when this is called. The return trip therefore goes to the
     * position held at call time, and the outward trip uses dx and dy as they are now. A ranged or
     * mage unit runs 1 s to the midpoint, so (100,100) toward (300,200) stops at (200,150); it
     * then attacks and returns, about 3 s in all. A melee unit runs all the way to (dx, dy),
     * attacks for 1 s, then returns.
     */
    public void startAttack(final ManualPveScreen holder, final RTSTroopAction target) {
        actionTimer = 0;

        if (troopType == Troop.TYPE_RANGED || troopType == Troop.TYPE_MAGE ) {
            addAction(Actions.sequence(
                    Actions.run(new Runnable() { @Override public void run() { actionTimer = 0; setAction("run"); } }),
                    Actions.moveTo((getX() + getDx()) / 2f, (getY() + getDy()) / 2f, 1f, Interpolation.sine),
                    Actions.run(new Runnable() { @Override public void run() { actionTimer = 0; setAction("att"); } }),
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() { @Override public void run() {
                        // The holder's single shot actor is reused for each attack. A mage fires
                        // type -2 at 64x64, and a ranged unit fires type -1 at 16x32.
                        if (troopType == Troop.TYPE_MAGE) {
                            holder.shot.troopType = -2;
                            holder.shot.setWidth(64);
                            holder.shot.setHeight(64);
                        } else {
                            holder.shot.troopType = -1;
                            holder.shot.setWidth(16);
                            holder.shot.setHeight(32);
                        }

                        holder.shot.direction = direction;
                        holder.shot.actionTimer = 0;

                        // The shot starts on the attacker's side that faces its direction. For y,
                        // directions 5-7 start below, 1-3 start above the top edge, and 0 and 4
                        // start at y+16. For x, directions 0, 1 and 7 start at the right edge, 3-5
                        // start one shot width to the left, and 2 and 6 start at x+24.
                        if (direction == 5 || direction == 6 || direction == 7) {
                            holder.shot.setY(getY() - 32);
                        } else if (direction == 1 || direction == 2 || direction == 3) {
                            holder.shot.setY(getY() + getHeight());
                        } else {
                            holder.shot.setY(getY() + 16);
                        }
                        if (direction == 1 || direction == 0 || direction == 7) {
                            holder.shot.setX(getX() + getWidth());
                        } else if (direction == 3 || direction == 4 || direction == 5) {
                            holder.shot.setX(getX() - holder.shot.getWidth());
                        } else {
                            holder.shot.setX(getX() + 24);
                        }
                        // The shot aims at the destination offset by (24, 16), flies there in 0.5
                        // s, and is then parked at (-100, -100).
                        holder.shot.setDx(getDx() + 24);
                        holder.shot.setDy(getDy() + 16);
                        holder.shot.addAction(Actions.sequence(Actions.moveTo(holder.shot.getDx(), holder.shot.getDy(), 0.5f), Actions.moveTo(-100, -100)));
                        
                    } }),
                    Actions.delay(0.5f),
                    Actions.run(new Runnable() { @Override public void run() {
                        // Damage is applied after the shot has been in flight for 0.5 s, matching
                        // its flight time.
                        holder.performAttack(RTSTroopAction.this, target);

                        // Facing flips between 2 and 6 for the run back and flips again on
                        // arrival. Any direction other than 2 first becomes 2; for example, 2
                        // becomes 6 for the return, then 2 again at rest.
                        if (direction == 2) {
                            direction = 6;
                        } else {
                            direction = 2;
                        }

                        actionTimer = 0;
                        setAction("run");
                    } }),
                    Actions.moveTo(getX(), getY(), 1f, Interpolation.sine),
                    Actions.run(new Runnable() { @Override public void run() {

                        if (direction == 2) {
                            direction = 6;
                        } else {
                            direction = 2;
                        }
                        
                        actionTimer = 0;
                        setAction("idle");
                        
                    } })
            ));
        } else {
            addAction(Actions.sequence(
                    Actions.run(new Runnable() { @Override public void run() { actionTimer = 0; setAction("run"); } }),
                    Actions.moveTo(getDx(), getDy(), 1f, Interpolation.sine),
                    Actions.run(new Runnable() { @Override public void run() { actionTimer = 0; setAction("att"); } }),
                    Actions.delay(1f),
                    Actions.run(new Runnable() { @Override public void run() {
                        holder.performAttack(RTSTroopAction.this, target);

                        if (direction == 2) {
                            direction = 6;
                        } else {
                            direction = 2;
                        }

                        actionTimer = 0;
                        setAction("run");
                        
                    } }),
                    Actions.moveTo(getX(), getY(), 1f, Interpolation.sine),
                    Actions.run(new Runnable() { @Override public void run() {

                        if (direction == 2) {
                            direction = 6;
                        } else {
                            direction = 2;
                        }
                        
                        actionTimer = 0;
                        setAction("idle");
                        
                    } })
            ));
        }
    }

    /**
     * Writes the field directly, bypassing setAction. After a 1 s delay the alpha fades to 0 over
     * 2 s; the actor stays on the stage.
     */
    public void die() {
        action = "die";
        actionTimer = 0;

        addAction(Actions.sequence(Actions.delay(1f), Actions.fadeOut(2)));
        
    }

    public Troop getTroop() {
        return troop;
    }

    public void setTroop(Troop troop) {
        this.troop = troop;
    }

    /**
     * Has no effect on a dying unit. Otherwise it plays "hit" for 1 s and then returns to idle,
     * unless die was called in the meantime. Each hit queues its own callback.
     */
    public void getHit() {


        if (!"die".equals(action)) {


            action = "hit";
            actionTimer = 0;


            addAction(Actions.sequence(Actions.delay(1f),
                    Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            if (!"die".equals(action)) {
                                setAction("idle");
                                actionTimer = 0;
                            }

                        }
                    })


            ));
        }

    }

    public float getCenterX() {
        return getX() + (getWidth() / 2f);

    }

    /**
     * Returns a point 10 px above the bottom edge, not half the height.
     */
    public float getCentery() {
        return getY()+10;

    }

    /**
     * Gives the start point that act interpolates a shot from, so it must be set before the shot's
     * timer starts.
     */
    public void setOrgX(float orgX) {
        this.orgX = orgX;
    }

    public float getOrgX() {
        return orgX;
    }

    public void setOrgY(float orgY) {
        this.orgY = orgY;
    }

    public float getOrgY() {
        return orgY;
    }
}
