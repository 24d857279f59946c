/*
 * Builds and caches the sprites, animations and short-lived effect actors for a real-time battle
 * screen, and creates effect actors on demand. init() queues textures and atlases on two lazily
 * created AssetManagers: iam uses the default internal resolver and eam uses an external-file
 * resolver. finishLoading() then blocks on both managers, cuts the loaded images into Animations
 * and fills aniCache under keys of the form unit letter or digit, direction index and action, then
 * sets the loaded flag. createAnimation(PvpScreen, ...) hands out one-shot Actors built from those
 * animations, and each actor schedules its own removal through the screen. getHeroImg and getImg
 * load single textures on first request and return the cached instance after that.
 */
package de.belrivex.urland.screens.components;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.assets.loaders.resolvers.ExternalFileHandleResolver;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.graphics.g2d.Animation.PlayMode;
import com.badlogic.gdx.graphics.g2d.ParticleEffect;
import com.badlogic.gdx.graphics.g2d.ParticleEmitter;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Array;

import de.belrivex.urland.UrLand;
import de.belrivex.urland.pojo.RTSTroopAction;
import de.belrivex.urland.screens.PvpScreen;
import de.belrivex.urland.util.FileLogic;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds every battle graphic in public fields and maps, so callers read fields such as cursor_blue
 * or aniCache directly after finishLoading has run.
 */
public class RTSImageHolder {
	/**
	 * Looping nine-frame cursor animations, one per colour, assigned only inside finishLoading and
	 * null until then.
	 */
	public Animation cursor_blue,cursor_yellow,cursor_red,cursor_green;
	/**
	 * iam loads from the game's internal files and eam from external storage; both are created on
	 * first use by getIam and getEam.
	 */
	protected AssetManager iam,eam;
	public Texture whirl;
	public Texture relic;
	public TextureAtlas ss,pexp;
	private TextureAtlas dungeonAtlas;
	/**
	 * Index order defines the direction digit in every aniCache key: 0 is e, 2 is n, 4 is w and 6
	 * is s, with the diagonals in between.
	 */
	String[] directions = new String[] { "e", "ne", "n", "nw", "w", "sw", "s", "se" };
	public Animation pexpAni;
	public Animation spawnAni;
	/**
	 * Ten-frame animation built from separate textures in finishLoading and shared by effect kinds
	 * 1 to 4.
	 */
	private Animation gani;
	public Animation fireball;
	private TextureAtlas fireballAtlas;
	/**
	 * Set to true only as the last step of finishLoading, so loaded() stays false if any load or
	 * lookup before it throws.
	 */
	protected boolean isLoaded = false;
	/**
	 * Textures from getImg, keyed by the name passed in; entries are added on a miss and not
	 * removed in this class.
	 */
	protected HashMap<String, Texture> imgCache = new HashMap<String, Texture>();
	/**
	 * Textures from getHeroImg, keyed by the hero id widened to long.
	 */
	Map<Long,Texture> heroCache = new HashMap<Long, Texture>();
	public Texture tower;
	/**
	 * Animation lookup keyed by unit prefix, direction digit and action name, for example "f6att"
	 * for the foot unit's attack toward s or "r0run" for the ranged unit running toward e.
	 */
	public Map<String, Animation> aniCache = new HashMap<String, Animation>();
	public Animation orbani;
	private Animation fireboltani;
	private Animation crazyani;
	private TextureAtlas spellAtlas;
	public Animation spell;
	private Animation provokeani;
	
	/**
	 * Builds the effect actor for code which, places and sizes it from centerX, centery or level,
	 * and attaches an action sequence that calls screen.removeAnimation on the same actor when it
	 * ends. level carries a size, a timestamp or a duration depending on the code. Codes 1 to 6
	 * and 8 to 12 are handled; any other code, 7 included, is logged and gives null, so callers
	 * must check the result. Needs finishLoading to have run, because the animation fields are
	 * null before that.
	 */
	public Actor createAnimation(final PvpScreen screen,int which,float centerX,float centery,RTSTroopAction troop,long level){
		Actor i = null;
		// Codes 1, 2, 3 and 4 all build the same 64 by 64 actor from gani and remove it after one
		// second.
		if(which == 1){
			final RTSTroopAnimation ret=new RTSTroopAnimation(gani,troop);
			i=ret;
			i.setWidth(64);
			i.setHeight(64);
			// Subtracting half the 64-pixel size centers the actor on the given point, for example
			// centerX 200 gives x 168.
			i.setX(centerX-32);
			i.setY(centery-32);
			// The removal runs one second after the action is added; ret is final so the anonymous
			// Runnable can capture it.
			i.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
		}
		else if(which == 2){
			final  RTSTroopAnimation ret=new RTSTroopAnimation(gani,troop);
			i=ret;
			i.setWidth(64);
			i.setHeight(64);
			i.setX(centerX-32);
			i.setY(centery-32);
			i.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
		}
		else if(which == 3){
			final  RTSTroopAnimation ret=new RTSTroopAnimation(gani,troop);
			i=ret;
			i.setWidth(64);
			i.setHeight(64);
			i.setX(centerX-32);
			i.setY(centery-32);
			i.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
			
		}
		else if(which == 4){
			final  RTSTroopAnimation ret=new RTSTroopAnimation(gani,troop);
			i=ret;
			i.setWidth(64);
			i.setHeight(64);
			i.setX(centerX-32);
			i.setY(centery-32);
			i.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
			
		}
		else if(which == 5){
			// The firebolt actor is level pixels square, for example level 128 gives a 128 by 128
			// actor; its position is left at the actor's default.
			final RTSTroopAnimation ret=new RTSTroopAnimation(fireboltani,troop);
			i=ret;
			i.setWidth(level);
			i.setHeight(level);
			// The origin at the center makes the scale-up grow from the middle instead of from the
			// lower-left corner.
			i.setOrigin(level/2, level/2);
			// Starting at scale 0 hides the actor until the scaleTo action runs.
			i.setScale(0);
			// Grows to full size over one second with a sineOut curve, fades out over the next
			// second, then asks the screen to remove it, about two seconds in total.
			i.addAction(Actions.sequence(Actions.scaleTo(1, 1, 1,Interpolation.sineOut),Actions.fadeOut(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
		}
		else if(which == 6){
			// A new ParticleEffect is loaded and parsed from the internal effect file on every
			// call, and its images are resolved from the internal root folder.
			ParticleEffect pe = new ParticleEffect();
			pe.load(Gdx.files.internal("data/eff2.party"), Gdx.files.internal(""));
			// Shrinks the whole effect to three quarters of its authored size.
			pe.scaleEffect(.75f);
			final ParticleEffectActor pea=new ParticleEffectActor(pe);
			pea.setX(centerX);
			pea.setY(centery);
			// start() is called before the actor is returned so the particles are already emitting
			// when it is added to the stage.
			pea.start();
			i=pea;
			pea.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(pea);
				}
			})));
		}
		else if(which == 8){
			// Code 8 treats level as a server timestamp in milliseconds and keeps the orb alive
			// until then, within limits; its position is not set here.
			i=new RTSTroopAnimation(orbani,troop);
			// Remaining time in seconds, for example a level 5000 ms past the current server time
			// gives 5 s.
			float duration = (level-screen.game.getPvpCommLink().getServerTime())/1000f;
			// The lifetime is clamped to between 2 and 20 seconds, so a timestamp already past
			// gives 2 s and one 60000 ms ahead gives 20 s.
			if(duration<2f)
				duration=2f;
			if(duration>20f)
				duration=20f;
			final Image ret=(Image)i;
			// After the clamped delay the screen is asked to remove the orb.
			i.addAction(Actions.sequence(Actions.delay(duration),
					Actions.run(new Runnable(){
						public void run(){
							screen.removeAnimation(ret);
						}
					})));
			i.setWidth(64);
			i.setHeight(64);
		}
		else if(which == 9){
			// Code 9 uses level as a radius: level 50 gives a 100 by 100 actor with its origin at
			// 50, 50, the center.
			final RTSTroopAnimation ret=new RTSTroopAnimation(provokeani,troop);
			i=ret;
			i.setWidth(level*2);
			i.setHeight(level*2);
			i.setOrigin(level, level);
			// Spins one full turn clockwise while shrinking to nothing, both over one second in
			// parallel, then requests removal.
			i.addAction(Actions.sequence(
					Actions.parallel(Actions.rotateBy(-360, 1),Actions.scaleTo(0, 0, 1)),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
		}
		else if(which == 10){
			// Code 10 uses AnimatedImage with the blue spell animation instead of
			// RTSTroopAnimation, so no troop is attached.
			i=new AnimatedImage(spell);
			i.setWidth(64);
			i.setHeight(64);
			i.setX(centerX-32);
			i.setY(centery-32);
			final Image ret=(Image)i;
			i.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
		}else if(which == 11){
			// Code 11 is 96 by 96 but offset by 32 like the 64-pixel effects, with a one-second
			// lifetime.
			final  RTSTroopAnimation ret=new RTSTroopAnimation(crazyani,troop);
			i=ret;
			i.setWidth(96);
			i.setHeight(96);
			i.setX(centerX-32);
			i.setY(centery-32);
			i.addAction(Actions.sequence(Actions.delay(1),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(ret);
				}
			})));
		}else if(which == 12){
			// Code 12 draws a second particle effect at ground level: x follows centerX but y is
			// fixed at 0.
			ParticleEffect pe = new ParticleEffect();
			pe.load(Gdx.files.internal("data/eff3.party"), Gdx.files.internal(""));
			pe.scaleEffect(.75f);
			final ParticleEffectActor pea=new ParticleEffectActor(pe);
			pea.setX(centerX);
			pea.setY(0);
			// Each emitter is switched to run once instead of repeating, and its duration is level
			// minus 1000.
			for(ParticleEmitter em: pe.getEmitters()){
				em.setContinuous(false);
				em.duration=level-1000;
			}
			pea.start();
			i=pea;
			// The removal delay is 2000 + level milliseconds, converted to seconds for Actions.delay.
			// For example, level 3000 gives 5 s.
			pea.addAction(Actions.sequence(Actions.delay((2000+level)/1000f),Actions.run(new Runnable(){
				public void run(){
					screen.removeAnimation(pea);
				}
			})));
		}else{
			
			// Unknown codes only log; i stays null and null is returned.
			Gdx.app.log("Urland","unknown skill:"+which);
		}
		// May be null for an unhandled code.
		return i;
	}
	public void RTSImageHolder() {
	};
	/**
	 * Queues every asset without loading anything; finishLoading must be called afterwards, since
	 * AssetManager.get throws for assets that are not loaded yet.
	 */
	public void init(){
		// Calling getEam first creates the external manager, so the following direct eam.load
		// calls do not see null.
		getEam().load("urland/files/rts/foot.pack", TextureAtlas.class);
		eam.load("urland/files/rts/mounted.pack", TextureAtlas.class);
		eam.load("urland/files/rts/ranged.pack", TextureAtlas.class);
		eam.load("urland/files/rts/arrow.pack", TextureAtlas.class);
		// getIam creates the internal manager here, before the later direct iam.load calls in this
		// method.
		getIam().load("data/cursoryellow.png", Texture.class);
		getIam().load("data/cursorblue.png",Texture.class);
		getIam().load("data/cursorred.png",Texture.class);
		getIam().load("data/cursorgreen.png",Texture.class);
		eam.load("urland/files/rts/relic.png.dat", Texture.class);
		eam.load("urland/files/rts/tower.png.dat",Texture.class);
		eam.load("urland/files/rts/ss.pack",TextureAtlas.class);
		eam.load("urland/files/rts/pexp.pack", TextureAtlas.class);
		iam.load("data/build.atlas", TextureAtlas.class);
		eam.load("urland/files/rts/fireball.pack", TextureAtlas.class);
		eam.load("urland/files/rts/mage.pack", TextureAtlas.class);
		eam.load("urland/files/rts/berserk.pack", TextureAtlas.class);
		eam.load("urland/files/rts/defender.pack", TextureAtlas.class);
		eam.load("urland/files/rts/mob100.pack", TextureAtlas.class);
		eam.load("urland/files/rts/mob101.pack", TextureAtlas.class);
		eam.load("urland/files/rts/mob102.pack", TextureAtlas.class);
		eam.load("urland/files/rts/devil.pack", TextureAtlas.class);
		iam.load("data/orbani.png", Texture.class);
		eam.load("urland/files/rts/firebolt.png.dat", Texture.class);
		eam.load("urland/files/rts/effects.png.dat", Texture.class);
		iam.load("data/smokehalo.png", Texture.class);
		eam.load("urland/files/rts/blue.pack", TextureAtlas.class);
		eam.load("urland/files/rts/dungeon.pack", TextureAtlas.class);
		eam.load("urland/files/rts/spider.pack", TextureAtlas.class);
	}
	/**
	 * Blocks until both managers have loaded everything init queued, then builds all animations,
	 * fills aniCache and registers dungeon backgrounds with game's city view screen. The order
	 * matters: each get comes after the matching manager's finishLoading, and isLoaded is set
	 * last.
	 */
	public void finishLoading(UrLand game){
		Texture tex;
		// whirl is loaded straight from an internal file, outside both asset managers.
		whirl = new Texture(Gdx.files.internal("data/whirl.png"));
		// Loads the internal assets first so the cursor textures can be read right away.
		getIam().finishLoading();
		tex=getIam().get("data/cursorblue.png");
		// Each cursor sheet is a strip of nine 85 by 65 frames side by side, the x offset stepping
		// by 85 from 0 to 680, shown 0.1 s apart.
		cursor_blue = new Animation(.1f, 
				new TextureRegion(tex,0, 0,85,65), 
				new TextureRegion(tex,85, 0,85,65), 
				new TextureRegion(tex,170, 0,85,65),
				new TextureRegion(tex,255, 0,85,65), 
				new TextureRegion(tex,340, 0,85,65), 
				new TextureRegion(tex,425, 0,85,65),
				new TextureRegion(tex,510, 0,85,65), 
				new TextureRegion(tex,595, 0,85,65), 
				new TextureRegion(tex,680, 0,85,65));
		cursor_blue.setPlayMode(PlayMode.LOOP);
		tex=getIam().get("data/cursoryellow.png");
		cursor_yellow = new Animation(.1f, 
				new TextureRegion(tex,0, 0,85,65), 
				new TextureRegion(tex,85, 0,85,65), 
				new TextureRegion(tex,170, 0,85,65),
				new TextureRegion(tex,255, 0,85,65), 
				new TextureRegion(tex,340, 0,85,65), 
				new TextureRegion(tex,425, 0,85,65),
				new TextureRegion(tex,510, 0,85,65), 
				new TextureRegion(tex,595, 0,85,65), 
				new TextureRegion(tex,680, 0,85,65));
		cursor_yellow.setPlayMode(PlayMode.LOOP);
		tex=getIam().get("data/cursorred.png");
		cursor_red = new Animation(.1f, 
				new TextureRegion(tex,0, 0,85,65), 
				new TextureRegion(tex,85, 0,85,65), 
				new TextureRegion(tex,170, 0,85,65),
				new TextureRegion(tex,255, 0,85,65), 
				new TextureRegion(tex,340, 0,85,65), 
				new TextureRegion(tex,425, 0,85,65),
				new TextureRegion(tex,510, 0,85,65), 
				new TextureRegion(tex,595, 0,85,65), 
				new TextureRegion(tex,680, 0,85,65));
		cursor_red.setPlayMode(PlayMode.LOOP);
		tex=getIam().get("data/cursorgreen.png");
		cursor_green = new Animation(.1f, 
				new TextureRegion(tex,0, 0,85,65), 
				new TextureRegion(tex,85, 0,85,65), 
				new TextureRegion(tex,170, 0,85,65),
				new TextureRegion(tex,255, 0,85,65), 
				new TextureRegion(tex,340, 0,85,65), 
				new TextureRegion(tex,425, 0,85,65),
				new TextureRegion(tex,510, 0,85,65), 
				new TextureRegion(tex,595, 0,85,65), 
				new TextureRegion(tex,680, 0,85,65));
		cursor_green.setPlayMode(PlayMode.LOOP);
		
		// External packs are loaded only here, after the cursors are built from the internal
		// manager.
		getEam().finishLoading();
		Gdx.app.log("Urland", "foot");
		TextureAtlas txa=getEam().get("urland/files/rts/foot.pack");
		// The foot attack frames are looked up one direction at a time because the east region
		// prefix is "att e" while the others use "attack"; the key digits still follow the
		// directions order.
		Animation a= createAnimation(.09f,txa, "att e", 0, 11);
		aniCache.put("f0att",a);
		
		 a= createAnimation(.09f,txa, "attack n", 0, 11);
			aniCache.put("f2att",a);
			a= createAnimation(.09f,txa, "attack ne", 0, 11);
			aniCache.put("f1att",a);
			a= createAnimation(.09f,txa, "attack nw", 0, 11);
			aniCache.put("f3att",a);
			a= createAnimation(.09f,txa, "attack s", 0, 11);
			aniCache.put("f6att",a);
			a= createAnimation(.09f,txa, "attack se", 0, 11);
			aniCache.put("f7att",a);
			a= createAnimation(.09f,txa, "attack sw", 0, 11);
			aniCache.put("f5att",a);
			a= createAnimation(.09f,txa, "attack w", 0, 11);
			aniCache.put("f4att",a);

		int i;
		// One loop per action fills all eight directions, for example i = 2 gives key "f2run" from
		// regions "running n0000" to "running n0011".
		for(i=0;i<8;i++){
			aniCache.put("f"+Integer.toString(i)+"run", createAnimation(.09f,txa, "running "+directions[i], 0, 11));
		}		
		for(i=0;i<8;i++){
			// Death animations pass false, so they play once and stop on the last frame instead of
			// looping.
			aniCache.put("f"+Integer.toString(i)+"die", createAnimation(.09f,txa, "tipping over "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			// Idle is a single frame, frame 0 of the "been hit" sequence, held for one second.
			aniCache.put("f"+Integer.toString(i)+"idle", createAnimation(1,txa, "been hit "+directions[i], 0, 0));
		}
		for(i=0;i<8;i++){
			aniCache.put("f"+Integer.toString(i)+"hit", createAnimation(.09f,txa, "been hit "+directions[i], 0, 11,false));
		}
		
		Gdx.app.log("Urland", "mounted");
		txa=getEam().get("urland/files/rts/mounted.pack");
		for(i=0;i<8;i++){
			// For the mounted unit both die and hit use the looping "headshaking" frames, and att
			// uses "walking" played once.
			aniCache.put("m"+Integer.toString(i)+"die", createAnimation(.09f,txa, "headshaking "+directions[i], 0, 11));
		}
		for(i=0;i<8;i++){
			// Mounted idle is the single first "eating" frame, while idle2 plays frames 0 to 13 of
			// the same sequence.
			aniCache.put("m"+Integer.toString(i)+"idle", createAnimation(.5f,txa, "eating "+directions[i], 0, 0));
		}
		for(i=0;i<8;i++){
			aniCache.put("m"+Integer.toString(i)+"idle2", createAnimation(.09f,txa, "eating "+directions[i], 0, 13));
		}
		for(i=0;i<8;i++){
			aniCache.put("m"+Integer.toString(i)+"run", createAnimation(.09f,txa, "running "+directions[i], 0, 11));
		}
		for(i=0;i<8;i++){
			aniCache.put("m"+Integer.toString(i)+"att", createAnimation(.09f,txa, "walking "+directions[i], 0, 11,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("m"+Integer.toString(i)+"hit", createAnimation(.09f,txa, "headshaking "+directions[i], 0, 11));
		}
		Gdx.app.log("Urland", "ranged");
		txa=getEam().get("urland/files/rts/ranged.pack");
		for(i=0;i<8;i++){
			// Ranged deaths start at frame 1, giving 12 frames from 0001 to 0012.
			aniCache.put("r"+Integer.toString(i)+"die", createAnimation(.09f,txa, "tipping over "+directions[i], 1, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("r"+Integer.toString(i)+"idle", createAnimation(.11f,txa, "paused "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("r"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("r"+Integer.toString(i)+"run", createAnimation(.12f,txa, "running "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("r"+Integer.toString(i)+"att", createAnimation(.09f,txa, "shooting "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("r"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}
		Gdx.app.log("Urland", "mage");
		txa=getEam().get("urland/files/rts/mage.pack");
		for(i=0;i<8;i++){
			aniCache.put("w"+Integer.toString(i)+"die", createAnimation(.09f,txa, "tipping over "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("w"+Integer.toString(i)+"idle", createAnimation(.12f,txa, "paused "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("w"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("w"+Integer.toString(i)+"run", createAnimation(.12f,txa, "running "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("w"+Integer.toString(i)+"att", createAnimation(.09f,txa, "magic spelling "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("w"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}
		Gdx.app.log("Urland", "defender");
		txa=getEam().get("urland/files/rts/defender.pack");
		for(i=0;i<8;i++){
			aniCache.put("d"+Integer.toString(i)+"die", createAnimation(.11f,txa, "tipping over "+directions[i], 0, 8,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("d"+Integer.toString(i)+"idle", createAnimation(.11f,txa, "paused "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("d"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "greeting "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("d"+Integer.toString(i)+"run", createAnimation(.12f,txa, "running "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("d"+Integer.toString(i)+"att", createAnimation(.09f,txa, "attack "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("d"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}
		Gdx.app.log("Urland", "berserk");
		txa=getEam().get("urland/files/rts/berserk.pack");
		for(i=0;i<8;i++){
			aniCache.put("b"+Integer.toString(i)+"die", createAnimation(.1f,txa, "tipping over "+directions[i], 0, 10,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("b"+Integer.toString(i)+"idle", createAnimation(.12f,txa, "paused "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("b"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("b"+Integer.toString(i)+"run", createAnimation(.12f,txa, "running "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("b"+Integer.toString(i)+"att", createAnimation(.1f,txa, "attack "+directions[i], 0, 10,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("b"+Integer.toString(i)+"hit", createAnimation(.12f,txa, "been hit "+directions[i], 0, 7,false));
		}
		Gdx.app.log("Urland", "mob100");
		txa=getEam().get("urland/files/rts/mob100.pack");
		// Monster packs use digit prefixes 0, 1, 2, 3 and 4 instead of letters, so "03die" means
		// monster 0, direction nw, death.
		for(i=0;i<8;i++){
			aniCache.put("0"+Integer.toString(i)+"die", createAnimation(.11f,txa, "disintegrate "+directions[i], 0, 8,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("0"+Integer.toString(i)+"idle", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("0"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "knits "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("0"+Integer.toString(i)+"run", createAnimation(.12f,txa, "walking "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("0"+Integer.toString(i)+"att", createAnimation(.1f,txa, "attack "+directions[i], 0, 10,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("0"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}

		Gdx.app.log("Urland", "mob101");
		txa=getEam().get("urland/files/rts/mob101.pack");
		for(i=0;i<8;i++){
			aniCache.put("1"+Integer.toString(i)+"die", createAnimation(.09f,txa, "tipping over "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("1"+Integer.toString(i)+"idle", createAnimation(.11f,txa, "paused "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("1"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("1"+Integer.toString(i)+"run", createAnimation(.12f,txa, "running "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("1"+Integer.toString(i)+"att", createAnimation(.09f,txa, "attack "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("1"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}

		Gdx.app.log("Urland", "mob102");
		txa=getEam().get("urland/files/rts/mob102.pack");
		for(i=0;i<8;i++){
			aniCache.put("2"+Integer.toString(i)+"die", createAnimation(.07f,txa, "disintegrate "+directions[i], 0, 16,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("2"+Integer.toString(i)+"idle", createAnimation(.12f,txa, "paused "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("2"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("2"+Integer.toString(i)+"run", createAnimation(.12f,txa, "walking "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("2"+Integer.toString(i)+"att", createAnimation(.09f,txa, "attack "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("2"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}


		Gdx.app.log("Urland", "devil");
		txa=getEam().get("urland/files/rts/devil.pack");
		for(i=0;i<8;i++){
			aniCache.put("3"+Integer.toString(i)+"die", createAnimation(.09f,txa, "disappearing "+directions[i], 0, 12,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("3"+Integer.toString(i)+"idle", createAnimation(.11f,txa, "paused "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("3"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "talking "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("3"+Integer.toString(i)+"run", createAnimation(.12f,txa, "running "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("3"+Integer.toString(i)+"att", createAnimation(.11f,txa, "attack "+directions[i], 0, 8,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("3"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}

		Gdx.app.log("Urland", "spider");
		txa=getEam().get("urland/files/rts/spider.pack");
		for(i=0;i<8;i++){
			aniCache.put("4"+Integer.toString(i)+"die", createAnimation(.1f,txa, "tipping over "+directions[i], 0, 10,false));
		}
		for(i=0;i<8;i++){
			// The spider idle is frame 0 of its attack sequence.
			aniCache.put("4"+Integer.toString(i)+"idle", createAnimation(.11f,txa, "attack "+directions[i], 0, 0));
		}
		for(i=0;i<8;i++){
			aniCache.put("4"+Integer.toString(i)+"idle2", createAnimation(.11f,txa, "spit "+directions[i], 0, 8));
		}
		for(i=0;i<8;i++){
			aniCache.put("4"+Integer.toString(i)+"run", createAnimation(.12f,txa, "walking "+directions[i], 0, 7));
		}
		for(i=0;i<8;i++){
			aniCache.put("4"+Integer.toString(i)+"att", createAnimation(.11f,txa, "attack "+directions[i], 0, 8,false));
		}
		for(i=0;i<8;i++){
			aniCache.put("4"+Integer.toString(i)+"hit", createAnimation(.11f,txa, "been hit "+directions[i], 0, 8,false));
		}
		
		// Keys with prefix c reuse animations held by the game object, one getter per direction
		// digit.
		aniCache.put("c0run",game.getWalk0());aniCache.put("c1run",game.getWalk1());aniCache.put("c2run",game.getWalk2());
		aniCache.put("c3run",game.getWalk3());aniCache.put("c4run",game.getWalk4());aniCache.put("c5run",game.getWalk5());
		aniCache.put("c6run",game.getWalk6());aniCache.put("c7run",game.getWalk7());
		aniCache.put("c0die",game.getDie0());aniCache.put("c7die",game.getDie7());
		aniCache.put("c1die",game.getDie1());aniCache.put("c2die",game.getDie2());
		aniCache.put("c3die",game.getDie3());aniCache.put("c4die",game.getDie4());
		aniCache.put("c5die",game.getDie5());aniCache.put("c6die",game.getDie6());
		// hit reuses the die animations and, further down, att reuses the walk animations, so
		// these entries share the same Animation objects.
		aniCache.put("c0hit",game.getDie0());aniCache.put("c7hit",game.getDie7());
		aniCache.put("c1hit",game.getDie1());aniCache.put("c2hit",game.getDie2());
		aniCache.put("c3hit",game.getDie3());aniCache.put("c4hit",game.getDie4());
		aniCache.put("c5hit",game.getDie5());aniCache.put("c6hit",game.getDie6());
		// Each idle wraps element n of game.getIdles() as a one-frame animation held for one
		// second.
		aniCache.put("c0idle", new Animation(1f,game.getIdles().get(0)));aniCache.put("c1idle", new Animation(1f,game.getIdles().get(1)));
		aniCache.put("c2idle", new Animation(1f,game.getIdles().get(2)));aniCache.put("c3idle", new Animation(1f,game.getIdles().get(3)));
		aniCache.put("c4idle", new Animation(1f,game.getIdles().get(4)));aniCache.put("c5idle", new Animation(1f,game.getIdles().get(5)));
		aniCache.put("c6idle", new Animation(1f,game.getIdles().get(6)));aniCache.put("c7idle", new Animation(1f,game.getIdles().get(7)));
		aniCache.put("c0att",game.getWalk0());aniCache.put("c1att",game.getWalk1());aniCache.put("c2att",game.getWalk2());
		aniCache.put("c3att",game.getWalk3());aniCache.put("c4att",game.getWalk4());aniCache.put("c5att",game.getWalk5());
		aniCache.put("c6att",game.getWalk6());aniCache.put("c7att",game.getWalk7());
		txa=getEam().get("urland/files/rts/arrow.pack");
		// Arrow keys "a0idle" to "a7idle" each show one region, named "arrow" plus the direction
		// digit.
		for(i=0;i<8;i++){
			aniCache.put("a"+i+"idle", new Animation(1f,txa.findRegion("arrow"+i)));
		}
		relic = getEam().get("urland/files/rts/relic.png.dat",Texture.class);
		tower=getEam().get("urland/files/rts/tower.png.dat",Texture.class);
		ss=getEam().get("urland/files/rts/ss.pack");
		pexp=getEam().get("urland/files/rts/pexp.pack", TextureAtlas.class);
		// Every atlas region named "Explosion" becomes a frame, in the order findRegions returns
		// them.
		pexpAni = new Animation(.08f, pexp.findRegions("Explosion"));
		txa=getIam().get("data/build.atlas");
		// Frames are all regions named "1" in the build atlas, shown 0.016 s apart.
		spawnAni = new Animation(.016f, txa.findRegions("1"));
		// Ten separate textures, ge2 to ge11, are loaded directly from internal files rather than
		// through a manager.
		gani = new  Animation(0.1f, 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge2.png"))), 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge3.png"))), 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge4.png"))),
				new TextureRegion(new Texture(Gdx.files.internal("data/ge5.png"))), 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge6.png"))), 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge7.png"))),
				new TextureRegion(new Texture(Gdx.files.internal("data/ge8.png"))), 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge9.png"))), 
				new TextureRegion(new Texture(Gdx.files.internal("data/ge10.png"))),
				new TextureRegion(new Texture(Gdx.files.internal("data/ge11.png"))));
		fireballAtlas = getEam().get("urland/files/rts/fireball.pack",TextureAtlas.class);
		// Uses every region of the fireball atlas as a frame and loops it; the same object is also
		// stored as "z0idle".
		fireball = new Animation(.08f, fireballAtlas.getRegions());
		fireball.setPlayMode(PlayMode.LOOP);
		aniCache.put("z0idle", fireball);
		tex=iam.get("data/orbani.png");
		// 31 frames of 40 by 40: sixteen along the top row, x from 0 to 600, then fifteen along
		// the second row at y 40, x from 0 to 560.
		orbani = new Animation(.1f,new TextureRegion(tex,0, 0,40,40), 
				new TextureRegion(tex,40, 0,40,40), 
				new TextureRegion(tex,80, 0,40,40), 
				new TextureRegion(tex,120, 0,40,40), 
				new TextureRegion(tex,160, 0,40,40), 
				new TextureRegion(tex,200, 0,40,40), 
				new TextureRegion(tex,240, 0,40,40), 
				new TextureRegion(tex,280, 0,40,40), 
				new TextureRegion(tex,320, 0,40,40), 
				new TextureRegion(tex,360, 0,40,40), 
				new TextureRegion(tex,400, 0,40,40), 
				new TextureRegion(tex,440, 0,40,40), 
				new TextureRegion(tex,480, 0,40,40), 
				new TextureRegion(tex,520, 0,40,40), 
				new TextureRegion(tex,560, 0,40,40), 
				new TextureRegion(tex,600, 0,40,40), 
				new TextureRegion(tex,0, 40,40,40), 
				new TextureRegion(tex,40, 40,40,40), 
				new TextureRegion(tex,80, 40,40,40), 
				new TextureRegion(tex,120, 40,40,40), 
				new TextureRegion(tex,160, 40,40,40), 
				new TextureRegion(tex,200, 40,40,40), 
				new TextureRegion(tex,240, 40,40,40), 
				new TextureRegion(tex,280, 40,40,40), 
				new TextureRegion(tex,320, 40,40,40), 
				new TextureRegion(tex,360, 40,40,40), 
				new TextureRegion(tex,400, 40,40,40), 
				new TextureRegion(tex,440, 40,40,40), 
				new TextureRegion(tex,480, 40,40,40), 
				new TextureRegion(tex,520, 40,40,40), 
				new TextureRegion(tex,560, 40,40,40));
		orbani.setPlayMode(PlayMode.LOOP);
		
		Texture fbolt=eam.get("urland/files/rts/firebolt.png.dat",Texture.class);
		// 56 frames of 128 by 128 in rows of eight; the first uses the width and height
		// constructor, which takes the region at 0, 0, and the rest step x by 128 up to 896 and y
		// by 128 up to 768.
		fireboltani = new Animation(0.035714287f,new TextureRegion(fbolt,128, 128), 
				new TextureRegion(fbolt,128, 0,128,128), 
				new TextureRegion(fbolt,256, 0,128,128), 
				new TextureRegion(fbolt,384, 0,128,128), 
				new TextureRegion(fbolt,512, 0,128,128), 
				new TextureRegion(fbolt,640, 0,128,128), 
				new TextureRegion(fbolt,768, 0,128,128), 
				new TextureRegion(fbolt,896, 0,128,128), 
				new TextureRegion(fbolt,0, 128,128,128), 
				new TextureRegion(fbolt,128, 128,128,128), 
				new TextureRegion(fbolt,256, 128,128,128),
				new TextureRegion(fbolt,384, 128,128,128),
				new TextureRegion(fbolt,512, 128,128,128),
				new TextureRegion(fbolt,640, 128,128,128),
				new TextureRegion(fbolt,768, 128,128,128),
				new TextureRegion(fbolt,896, 128,128,128),
				new TextureRegion(fbolt,0, 256,128,128),
				new TextureRegion(fbolt,128, 256,128,128),
				new TextureRegion(fbolt,256, 256,128,128),
				new TextureRegion(fbolt,384, 256,128,128),
				new TextureRegion(fbolt,512, 256,128,128),
				new TextureRegion(fbolt,640, 256,128,128),
				new TextureRegion(fbolt,768, 256,128,128),
				new TextureRegion(fbolt,896, 256,128,128),
				new TextureRegion(fbolt,0, 384,128,128),
				new TextureRegion(fbolt,128, 384,128,128),
				new TextureRegion(fbolt,256, 384,128,128),
				new TextureRegion(fbolt,384, 384,128,128),
				new TextureRegion(fbolt,512, 384,128,128),
				new TextureRegion(fbolt,640, 384,128,128),
				new TextureRegion(fbolt,768, 384,128,128),
				new TextureRegion(fbolt,896, 384,128,128),
				new TextureRegion(fbolt,0, 512,128,128),
				new TextureRegion(fbolt,128, 512,128,128),
				new TextureRegion(fbolt,256, 512,128,128),
				new TextureRegion(fbolt,384, 512,128,128),
				new TextureRegion(fbolt,512, 512,128,128),
				new TextureRegion(fbolt,640, 512,128,128),
				new TextureRegion(fbolt,768, 512,128,128),
				new TextureRegion(fbolt,896, 512,128,128),
				new TextureRegion(fbolt,0, 640,128,128),
				new TextureRegion(fbolt,128, 640,128,128),
				new TextureRegion(fbolt,256, 640,128,128),
				new TextureRegion(fbolt,384, 640,128,128),
				new TextureRegion(fbolt,512, 640,128,128),
				new TextureRegion(fbolt,640, 640,128,128),
				new TextureRegion(fbolt,768, 640,128,128),
				new TextureRegion(fbolt,896, 640,128,128),
				new TextureRegion(fbolt,0, 768,128,128),
				new TextureRegion(fbolt,128, 768,128,128),
				new TextureRegion(fbolt,256, 768,128,128),
				new TextureRegion(fbolt,384, 768,128,128),
				new TextureRegion(fbolt,512, 768,128,128),
				new TextureRegion(fbolt,640, 768,128,128),
				new TextureRegion(fbolt,768, 768,128,128),
				new TextureRegion(fbolt,896, 768,128,128));
		
		Texture effects = getEam().get("urland/files/rts/effects.png.dat",Texture.class);
		// 14 frames of 96 by 96: four on the row at y 192 starting from x 96, then five each on
		// the rows at y 288 and y 384.
		crazyani = new Animation(0.071428575f,
				new TextureRegion(effects,96, 192,96,96),
				new TextureRegion(effects,192, 192,96,96),
				new TextureRegion(effects,288, 192,96,96),
				new TextureRegion(effects,384, 192,96,96),
				new TextureRegion(effects,0, 288,96,96),
				new TextureRegion(effects,96, 288,96,96),
				new TextureRegion(effects,192, 288,96,96),
				new TextureRegion(effects,288, 288,96,96),
				new TextureRegion(effects,384, 288,96,96),
				new TextureRegion(effects,0, 384,96,96),
				new TextureRegion(effects,96, 384,96,96),
				new TextureRegion(effects,192, 384,96,96),
				new TextureRegion(effects,288, 384,96,96),
				new TextureRegion(effects,384, 384,96,96));
			
		// A single smoke halo texture as a looping one-frame animation, used by effect code 9.
		provokeani= new Animation(1f,new TextureRegion(iam.get("data/smokehalo.png", Texture.class)));
		provokeani.setPlayMode(PlayMode.LOOP);
		spellAtlas=getEam().get("urland/files/rts/blue.pack", TextureAtlas.class);
		// Frames are all regions named "spell_bluetop_1" in the blue pack; default play mode, so
		// it does not loop.
		spell=new Animation(0.08f, this.spellAtlas.findRegions("spell_bluetop_1"));
		
		dungeonAtlas=getEam().get("urland/files/rts/dungeon.pack", TextureAtlas.class);
		// Every dungeon region is passed to the city view screen under its own atlas name and
		// logged.
		Array<AtlasRegion> regions = dungeonAtlas.getRegions();
		AtlasRegion r;
		for(i=0;i<regions.size;i++){
			r=regions.get(i);
			game.getCityViewScreen().putBackground(r.name, r);
			Gdx.app.log("Urland", "added "+r.name);
		}
		
		// Reached only after all lookups above succeed.
		isLoaded=true;
	}
	/**
	 * Creates the internal manager on first call and returns the same one afterwards.
	 */
	public AssetManager getIam() {
		if(iam==null)
			iam=new AssetManager();
		return iam;
	}
	/**
	 * Same lazy creation as getIam, but this manager resolves file names against external storage.
	 */
	public AssetManager getEam() {
		if(eam==null)
			eam=new AssetManager(new ExternalFileHandleResolver());
		return eam;
	}
	/**
	 * Shorthand that always builds a looping animation.
	 */
	public Animation createAnimation(float delay,TextureAtlas ta,String prenum,int from,int to){
		return createAnimation(delay, ta, prenum, from, to, true);
	}
	/**
	 * Builds an animation from numbered atlas regions from to to, inclusive, with delay seconds
	 * per frame; loop picks LOOP or NORMAL.
	 */
	public Animation createAnimation(float delay,TextureAtlas ta,String prenum,int from,int to,boolean loop){
		// from equal to to gives a single frame, for example 0, 0 gives an array of length 1.
		TextureRegion[] tr = new TextureRegion[to-from+1];
		int start=from,end=to;
		String nam;
		// region names are the prefix followed by "00" and a two-digit frame number
		for(int i=start;i<=end;i++){
			// For example prefix "paused sw" and i 7 give "paused sw0007", and i 12 gives "paused
			// sw0012".
			nam=	prenum+"00"+(i<10?"0":"")+Integer.toString(i);
			tr[i-from]=ta.findRegion(nam);
			// A missing region is logged and its slot stays null in the frame array rather than
			// failing here.
			if(tr[i-from]==null){
				Gdx.app.log("Urland", "Invalid name "+nam);
			}
		}
		Animation ret= new Animation(delay, tr);
		// Without LOOP the animation stops on its last frame, which suits death, hit and attack
		// sequences.
		if (loop)
			ret.setPlayMode(PlayMode.LOOP);
		else
			ret.setPlayMode(PlayMode.NORMAL);
		return ret;
	}
	/**
	 * True only after finishLoading has completed.
	 */
	public boolean loaded() {
		return isLoaded;
	}
	/**
	 * Loads data/hero/hero plus id plus .png from internal files on the first request for an id
	 * and returns the cached texture for repeat requests.
	 */
	public Texture getHeroImg(int id){
		Texture img;
		// The int id is widened to long so it matches the map's Long keys; a plain int would box
		// to Integer and never match.
		if(heroCache.containsKey((long)id))
			img=heroCache.get((long)id);
		else {
			img = new Texture(Gdx.files.internal("data/hero/hero"+id+".png"));
			heroCache.put((long)id, img);
		}
		return img;
	}
	/**
	 * Loads the texture through FileLogic.getFileHandle on the first request for a name and
	 * returns the cached one afterwards.
	 */
	public Texture getImg(String name){
		Texture img;
		if(imgCache.containsKey(name))
			img=imgCache.get(name);
		else {
			img = new Texture(FileLogic.getFileHandle(name));
			imgCache.put(name, img);
		}
		return img;
	}
}
