/*
 * Hosts the main city screen: a libgdx game view sits inside a placeholder FrameLayout, with
 * Android buttons for resources, menus, quests, chat and server messages laid over it. onCreate
 * either restarts the launcher when no game exists, sends a raceless player to race selection, or
 * shows the player's first city and starts delayed chat, tutorial, buff and reminder tasks. Game
 * and network code call back through the static instance and the public methods. Many of these
 * calls may arrive off the UI thread, so UI work is wrapped in runOnUiThread and game-screen
 * switches in Gdx.app.postRunnable. The current city lives in UrlandSingleton, and the last tapped
 * tile lives in selectedX/selectedY. relocateBuilding followed by the next buildHouse tap forms a
 * two-step relocation.
 */
package de.belrivex.urland.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.playerize.superrewards.SuperRewards;

import de.belrivex.urland.android.AccountActivity;
import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.android.UrlandSingleton;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.communication.PingHandler;
import de.belrivex.urland.gcm.RegistrationIntentService;
import de.belrivex.urland.pojo.ActionTroop;
import de.belrivex.urland.pojo.BuiltHouse;
import de.belrivex.urland.pojo.Campaign;
import de.belrivex.urland.pojo.CampaignMap;
import de.belrivex.urland.pojo.CampaignMapQuest;
import de.belrivex.urland.pojo.CampaignReport;
import de.belrivex.urland.pojo.ChatMessage;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityAccessoire;
import de.belrivex.urland.pojo.CityMap;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.EventReward;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.Quest;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.ServerMsg;
import de.belrivex.urland.pojo.TroopAmount;
import de.belrivex.urland.pojo.UrlandServer;
import de.belrivex.urland.pojo.Villager;
import de.belrivex.urland.ui.TouchInterface;
import de.belrivex.urland.ui.TouchInterfaceFactory;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.dialogs.BuffsDialog;
import de.belrivex.urland.view.dialogs.BuyPlombDialog;
import de.belrivex.urland.view.dialogs.CampaignQuestReportDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.EventListDialog;
import de.belrivex.urland.view.dialogs.EventTradeDialog;
import de.belrivex.urland.view.dialogs.FacebookReminder;
import de.belrivex.urland.view.dialogs.GiftNotificationDialog;
import de.belrivex.urland.view.dialogs.IncomingDialog;
import de.belrivex.urland.view.dialogs.InfoDialog;
import de.belrivex.urland.view.dialogs.PlombEventDialog;
import de.belrivex.urland.view.dialogs.QuestViewDialog;
import de.belrivex.urland.view.dialogs.RewardsDialog;
import de.belrivex.urland.view.dialogs.RuinGiftNotificationDialog;
import de.belrivex.urland.view.dialogs.SelectBuilding;
import de.belrivex.urland.view.dialogs.SelectRaceDialog;
import de.belrivex.urland.view.dialogs.ServerMessageDialog;
import de.belrivex.urland.view.dialogs.StaminaDialog;
import de.belrivex.urland.view.dialogs.SwitchCityDialog;
import de.belrivex.urland.view.dialogs.TournamentScoresDialog;
import de.belrivex.urland.view.dialogs.TroopActionDialog;
import de.belrivex.urland.view.util.CustomToast;

import java.util.LinkedList;
import java.util.List;

public class CityViewActivity extends BaseActivity  {
	
	/**
	 * Set in onCreate and reset only by clearInstance, so getInstance returns null before the
	 * first onCreate and after clearInstance.
	 */
	private static CityViewActivity instance = null;
	
	
	private ImageButton campButton;

	private ImageButton mapButton;

	protected Button nameButton;

	protected Button cityButton;

	protected Button plombButton;

	private TextView cv_water;

	private TextView cv_flesh;

	private TextView cv_gold;

	private TextView cv_ore;

	private TextView cv_plant;

	private TextView cv_stone;

	private TextView cv_wood;
	
	private ImageButton questButton;

	private TextView switchText;
	
	private ImageButton msgButton;
	
	private LinearLayout newQuestInfo;
	private LinearLayout servermsgPanel;
	private TextView servermsg;
	private TextView chatname1;
	private TextView chatname2;
	private TextView chatmsg1;
	private TextView chatmsg2;
	
	/**
	 * Set by relocateBuilding and cleared by the very next buildHouse call, whether or not that
	 * tap hits a house.
	 */
	private boolean relocationMode = false;
	
	private int selectedX; // 0..9 within selected CityMap
	private int selectedY; // 0..9 within selected CityMap

	// position that was selected when the relocation was started
	private int targetPosition;
	
	
	/**
	 * Holds a troop list that callers store through setCampaignTroops and read back through
	 * getCampaignTroops; no other method here reads it.
	 */
	private List<TroopAmount> campaignTroops;
	

	/**
	 * Created in onCreate; showCurrentCity stops its pings before switching cities and
	 * immediatePing triggers one once the new city is shown, so it must exist before either runs.
	 */
	protected PingHandler pingHandler;
	
	private AndroidLauncher alInst = AndroidLauncher.getInstance();
	
	
	
	/**
	 * Stays null if the factory or initialize throws, because that failure is only logged.
	 */
	protected TouchInterface touchInterface;
	
	public static CityViewActivity getInstance(){
		return instance;
	}
	
	/**
	 * Reads the singleton on every call, so it always reflects the latest showCurrentCity; it is
	 * null until a city has been set.
	 */
	public City getCurrentCity(){
		return UrlandSingleton.getInstance().getCity();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Published before any setup so that callbacks scheduled further down (loads, delayed
		// handlers) can reach this activity via getInstance.
		instance=this;
		
		// A failing touch interface is logged and ignored; the rest of the screen is still built.
		try {
			this.touchInterface = TouchInterfaceFactory.createInterface();
			this.touchInterface.initialize(this);
		} catch (Exception e) {
			Log.i("Urland", e.getMessage(), e);
		}
		
		
		this.pingHandler = new PingHandler(this);
		
		// Window features must be requested before setContentView, otherwise Android throws; the
		// flags make the screen full-screen without a title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_city_view);
		
		findViewById(R.id.cv_controls);
		
		View contentView = findViewById(R.id.cvplaceholder);
				
		nameButton = (Button) findViewById(R.id.name_button);
		nameButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				nameButtonClicked();
				
			}
		});
		cityButton = (Button) findViewById(R.id.city_button);
		cityButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SwitchCityDialog.showDialog(CityViewActivity.this);				
			}
		});
		
		
		plombButton = (Button) findViewById(R.id.plomb_button);
		plombButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BuyPlombDialog.showDialog(CityViewActivity.this);				
			}
		});

		
		cv_water = (TextView) findViewById(R.id.cv_water);
		cv_flesh = (TextView) findViewById(R.id.cv_flesh);
		cv_gold = (TextView) findViewById(R.id.cv_gold);
		cv_ore = (TextView) findViewById(R.id.cv_ore);
		cv_plant = (TextView) findViewById(R.id.cv_plant);
		cv_stone = (TextView) findViewById(R.id.cv_stone);
		cv_wood = (TextView) findViewById(R.id.cv_wood);
		
		ImageButton itemsButton = (ImageButton) findViewById(R.id.itemsButton);
		itemsButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CityViewActivity.this, ItemsActicity.class));
				
			}
		});
		
		
		msgButton = (ImageButton) findViewById(R.id.messageButton);
		msgButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				startActivity(new Intent(CityViewActivity.this, MessageActivity.class));
			}
		});
		
		
		ImageButton helpButton = (ImageButton) findViewById(R.id.helpButton);
		helpButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openHelpWindow();
			}
		});
		
		this.questButton = (ImageButton) findViewById(R.id.questButton);
		campButton = (ImageButton) findViewById(R.id.campButton);

		getQuestButton().setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openQuestWindow();
			}
		});
		
		campButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openCampWindow();
			}
		});
		
		ImageButton allianceButton = (ImageButton) findViewById(R.id.allianzbutton);
		allianceButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openAllianceWindow();
			}
		});
		
		ImageButton rankButton = (ImageButton) findViewById(R.id.rankbutton);
		rankButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openRankWindow();
			}
		});
		
		ImageButton optionButton = (ImageButton) findViewById(R.id.optionButton);
		optionButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				openOptionsWindow();
			}
		});
		
		mapButton = (ImageButton) findViewById(R.id.switchButton);
		mapButton.setOnClickListener(new  View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switchMapView();
			}
		});
		
		switchText = (TextView) findViewById(R.id.switchText);
		
		
		// Create libgdx-view
		FrameLayout fl = (FrameLayout) contentView;
		// Without a launcher or game nothing below is built: no game view, and newQuestInfo,
		// servermsgPanel and the chat views stay null. The launcher is restarted instead.
		if ((AndroidLauncher.getInstance()==null) || (AndroidLauncher.getInstance().getGame()==null)){
			if (AndroidLauncher.getInstance() == null)
				Log.w("Urland", "no instance found");
			else
				Log.w("Urland", "Game was disposed");
			AndroidLauncher.doRestart(AndroidLauncher.getInstance());
		} else {
			// initializeForView creates the libgdx surface for the launcher's game with its
			// config; it becomes the only child added to the placeholder frame.
			View gameView = AndroidLauncher.getInstance().initializeForView(AndroidLauncher.getInstance().getGame().getGame(), AndroidLauncher.getInstance().getConfig());
	
			fl.addView(gameView);
			// A player without data or with raceId below 1 (e.g. 0) must choose a race before any
			// city is shown.
			if ((AndroidLauncher.getInstance().getPlayerData()==null) || (AndroidLauncher.getInstance().getPlayerData().getRaceId() < 1)){
				
				if (AndroidLauncher.getInstance().getPlayerData()==null){
					Log.i("Urland","no PlayerData found");
				} else if (AndroidLauncher.getInstance().getPlayerData().getRaceId() < 1){
					Log.i("Urland","no Player Race found");
				}
				
				// postRunnable runs on the libgdx render thread, which is where the game's screen
				// state is changed.
				Gdx.app.postRunnable(new Runnable() {
					
					@Override
					public void run() {
						AndroidLauncher.getInstance().getGame().startWaiting();
					}
				});
				
				// The completion runnable of loadContent may run off the UI thread, so the race
				// dialog is posted back with runOnUiThread; the server id is narrowed to int for
				// this call.
				CommFactory.loadContent(this, new Runnable() {
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								SelectRaceDialog.showDialog(CityViewActivity.this);				
							}
						});
					}

						
				}, (int)AndroidLauncher.getInstance().getServerId());
	
			} else {
				try {
					// Shows the first city in the player's list; an empty or null list throws here
					// and is only logged, leaving no city selected.
					showCurrentCity(AndroidLauncher.getInstance().getPlayerData().getCities().get(0));
				} catch ( Exception ex){
					Log.e("Urland", "Error while showing city: "+ex.getMessage(), ex);
				}
			}
			
			// Hidden at start; showQuestInfo makes it visible, and hasOpenQuests reports that
			// visibility.
			this.newQuestInfo = (LinearLayout) findViewById(R.id.newQuestInfo);
			this.newQuestInfo.setVisibility(View.GONE);
			this.newQuestInfo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					newQuestInfoClicked();			
				}
			});
			
			this.servermsgPanel = (LinearLayout) findViewById(R.id.servermsgpanel);
			this.servermsg = (TextView) findViewById(R.id.servermsg);
			this.servermsgPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					openServerMessages();
				}
			});
			
			
			chatname1 = (TextView)  findViewById(R.id.chatname1);
			chatname2 = (TextView)  findViewById(R.id.chatname2);
			chatmsg1 = (TextView)  findViewById(R.id.chatmsg1);
			chatmsg2 = (TextView)  findViewById(R.id.chatmsg2);
			
			
			// Everything in this block is guarded so that a failure (e.g. a missing chatInfo view)
			// is logged and the tutorial and timers below are still scheduled.
			try {
				LinearLayout chatInfo = (LinearLayout) findViewById(R.id.chatInfo);
				chatInfo.setOnClickListener(new  View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						openChatWindow();
					}
				});
				updateTexts();
				
				
				updateMsgButton();
				
				CommFactory.loadServerMessages();
			
				// prepare gcm-notification
				Bundle b = new Bundle();
				// The channel is "global" plus the server id, e.g. server 3 gives "global3"; the
				// bundle travels as the "channel" extra of the service intent.
				b.putString("channel", "global"+AndroidLauncher.getInstance().getServerId());
				
				
				Intent serviceIntent = new Intent(this, RegistrationIntentService.class);
				serviceIntent.putExtra("channel", b);
				startService(serviceIntent);
				
			}
			catch (Exception ee){
				Log.w("Urland", ee.getMessage(), ee);
			}
			
			// initializeTutorial keeps retrying every second until the game accepts it.
			if (AndroidLauncher.getInstance().getGame().isShowTutorial()){
				initializeTutorial();
			}
			
			// Handlers created here post back to the UI thread; the delays stagger the startup
			// work: chat after 1 s, tutorial hint and buffs after 10 s, reminder after 30 s.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	loadLastChat();
			        }
			    }, 1000);   

			Handler hintHandler = new Handler();
			hintHandler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	checkTutorialHint();
			        	CommFactory.loadBuffs(null, null);
			        }
			    }, 10000);
			
			
			// The scroll arrow is optional in the layout; when present, tapping it scrolls the
			// menu bar to its right end.
			ImageButton  ib = (ImageButton) findViewById(R.id.scrollMenu);
			if (ib != null){
				ib.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						HorizontalScrollView hs = (HorizontalScrollView) findViewById(R.id.menuScroll);
						hs.fullScroll(View.FOCUS_RIGHT);
					}
				});
			}
			
			
			// The reminder is scheduled only when the game asks for it; facebookRemind then
			// records that it was shown.
			if (AndroidLauncher.getInstance().getGame().shouldFacebookRemind()){
				Handler remindHandler = new Handler();
				remindHandler.postDelayed(new Runnable() {
				        @Override
				        public void run() {
				        	facebookRemind();
				        }
				    }, 30000);
				
			}
			
		}
		
	}

	
	/**
	 * Polls every 10 s until the city and the player's city list are loaded, so a slow load only
	 * delays the hint. After that it offers the beginner tutorial only to a single-city player
	 * whose city is below level 2: level 1 with one city asks, while level 1 with two cities or
	 * level 2 with one city does not.
	 */
	private void checkTutorialHint() {
		
		if (( getCurrentCity() == null) || (AndroidLauncher.getInstance() == null)  
			|| (AndroidLauncher.getInstance().getPlayerData() == null) ||(AndroidLauncher.getInstance().getPlayerData().getCities() == null)) {
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	checkTutorialHint();
			        }
			    }, 10000);
			return;
		}
		
		if ((getCurrentCity().getLevel() < 2) && (AndroidLauncher.getInstance().getPlayerData().getCities().size()<2)){
			ConfirmationDialog.confirm(CityViewActivity.this, R.string.openBeginnerTutorial, new Runnable() {
				@Override
				public void run() {
		    		Intent intent = new Intent(CityViewActivity.this, WebViewActivity.class);
		    		intent.putExtra("url", "http://www.game.example/tutorial.php");
		    		startActivity(intent);
				}
			});
		}
		
	}
	
	
	/**
	 * Unlike checkTutorialHint, missing data makes this return without retrying, so the reminder
	 * is skipped for this run. The dialog and the reminded flag are set together on the UI thread.
	 */
	private void facebookRemind() {
		if (( getCurrentCity() == null) || (AndroidLauncher.getInstance().getPlayerData() == null) ||(AndroidLauncher.getInstance().getPlayerData().getCities() == null)) {
			return;
		}
		
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				FacebookReminder.showDialog(CityViewActivity.this);
				AndroidLauncher.getInstance().getGame().facebookReminded();
			}
		
		});
		
	}

	
	private void openCampWindow() {
		Intent i = new Intent(CityViewActivity.this, de.belrivex.urland.view.BattleActivity.class);
		startActivity(i);		
	}
	
	private void openHelpWindow() {
		startActivity(new Intent(CityViewActivity.this, HelpActivity.class));		
	}
	
	
	/**
	 * initializeTutorial on the game returns false while it cannot start yet, so this reschedules
	 * itself every second until it succeeds.
	 */
	protected void initializeTutorial() {
		
		if (!AndroidLauncher.getInstance().getGame().initializeTutorial()){
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {
			        @Override
			        public void run() {
			        	initializeTutorial();
			        }
			    }, 1000);   
		}
		
	}


	public void loadLastChat(){
		CommFactory.loadLastChat(AndroidLauncher.getInstance().getServerId());
	}

	/**
	 * City button shows name and coordinates on two lines, e.g. name "Fort" at (12,7) gives
	 * "Fort\n(12,7)". The plombium text uses the formatted resource string and is skipped when
	 * player data is missing. updateRes writes this same button with a different format.
	 */
	public void updateTexts(){
		if (getCurrentCity() != null){
			cityButton.setText(getCurrentCity().getName()+"\n("+getCurrentCity().getPositionX()+","+getCurrentCity().getPositionY()+")");
		}
		String serverName = "";
		nameButton.setText(AndroidLauncher.getInstance().getUsername()+"\n"+serverName);
		if (AndroidLauncher.getInstance().getPlayerData()!=null){
			plombButton.setText(getString(R.string.plombstring, AndroidLauncher.getInstance().getPlayerData().getPlombium()));
		}

	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
	}

	
	/**
	 * Loads events, then the campaigns of the current server; updateCampaigns runs when the
	 * campaign load calls back.
	 */
	public void onRunning(){
		CommFactory.loadEvents();
		CommFactory.loadCampaigns(AndroidLauncher.getInstance().getServerId(), new Runnable() {
			@Override
			public void run() {
				updateCampaigns();
			}
		});
	}
	
	/**
	 * super is not called, so back never finishes the activity by itself. In city view a confirmed
	 * quit moves the task to the back, kills this process and exits. In any other game view back
	 * returns to the city view. With no game nothing happens.
	 */
	public void onBackPressed() {
		
		if (AndroidLauncher.getInstance().getGame() != null){
			if (AndroidLauncher.getInstance().getGame().isCityView()){
				
				ConfirmationDialog.confirm(CityViewActivity.this, R.string.reallyQuit, new Runnable() {
					@Override
					public void run() {
					    moveTaskToBack(true);
					    android.os.Process.killProcess(android.os.Process.myPid());
					    System.exit(1);	
					}
				});
			} else {
				AndroidLauncher.getInstance().getGame().startCityView();
			}
			
		}
	    
	    
	}


	
	public void nameButtonClicked() {
		startActivity(new Intent(CityViewActivity.this, AccountActivity.class));
		
	}

	/**
	 * different is computed before setCity, because afterwards the singleton would be compared
	 * with the same city. Reselecting a city with the same id skips reloadCityLayout but still
	 * refreshes texts, resources, decorations and villagers. city must be non-null, since its name
	 * is logged right after.
	 */
	public void showCurrentCity(City city) {
		final boolean different = UrlandSingleton.getInstance().getCity() == null || city == null || UrlandSingleton.getInstance().getCity().getId() != city.getId();

		UrlandSingleton.getInstance().setCity(city);
		
		
		Log.i("Urland", "Showing city "+city.getName());
		// Pings are stopped before switching so that no ping for the old city runs while the new
		// one is loading; immediatePing at the end of the UI step starts again.
		if (pingHandler != null)
			pingHandler.stopPing();
		

		// start display of city on the libgdx thread, then update the UI
		Gdx.app.postRunnable(new Runnable() {
			
			@Override
			public void run() {
				// The game must be in city view before the UI runnable touches getCityViewScreen,
				// hence the UI work is posted from inside this render-thread runnable.
				AndroidLauncher.getInstance().getGame().startCityView();
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (different) {
								// new city --> recreate city layout to show correct buildings
								AndroidLauncher.getInstance().getGame().getCityViewScreen().reloadCityLayout();
							}
							updateTexts();
							updateRes();
							AndroidLauncher.getInstance().getGame().getCityViewScreen().clearDeco();
							// create the initial active villagers
							AndroidLauncher.getInstance().getGame().getCityViewScreen().initVillagers();
							immediatePing();
			
						}
					});
				
			}
		});
		
	}

	
	/**
	 * Requires pingHandler, which only onCreate creates.
	 */
	public void immediatePing(){
		pingHandler.immediatePing(this);
	}
	

	
	
	/**
	 * Handles a tap on a tile of the city: finishes a pending relocation, offers
	 * a building for an empty tile or opens the build activity for an existing house.
	 * @param x x position on selected cityMap, 0..9
	 * @param y y position on selected cityMap, 0..9
	 */
	public void buildHouse(int x, int y){
		// The tap is stored first so that getSelectedPosition and getSelectedHouse reflect it,
		// also for the activity opened below.
		selectedX = x;
		selectedY = y;
		final BuiltHouse bh = getCurrentCity().getHouseAt(selectedX, selectedY);
		// A tap in relocation mode names the house to move. The request carries the city id,
		// targetPosition (the tile selected when relocation began) and the house's own position.
		// The local city changes only in the success callback. Tapping an empty tile just leaves
		// relocation mode without a request.
		if (relocationMode){
			relocationMode = false;
			if (bh != null){
				CommFactory.relocateHouse(this, getCurrentCity().getId(), targetPosition, bh.getPosition(), new Runnable() {
					
					@Override
					public void run() {
						getCurrentCity().relocate(bh, targetPosition);
					}
				});
			}
			
		} else {
			if (bh == null){
				// Taps can come from the game thread, so the selection dialog is posted to the UI
				// thread. It lists the houses the city can build in the current world.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						SelectBuilding.showDialog(CityViewActivity.this, getCurrentCity().listAvailableHouses(AndroidLauncher.getInstance().getWorld()));
					}
				});
				
			}  else { // house exists at selected tile
				

				// start Build activity, which shows upgrade confirm
				startActivity(new Intent(CityViewActivity.this, BuildActivity.class));

			}
		}
	}
	
	/**
	 * Row-major index on a 10-wide tile grid: x=3, y=4 gives 3 + 40 = 43; valid tiles give 0..99.
	 */
	public int getSelectedPosition(){
		return selectedX + selectedY*10;
	}
	
	/**
	 * Needs player data and a current city; any null throws. Amounts go through ValueFormatter,
	 * and the plombium button gets "<amount> Plombium" plus the localized "get more" line.
	 */
	public void updateRes(){
		plombButton.setText(AndroidLauncher.getInstance().getPlayerData().getPlombium()+ " Plombium\n"+ getResources().getString(R.string.getMore));
		
		cv_flesh.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getFlesh()));
		cv_gold.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getGold()));
		cv_ore.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getOre()));
		cv_plant.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getPlant()));
		cv_stone.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getStone()));
		cv_water.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getWater()));
		cv_wood.setText(ValueFormatter.formatAmount(getCurrentCity().getResources().getWood()));
		
	}
	
	
	/**
	 * Toggles between city and map view. The button shows where the next tap leads: in map view it
	 * carries the house icon and "city" label, and in city view the map icon and "map" label.
	 * Entering the map centers it on the current city.
	 */
	public void switchMapView(){
		if (AndroidLauncher.getInstance().getGame().isCityView()){
			AndroidLauncher.getInstance().getGame().startMapView();
			mapButton.setImageResource(R.drawable.house);
			switchText.setText(R.string.city);
			AndroidLauncher.getInstance().getGame().centerMap(getCurrentCity().getPositionX(),getCurrentCity().getPositionY());
		} else {
			AndroidLauncher.getInstance().getGame().startCityView();
			mapButton.setImageResource(R.drawable.map);
			switchText.setText(R.string.map);
		}
		
	}
	
	
	public void onResume(){
		 super .onResume();
		 
		// Resumes music only when the game object and its music manager already exist, since
		// onResume can run before the game is created.
		if (( de.belrivex.urland.UrLand.instance !=  null)&&(de.belrivex.urland.UrLand.instance.getMusicManager()!=null))
			de.belrivex.urland.UrLand.getInstance().getMusicManager().resume();
			
	}

	public void openQuestWindow(){
		Intent i = new Intent(CityViewActivity.this, QuestsActivity.class);
		startActivity(i);
	}

	public void openOptionsWindow(){
		Intent i = new Intent(CityViewActivity.this, OptionsActivity.class);
		startActivity(i);
	}

	public void openAllianceWindow(){
		Intent i = new Intent(CityViewActivity.this, AllianceActivity.class);
		startActivity(i);
	}

	public void openRankWindow(){
		Intent i = new Intent(CityViewActivity.this, RankingActivity.class);
		startActivity(i);
	}
	
	public BuiltHouse getSelectedHouse(){
		BuiltHouse bh = getCurrentCity().getHouseAt(selectedX, selectedY);
		
		return bh;
	}

	/**
	 * Coordinates are world positions; dividing by 10 picks the CityMap block, e.g. (57,23) is
	 * looked up in block (5,2). A city found in that block wins. Otherwise the player's own cities
	 * are checked. Otherwise the dialog opens for the bare field. In the block search, the last
	 * city matching the position is used.
	 */
	public void clickMap(final int selectedX, final int selectedY, final String action){
		boolean tookAction = false;
		int dx = selectedX/10;
		int dy = selectedY/10;

		City playerCity = null;
		
		CityMap cm = AndroidLauncher.getInstance().getWorld().getMap().getCityMapFor(dx, dy);
		for (City c: cm.getCityList()){
			if ((c.getPositionX() == selectedX) && (c.getPositionY() == selectedY)){
				playerCity = c;
			}
		}
		if (playerCity != null){
			tookAction = true;
			final City finalPlayerCity = playerCity;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TroopActionDialog.showDialog(CityViewActivity.this, finalPlayerCity, action);				
				}
			});
			
		}
		

		// Runs only when the block search found nothing, so a player city also listed in the block
		// opens just one dialog.
		if (!tookAction){
			for(City c : AndroidLauncher.getInstance().getPlayerData().getCities()){
				if ((c.getPositionY()==selectedY)&&(c.getPositionX()==selectedX)){
					tookAction = true;
					final City finalPlayerCity = c;
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							TroopActionDialog.showDialog(CityViewActivity.this, finalPlayerCity, action);				
						}
					});
					
				}
			}
		}

		if (!tookAction){
			final int fieldType = AndroidLauncher.getInstance().getWorld().getMap().getField(selectedX, selectedY);
			final int fieldLow = fieldType % 10;
			final int fieldHigh = fieldType / 10;
			
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					TroopActionDialog.showDialog(CityViewActivity.this, selectedX, selectedY, action);				
				}
			});
			
			
			
		}
	
	}



	/**
	 * A failing gift dialog restarts the launcher. The inventory reload is requested on the
	 * calling thread in either case, independent of the dialog.
	 */
	public void giftNotification(final Integer amount, final Item it) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
                try {
                    GiftNotificationDialog.show(CityViewActivity.this, amount, it);
                } catch (Exception e) {
                    AndroidLauncher.getInstance();
				    AndroidLauncher.doRestart(CityViewActivity.this);
                }
			}
		});
		
		CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
		
	}

	/**
	 * Same flow as giftNotification but with the ruin dialog and without the restart on failure.
	 */
	public void ruingiftNotification(final Integer amount, final Item it) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RuinGiftNotificationDialog.show(CityViewActivity.this, amount, it);
			}
		});
		
		CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
		
	}

	
	/**
	 * Blinking background while at least one message is unread, plain black otherwise; skipped
	 * before onCreate has found the button.
	 */
	public void updateMsgButton() {
		Log.i("Urland", "start updateMsgButton");
		if (msgButton != null){
			int unread = AndroidLauncher.getInstance().getMessageDAO().countUnread();
			if (unread >0)
				msgButton.setBackgroundResource(R.drawable.blinkbtn);
			else
				msgButton.setBackgroundResource(R.drawable.blackbtn);
			Log.i("Urland", "end updateMsgButton");
		}
	}

	public ImageButton getQuestButton() {
		return questButton;
	}
	
	/**
	 * The quest comes from the local quest store for the current server; an unknown id is only
	 * logged and no dialog is shown.
	 */
	public void showQuestFinish(long qid){
		final Quest q = AndroidLauncher.getInstance().getQuestDao().loadItem(AndroidLauncher.getInstance().getServerId(), qid);
		if (q == null)
			Log.e("Urland", "Could not load Quest with id "+qid);
		else {
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					QuestViewDialog.showFinishDialog(CityViewActivity.this, q);
				}
			});
		}
	}
	/**
	 * Hides the new-quest banner before opening the quest list, so hasOpenQuests turns false.
	 */
	public void newQuestInfoClicked(){
		
		this.newQuestInfo.setVisibility(View.GONE);
		openQuestWindow();
		
	}

	public void showQuestInfo() {
		this.newQuestInfo.setVisibility(View.VISIBLE);
	}

	/**
	 * Shows the title of the first server message, or hides the panel when the list is empty; runs
	 * on the UI thread because it may be called from a loader.
	 */
	public void updateServerMessages() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AndroidLauncher.getInstance().getServerMessages().isEmpty())
					servermsgPanel.setVisibility(View.GONE);
				else {
					servermsgPanel.setVisibility(View.VISIBLE);
					ServerMsg m = AndroidLauncher.getInstance().getServerMessages().get(0);
					servermsg.setText(m.getTitle());
				}
			}
		});
		
	}



	/**
	 * Hides the panel before showing the dialog.
	 */
	public void openServerMessages() {
		servermsgPanel.setVisibility(View.GONE);
		ServerMessageDialog.showDialog(this);
		
	}

	public void openChatWindow() {
		startActivity(new Intent(this, ChatActivity.class));
	}


	
	/**
	 * shows the sign-in confirmation on the given activity
	 * @param chatActivity activity the dialog is shown on
	 */
	public void showSignInDialog(Activity chatActivity) {
		// Sign-in starts only if the user confirms.
		ConfirmationDialog.confirm(chatActivity, R.string.signInRequired, new Runnable(){
			@Override
			public void run() {
				AndroidLauncher.getInstance().signIn();	
			}
		});
		
	}
	
	private void showSignInDialog() {
		ConfirmationDialog.confirm(this, R.string.signInRequired, new Runnable(){
			@Override
			public void run() {
				AndroidLauncher.getInstance().signIn();	
			}
		});
	}
	
	/**
	 * Copies the global chat into a new list and shows its last two entries: with 5 messages,
	 * index 3 goes to row 1 and index 4 to row 2. With exactly one message only row 1 is set. An
	 * empty or blank speaker marks the text red, otherwise black. Any exception, such as a null
	 * speaker, is logged.
	 */
	public void updateBrabra(){
		
		try {
			
		
			List<ChatMessage> msg = new LinkedList<ChatMessage>();
			msg.addAll(AndroidLauncher.getInstance().getGlobalChat());
			if (msg.size() == 1){
				ChatMessage cm = msg.get(0);
				if ("".equals(cm.getSpeaker().trim())){
					chatmsg1.setTextColor(getResources().getColor(R.color.red));
				}
				
				chatmsg1.setText(cm.getMsg());
				chatname1.setText(cm.getSpeaker());
				Log.i("Urland", "msg="+cm.getMsg());
			} else if (msg.size() > 1){
				ChatMessage cm = msg.get(msg.size()-2);
				if ("".equals(cm.getSpeaker().trim())){
					chatmsg1.setTextColor(getResources().getColor(R.color.red));
				} else {
					chatmsg1.setTextColor(getResources().getColor(R.color.black));				
				}
				chatmsg1.setText(cm.getMsg());
				chatname1.setText(cm.getSpeaker());
				
				ChatMessage cm1 = msg.get(msg.size()-1);
				if ("".equals(cm1.getSpeaker().trim())){
					chatmsg2.setTextColor(getResources().getColor(R.color.red));
				} else {
					chatmsg2.setTextColor(getResources().getColor(R.color.black));				
				}
	
				chatmsg2.setText(cm1.getMsg());
				chatname2.setText(cm1.getSpeaker());
				
			}
		} catch (Exception e){
			Log.w("Urland", e.getMessage(), e);
		}
	}

	/**
	 * Does nothing until the launcher and the city screen exist; otherwise shows or hides the
	 * traders in the city scene.
	 */
	public void showMarket(boolean hasMarket) {
		if (( AndroidLauncher.getInstance() != null) && (AndroidLauncher.getInstance().getGame().getCityViewScreen() != null)) {
			if (hasMarket) {
				AndroidLauncher.getInstance().getGame().getCityViewScreen().showTraders();
			} else {
				AndroidLauncher.getInstance().getGame().getCityViewScreen().hideTraders();
			}
		}
	}

	/**
	 * Picks the last event of kind 1 in the launcher's list. When none exists the traders are
	 * removed from the scene instead of opening the trade dialog.
	 */
	public void openTradersWindow() {
		Event tradeEvent = null;
		for (Event e: AndroidLauncher.getInstance().getEvents()){
			if (e.getKind() == 1)
				tradeEvent = e;
		}
		if (tradeEvent == null)
			AndroidLauncher.getInstance().getGame().getCityViewScreen().hideTraders();
		else {
			EventTradeDialog.showDialog(this, getCurrentCity(), tradeEvent);
		}
		
		
	}

	public void openStaminaDialog() {
		StaminaDialog.showDialog(this);
	}

	public void openIncoming() {
		IncomingDialog.showDialog(this);
	}

	/**
	 * Text comes from the heroLevelled string with name, city and level in that order; shown on
	 * the UI thread.
	 */
	public void heroUpdate(final Integer heroLevel, final String heroName, final String heroCity) {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				InfoDialog.show(CityViewActivity.this, getString(R.string.heroLevelled, heroName,heroCity,heroLevel));
			}
		});
	}

	/**
	 * Leaves city view first through switchMapView so that button and label stay in step, then
	 * centers the map on the given field.
	 */
	public void showMapAt(final int sourceX, final int sourceY) {
		runOnUiThread( new Runnable() {
			@Override
			public void run() {
				if (AndroidLauncher.getInstance().getGame().isCityView())
					switchMapView();
				AndroidLauncher.getInstance().getGame().getMapView().center(sourceX, sourceY);
			}
		});
		
	}

	/**
	 * Same guard as showMarket; toggles the event icon in the city scene.
	 */
	public void showEventIcon(boolean hasEventIcon) {
		if (( AndroidLauncher.getInstance() != null) && (AndroidLauncher.getInstance().getGame().getCityViewScreen() != null)) {
			if (hasEventIcon)
				AndroidLauncher.getInstance().getGame().getCityViewScreen().showEventIcon();
			else
				AndroidLauncher.getInstance().getGame().getCityViewScreen().hideEventIcon();
		}		
		
	}

	public void openEvents() {
		EventListDialog.showDialog(this);
	}

	/**
	 * opens the screen or dialog matching the kind of the given event
	 * @param event event to show
	 */
	public void showEventDetails(final Event event) {
		// Kinds 100 and 102 open the plombium event dialog. Kinds 3, 4 and 6 store the event in
		// the game, request an inventory load if none is held, then switch to the chest, stone
		// kicker or wheel screen. Kind 101 opens the tournament activity with the event id. Kinds
		// of 200 and above show scores. Any other kind, e.g. 150, does nothing.
		if (event.getKind() == 100){
			PlombEventDialog.showDialog(this, event, null);
		} else if (event.getKind() == 102){
			PlombEventDialog.showDialog(this, event, null);
		} else if (event.getKind() == 3){
			if (AndroidLauncher.getInstance().getInventory() == null)
				CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
			AndroidLauncher.getInstance().getGame().setLuckyChest(event);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AndroidLauncher.getInstance().getGame().startLuckyChestScreen();					
				}
			});
		}  else if (event.getKind() == 4){
			if (AndroidLauncher.getInstance().getInventory() == null)
				CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
			AndroidLauncher.getInstance().getGame().setStoneKicker(event);	
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AndroidLauncher.getInstance().getGame().startStoneKickerScreen();					
				}
			});
		}  else if (event.getKind() == 6){
			if (AndroidLauncher.getInstance().getInventory() == null)
				CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
			AndroidLauncher.getInstance().getGame().setWheel(event);
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					AndroidLauncher.getInstance().getGame().startWheelScreen();					
				}
			});
		} else if (event.getKind() == 101){
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(CityViewActivity.this, de.belrivex.urland.view.HeroTournamentActivity.class);
					i.putExtra("event", event.getId());
					startActivity(i);
				}
			});
		} else if (event.getKind() >= 200){
			TournamentScoresDialog.showDialog(this, event);
		}
		
		
	}

	public void rewardsClicked() {
		RewardsDialog.showDialog(this);
		
	}


	/**
	 * The dialog opens only after the buff load calls back, hopping to the UI thread for it.
	 */
	public void buffsClicked() {
		
		CommFactory.loadBuffs(this, new Runnable() {
			
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						BuffsDialog.showDialog(CityViewActivity.this);
					}
				});
				
			}
		});
	}



	/**
	 * Only accessories that produce "treasure" trigger a fetch; others are just logged.
	 */
	public void tap(CityAccessoire tag) {
		Log.i("Urland","Found treasure for "+tag.getProduces());
		if ("treasure".equals(tag.getProduces())){
			CommFactory.fetchTreasure(this, tag);
		}
	}



	public void openInfo(final Item i) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GiftNotificationDialog.show(CityViewActivity.this, i);
			}
		});
		
	}

	/**
	 * Deducts the event's required item amount locally before showing results. Ids of 0 or less
	 * leave that slot null. The wheel (kind 6) receives only the first item; every other kind
	 * passes all three to the chest screen.
	 */
	public void openChestCallback(
			Event event,
			// ids of the items to show, 0 if there is none
			long id1, long id2, long id3) {
		
		AndroidLauncher.getInstance().reduceInventoryAmount(event.getRequirement().getReqItemId(), event.getRequirement().getAmount());
		
		Item item1 = null; Item item2=null; Item item3 = null;
		
		if (id1 > 0)
			item1 = AndroidLauncher.getInstance().loadItem(id1);
		if (id2 > 0)
			item2 = AndroidLauncher.getInstance().loadItem(id2);
		if (id3 > 0)
			item3 = AndroidLauncher.getInstance().loadItem(id3);
		if (event.getKind() == 6){
			AndroidLauncher.getInstance().getGame().getWheelScreen().win(item1);
		} else {
			AndroidLauncher.getInstance().getGame().getLuckyChestScreen().showOpenChest(item1, item2, item3);
		}
		
		
	}


	/**
	 * Builds the header, a blank line, then one reward type name per line, e.g. header H with
	 * rewards A and B gives "H\n\nA\nB".
	 */
	public void openChestInfo(Event luckyChest) {
		String tx = getString(R.string.chestInfo)+"\n";
		for (EventReward er: luckyChest.getRewards()){
			 tx = tx+"\n"+er.getItemType().getName();
		}
		final String finalTx = tx;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				InfoDialog.showBig(CityViewActivity.this, finalTx);
				
			}
		});
		
	}
	/**
	 * Same text layout as openChestInfo but with the possible-rewards header.
	 */
	public void showRewards(Event luckyChest) {
		String tx = getString(R.string.possibleRewards)+"\n";
		for (EventReward er: luckyChest.getRewards()){
			 tx = tx+"\n"+er.getItemType().getName();
		}
		final String finalTx = tx;
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				InfoDialog.showBig(CityViewActivity.this, finalTx);
				
			}
		});
		
	}
	
	/**
	 * The chest screen is reset on the calling thread; only the toast naming the delivered item is
	 * posted to the UI thread.
	 */
	public void openChestAccept(Event luckyChest, final Item item) {
		
		AndroidLauncher.getInstance().getGame().getLuckyChestScreen().reset();
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				CustomToast.showToast(CityViewActivity.this, getString(R.string.itemDelivered,item.getName()));
			}
		});
		
		
	}

	/**
	 * Adds the gift to the city's resources first, then shows it in the scene next to the
	 * villager.
	 */
	public void citizenGift(Villager villager, ResourceCost rc) {
		getCurrentCity().getResources().add(rc);
		AndroidLauncher.getInstance().getGame().getCityViewScreen().addCitizenGift(villager, rc);
	}

	/**
	 * Starts from i and adds the level of every house in the city grid. The achievement fires only
	 * when the total is exactly 10, e.g. i=1 plus nine level-1 houses. Errors are logged, not
	 * thrown.
	 */
	public void checkBuildStates(int i) {
		int count = i;
		try {
			for (int x=0; x < getCurrentCity().getHouses().length;x++)
				for (int y=0; y < getCurrentCity().getHouses()[x].length;y++)
					if (getCurrentCity().getHouses()[x][y] != null){
						count += getCurrentCity().getHouses()[x][y].getLevel();
					}
			if (count == 10){
				AndroidLauncher.getInstance().achieve(getString(R.string.achievement_the_standalone));			
			}
		}catch (Exception e){
			Log.w("Urland",e.getMessage(),e);
		}
	}
	
	
	public void updateCampaigns() {
		
		
	}

	
	/**
	 * After this getInstance returns null until the next onCreate.
	 */
	public static void clearInstance(){
		instance = null;
	}

	/**
	 * The campaign is set before the UI runnable so the campaign screen finds it when started. If
	 * the last played map has no quest id above the player's last quest, the screen jumps to the
	 * next map.
	 */
	public void showCampaign(final Campaign c) {
		AndroidLauncher.getInstance().getGame().setCampaign(c);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AndroidLauncher.getInstance().getGame().startCampaignScreen();
				try {
					if (AndroidLauncher.getInstance().getPlayerData().getPlayerCampaign(c.getId()).getLastMap() > 0){
						CampaignMap cm = c.getMap(AndroidLauncher.getInstance().getPlayerData().getPlayerCampaign(c.getId()).getLastMap());
						boolean isDone = true;
						for (CampaignMapQuest cmq: cm.getQuests()){
							if (cmq.getId() > AndroidLauncher.getInstance().getPlayerData().getPlayerCampaign(c.getId()).getLastQuest())
								isDone = false;
							
							
						}
						if (isDone){
							// Smallest map number above the last map: last map 2 with maps 1, 2, 3
							// and 5 gives 3. If no map is higher, 100000 is passed unchanged.
							int nextNumber = 100000;
							for (CampaignMap cmn: c.getMaps()){
								if ((cmn.getNumber() > AndroidLauncher.getInstance().getPlayerData().getPlayerCampaign(c.getId()).getLastMap())&&
									(cmn.getNumber() < nextNumber))
									nextNumber = cmn.getNumber();
							}
							
							AndroidLauncher.getInstance().getGame().getCampaignScreen().gotoMap(nextNumber);
						}
						
					}
				} catch (Exception e){
					Log.w("Urland", e.getMessage(), e);
				}
			}
		});
	}

	public void setCampaignTroops(List<TroopAmount> campaignTroops) {
		this.campaignTroops = campaignTroops;
	}
	
	public List<TroopAmount> getCampaignTroops(){
		return this.campaignTroops;
	}

	/**
	 * Forwards all four values to the report dialog on the UI thread.
	 */
	public void showCampaignReport(CampaignReport cr, Campaign campaign, CampaignMapQuest quest, ActionTroop actionTroop) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				CampaignQuestReportDialog.show(CityViewActivity.this, cr, campaign, quest, actionTroop);
			}
		});
		
	}
	/**
	 * True while the new-quest banner is visible, i.e. after showQuestInfo and before
	 * newQuestInfoClicked.
	 */
	public boolean hasOpenQuests(){
		return this.newQuestInfo.getVisibility() == View.VISIBLE;
	}

	/**
	 * Uses the given activity or falls back to this one. The user id is the player id as a decimal
	 * string, passed to the SuperRewards offer wall together with the app hash.
	 */
	public void showOffers(Activity a) {
		
		Activity activity  = a == null? this:a;
		String userId = Long.toString(AndroidLauncher.getInstance().getPlayerId());
	    String appHash = "YOUR_SUPERREWARDS_APP_HASH";

	    SuperRewards sr = new SuperRewards(getResources(), "de.belrivex.urland.android");
        sr.showOffers(activity, appHash, userId); //open offer wall  
	}

	/**
	 * A city still at level 0 gets the boost hint after a gift dialog closes.
	 */
	public void giftNotificationClosed() {
		if (getCurrentCity().getLevel() == 0){
			InfoDialog.show(this, R.string.useBoostInfo);
		}
		
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Forwards the four values to the PvE screen unchanged.
	 */
	public void setCampaignValues(double str, double dex, double rec, double life) {
		AndroidLauncher.getInstance().getGame().getPveScreen().setValues(str,dex,rec,life);
		
	}
	
	/**
	 * applies the weather of the current server to the city view
	 */
	public void changeWeather() {
		// Defaults to 0 when the current server is not in the startup list; if several entries
		// match, the last wins. Nothing is applied until the game reports itself initialized.
		int weather = 0;
		for (UrlandServer s: StartupActivity.servers){
			if (s.id == AndroidLauncher.getInstance().getServerId()){
				weather = s.weather;
			}
		}
		if (AndroidLauncher.getInstance().getGame().isInitialized())
			AndroidLauncher.getInstance().getGame().getCityViewScreen().changeWeather(weather);
	}


	/**
	 * Call after a house tile was selected: that selection becomes targetPosition, and the next
	 * buildHouse tap names the house to relocate.
	 */
	public void relocateBuilding() {
		relocationMode = true;
		targetPosition = getSelectedPosition();
		AndroidLauncher.getInstance().getGame().getCityViewScreen().relocationMode();
		InfoDialog.show(this, R.string.relocationInfo);
	
		
	}

	
	
}
