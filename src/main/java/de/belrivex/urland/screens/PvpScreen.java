/*
 * Runs the client side of a real-time PvP battle: it draws the tile floor, units, shots, skill
 * animations, damage labels, health bars, an optional dungeon light mask, a unit info panel, a
 * minimap and an arena countdown, and turns taps into select, attack and move commands sent
 * through the PvP comm link. Incoming server messages go through setUnitAction, addShot,
 * damageLabel, removeUnit, loginResponse, displaySkill and receiveSchedule, which mutate the
 * shared units, shots, animations and schedule collections that render reads every frame. GL
 * objects are created in runnables posted to the render thread, and render shows nothing until the
 * batch exists. init must set the map definition before units arrive, because render reads mapDef
 * once the unit map is non-empty.
 */
package de.belrivex.urland.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Circle;
import com.badlogic.gdx.math.Intersector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.StretchViewport;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.messaging.PvpArenaEntry;
import de.belrivex.urland.messaging.PvpArenaScheduleMessage;
import de.belrivex.urland.messaging.PvpDamageLabel;
import de.belrivex.urland.messaging.PvpDisplaySkill;
import de.belrivex.urland.messaging.PvpInitMessage;
import de.belrivex.urland.messaging.PvpLoginResponse;
import de.belrivex.urland.messaging.PvpRemoveUnitMessage;
import de.belrivex.urland.messaging.PvpShotMessage;
import de.belrivex.urland.messaging.PvpSkillEntry;
import de.belrivex.urland.messaging.PvpUnitAction;
import de.belrivex.urland.messaging.PvpUseSkill;
import de.belrivex.urland.pojo.PvpMap;
import de.belrivex.urland.pojo.PvpMapDefinition;
import de.belrivex.urland.pojo.RTSDamageLabel;
import de.belrivex.urland.pojo.RTSTroopAction;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.World;
import de.belrivex.urland.screens.components.ButtonImage;
import de.belrivex.urland.screens.components.PvpSkillButton;
import de.belrivex.urland.util.GestureCallback;
import de.belrivex.urland.util.PvpCommLinkInterface;
import de.belrivex.urland.util.UrlandGestureListener;
import de.belrivex.urland.util.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Acts as a staged screen and a gesture callback; the gesture listener calls tap with world
 * coordinates, and touchDown forwards to tap the same way after unprojecting.
 */
public class PvpScreen extends StagedScreen implements InputProcessor,GestureCallback{

	/**
	 * When true, render skips the dungeon light pass.
	 */
	protected boolean DEBUG = false;
	/**
	 * Gates the informational log lines.
	 */
	protected boolean doLog=true;
	public UrLand game;

	protected PvpCommLinkInterface commLink;
	/**
	 * Elapsed time used to pick the frame of the animated unit cursors.
	 */
	protected float cursorTimer=0;
	/**
	 * Starts at 2 so the tap marker stays hidden until the first tap; render draws it only while
	 * the value is below 2.
	 */
	protected float whirlTimer=2;
	protected PvpMap pvpMap;
	/**
	 * Synchronized because messages may add shots while render iterates; render always iterates
	 * over a copy.
	 */
	protected List<RTSTroopAction> shots=Collections.synchronizedList(new LinkedList<RTSTroopAction>());
	protected List<RTSDamageLabel> dmgLabels=Collections.synchronizedList(new LinkedList<RTSDamageLabel>());
	/**
	 * Units keyed by id; setTroops and removeUnit can replace the whole map, so readers take a
	 * snapshot of its values.
	 */
	protected ConcurrentHashMap<Long,RTSTroopAction> units=new ConcurrentHashMap<Long,RTSTroopAction>();
	protected List<Image> deco=new LinkedList<Image>();
	protected float whirlX=0;
	protected float whirlY=0;
	/**
	 * Starts at 10 so the attack marker stays hidden; tap resets it to 0 and render draws the
	 * marker while it is below 2.
	 */
	protected float attackTimer=10;
	private PvpMapDefinition mapDef;
	private Texture bar;
	private SpriteBatch batch;
	private RTSTroopAction attackedUnit;
	private OrthographicCamera camera;
	/**
	 * Troop skill buttons keyed by the troop type they belong to (skillFor), looked up with a
	 * selected unit's troop type.
	 */
	private Map<Long,List<PvpSkillButton>> troopSkills=new HashMap<Long,List<PvpSkillButton>>();
	private LinkedList<PvpSkillButton> heroSkills;
	protected List<Actor> animations=Collections.synchronizedList(new LinkedList<Actor>());
	private Texture lightSprite;
	/**
	 * Offscreen buffer the size of the screen, used to build the dungeon light mask.
	 */
	FrameBuffer lightBuffer;
	TextureRegion lightBufferRegion;

	/**
	 * Unit shown in the info panel at the top left; tap resets it and sets it to the tapped unit.
	 */
	private RTSTroopAction visibleUnit;

	private ShapeRenderer shapeRenderer;

	private UrlandGestureListener ugl;

	private InputMultiplexer inputMultiplexer;

	/**
	 * Units the player is currently commanding; only the player's own units are ever added here.
	 */
	private List<RTSTroopAction> selectedUnits=new LinkedList<RTSTroopAction>();
	/**
	 * True lets taps add or remove units from the selection; false makes a tap replace it.
	 */
	public boolean selectionMode=false;
	private Stage stage;
	/**
	 * Set from outside; render consumes it once, notifying the callback that the screen has
	 * loaded.
	 */
	private boolean callInit;
	private int width,height;
	private ButtonImage selectsingle;
	private ButtonImage selectfight;
	private ButtonImage selectall;
	/**
	 * Arena entries involving this player, sorted by start time; render shows a countdown to the
	 * first one.
	 */
	private List<PvpArenaEntry> schedule=new LinkedList<PvpArenaEntry>();
	/**
	 * Actors that get a tinted light halo in dungeon maps; replaced by loadMap.
	 */
	protected List<Actor> glower=new LinkedList<Actor>();

	/**
	 * The world camera covers 960 by 1400 units; the gesture limits of 3200 hold only until
	 * loadMap sets them from the map size.
	 */
	public PvpScreen(UrLand game){
		this.game=game;
		this.commLink=game.getPvpCommLink();
		pvpMap=new PvpMap(game);
		camera=new OrthographicCamera();
		camera.setToOrtho(false, 960, 1400);
		ugl=new UrlandGestureListener(this);	
		ugl.setMaxX(3200);
		ugl.setMaxY(3200);		
		// The stage, batch, renderers, textures and frame buffer need the GL context, so they are
		// built on the render thread; render draws nothing while batch is still null.
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				stage= new Stage(new StretchViewport(480, 600));
				// A width above zero means resize already ran before this runnable, so the new
				// stage viewport has to catch up with that size.
				if (width>0) {
					try{
						getStage().getViewport().update(width,height);
					}catch (Exception e){
					}
				}
				inputMultiplexer=new InputMultiplexer();
				// The stage is added first so the on-screen buttons get touches before the gesture
				// detector turns them into map taps.
				inputMultiplexer.addProcessor(stage);
				inputMultiplexer.addProcessor(new GestureDetector(ugl));
				if (Gdx.input.getInputProcessor()!=inputMultiplexer){
					Gdx.input.setInputProcessor(inputMultiplexer);
				}
				batch=new SpriteBatch();
				shapeRenderer=new ShapeRenderer();		
				if (!game.imageHolder.loaded()) {
					game.imageHolder.init();
				}
				// Selects all own units; it sits at x 300 next to the mode button.
				selectall=new ButtonImage(new TextureRegion(new Texture(Gdx.files.internal("data/selectall.png"))),new TextureRegion(new Texture(Gdx.files.internal("data/selectall_pressed.png"))));
				selectall.setWidth(64);
				selectall.setHeight(64);
				selectall.setX(300);
				selectall.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						selectAll();
					}				
				});
				
				// Shown while selection mode is on; clicking it turns the mode off. It shares x
				// 100 with selectsingle because only one of the two is on the stage at a time.
				selectfight=new ButtonImage(new TextureRegion(new Texture(Gdx.files.internal("data/fight.png"))),new TextureRegion(new Texture(Gdx.files.internal("data/fight_pressed.png"))));
				selectfight.setWidth(64);
				selectfight.setHeight(64);
				selectfight.setX(100);
				selectfight.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						switchSelectionModeTo(false);
					}				
				});
				// Shown while selection mode is off; clicking it turns multi-selection on.
				selectsingle=new ButtonImage(new TextureRegion(new Texture(Gdx.files.internal("data/selectsingle.png"))),new TextureRegion(new Texture(Gdx.files.internal("data/selectsingle_pressed.png"))));
				selectsingle.setWidth(64);
				selectsingle.setHeight(64);
				selectsingle.setX(100);
				selectsingle.addListener(new ClickListener(){
					@Override
					public void clicked(InputEvent event, float x, float y) {
						super.clicked(event, x, y);
						switchSelectionModeTo(true);
					}				
				});
				// Background plate for the arena countdown.
				bar=new Texture(Gdx.files.internal("data/stamina.png"));
				lightSprite=new Texture(Gdx.files.internal("data/light.png"));
				// Uses the width and height known so far; resize and loadMap rebuild the buffer
				// later.
				initLightBuffer();
			}		
		});
	}
	
	/**
	 * Rebuilds the light buffer at the current screen size, disposing the previous one first so
	 * its GL memory is released.
	 */
	private void initLightBuffer(){
		if (lightBuffer!=null) {
			lightBuffer.dispose();
		}
		try{
			lightBuffer = new FrameBuffer(Pixmap.Format.RGBA8888, width, height,false); 
			lightBuffer.getColorBufferTexture().setFilter(Texture.TextureFilter.Nearest, Texture.TextureFilter.Nearest);
			lightBufferRegion = new TextureRegion(lightBuffer.getColorBufferTexture(),0,0,width, height);
			// A frame buffer texture has its origin at the bottom, so the region is flipped
			// vertically to draw the right way up.
			lightBufferRegion.flip(false, true);
		}catch (Exception e){
			lightBuffer=null;
			Gdx.app.log("Urland", "Error creating FBO with "+width+","+height);
			Gdx.app.log("Urland", e.getMessage(), e);
		}
	}

	/**
	 * Swaps the mode button: while selection mode is on, the fight button is shown, otherwise the
	 * select-single button.
	 */
	private void switchSelectionModeTo(boolean b) {
		this.selectionMode=b;
		if (b){
			getStage().getActors().removeValue(selectsingle, true);
			getStage().addActor(selectfight);
		} else {
			getStage().getActors().removeValue(selectfight, true);
			getStage().addActor(selectsingle);
		}
	}

	/**
	 * Replaces the selection with every living unit owned by the current player, then rebuilds the
	 * skill buttons.
	 */
	private void selectAll() {
		selectedUnits.clear();
		for (RTSTroopAction r:units.values()){
			if (r.getHealth()>0 &&  r.getOwnerId()==game.getCallback().getPlayerId()){
				selectedUnits.add(r);
			}
		}
		updateSkills();
	}
	
	@Override
	public OrthographicCamera getCamera(){
		return camera;		
	}
	
	@Override
	public Stage getStage(){
		return stage;
	}
	
	@Override
	public void resize(int width, int height){
		super.resize(width, height);
		this.width=width;
		this.height=height;
		if (stage!=null) {
			getStage().getViewport().update(width,height);
		}
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {
				initLightBuffer();
				
			}			
		});
	}

	public void setGame(UrLand game) {
		this.game=game;		
	}

	/**
	 * Draws in a fixed order: world layer with the batch, world overlays with the shape renderer,
	 * the dungeon light mask, then the screen-space HUD in stage coordinates. The loading screen
	 * is shown until units exist and images are loaded.
	 */
	@Override
	public void render(float delta) {
		Gdx.gl.glClearColor(0, 0, 0, 1);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		if (batch!=null) {	
			// Cleared before calling back so the load notification fires only once per
			// setCallInit(true).
			if (callInit){
				callInit=false;
				if (doLog)Gdx.app.log("Urland", "PvPScreen calling init back");
				game.getCallback().onPvpScreenLoaded();
			}
			// mapDef is read below, so this branch needs init to have run before any unit is
			// added.
			if (shapeRenderer!=null && !units.isEmpty() && game.imageHolder.loaded()) {
				// Loads the map when decorations are still empty and the map id is above 1.
				if (mapDef.mapId>1 && game.imageHolder.loaded() && deco.isEmpty()){
					loadMap();
				}

				// Minimap grid, one cell per tile, filled below: 1 for own units, 2 for allied
				// units, 3 for units with troop type -10 or lower.
				int[][] mapView=new int[pvpMap.getMaxY()][pvpMap.getMaxX()];
				List<RTSTroopAction> unitList=new LinkedList<RTSTroopAction>(units.values());
				camera.zoom=ugl.zoom;
				ugl.act(delta);
				camera.update();
				// Visible world bounds for culling; with camera x 480, zoom 1 and viewport width
				// 960, minX is 0 and maxX is 960.
				float minX=camera.position.x-(camera.zoom)*camera.viewportWidth/2;
				float maxX=camera.position.x+(camera.zoom)*camera.viewportWidth/2;
				float minY=camera.position.y-(camera.zoom)*camera.viewportHeight/2;
				float maxY=camera.position.y+(camera.zoom)*camera.viewportHeight/2;
				try{							
					// Skill cooldowns advance every frame, whether or not their buttons are on the
					// stage.
					if (heroSkills!=null)
						for (PvpSkillButton b:heroSkills){
							b.cooldown(delta);
						}
					if (troopSkills!=null){
						Iterator<List<PvpSkillButton>> skillIterator = troopSkills.values().iterator();
						while (skillIterator.hasNext()){
							for (PvpSkillButton s:skillIterator.next()){
								s.cooldown(delta);
							}							
						}
					}

					batch.setProjectionMatrix(camera.combined);
					batch.begin();

					try{
						whirlTimer+=delta;
						cursorTimer+=delta;
						attackTimer+=delta;
						Rectangle viewRect = new Rectangle(minX,minY,maxX-minX,maxY-minY);

						// Draws a window of 24 by 42 tiles of 64 pixels around the camera tile;
						// with camera x 640, cx runs from -2 to 21, and tiles off the map are
						// skipped.
						for (int i=-12;i<12;i++){
							for (int j=-24;j<18;j++){
								int cx=(int) (camera.position.x/64+i);
								int cy=(int) (camera.position.y/64+j);
								if (cx >=0 && cy>=0 && cx<pvpMap.getMaxX() && cy<pvpMap.getMaxY()){
									try{
										// Each floor code maps to one texture as listed; codes not
										// listed draw nothing.
										switch (pvpMap.getFloor(cy, cx)){
										case 49:batch.draw(game.getCityViewScreen().backgrounds.get("sand"),cx*64,cy*64);break;
										case 50:batch.draw(game.imageHolder.ss.findRegion("stone2"),cx*64,cy*64);break;
										// The lava tiles are drawn at 128 pixels, so they overlap
										// the neighbouring tiles.
										case 51:batch.draw(game.getCityViewScreen().backgrounds.get("lava1"),cx*64,cy*64,128,128);break;
										case 52:batch.draw(game.getCityViewScreen().backgrounds.get("lava2"),cx*64,cy*64,128,128);break;
										case 53:batch.draw(game.getCityViewScreen().backgrounds.get("grass"),cx*64,cy*64);break;
										case 54:batch.draw(game.getCityViewScreen().backgrounds.get("stonefloor"),cx*64,cy*64);break;
										case 97:batch.draw(game.imageHolder.ss.findRegion("ssbr"),cx*64,cy*64);break;
										case 98:batch.draw(game.imageHolder.ss.findRegion("ssb"),cx*64,cy*64);break;
										case 99:batch.draw(game.imageHolder.ss.findRegion("ssbl"),cx*64,cy*64);break;
										case 100:batch.draw(game.imageHolder.ss.findRegion("ssr"),cx*64,cy*64);break;
										case 101:batch.draw(game.imageHolder.ss.findRegion("stone1"),cx*64,cy*64);break;
										case 102:batch.draw(game.imageHolder.ss.findRegion("ssl"),cx*64,cy*64);break;
										case 103:batch.draw(game.imageHolder.ss.findRegion("sstr"),cx*64,cy*64);break;
										case 104:batch.draw(game.imageHolder.ss.findRegion("sst"),cx*64,cy*64);break;
										case 105:batch.draw(game.imageHolder.ss.findRegion("sstl"),cx*64,cy*64);break;
										case 106:batch.draw(game.imageHolder.ss.findRegion("str"),cx*64,cy*64);break;
										case 107:batch.draw(game.imageHolder.ss.findRegion("stl"),cx*64,cy*64);break;
										case 108:batch.draw(game.imageHolder.ss.findRegion("sbr"),cx*64,cy*64);break;
										case 109:batch.draw(game.imageHolder.ss.findRegion("sbl"),cx*64,cy*64);break;
										}
									}catch( Exception e){
										Gdx.app.log("Urland", e.getMessage(), e);
									}
								}
							}
						}

						for (int i=-12;i<12;i++){
							for (int j=-24;j<18;j++){
								int cx=(int) (camera.position.x/64+i);
								int cy=(int) (camera.position.y/64+j);								
							}
						}

						// Draws the ownership cursor under each visible unit (yellow when
						// selected, green for other own units, blue for allies, red otherwise) and
						// marks the unit's tile on the minimap whether it is visible or not.
						for (RTSTroopAction i:unitList){
							// Cursor
							if (i.getX()+i.getWidth() >= minX && i.getX() <= maxX && i.getY()+i.getHeight() >= minY && i.getY()<=maxY){
								float midX=i.getCenterX();
								float midY=i.getCentery();
								if (game.imageHolder.loaded())
									if (i.getOwnerId()==game.getCallback().getPlayerId()){
										if (isSelected(i)){
											batch.draw(game.imageHolder.cursor_yellow.getKeyFrame(cursorTimer), midX-20, midY-10, 40, 30);
										} else {
											batch.draw(game.imageHolder.cursor_green.getKeyFrame(cursorTimer), midX-20, midY-10, 40, 30);
										}
									} else if (game.getCallback().getAllianceId()>0 && i.getAlliance()==game.getCallback().getAllianceId()){
										batch.draw(game.imageHolder.cursor_blue.getKeyFrame(cursorTimer), midX-20, midY-10, 40, 30);			
									} else {
										batch.draw(game.imageHolder.cursor_red.getKeyFrame(cursorTimer), midX-20, midY-10, 40, 30);
									}
							}
							// The cast applies to the coordinate before the division, so this is
							// integer division by the tile size.
							int ry=(int) i.getY()/64;
							int rx=(int) i.getX()/64;
							if (rx>=0 && rx<pvpMap.getMaxX() && ry>=0 && ry<pvpMap.getMaxY()){
								if (i.getOwnerId()==game.getCallback().getPlayerId()){
									mapView[ry][rx]=1;
								}else if (game.getCallback().getAllianceId()>0 && i.getAlliance()==game.getCallback().getAllianceId()){
									mapView[ry][rx]=2;									
								}else if (i.getTroopType()<=-10) {
									mapView[ry][rx]=3;	
								}
							}
						}
						try{
							// A shot whose x has reached -100 or below is taken as arrived: it is
							// removed, a damage label is made for its target, and the target's
							// health is lowered.
							for (RTSTroopAction t:new LinkedList<RTSTroopAction>(shots)){
								if (t.getX()<=-100){
									shots.remove(t);
									RTSTroopAction ta=units.get(t.target);
									if (ta!=null){
										PvpDamageLabel pdl=new PvpDamageLabel(ta.getId(),t.dmg.intValue());
										damageLabel(pdl);
										// Only an idle target plays the hit reaction, so walking
										// or attacking units are not interrupted.
										if ("idle".equals(ta.getAction())){
											ta.getHit();
										}
									}
								}
							}
						} catch (Exception e){

						}


						batch.setColor(1, 1, 1, 1);

						try{
							// Iterates over a copy because removeAnimation can be called during
							// act.
							for (Actor animation:new LinkedList<Actor>(animations)){
								animation.act(delta);
								if (animation.getX()+animation.getWidth() >= minX && animation.getX() <= maxX && animation.getY()+animation.getHeight() >= minY && animation.getY()<=maxY){
									if (game.imageHolder.loaded()){
										animation.draw(batch, 1);
									}
								}
							}							
						}catch (Exception e){
						}
						// Decorations, units and shots are merged and sorted back to front so that
						// overlapping sprites stack correctly.
						List<Image> objects=new LinkedList<Image>();						
						try{
							objects.addAll(deco);
							objects.addAll(unitList);
							objects.addAll(shots);					
							Collections.sort(objects, new Comparator<Image>(){
								@Override
								public int compare(Image o1, Image o2) {
									// Larger y sorts first and is drawn first, so objects lower on
									// screen cover those behind them; at equal y, the smaller
									// horizontal centre comes first.
									int result=-1;
									if (o1.getY() > o2.getY()){
										result=-1;
									} else if (o2.getY() > o1.getY()){
										result=1;
									} else if (o1.getX()+o1.getWidth()/2 < o2.getX()+o2.getWidth()/2){
										result=-1;
									}else if (o2.getX()+o2.getWidth()/2 < o1.getX()+o1.getWidth()/2){
										result=1;
									} else {
										result=0;
									}
									return result;
								}					
							});
						}catch (Exception e){
							Gdx.app.log("Urland",e.getMessage(), e);
						}

						// Along with drawing, this loop keeps own units fighting: an attacking
						// unit whose action has lasted over a second, or an idle unit with a
						// target, attacks again if the target is alive, otherwise it goes idle.
						for (Image obj:objects){
							obj.act(delta);
							if (!(obj instanceof RTSTroopAction)){
								batch.setColor(1,1,1, 1);
							} else {
								RTSTroopAction r=(RTSTroopAction)obj;
								if (r.getOwnerId()==game.getCallback().getPlayerId() && "att".equals(r.getAction()) && r.target!=null && r.target>0 && r.getActionTimer()>1){
									//send attack again!
									RTSTroopAction target=units.get(r.target);
									if (target!=null && !"die".equals(target.getAction())){
										doAttack(r,target);
									}else{
										setIdle(r);
									}
								}
								else if (r.getOwnerId()==game.getCallback().getPlayerId() && "idle".equals(r.getAction()) && r.target!=null && r.target>0){
									RTSTroopAction target=units.get(r.target);
									if (target!=null && !"die".equals(target.getAction())){
										doAttack(r,target);
									}else{
										setIdle(r);
									}
								}
							}
							if (obj.getX()+obj.getWidth() >= minX && obj.getX() <= maxX && obj.getY()+obj.getHeight() >= minY && obj.getY()<=maxY){
								if (game.imageHolder.loaded()){
									obj.draw(batch, 1);
								}
							}
						}
					}catch (Exception e){
						Gdx.app.log("Urland",e.getMessage(), e);
					}
					//cursor
					if (whirlTimer<2){
						float wx=128-(whirlTimer/2)*100;
						float wy=wx;
						batch.setColor(1,1,1,1-(whirlTimer/2));
						batch.draw(game.imageHolder.whirl, whirlX-wx/2,whirlY-wy/2,wx,wy);
						batch.setColor(1, 1, 1, 1);
					}

					// The batch has to be ended before the shape renderer draws. For the first
					// second, the square around the attacked unit shrinks from 30 to 10 pixels
					// while its alpha rises to 1; in the second, it grows from 10 to 40 pixels
					// while fading out.
					if (attackTimer<2){
						float wx=attackedUnit.getX()+attackedUnit.getWidth()/2;
						float wy=attackedUnit.getY()+attackedUnit.getHeight()/2;
						batch.end();

						shapeRenderer.setProjectionMatrix(camera.combined);
						shapeRenderer.begin(ShapeRenderer.ShapeType.Line);

						if (attackTimer<=1){
							shapeRenderer.setColor(1, 0.2f,0.2f,attackTimer);
							shapeRenderer.rect(wx-15+attackTimer*10, wy-15+attackTimer*10, 30-attackTimer*20, 30-attackTimer*20);
						} else {
							shapeRenderer.setColor(1, 0.2f,0.2f,2-attackTimer);
							float d=attackTimer-1;
							shapeRenderer.rect(wx-5-15*d, wy-5-15*d, 10+30*d, 10+30*d);	
						}
						shapeRenderer.end();		
						batch.begin();
					}



					// damage labels
					try{
						// Labels are removed once finished; iterating over a copy allows removal
						// from the synchronized list.
						for (RTSDamageLabel l:new LinkedList<RTSDamageLabel>(dmgLabels)){
							l.act(delta);
							l.draw(batch, 1);
							if (l.hasFinished()){
								dmgLabels.remove(l);
							}
						}
					}catch (Exception e){
					}
					
					batch.end();

					// Health bars: green at 50 or more, orange at 25 or more, red below; the width
					// scales health over the sprite width minus 10, so health 50 on a 40-pixel
					// unit gives 15 pixels.
					shapeRenderer.setProjectionMatrix(camera.combined);
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					try{
						for (RTSTroopAction i:unitList){
							if (i.getX()+i.getWidth() >= minX && i.getX() <= maxX && i.getY()+i.getHeight() >= minY && i.getY()<=maxY){
								if (i.getHealth()>=50){
									shapeRenderer.setColor(0, 1.0f*1, 0, 0.7f);
								}else if (i.getHealth()>=25){
									shapeRenderer.setColor(0.9f*1, 0.6f*1, 0, 0.7f);
								}else {
									shapeRenderer.setColor(1*1, 0*1, 0, 0.7f);
								}
								shapeRenderer.rect(i.getX()+5, i.getY()+i.getHeight()-4, Math.max(0, (i.getHealth()*(i.getWidth()-10))/100), 4);
							}
						}						
					}catch (Exception e){}
					shapeRenderer.end();
				}catch (Exception ex){
					Gdx.app.log("Urland",ex.getMessage(), ex);
				}

				getStage().act(delta);
				// Light pass: the buffer is cleared to dark grey, then a 550-pixel light sprite is
				// drawn on each own unit and a tinted 350-pixel one on each glower.
				if (mapDef.dungeon && lightBuffer!=null && !DEBUG){
					lightBuffer.begin(); 

					Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA); 
					Gdx.gl.glEnable(GL20.GL_BLEND);  

					Gdx.gl.glClearColor(0.1f, 0.1f, 0.1f, 1); 
					Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT); 

					batch.setProjectionMatrix(camera.combined);
					batch.begin();
					batch.setColor(1, 1, 1, 1);


					for (RTSTroopAction i:unitList){						
						if (i.getOwnerId()==game.getCallback().getPlayerId()) {
							batch.draw(lightSprite, i.getX()+i.getWidth()/2-275, i.getY()+i.getHeight()/2-275, 550,550);									
						}
					}
					// Flush so the lights drawn so far keep the white tint before the colour
					// changes for the glowers.
					batch.flush();
					batch.setColor(0.5f, 0.8f, 0.5f, 1);
					for (Actor a:glower){
						batch.draw(lightSprite, a.getX()+a.getWidth()/2-175, a.getY()+a.getHeight()/2-175, 350,350);						
					}

					batch.setColor(1, 1, 1, 1);
					batch.end();

					lightBuffer.end();
					Gdx.gl.glEnable(GL20.GL_BLEND);
					// With blend ZERO and ONE_MINUS_SRC_COLOR, each screen pixel is multiplied by
					// one minus the buffer colour; the buffer is drawn over the whole stage in
					// stage coordinates.
					Gdx.gl.glBlendFunc(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
					batch.setProjectionMatrix(getStage().getCamera().combined); 
					batch.enableBlending();
					batch.setBlendFunction(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR); 
					batch.begin(); 
					Gdx.gl.glEnable(GL20.GL_BLEND);
					Gdx.gl.glBlendFunc(GL20.GL_ZERO, GL20.GL_ONE_MINUS_SRC_COLOR);
					batch.draw(lightBufferRegion,0,0, getStage().getWidth(), getStage().getHeight()); 
					batch.end(); 
					// Restores normal alpha blending for the HUD that follows.
					batch.setBlendFunction(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				}
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				
				shapeRenderer.setProjectionMatrix(getStage().getCamera().combined);
				// Info panel for the tapped unit: dark backing, grey portrait box and health
				// frame, and a health bar 2 pixels per point, so 200 pixels at full health.
				if (visibleUnit!=null){
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					shapeRenderer.setColor(0, 0, 0, 0.6f);
					shapeRenderer.rect(0,getStage().getHeight()-100, 310, 100);
					shapeRenderer.setColor(0.6f, 0.6f, 0.6f, 0.6f);
					shapeRenderer.rect(104,getStage().getHeight()-96, 202, 7);
					shapeRenderer.rect(5,getStage().getHeight()-95, 90, 90);
					// Caps the unit's stored health at 100 so the bar stays inside its 202-pixel
					// frame.
					if (visibleUnit.getHealth()>100) visibleUnit.setHealth(100);
					if (visibleUnit.getHealth()>=50){
						shapeRenderer.setColor(0, 1.0f*1, 0, 0.7f);
					}else if (visibleUnit.getHealth()>=25){
						shapeRenderer.setColor(0.9f*1, 0.6f*1, 0, 0.7f);
					}else {
						shapeRenderer.setColor(1*1, 0*1, 0, 0.7f);
					}					
					shapeRenderer.rect(105,getStage().getHeight()-95,Math.max(0, (visibleUnit.getHealth()*2)), 5);
					shapeRenderer.end();
					batch.setProjectionMatrix(getStage().getCamera().combined); 
					batch.begin();


					if (!"".equals(visibleUnit.heroName)){
						game.font.draw(batch, visibleUnit.heroName, 105, getStage().getHeight()-20);
					}
					// Units without a player name fall back to a label chosen by troop type: above
					// -100 is labelled as a relic troop, some mob types get a named label, and all
					// others are labelled as a creature.
					if (!"".equals(visibleUnit.playerName)){
						game.font.draw(batch, visibleUnit.playerName, 105, getStage().getHeight()-40);
					} else {
						if (visibleUnit.getTroopType()>-100){
							game.font.draw(batch, "Relic Troop", 105, getStage().getHeight()-40);
						} else if (visibleUnit.getTroopType()==Troop.TYPE_MOB103){
							game.font.draw(batch, "Cromm Allatu", 105, getStage().getHeight()-40);
						} else if (visibleUnit.getTroopType()==Troop.TYPE_MOB104){
							game.font.draw(batch, "Giant Spider", 105, getStage().getHeight()-40);
						} else if (visibleUnit.getTroopType()==Troop.TYPE_MOB106){
							game.font.draw(batch, "Mad Commander", 105, getStage().getHeight()-40);
						}						 
						else {
							game.font.draw(batch, "Creature", 105, getStage().getHeight()-40);
						}
					}
					if (!"".equals(visibleUnit.allianceName)){
						game.font.draw(batch, visibleUnit.allianceName, 105, getStage().getHeight()-70);
					}
					// A positive portrait id draws the hero image; otherwise only units without a
					// player name get an image, the relic image or the unit's own sprite.
					if (visibleUnit.portrait>0){
						Texture t=getHeroImg(visibleUnit.portrait);
						if (t!=null){
							batch.draw(t, 5,getStage().getHeight()-95, 90, 90);
						}
					} else {
						if ("".equals(visibleUnit.playerName)) {
							if (visibleUnit.getTroopType()>-100){
								batch.draw(game.imageHolder.relic, 25,getStage().getHeight()-95, 45, 90);
							} else {
								batch.draw(visibleUnit.getTextureRegion(), 25,getStage().getHeight()-95, 45, 90);
							}
						}
					}
					batch.end();
				}
				Gdx.gl.glEnable(GL20.GL_BLEND);
				Gdx.gl.glBlendFunc(GL20.GL_SRC_ALPHA, GL20.GL_ONE_MINUS_SRC_ALPHA);
				// Minimap for maps that are not dungeons: 2 pixels per tile in the top right
				// corner, so a 50 by 50 map takes 100 by 100 pixels. The camera rectangle is world
				// coordinates divided by 32, which is 64-pixel tiles at 2 pixels each.
				if (!mapDef.dungeon) {
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					shapeRenderer.setColor(0, 0, 0, 0.6f);
					shapeRenderer.rect(getStage().getWidth()-pvpMap.getMaxX()*2, getStage().getHeight()-pvpMap.getMaxY()*2, pvpMap.getMaxX()*2, pvpMap.getMaxY()*2);
					shapeRenderer.end();
					shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
					shapeRenderer.setColor(1, 1, 1, 0.8f);
					shapeRenderer.rect(getStage().getWidth()-pvpMap.getMaxX()*2+(minX)/32, getStage().getHeight()-pvpMap.getMaxY()*2+(minY)/32, (maxX-minX)/32, (maxY-minY)/32);
					shapeRenderer.end();
					shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);
					try{
						for (int y=0;y<pvpMap.getMaxY();y++) {
							for (int x=0;x<pvpMap.getMaxX();x++) {
								if (mapView[y][x]>0){
									if (mapView[y][x]==1) {
										shapeRenderer.setColor(0.3f, 1, 0.3f,0.8f);
									} else if (mapView[y][x]==2) { 
										shapeRenderer.setColor(0.3f, 0.3f, 1, 0.8f);										
									} else if (mapView[y][x]==3) { 
										shapeRenderer.setColor(1f, 0.3f, 0.3f, 0.8f);												
									}
									shapeRenderer.rect(getStage().getWidth()-pvpMap.getMaxX()*2+x*2, getStage().getHeight()-pvpMap.getMaxY()*2+y*2, 2, 2);
								}
							}					
						}
					}catch (Exception e){
						Gdx.app.log("Urland", e.getMessage(), e);
					}
					shapeRenderer.end();
					shapeRenderer.begin(ShapeRenderer.ShapeType.Line);
					shapeRenderer.setColor(0.3f,0.3f,0.3f,0.8f);
					shapeRenderer.line(getStage().getWidth()-(pvpMap.getMaxX()*2+1), getStage().getHeight()-pvpMap.getMaxY()*2,getStage().getWidth()-(pvpMap.getMaxX()*2+1), getStage().getHeight());
					shapeRenderer.line(getStage().getWidth()-(pvpMap.getMaxX()*2+1), getStage().getHeight()-(pvpMap.getMaxY()*2+1), getStage().getWidth(), getStage().getHeight()-(pvpMap.getMaxY()*2+1));

					if (visibleUnit!=null){
						shapeRenderer.line(0, getStage().getHeight()-101, 310,getStage().getHeight()-101);
						shapeRenderer.line(311, getStage().getHeight()-101, 311, getStage().getHeight());
					}
					shapeRenderer.end();
				}
				Gdx.gl.glDisable(GL20.GL_BLEND);
				// A negative difference means the first scheduled match has not started yet, shown
				// with a leading minus.
				if (!schedule.isEmpty()){
					PvpArenaEntry entry = schedule.get(0);
					long diff=game.getPvpCommLink().getServerTime()-entry.start;
					String s;
					if (diff<0){
						s="-"+ValueFormatter.formatTimestamp(-diff);
					} else {
						s=ValueFormatter.formatTimestamp(diff);
					}
					batch.setProjectionMatrix(getStage().getCamera().combined); 
					batch.begin();
					batch.draw(bar, 360, getStage().getHeight()-35, 80, 30);
					game.font.draw(batch,s,370,getStage().getHeight()-13);			
					batch.end();
				}
				getStage().draw();
			} else {
				batch.setProjectionMatrix(getStage().getCamera().combined);
				batch.begin();
				game.getWaitingImage().getDrawable().draw(batch, 0, 0, 480,600);
				game.font.draw(batch, "Loading...", 100, 50);
				batch.end();
			}
		}		
	}
	
	/**
	 * Compares by id rather than by reference, so a unit object rebuilt by setTroops still shows
	 * as selected.
	 */
	private boolean isSelected(RTSTroopAction i){
		for (RTSTroopAction r:selectedUnits){
			if (r.getId()==i.getId())
				return true;
		}
		return false;
	}

	/**
	 * Finishes image loading on the render thread, then loads the map; mapDef must already be set
	 * for the right pack to be chosen.
	 */
	public void setValues(PvpInitMessage msg){
		if (doLog) Gdx.app.log("Urland", "Received init message");
		Gdx.app.postRunnable(new Runnable(){
			@Override
			public void run() {			
				if (!game.imageHolder.loaded()) {
					game.imageHolder.finishLoading(game);
				}
			}			
		});
		loadMap();
	}

	/**
	 * Chooses the map pack from the map id: 0 gives the arena, 2 and 3 their own packs, and any
	 * other id or a missing definition gives the default. The file is read from external storage,
	 * the decorations and glowers are copied, and the pan limits become the map size in pixels.
	 */
	private void loadMap() {
		String filename="urland/files/rts/p15.pack";
		if (mapDef!=null) {
			if (mapDef.mapId==0){
				filename="urland/files/rts/arena.pack";
			} else if (mapDef.mapId==2){
				filename="urland/files/rts/p20.pack";
			} else if (mapDef.mapId==3){
				filename="urland/files/rts/p10.pack";
			}
		}
		if (doLog) Gdx.app.log("Urland", "PvPScreen Loading map "+filename);
		pvpMap.loadFrom(Gdx.files.external(filename));
		deco=new LinkedList<Image>(pvpMap.decoLi);
		glower=new LinkedList<Actor>(pvpMap.glower);
		ugl.setMaxX(pvpMap.getMaxX()*64);
		ugl.setMaxY(pvpMap.getMaxY()*64);
		// The light buffer is rebuilt on the render thread after each map load.
		Gdx.app.postRunnable(new Runnable() {

			@Override
			public void run() {
				initLightBuffer();
			}
			
		});
	}

	@Override
	public boolean keyDown(int keycode) {		
		return false;
	}

	@Override
	public boolean keyUp(int keycode) {		
		return false;
	}

	@Override
	public boolean keyTyped(char character) {		
		return false;
	}

	/**
	 * Converts screen coordinates to world coordinates with the world camera before handling the
	 * tap; it returns false so other processors still see the touch.
	 */
	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		Vector3 v = new Vector3(x, y, 0);
		v = getCamera().unproject(v);		
		tap(v);
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {		
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {		
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {		
		return false;
	}

	@Override
	public boolean scrolled(int amount) {		
		return false;
	}

	/**
	 * Resolves a world tap. A living own unit under the point is selected; a living enemy under it
	 * is attacked by all selected units; a living ally is attacked only on map 0. If no living
	 * unit is hit, the selected units are ordered to move there.
	 */
	@Override
	public void tap(Vector3 v){
		boolean found=false;
		whirlX=v.x-16;
		whirlY=v.y;
		whirlTimer=0;
		visibleUnit=null;
		
		List<RTSTroopAction> l=new LinkedList<RTSTroopAction>(units.values());
		for (RTSTroopAction t:l){
			if ( v.x>=t.getX() && v.x<=t.getX()+t.getWidth()){
				if (v.y>=t.getY() && v.y<=t.getY()+t.getHeight()){
					if (t.getHealth()>0 && !"die".equals(t.getAction())){
						found=true;
						visibleUnit=t;
						if (t.getOwnerId()==game.getCallback().getPlayerId()) {
							//my unit!
							select(t);
							// Selecting an own unit hides the tap marker at once.
							whirlTimer=2; // hide whirl
						} else if (!selectedUnits.isEmpty()){
							// attack another unit with the selected ones
							if (t.getOwnerId()==game.getCallback().getPlayerId() || (game.getCallback().getAllianceId()>0 && t.getAlliance()==game.getCallback().getAllianceId())){
								// my own alliance! but only do if arena
								if (mapDef.mapId==0){
									// whirlTimer 10 hides the tap marker, and attackTimer 0 starts
									// the marker around the target.
									whirlTimer=10;
									attackTimer=0;
									attackedUnit=t;
									for (RTSTroopAction r:selectedUnits){
										doAttack(r,t);
									}
								}
							} else {
								whirlTimer=10;
								attackTimer=0;
								attackedUnit=t;
								for (RTSTroopAction r:selectedUnits){
									doAttack(r,t);
								}
							}
						}
					}
				}
			}
		}
		// The move target is offset from the tap point by -48, -15. A single unit goes there
		// exactly; several get random offsets from -20 to 20 on each axis so they do not stack.
		if (!found && !selectedUnits.isEmpty()){
			if (selectedUnits.size()==1){
				game.getCallback().getPvpCommLink().moveUnit(selectedUnits.get(0).getId(), selectedUnits.get(0).getX(), selectedUnits.get(0).getY(),  v.x-16*3, v.y-15, 0L);
			} else {
				//spread them around the target point
				for (RTSTroopAction selectedUnit:selectedUnits){
					game.getCallback().getPvpCommLink().moveUnit(selectedUnit.getId(), selectedUnit.getX(), selectedUnit.getY(),  v.x-16*3+MathUtils.random(40)-20, v.y-15+MathUtils.random(40)-20, 0L);					
				}
			}
		}
	}

	/**
	 * Null clears the selection. In selection mode the unit is toggled; otherwise it replaces the
	 * selection. The skill buttons are rebuilt every time.
	 */
	private void select(RTSTroopAction t) {
		if (t==null){
			selectedUnits.clear();
		} else if (selectionMode){
			if (selectedUnits.contains(t)){
				selectedUnits.remove(t);
			} else {
				selectedUnits.add(t);	
			}
		} else {
			selectedUnits.clear();
			selectedUnits.add(t);
		}
		updateSkills();
	}

	/**
	 * Rebuilds the whole stage: both select buttons and, only when exactly one unit is selected,
	 * hero skills stacked up the left edge 80 pixels apart and the troop skills for that unit's
	 * type up the right edge 50 pixels apart.
	 */
	public void updateSkills(){
		if (getStage()!=null){
			getStage().getActors().clear();
			getStage().addActor(selectall);			
			if (selectionMode){
				getStage().addActor(selectfight);
			} else {
				getStage().addActor(selectsingle);
			}
			if (selectedUnits.size()==1){
				int heroIndex=0;
				if (heroSkills!=null){
					for (PvpSkillButton b:heroSkills){
						b.setX(10);
						b.setY(heroIndex*(64+16)+10);
						getStage().addActor(b);
						heroIndex++;
					}
				}

				int troopIndex=0;
				RTSTroopAction t=selectedUnits.get(0);
				List<PvpSkillButton> list;
				if (t==null){
					list=null;
				}else{
					list=troopSkills.get((long) t.getTroopType());
				}
				float w=getStage().getWidth();
				if (list != null) {
					for (PvpSkillButton b:list){
						b.setX(w-10-b.getWidth());
						b.setY(troopIndex*(48+2)+10);
						getStage().addActor(b);
						troopIndex++;
					}
				}
			}
		}		
	}

	/**
	 * Attacks when the target's 40 by 30 box overlaps the attacker's reach circle: 320 pixels for
	 * ranged and mage units, 64 for others, centred 20, 15 into the attacker. A repeat attack
	 * within the first second of an attack is skipped. Out of range, the unit is sent closer with
	 * the target id, so the walk end handler attacks again.
	 */
	private void doAttack(final RTSTroopAction selectedUnit,RTSTroopAction t) {
		if (!"die".equals(selectedUnit.getAction()) && !"die".equals(t.getAction())){
			if ("att".equals(selectedUnit.getAction())){
				selectedUnit.target=t.getId();
			}
			float cx=selectedUnit.getX()+20;
			float cy=selectedUnit.getY()+15;
			Circle c;
			//close enough?
			selectedUnit.target=t.getId();
			// troop types 2 and 5 attack from range
			if (selectedUnit.getTroopType()==Troop.TYPE_RANGED || selectedUnit.getTroopType()==Troop.TYPE_MAGE){
				c=new Circle(cx, cy, 64*5);
			}else{
				c=new Circle(cx, cy, 64);
			}
			if (selectedUnit.getTroopType()==Troop.TYPE_RANGED || selectedUnit.getTroopType()==Troop.TYPE_MAGE){
				if (Intersector.overlaps(c,new Rectangle(t.getX(),t.getY(),40,30))){
					if ( ("att".equals(selectedUnit.getAction()) && selectedUnit.getActionTimer()<1) ){
						//do nothing						
					}else{
						selectedUnit.setAction("att");
						selectedUnit.setActionTimer(0);
						game.getCallback().getPvpCommLink().attackUnit(selectedUnit.getId(), selectedUnit.getX(), selectedUnit.getY(), t.getX()+20, t.getY()+10, t.getId());					
					}
				} else{
					float dx=t.getX();
					float dy=t.getY();
					Vector2 vec=new Vector2(t.getX()-selectedUnit.getX(), t.getY()-selectedUnit.getY());
					// Ranged approach: moves along the line to the target by the distance minus
					// 300, capped at 320; a target 500 pixels away gives a 200-pixel step.
					vec.setLength(Math.min(vec.len()-5*60,5*64));
					dx=selectedUnit.getX()+vec.x;
					dy=selectedUnit.getY()+vec.y;
					game.getCallback().getPvpCommLink().moveUnit(selectedUnit.getId(), selectedUnit.getX(), selectedUnit.getY(), dx, dy, t.getId());
				}
			} else {
				if (Intersector.overlaps(c,new Rectangle(t.getX(),t.getY(),40,30))){
					if ( ("att".equals(selectedUnit.getAction()) && selectedUnit.getActionTimer()<1) ){
						//do nothing						
					}else{
						selectedUnit.setAction("att");
						selectedUnit.setActionTimer(0);
						game.getCallback().getPvpCommLink().attackUnit(selectedUnit.getId(), selectedUnit.getX(), selectedUnit.getY(), t.getX()+20, t.getY()+10, t.getId());					
					}				
				} else {
					// fix target location
					float dx=t.getX();
					float dy=t.getY();
					if (selectedUnit.getTroopType()==Troop.TYPE_RANGED || selectedUnit.getTroopType()==Troop.TYPE_MAGE){
					}else{
						// Melee approach moves at most 40 pixels in x and 30 in y per order; a
						// target 100 to the right gives a step to x plus 40.
						if (selectedUnit.getX()+40<dx){
							dx=selectedUnit.getX()+40;
						}else if (selectedUnit.getX()-40>dx){
							dx=selectedUnit.getX()-40;
						}
						if (selectedUnit.getY()+30<dy){
							dy=selectedUnit.getY()+30;
						} else if (selectedUnit.getY()-30>dy){
							dy=selectedUnit.getY()-30;
						}
					}
					game.getCallback().getPvpCommLink().moveUnit(selectedUnit.getId(), selectedUnit.getX(), selectedUnit.getY(), dx, dy, t.getId());
				}
			}
		}		
	}


	@Override
	public World getWorld() {
		return game.getCallback().getWorld();
	}

	/**
	 * Leaving the screen ends the PvP session on the comm link.
	 */
	public void stopped() {
		game.getPvpCommLink().logout();
	}

	/**
	 * Resets the selection state and, on the render thread, takes back input and clears the stage
	 * buttons through select(null).
	 */
	public void started() {
		if (doLog) Gdx.app.log("Urland","PvpScreen started");
		selectionMode=false;
		selectedUnits.clear();
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				if (inputMultiplexer!=null && Gdx.input.getInputProcessor()!=inputMultiplexer){
					Gdx.input.setInputProcessor(inputMultiplexer);
				}	
				select(null);
			}
		});
		
	}

	/**
	 * Builds a new map and swaps it in whole, so render's snapshot is not disturbed; for duplicate
	 * ids the last troop wins.
	 */
	public void setTroops(List<RTSTroopAction> troops) {
		ConcurrentHashMap<Long,RTSTroopAction> units=new ConcurrentHashMap<Long,RTSTroopAction>();
		for (RTSTroopAction r:troops){
			units.put(r.getId(),r);
		}
		this.units=units;
	}

	public void addTroop(RTSTroopAction t) {
		units.put(t.getId(),t);
		// A new idle unit plays its spawn action first.
		if ("idle".equals(t.getAction())){
			t.setAction("spawn");
		}
	}

	public void setCameraPos(int nx,int ny) {
		getCamera().position.x=nx;
		getCamera().position.y=ny;
	}

	/**
	 * If removing from the live map fails, a copy without the unit replaces it.
	 */
	public void removeUnit(PvpRemoveUnitMessage m) {
		try{
			units.remove(m.id);
		} catch (Exception e){
			ConcurrentHashMap<Long,RTSTroopAction> units2 = new ConcurrentHashMap<Long, RTSTroopAction>(units);
			units2.remove(m.id);
			units=units2;
		}
		
	}

	/**
	 * Only own units tell the server they are idle; any unit's local action becomes idle.
	 */
	public void setIdle(final RTSTroopAction r) {
		if (r.getOwnerId()==game.getCallback().getPlayerId()){
			game.getCallback().getPvpCommLink().idleUnit(r.getId(),r.getX(),r.getY());
		}
		r.setAction("idle");
	}

	/**
	 * Applies a server action to a known unit that is not dying, clearing its running libGDX
	 * actions first. The action timer is the start time minus server time in seconds, so a start
	 * 500 ms in the future gives -0.5.
	 */
	public void setUnitAction(PvpUnitAction m) {
		final RTSTroopAction r = units.get(m.id);
		if (r==null){
			Gdx.app.log("Urland", "Unknown unit:"+m.id);
		} else {			
			if (!"die".equals(r.getAction())){
				r.getActions().clear();
				// This checks the action from before the update, so a unit coming from idle starts
				// without a target.
				if ("idle".equals(r.getAction())){
					m.target=0L; // reset target when the unit is idle
				}
				r.target=m.target;
				r.setAction(m.action);
				// Other players' units jump to the server position; own units keep their local
				// position so they do not snap back.
				if (r.getOwnerId()!=game.getCallback().getPlayerId()){
					r.setX(m.x);
					r.setY(m.y);					
				}
				r.setDx(m.dx);
				r.setDy(m.dy);
				r.setActionTimer((m.actionStart-game.getCallback().getPvpCommLink().getServerTime())/1000f);				
				if ("walk".equals(m.action)){
					// Walks to the destination over the action's duration in seconds, then an own
					// unit with a live target attacks it again and any other unit goes idle.
					r.addAction(Actions.sequence(Actions.moveTo(m.dx, m.dy, (m.actionEnd-m.actionStart)/1000f),Actions.run(new Runnable(){
						@Override
						public void run() {
							if (r.getOwnerId()==PvpScreen.this.game.getCallback().getPlayerId() && r.target!=null && r.target>0){
								//send attack again!
								RTSTroopAction t=units.get(r.target);
								if (t!=null && !"die".equals(t.getAction())){
									doAttack(r,t);
								} else {
									r.target=0L;
									setIdle(r);
								}
							} else {
								setIdle(r);
							}							
						}						
					})));
				} else if ("idle".equals(m.action)) {
					r.setActionTimer(0);
				} else if ("die".equals(m.action)) {
					// A dying unit leaves the selection, which is cleared through select(null)
					// when it was the only one, and leaves the unit map one second later.
					if (selectedUnits.contains(r) && selectedUnits.size()==1){
						select(null);						
					}else{
						selectedUnits.remove(r);
					}
					r.setActionTimer(0);
					
					r.addAction(Actions.sequence(Actions.delay(1.0f),Actions.run(new Runnable() {
						
						@Override
						public void run() {
							units.remove(r.getId());
						}
					})));
				}
				
				if ("walk".equals(m.action) || "att".equals(m.action)) {
					r.setActionTimer(0);
					// Picks one of 8 facings from the angle to the destination, counter-clockwise
					// from the positive x axis in 45 degree sectors centred on 0; an angle of 100
					// degrees gives facing 2.
					Vector2 v=new Vector2(r.getDx()-r.getX(),r.getDy()-r.getY());
					float a = v.angle();					
					if (a<22.5 || a>337.5){
						r.setDirection(0);
					} else if (a<67.5) {
						r.setDirection(1);
					} else if (a<112.5) {
						r.setDirection(2);
					} else if (a<157.5) {
						r.setDirection(3);
					} else if (a<202.5) {
						r.setDirection(4);
					} else if (a<247.5) {
						r.setDirection(5);
					} else if (a<292.5) {
						r.setDirection(6);
					} else if (a<337.5) {
						r.setDirection(7);
					} else {
						r.setDirection(0);
					}
				}
			}			
		}
	}

	/**
	 * Places the number just below the unit's top edge and lowers the unit's health by the same
	 * integer amount.
	 */
	public void damageLabel(PvpDamageLabel pbm) {
		try{
			RTSTroopAction t=units.get(pbm.id);
			if (t!=null) {				
				RTSDamageLabel l=new RTSDamageLabel(game, t.getX(), t.getY()+t.getHeight()-4, Integer.toString(pbm.dmg.intValue()));
				dmgLabels.add(l);
				t.setHealth(t.getHealth()-pbm.dmg.intValue());
			}
		} catch (Exception e){
			Gdx.app.log("Urland", e.getMessage(),e);
		}
	}
	
	/**
	 * Builds a projectile at the message position aimed at the target id: a mage source gives a 32
	 * by 32 shot of type -2, any other or unknown source a 16 by 32 shot of type -1.
	 */
	public void addShot(final PvpShotMessage pbm){
		Gdx.app.log("Urland", "adding shot from "+pbm.x+", "+pbm.y+" to target "+pbm.id+" dealing "+pbm.dmg+" Damage");
		RTSTroopAction shot=new RTSTroopAction(this);
		RTSTroopAction source = getUnit(pbm.source);
		if (source!=null && source.getTroopType()==Troop.TYPE_MAGE){
			shot.setTroopType(-2);
			shot.setWidth(32);
			shot.setHeight(32);
		} else {
			shot.setTroopType(-1);
			shot.setWidth(16);
			shot.setHeight(32);
		}
		shot.setOrgX(pbm.x);
		shot.setOrgY(pbm.y);
		shot.setX(pbm.x);
		shot.setY(pbm.y);
		shot.target=pbm.id;
		shot.dmg=pbm.dmg;
		shot.setAction("idle");
		shot.pvpScreen=this;
		try{
			shots.add(shot);
		}catch (Exception e){}
	}

	public RTSTroopAction getUnit(Long target) {		
		return units.get(target);
	}

	public Texture getHeroImg(int id) {
		return game.imageHolder.getHeroImg(id);
	}

	/**
	 * Clears the stage at once, then on the render thread rebuilds the hero skills and adds troop
	 * skills to the lists keyed by skillFor; buttons whose skill is null are dropped. select(null)
	 * then puts the base buttons back.
	 */
	public void loginResponse(final PvpLoginResponse pbm) {
		if (getStage()!=null && getStage().getActors()!=null){
			getStage().getActors().clear();
		}
		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				heroSkills=new LinkedList<PvpSkillButton>();
				if (pbm.getSkills() != null){
					for (PvpSkillEntry pse: pbm.getSkills()){
						PvpSkillButton psb=new PvpSkillButton(PvpScreen.this,pse);
						if (psb.skill!=null){
							if (psb.skillFor==0){
								heroSkills.add(psb);
							} else {
								if (!troopSkills.containsKey(psb.skillFor)){
									troopSkills.put(psb.skillFor, new LinkedList<PvpSkillButton>());
								}
								troopSkills.get(psb.skillFor).add(psb);
							}
						}
					}
				}
				select(null);
			}
		});
		
	}

	/**
	 * The animation is built on the render thread because it creates actors with textures; a null
	 * animation is ignored.
	 */
	public void displaySkill(final PvpDisplaySkill pbm) {
		final RTSTroopAction unit = getUnit(pbm.getUnitid());
		if (unit==null){
			Gdx.app.log("Urland", "unknown unit: "+pbm.getUnitid());
		} else {
			Gdx.app.postRunnable(new Runnable(){
				@Override
				public void run() {
					Actor animation=game.imageHolder.createAnimation(PvpScreen.this,(int) pbm.getSkillId(),unit.getCenterX(),unit.getCentery(),unit,pbm.getLevel());
					if (animation!=null) animations.add(animation);
				}			
			});
		}
	}

	/**
	 * Only with exactly one unit selected. Cooldown starts as seconds times 1000, becomes 3000
	 * when zero or less, then a value of 1000 or more is divided by 1000: 5 seconds gives 5 and 0
	 * gives 3. A null target is sent as 0.
	 */
	public void pressSkillButton(PvpSkillButton pvpSkillButton) {
		if (selectedUnits.size()==1){
			pvpSkillButton.cooldown=pvpSkillButton.skill.getCoolDownSec()*1000;
			
			pvpSkillButton.cooldown=pvpSkillButton.cooldown<=0?3000:pvpSkillButton.cooldown;
			pvpSkillButton.cooldown=pvpSkillButton.cooldown<1000?pvpSkillButton.cooldown:pvpSkillButton.cooldown/1000;
			PvpUseSkill pus=new PvpUseSkill(selectedUnits.get(0).getId(), pvpSkillButton.skill.getId(), pvpSkillButton.level);
			pus.setTargetId(selectedUnits.get(0).target==null?0:selectedUnits.get(0).target);			
			game.getPvpCommLink().useSkill(pus);
		}
	}

	public void removeAnimation(Actor animation) {
		animations.remove(animation);		
	}

	/**
	 * Must run before units arrive, since render reads mapDef once the unit map is non-empty.
	 */
	public void init(PvpMapDefinition pvpMapDef) {
		this.mapDef=pvpMapDef;
		loadMap();				
	}

	public void setCallInit(boolean b) {
		this.callInit=b;
		if (doLog) Gdx.app.log("Urland", "PvPScreen callInit="+b);
	}

	public boolean isCallInit(){
		return callInit;		
	}

	/**
	 * Keeps entries where the current player is either side and sorts them by ascending start, so
	 * render shows the earliest one; the list replaces the previous schedule.
	 */
	public void receiveSchedule(PvpArenaScheduleMessage pbm) {
		List<PvpArenaEntry> entries=new ArrayList<PvpArenaEntry>();
		for (PvpArenaEntry e:pbm.entries){
			if (e.p1.equals(game.getCallback().getPlayerId()) || e.p2.equals(game.getCallback().getPlayerId())){
				entries.add(e);
			}
		}
		Collections.sort(entries, new Comparator<PvpArenaEntry>(){
			@Override
			public int compare(PvpArenaEntry o1, PvpArenaEntry o2) {
				return o1.start<o2.start?-1:o1.start>o2.start?1:0;
			}			
		});
		schedule=entries;		
	}

	
	
	
}
