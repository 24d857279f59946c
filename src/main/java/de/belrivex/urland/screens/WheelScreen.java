/*
 * Shows a prize wheel screen built as a scene2d stage: the constructor lays out the wheel, an info
 * panel, a round spin button at the hub and a fixed pointer. started() fills the wheel from
 * game.getWheel() on the render thread and sends input to the stage. Clicking the button calls
 * turnWheel, which lets the callback check the event and open the chest. When win is given the
 * prize, the wheel spins to that prize's segment, and once the spin time has passed the button
 * comes back and the prize dialog opens.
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
import com.badlogic.gdx.graphics.Texture.TextureFilter;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.pojo.Item;

import java.util.ArrayList;
import java.util.List;

public class WheelScreen extends StagedScreen {
	/**
	 * Holds at most eight rewards in wheel order, so list index i is segment i, which turnForPrice
	 * relies on when it looks up a prize.
	 */
	protected List<EventReward> rewards = new ArrayList<EventReward>();
	private Image itemImg;
	private Label nameLabel;
	private Label timeLabel;

	/**
	 * Resting rotation of the wheel modulo 360 after the last spin; only turnForPrice writes it.
	 */
	private int angle = 0;
	UrLand game;
	private final OrthographicCamera camera;
	private final SpriteBatch batch;
	private final AssetManager am;
	private final AssetManager amint;

	private Stage stage;

	private final Texture headback;
	private final Texture greenround;
	private final Texture finger;
	private final Texture back;
	private final Label caption;

	private final Group infoGroup;

	private final Group buttonGroup;

	private final InputMultiplexer inputMultiplexer;

	private final Image wheel;

	private final Group wheelGroup;

	private final Image fingerImage;


	public WheelScreen(final UrLand game) {

		this.game = game;
		this.camera = new OrthographicCamera();
		// The camera spans 960x1200 so the background drawn at that size fills it, while the stage
		// uses its own 480x600 stretched viewport, the space for all actor coordinates here.
		this.camera.setToOrtho(false, 960, 1200);
		this.batch = new SpriteBatch();
		this.am = new AssetManager(new ExternalFileHandleResolver());

		this.amint = new AssetManager();
		stage = new Stage(new StretchViewport(480, 600));
		// The wheel texture is only queued here and is usable after amint.finishLoading() below;
		// calling get before that would throw.
		amint.load("data/wheel.png", Texture.class);
		headback = new Texture(Gdx.files.internal("data/headback.png"));
		greenround = new Texture(Gdx.files.internal("data/greenround.png"));
		finger  = new Texture (Gdx.files.internal("data/finger.png"));

		back = new Texture(Gdx.files.internal("data/luckyback.png"));
		back.setFilter(TextureFilter.Linear, TextureFilter.Linear);
		Image headbacki = new Image(headback);
		headbacki.setX(120);
		headbacki.setScaleX(0.25f);
		headbacki.setScaleY(0.5f);
		headbacki.setY(560);
		headbacki.setAlign(Align.center);

		caption = new Label("", new LabelStyle(game.font, new Color(1f,1f,0.4f,1f)));
		caption.setX(0);
		caption.setWidth(480);
		caption.setAlignment(Align.center);
		caption.setY(575);

		
		infoGroup = new Group();
		infoGroup.setWidth(400);
		infoGroup.setHeight(200);
		infoGroup.setX(40);
		infoGroup.setY(10);
		
		
		Texture tutback = new Texture(Gdx.files.internal("data/tutback.png"));
		
		Image imgTutBack = new Image(tutback);
		imgTutBack.setWidth(400);
		imgTutBack.setHeight(180);
		
		infoGroup.addActor(imgTutBack);
		
		LabelStyle ls = new LabelStyle(game.font, new Color(0f,0f,0f,1f));
		// Four text lines from the callback are stacked 30 units apart, from y=150 down to y=60
		// inside the 200-high panel.
		Label infoLine1  = new Label ( game.getCallback().getEventText(29) , ls );
		infoLine1.setX(30);
		infoLine1.setY(200-50);
		
		infoGroup.addActor(infoLine1);
		

		Label infoLine2  = new Label ( game.getCallback().getEventText(30) , ls );
		infoLine2.setX(30);
		infoLine2.setY(200-80);
		
		infoGroup.addActor(infoLine2);

		Label infoLine3  = new Label ( game.getCallback().getEventText(31) , ls );
		infoLine3.setX(30);
		infoLine3.setY(200-110);
		
		infoGroup.addActor(infoLine3);

		Label infoLine4  = new Label ( game.getCallback().getEventText(32) , ls );
		infoLine4.setX(30);
		infoLine4.setY(200-140);
		
		infoGroup.addActor(infoLine4);
		
		
		buttonGroup = new Group();

		Image i = new Image(greenround);
		i.setWidth(100);
		i.setHeight(100);
		buttonGroup.addActor(i);
		
		Label ll = new Label( game.getCallback().getEventText(28) , new LabelStyle(game.font, new Color(0f,0f,0f,1f)));
		ll.setAlignment(Align.center);
		ll.setX(0);
		ll.setY(40);
		ll.setWidth(100);
		ll.setWrap(true);
		
		// The 100x100 button is centred on the wheel hub: 190+50=240 and 330+50=380, which match
		// the wheel group's 30+210 and 170+210.
		buttonGroup.setX(190);
		buttonGroup.setY(330);
		
		buttonGroup.addActor(ll);


		// Touches on either child reach the group's listener, so clicking the image or its caption
		// both call turnWheel.
		buttonGroup.setTouchable(Touchable.enabled);
		buttonGroup.addListener(new ClickListener()
		{
			@Override
			public void clicked(InputEvent event, float x, float y) {
				super.clicked(event, x, y);
				turnWheel();
			}
		});

		inputMultiplexer = new InputMultiplexer();
		inputMultiplexer.addProcessor(stage);
		amint.finishLoading();

		Texture wheelTexture = (Texture) amint.get("data/wheel.png");
		
		
		wheel = new Image(wheelTexture);

		wheelGroup = new Group();
		wheelGroup.setWidth(420);
		wheelGroup.setHeight(420);
		wheelGroup.setX(30);
		wheelGroup.setY(170);
		wheelGroup.addActor(wheel);
		// The origin at the centre of the 420x420 group makes the rotate actions spin the wheel
		// and its icons about the hub.
		wheelGroup.setOrigin(210,210);

		stage.addActor(wheelGroup);
		stage.addActor(infoGroup);

		stage.addActor(headbacki);
		stage.addActor(caption);

		// The pointer is added after the wheel group, so it draws on top and stays still while the
		// group rotates.
		fingerImage = new Image(finger);
		fingerImage.setX(400);
		fingerImage.setY(349);
		fingerImage.setScale(1.5f);
		
		stage.addActor(fingerImage);
	}

	@Override
	public Stage getStage() {
		return stage;
	}

	public void openInfo(Item i) {
		game.getCallback().openInfo(i);
	}

	public void stopped() {
	}

	public void started() {

				// The rebuild is posted to the render thread; until it runs, no button is on the
				// stage to click.
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						
						if ( game.getWheel() != null ) {
							
							caption.setText( game.getWheel().getName());
							
							// Clearing and re-adding the base image drops icons left by an earlier
							// call, so repeated calls do not stack them.
							wheelGroup.clearChildren();
							wheelGroup.addActor(wheel);
							
							rewards.clear();
							
							int rewardCount = 0;
							if ( game.getWheel().getRewards() != null ) {
								for ( final EventReward e : game.getWheel().getRewards() ) {

									// the wheel has room for eight rewards
									if ( rewardCount < 8 ) {

										// Rewards without an item type still take a list slot and
										// a segment, just without an icon, so indexes stay
										// aligned; rewards past the eighth are ignored.
										rewards.add( e );


										if ( e.getItemType() != null ) {
											Image i = new Image( game.imageHolder.getImg(e.getItemType().getImg()) );

											i.setWidth(64);
											i.setHeight(64);

											i.setOrigin(32, 32);

											// centre of this reward's 45 degree segment
											float angle = rewardCount * 45 + 22.5f;

											// Each icon is turned to its segment's angle so it
											// points outward from the hub.
											i.setRotation( angle  );

											// A 150-unit vector turned to the segment angle places
											// the icon centre 150 units from the hub, and half the
											// icon size is then subtracted. For segment 0, angle
											// 22.5 gives v≈(138.6, 57.4), so x≈210+138.6-32=316.6
											// and y≈210+57.4-32=235.4.
											Vector2 v = new Vector2( 150 , 0 );
											v = v.rotate(angle);

											i.setX( 210 + v.x - i.getWidth()/2 );
											i.setY( 210 + v.y - i.getHeight()/2 );

											i.setTouchable(Touchable.enabled);
											i.addListener(new ClickListener()
											{
												@Override
												public void clicked(InputEvent event, float x, float y) {
													openInfo( e.getItemType() );
												}
											});

											wheelGroup.addActor(i);
										} 

										rewardCount++;
									}
								} 

							}
							// Re-adding an actor that is already on the stage does not make a
							// second copy.
							getStage().addActor(buttonGroup);


							// A non-null timeLabel shows that the requirement actors from an
							// earlier call exist; all three are made together, so all three are
							// removed together.
							if ( timeLabel != null ) {
								infoGroup.removeActor( timeLabel );
								infoGroup.removeActor( nameLabel );
								infoGroup.removeActor( itemImg );
							}
							if ( game.getWheel().getRequirement() != null ) {
								// The requirement row runs along the bottom of the panel: the
								// amount with an "x" at x=50, the item image at x=80 and its name
								// at x=150.
								timeLabel = new Label(game.getWheel().getRequirement().getAmount() + "x", new LabelStyle(game.font, new Color(1f,1f,1f,1f)));
								timeLabel.setX(50);
								timeLabel.setY(20);

								infoGroup.addActor(timeLabel);

								nameLabel = new Label(game.getWheel().getRequirement().getReqItem().getName(), new LabelStyle(game.font, new Color(1f,1f,1f,1f)));
								nameLabel.setX(150);
								nameLabel.setY(20);

								infoGroup.addActor(nameLabel);

								itemImg = new Image( new Texture( game.getCallback().getImageHandle(
										game.getWheel().getRequirement().getReqItem().getImg()
										) ) );

								itemImg.setX(80);
								itemImg.setY(0);

								infoGroup.addActor(itemImg);


							}

						}


						
					}
				});
		
	
		// Input goes to the stage at once, even before the posted rebuild has run.
		Gdx.input.setInputProcessor(inputMultiplexer);


	}

	@Override
	public void hide() {
		super.hide();

		// Runs the stop hook, which has an empty body in this class.
		stopped();
	}

	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		try {

			camera.update();
			batch.setProjectionMatrix(camera.combined);

			// The background is drawn through the screen's own camera first, so the stage actors
			// drawn after it appear on top.
			batch.begin();
			batch.draw(back, 0, 0, 960, 1200);

			
			batch.end();


		} 
		catch ( Exception e ) {

		}

		// act advances the running actions, such as the wheel spin and the delayed prize step in
		// win, so both depend on render being called.
		getStage().act(delta);
		getStage().draw();

	}

	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		// Lets the stretch viewport map the fixed 480x600 stage onto the new window size.
		getStage().getViewport().update(width, height);
	}

	public void setGame(UrLand game) {
		this.game = game;
	}

	public float turnForPrice(long id) {
		// Spin length is random between 2 and 6 seconds and is returned, so win can wait exactly
		// that long.
		float time = MathUtils.random(2f, 6f);
		int nr = 0;

			// When several rewards match the id, the last one wins; with no match nr stays 0, so
			// the wheel stops on the first segment.
			for ( int i = 0; i < rewards.size(); i++ ) {
				if ( rewards.get(i).getItem() == id ) {
					nr = i;
					Gdx.app.log("Urland", (rewards.get(i).getItemType() != null ? rewards.get(i).getItemType().getName() : String.valueOf(id)) + " found at position " + nr);
				} 
			}
			
			// a few full turns, then stop somewhere inside the prize's segment
			int newAngle = MathUtils.random(2,6) * 360 + MathUtils.random(nr*45+1,nr*45+44);
			
			Gdx.app.log("Urland", "turn to angle " + (newAngle % 360) );
			
			// A negative target turns the wheel clockwise, easing out. The second step snaps to
			// the same pose with a rotation under 360. Example: nr=2, 3 turns, offset 100 gives
			// 1180, rest angle 100, inside segment 90 to 135.
			wheelGroup.addAction(Actions.sequence(Actions.rotateTo(-newAngle, time, Interpolation.sineOut), Actions.rotateTo(-newAngle%360)));

			angle = newAngle % 360;
			
		return time;

	}

	public void turnWheel() {

		// Only when the callback accepts the event is the button removed, by identity, so it
		// cannot be clicked again during the spin; otherwise the click does nothing.
		if ( game.getCallback().checkEvent( game.getWheel() ) ) {
			getStage().getActors().removeValue( buttonGroup , true );
			game.getCallback().openChest( game.getWheel() );
		}

	}

	public void win(final Item prize) {

		// The button is restored and the dialog opened by a stage action delayed by the spin time,
		// so both happen once the wheel has stopped.
		float time = turnForPrice( prize.getId() );
				getStage().addAction( 
						Actions.sequence( 
								Actions.delay(time
										),
										Actions.run( new Runnable() {

											@Override
											public void run() {
												getStage().addActor(buttonGroup);
												showPrize( prize );
											}
										})
										) 
						);
	}

	private void showPrize( Item prize ) {

		// The prize dialog itself is shown by the game callback, not by this screen.
		game.getCallback().openPrizeDialog(prize);

	}

}
