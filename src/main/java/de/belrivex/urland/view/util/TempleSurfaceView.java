/*
 * Draws the temple screen on a SurfaceView: four corner circles that fill according to how many of
 * the selected stone are owned (up to four), bobbing stone images above them, and a combination
 * animation in which effects travel from the corners to the centre while a smoke sequence fades in
 * the resulting stone. A GameLoopThread created in the constructor and started in surfaceCreated
 * calls onDraw about ten times a second, first passing a delay value through setDelay; each
 * animation counter (mover, combiner, combineTimer) advances in steps scaled by that delay.
 * setSelectedStone must provide newStone before endCombination for the final phase to show a
 * result, and startCombination runs the looping corner effects in between. setSelectedStone also
 * resets the combination state. surfaceDestroyed stops and joins the thread.
 */
package de.belrivex.urland.view.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.badlogic.gdx.math.Interpolation;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.pojo.InventoryItem;

/**
 * Renders the temple stones and their combination animation
 *
 */
public class TempleSurfaceView extends SurfaceView implements
        SurfaceHolder.Callback {

    //the loop thread object
    protected GameLoopThread gameLoopThread;
    //the bitmaps for rendering the stones:
    //Image name is descriptive
    private Bitmap stone, newStone, finalStone;
    private Bitmap resstone;
    /**
     * Phase of the bobbing animation; it grows by delay/10 each frame and feeds the sine
     * interpolation, so with a delay of 1 it rises 0.1 per frame and is never reset.
     */
    private float mover = 0f;
    //this long holds the delay value passed in by the loop thread
    private long delay = 0;
    //the context field
    private final Context context;
    //the last selected stone
    private InventoryItem selectedStone = null;
    private final Rect effsrc = new Rect(0, 0, 64, 64);
    //The bitmaps of an empty or filled circle
    private final Bitmap c_empty = BitmapFactory.decodeResource(this.getResources(), R.drawable.c_empty);
    private final Bitmap c_filled = BitmapFactory.decodeResource(this.getResources(), R.drawable.c_filled);
    //the effect bitmap moving from the corners to the middle
    private final Bitmap teff = BitmapFactory.decodeResource(this.getResources(), R.drawable.teff);
    //the boolean sets if there is a combination happening and the timer gives 
    //the position of the animation in the combination
    protected boolean isCombining = false;
    protected float combineTimer;
    /**
     * Set by endCombination for the final phase; while true, the corner effects stop looping and
     * the smoke and fade-in of finalStone play until combineTimer reaches 0.
     */
    protected boolean isEnding = false;
    /**
     * Progress of the corner effects from 0 (next to the corners) to 1 (at the centre), reset to 0
     * by startCombination.
     */
    private float combiner;

    /**
     * Only creates the loop thread; it is started later in surfaceCreated, once the surface
     * exists.
     */
    public TempleSurfaceView(Context context) {
        super(context);
        SurfaceHolder holder = getHolder();

        gameLoopThread = new GameLoopThread(this);
        this.context = context;
        //registers surface change listener
        holder.addCallback(this);
    }

    /**
     * Constructor used when the view comes from a layout; performs the same setup as the one
     * above.
     */
    public TempleSurfaceView(Context context, AttributeSet attrSet) {
        super(context, attrSet);
        SurfaceHolder holder = getHolder();

        gameLoopThread = new GameLoopThread(this);
        this.context = context;
        //registers surface change listener
        holder.addCallback(this);
    }

    /**
     * this method handles the render process:
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Any exception in this block ends the frame early without stopping the loop, including
        // the one a null canvas from the loop thread causes at the first draw call.
        try {
            //at least sets the background
            canvas.drawColor(Color.BLACK);

            //number of owned stones, at most 4
            long am = 0;
            // Without a selected stone am stays 0, so all four circles are drawn empty and no
            // stones appear.
            if (selectedStone != null) {
                am = selectedStone.getOwns();
            }
            if (am > 4) {
                am = 4;
            }

            //advances the bobbing animation of the stones
            mover += delay / 10f;

            //draws the circles in the corners
            RectF rf1 = new RectF(canvas.getWidth() * 0.1f, canvas.getHeight() * 0.1f, canvas.getWidth() * 0.2f,
                    canvas.getHeight() * 0.175f);
            // Corner n (top-left, top-right, bottom-left, bottom-right) shows the filled circle
            // when am exceeds n-1, so am 2 fills only the two top circles.
            canvas.drawBitmap(am > 0 ? c_filled : c_empty, null, rf1, null);
            RectF rf2 = new RectF(canvas.getWidth() * 0.8f, canvas.getHeight() * 0.1f, canvas.getWidth() * 0.9f,
                    canvas.getHeight() * 0.175f);
            canvas.drawBitmap(am > 1 ? c_filled : c_empty, null, rf2, null);
            RectF rf3 = new RectF(canvas.getWidth() * 0.1f, canvas.getHeight() * 0.8f, canvas.getWidth() * 0.2f,
                    canvas.getHeight() * 0.875f);
            canvas.drawBitmap(am > 2 ? c_filled : c_empty, null, rf3, null);
            RectF rf4 = new RectF(canvas.getWidth() * 0.8f, canvas.getHeight() * 0.8f, canvas.getWidth() * 0.9f,
                    canvas.getHeight() * 0.875f);
            canvas.drawBitmap(am > 3 ? c_filled : c_empty, null, rf4, null);

            //a new helper for controlling the alpha value
            Paint p = new Paint();
            // Full opacity for the corner stones; the same Paint is later given a fading alpha for
            // finalStone.
            p.setAlpha(255);
            
            //Uses the gdx sine interpolation for animation
            final float interp = Interpolation.sine.apply(mover);
            // Turns that into a downward offset of 0 to 3% of the canvas height; on a canvas 1000
            // pixels high the stones move between 0 and 30 pixels.
            final float drawer = interp * canvas.getHeight() * 0.03f;

            //if there are stones..
            //draw them above the circles, shifted by the sine offset
            RectF sf1 = new RectF(canvas.getWidth() * 0.1f, canvas.getHeight() * 0.0f + drawer, canvas.getWidth() * 0.2f,
                    canvas.getHeight() * 0.1f + drawer);
            // Each stone rectangle is the 10%-high strip directly above its circle, and stones use
            // the same am thresholds as the circles.
            if (am > 0 && selectedStone != null) {
                canvas.drawBitmap(stone, null, sf1, p);
            }
            RectF sf2 = new RectF(canvas.getWidth() * 0.8f, canvas.getHeight() * 0.0f + drawer, canvas.getWidth() * 0.9f,
                    canvas.getHeight() * 0.1f + drawer);
            if (am > 1 && selectedStone != null) {
                canvas.drawBitmap(stone, null, sf2, p);
            }
            RectF sf3 = new RectF(canvas.getWidth() * 0.1f, canvas.getHeight() * 0.7f + drawer, canvas.getWidth() * 0.2f,
                    canvas.getHeight() * 0.8f + drawer);
            if (am > 2 && selectedStone != null) {
                canvas.drawBitmap(stone, null, sf3, p);
            }
            RectF sf4 = new RectF(canvas.getWidth() * 0.8f, canvas.getHeight() * 0.7f + drawer, canvas.getWidth() * 0.9f,
                    canvas.getHeight() * 0.8f + drawer);
            if (am > 3 && selectedStone != null) {
                canvas.drawBitmap(stone, null, sf4, p);
            }

            //the combination effect
            //draw this only if the canvas animation is still happening
            if (isCombining || isEnding) {
                // With a delay of 1, combiner rises by about 0.067 per frame, so one pass from the
                // corners to the centre takes about 15 frames.
                combiner += delay / 15f;
                // During the combining phase the pass loops by resetting to 0; once isEnding is
                // set the value keeps growing, and after it passes 1 the effects below are no
                // longer drawn.
                if (combiner >= 1f && !isEnding) {
                    combiner = 0f;
                }

                //draw the effect 4 times, moving from the corners to the middle
                if (combiner <= 1f) {
                    // Each effect starts beside its corner circle and moves 25% of the width and
                    // 30% of the height toward the centre; at combiner 1 all four cover x 0.45 to
                    // 0.55 and y 0.4 to 0.5 of the canvas.
                    RectF ekf1 = new RectF(canvas.getWidth() * 0.2f + canvas.getWidth() * 0.25f * combiner, canvas.getHeight() * 0.1f + canvas.getHeight() * 0.3f * combiner, canvas.getWidth() * 0.3f + canvas.getWidth() * 0.25f * combiner,
                            canvas.getHeight() * 0.2f + canvas.getHeight() * 0.3f * combiner);
                    canvas.drawBitmap(teff, null, ekf1, null);
                    RectF ekf2 = new RectF(canvas.getWidth() * 0.7f - canvas.getWidth() * 0.25f * combiner, canvas.getHeight() * 0.1f + canvas.getHeight() * 0.3f * combiner, canvas.getWidth() * 0.8f - canvas.getWidth() * 0.25f * combiner,
                            canvas.getHeight() * 0.2f + canvas.getHeight() * 0.3f * combiner);
                    canvas.drawBitmap(teff, null, ekf2, null);
                    RectF ekf3 = new RectF(canvas.getWidth() * 0.2f + canvas.getWidth() * 0.25f * combiner, canvas.getHeight() * 0.7f - canvas.getHeight() * 0.3f * combiner, canvas.getWidth() * 0.3f + canvas.getWidth() * 0.25f * combiner,
                            canvas.getHeight() * 0.8f - canvas.getHeight() * 0.3f * combiner);
                    canvas.drawBitmap(teff, null, ekf3, null);
                    // sf4 is overwritten here, so if the fallback branch below draws finalStone in
                    // this same frame, it lands at this effect's position instead of the
                    // bottom-right stone slot.
                    sf4 = new RectF(canvas.getWidth() * 0.7f - canvas.getWidth() * 0.25f * combiner, canvas.getHeight() * 0.7f - canvas.getHeight() * 0.3f * combiner, canvas.getWidth() * 0.8f - canvas.getWidth() * 0.25f * combiner,
                            canvas.getHeight() * 0.8f - canvas.getHeight() * 0.3f * combiner);
                    canvas.drawBitmap(teff, null, sf4, null);
                }
            }

            //If there is a combination animation.
            if (finalStone != null && isEnding) {
                // The timer starts at 2; with a delay of 1 it falls 0.04 per frame and reaches 0
                // after about 50 frames, roughly five seconds at the loop's 100 ms pace.
                combineTimer -= delay / 25f;
                //set the alpha value and clamp it
                p.setAlpha((int)(255 * (1f - combineTimer / 2f)));
                // A negative timer pushes the product past 255 (for example -0.04 gives 260),
                // which this check caps.
                if (p.getAlpha() > 255) {
                    p.setAlpha(255);
                }

                //draw the smoke animation over the stone
                //the frames are decoded anew on every draw
                RectF sekf1 = new RectF(canvas.getWidth() * 0.25f, canvas.getHeight() * 0.25f, canvas.getWidth() * 0.75f,
                        canvas.getHeight() * 0.75f);
                Bitmap b;

                // The 50 smoke images each cover a band of about 0.04 of the timer, from pf01 just
                // below 2 down to pf50 just above 0; with a delay of 1 that is about one image per
                // drawn frame.
                if (combineTimer > 1.96f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf01);
                } else if (combineTimer > 1.92f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf02);
                } else if (combineTimer > 1.88f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf03);
                } else if (combineTimer > 1.84f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf04);
                } else if (combineTimer > 1.8f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf05);
                } else if (combineTimer > 1.76f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf06);
                } else if (combineTimer > 1.72f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf07);
                } else if (combineTimer > 1.6800001f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf08);
                } else if (combineTimer > 1.64f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf09);
                } else if (combineTimer > 1.6f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf10);
                } else if (combineTimer > 1.56f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf11);
                } else if (combineTimer > 1.52f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf12);
                } else if (combineTimer > 1.48f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf13);
                } else if (combineTimer > 1.44f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf14);
                } else if (combineTimer > 1.4f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf15);
                } else if (combineTimer > 1.36f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf16);
                } else if (combineTimer > 1.3199999f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf17);
                } else if (combineTimer > 1.28f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf18);
                } else if (combineTimer > 1.24f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf19);
                } else if (combineTimer > 1.20f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf20);
                } else if (combineTimer > 1.1600001f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf21);
                } else if (combineTimer > 1.12f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf22);
                } else if (combineTimer > 1.0799999f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf23);
                } else if (combineTimer > 1.04f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf24);
                } else if (combineTimer > 1f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf25);
                } else if (combineTimer > 0.96000004f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf26);
                } else if (combineTimer > 0.91999996f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf27);
                } else if (combineTimer > 0.88f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf28);
                } else if (combineTimer > 0.84000003f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf29);
                } else if (combineTimer > 0.79999995f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf30);
                } else if (combineTimer > 0.76f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf31);
                } else if (combineTimer > 0.72f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf32);
                } else if (combineTimer > 0.67999995f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf33);
                } else if (combineTimer > 0.64f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf34);
                } else if (combineTimer > 0.6f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf35);
                } else if (combineTimer > 0.55999994f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf36);
                } else if (combineTimer > 0.52f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf37);
                } else if (combineTimer > 0.48000002f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf38);
                } else if (combineTimer > 0.44000006f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf39);
                } else if (combineTimer > 0.39999998f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf40);
                } else if (combineTimer > 0.36f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf41);
                } else if (combineTimer > 0.32000005f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf42);
                } else if (combineTimer > 0.27999997f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf43);
                } else if (combineTimer > 0.24000001f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf44);
                } else if (combineTimer > 0.20000005f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf45);
                } else if (combineTimer > 0.15999997f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf46);
                } else if (combineTimer > 0.120000005f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf47);
                } else if (combineTimer > 0.08000004f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf48);
                } else if (combineTimer > 0.03999996f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf49);
                } else if (combineTimer > 0f) {
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf50);
                } else {
                    // Reached when the timer is 0 or below, which is the last frame before the
                    // flags are cleared.
                    b = BitmapFactory.decodeResource(context.getResources(), R.drawable.pf01);
                }

                canvas.drawBitmap(b, null, sekf1, null);

                //draw the stone in the middle
                RectF rect = new RectF(canvas.getWidth() * 0.4f, canvas.getHeight() * 0.4f, canvas.getWidth() * 0.6f, canvas.getHeight() * 0.6f);
                // Drawn with the fading Paint, so the new stone appears in the centre while the
                // smoke plays.
                canvas.drawBitmap(finalStone, null, rect, p);

                //if the animation ended. Get into the default mode
                if (combineTimer <= 0f) {
                    isEnding = false;
                    isCombining = false;
                }


            } else if (finalStone != null) {
                //if the animation does not happen, but there is a new stone,
                //draw it without animation effects
                canvas.drawBitmap(finalStone, null, sf4, null);
            }
        } catch (Exception ex) {
            //rendering errors are ignored, the next frame is drawn anyway
        }
    }

    /**
     * Surface changes need no handling
     *
     * @param holder
     * @param format
     * @param width
     * @param height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * Starts the loop thread once the surface exists
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        //a finished thread cannot be started again, so a new one replaces it
        if (gameLoopThread.getState() == Thread.State.TERMINATED) {
            gameLoopThread = new GameLoopThread(this);
        }
        //set the running true
        gameLoopThread.setRunning(true);
        //start it up
        gameLoopThread.start();
    }

    /**
     * Stops the thread. Surface is not visible anymore
     *
     * @param holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        //stop the gameloopthread
        boolean retry = true;
        // Clearing the flag lets the run loop end after its current pass; join then blocks, so
        // this method returns only after the loop has stopped drawing.
        gameLoopThread.setRunning(false);
        // An interrupt during join is ignored and the join is retried, so this call never returns
        // while the thread is still alive.
        while (retry) {
            try {
                gameLoopThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }

    }

    /**
     * Sets the last selected stone and creates bitmaps for the stones if
     * necessary
     *
     * @param ii
     */
    public void setSelectedStone(InventoryItem ii) {
        // The item is stored even when null; onDraw then draws empty circles and no stones.
        this.selectedStone = ii;
        if (ii != null) {
            // AndroidLauncher turns the item's action and amount into a drawable resource id
            // through two lookups, and the result is decoded here.
            stone = BitmapFactory.decodeResource(context.getResources(),
                    AndroidLauncher.getInstance().translateStoneToImage(AndroidLauncher.getInstance().translateStoneItemToInt(ii.getAction(), ii.getAmount())));
            // At or above the temple's maximum house level newStone becomes null, so a later
            // endCombination has no result to fade in.
            if (ii.getAmount() >= UrlandSingleton.getInstance().getCity().getMaxHouseLevel("temple")) {
                newStone = null;
            } else {
                // Otherwise newStone shows the same action at amount + 1, and endCombination later
                // hands it to finalStone.
                newStone = BitmapFactory.decodeResource(context.getResources(),
                        AndroidLauncher.getInstance().translateStoneToImage(AndroidLauncher.getInstance().translateStoneItemToInt(ii.getAction(), ii.getAmount() + 1)));
            }
            // Selecting a stone cancels any running combination and removes the previous result
            // from the screen.
            isCombining = false;
            isEnding = false;
            if (!isCombining && !isEnding) {
                finalStone = null;
            }
        } else {
            // With null, the stone images are dropped, but the combination flags and finalStone
            // keep their values.
            stone = null;
            newStone = null;
        }
    }

    /**
     * Starts the looping corner effects from the corners; a finalStone left from an earlier
     * combination is kept.
     */
    public void startCombination() {
        isCombining = true;
        combiner = 0f;
        if (!isCombining && !isEnding) {
            finalStone = null;
        }
    }

    /**
     * Switches to the final phase: the timer restarts at 2 and the result becomes newStone, which
     * is null if setSelectedStone found no next level or was never given a stone.
     */
    public void endCombination() {
        combineTimer = 2f;
        isEnding = true;
        finalStone = newStone;
    }

    /**
     * Called by the loop thread right before each onDraw; every frame-based counter scales its
     * step by this value.
     */
    public void setDelay(long delay) {
        this.delay = delay;
    }

    /**
     * Thread that repeatedly locks the view's canvas, sets the delay and draws, pacing itself to
     * one pass per 100 ms.
     */
    class GameLoopThread extends Thread {

        /**
         * Target frames per second; 1000 / FPS gives the 100 ms frame budget.
         */
        static final long FPS = 10;
        private TempleSurfaceView view;
        /**
         * Checked once per pass, so setRunning(false) takes effect only after the current pass
         * finishes.
         */
        private boolean running = false;

        public GameLoopThread(TempleSurfaceView view) {
            this.view = view;
        }

        public void setRunning(boolean run) {
            running = run;
        }

        @Override
        public void run() {
            long ticksPS = 1000 / FPS;
            long startTime;
            long sleepTime;
            long time;
            long last = 0;
            while (running) {
                Canvas c = null;
                startTime = System.currentTimeMillis();
                time = last - startTime;
                if (time < 1) {
                    time = 1;
                }
                last = startTime;
                try {
                    // lockCanvas can return null when no surface is available; the finally block
                    // posts only a canvas that was actually locked.
                    c = view.getHolder().lockCanvas();
                    // Setting the delay and drawing happen back to back inside one lock on the
                    // holder, so each draw uses the delay set just before it.
                    synchronized (view.getHolder()) {
                        view.setDelay(time);
                        view.onDraw(c);
                    }
                } finally {
                    if (c != null) {
                        view.getHolder().unlockCanvasAndPost(c);
                    }
                }
                // Sleeps away the rest of the 100 ms budget: a pass that took 30 ms sleeps 70 ms,
                // and a pass that used the whole budget or more still sleeps FPS, that is 10 ms.
                sleepTime = ticksPS - (System.currentTimeMillis() - startTime);
                try {
                    if (sleepTime > 0) {
                        sleep(sleepTime);
                    } else {
                        sleep(FPS);
                    }

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Returns the last value set by the loop thread, or 0 before the first frame.
     */
    public long getDelay() {
        return delay;
    }
}
