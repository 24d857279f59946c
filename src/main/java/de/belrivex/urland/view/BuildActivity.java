package de.belrivex.urland.view;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.ActionBuild;
import de.belrivex.urland.pojo.BuiltHouse;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.CityTeacher;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.HeroTask;
import de.belrivex.urland.pojo.Housing;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.pojo.RecipeInventory;
import de.belrivex.urland.pojo.Requirement;
import de.belrivex.urland.pojo.Research;
import de.belrivex.urland.pojo.ResourceCost;
import de.belrivex.urland.pojo.SkillType;
import de.belrivex.urland.pojo.Troop;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.util.ValueFormatter;
import de.belrivex.urland.view.dialogs.CityNameChange;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.CreateItemOfferDialog;
import de.belrivex.urland.view.dialogs.CreateOfferDialog;
import de.belrivex.urland.view.dialogs.HeroDialog;
import de.belrivex.urland.view.dialogs.TaskDialog;
import de.belrivex.urland.view.dialogs.TeachHeroDialog;
import de.belrivex.urland.view.dialogs.TeachTroopDialog;
import de.belrivex.urland.view.listdata.CostAdapter;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.GlobalMarketAdapter;
import de.belrivex.urland.view.listdata.HeroListAdapter;
import de.belrivex.urland.view.listdata.OwnMarketAdapter;
import de.belrivex.urland.view.listdata.ProducesAdapter;
import de.belrivex.urland.view.listdata.ProducesHolder;
import de.belrivex.urland.view.listdata.RecipeAdapter;
import de.belrivex.urland.view.listdata.ResearchListAdapter;
import de.belrivex.urland.view.listdata.StoneAdapter;
import de.belrivex.urland.view.listdata.StoneCreateAdapter;
import de.belrivex.urland.view.listdata.TaskAdapter;
import de.belrivex.urland.view.listdata.TroopListAdapter;
import de.belrivex.urland.view.listdata.WearableAdapter;
import de.belrivex.urland.view.util.TempleSurfaceView;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of the house the player tapped in the city view (CityViewActivity's selected house):
 * its level, production and the next level's costs with upgrade, instant finish and downgrade,
 * and what the house offers by what it produces: research, troop training, the academy's teacher,
 * the tavern's tasks and heroes, the blacksmith's forge, the temple's stones, recipes and stone
 * linking, the market's offers, and the palace's city name and position.
 */
public class BuildActivity extends CoreActivity {

	/**
	 * The seven resources by their request names, with their icons and names in the same order.
	 */
	private static final String[] RESOURCES = {"wood", "stone", "ore", "plant", "flesh", "water", "gold"};
	/**
	 * getAmount's case numbers follow this order as well, so a new resource goes into all four at
	 * the same index.
	 */
	private static final int[] RESOURCE_IMAGES = {R.drawable.res_wood, R.drawable.res_stone, R.drawable.res_ore,
			R.drawable.res_plant, R.drawable.res_flesh, R.drawable.res_water, R.drawable.res_gold};
	private static final int[] RESOURCE_NAMES = {R.string.wood, R.string.stone, R.string.ore, R.string.plants,
			R.string.flesh, R.string.water, R.string.gold};

	/**
	 * The academy's teacher, set by LoadCityTeacher; without data its skill id is 0.
	 */
	public CityTeacher teacher;

	/**
	 * Set in onCreate; the handlers below rely on house being set, which the early finish ensures.
	 */
	private BuiltHouse house;
	private Housing housing;
	private City city;

	/** The page of the market search. */
	private int page = 0;

	private ListView itemList;
	private ListView itemList2;
	private ListView heroList;
	private HeroListAdapter heroAdapter;
	private TaskAdapter taskAdapter;
	private WearableAdapter wearAdapter;
	private OwnMarketAdapter ownAdapter;
	private GlobalMarketAdapter globalAdapter;
	private StoneAdapter stoneAdapter;
	private RecipeAdapter recipeAdapter;
	private TempleSurfaceView templeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_build);

		city = AndroidLauncher.getInstance().getCurrentCity();
		house = CityViewActivity.getInstance().getSelectedHouse();
		// The tile may have no house any more, e.g. when the screen is recreated after a demolition.
		if (house == null) {
			finish();
			return;
		}
		// Every house id needs a housing here; the texts below read it without a null check.
		housing = AndroidLauncher.getInstance().getWorld().findHousing(house.getHousingId());

		updateTexts();
		((TextView) findViewById(R.id.title)).setText(housing.getName());
		((TextView) findViewById(R.id.detailName)).setText(housing.getName() + " Lv." + house.getLevel());
		((TextView) findViewById(R.id.detailShort)).setText(housing.getShortDesc());
		((TextView) findViewById(R.id.detailtext)).setText(housing.getLongDesc());
		// Without an image name the layout's own image stays.
		if (housing.getImg() != null && !"".equals(housing.getImg())) {
			((ImageView) findViewById(R.id.detailimg)).setImageBitmap(BitmapFactory
					.decodeStream(AndroidLauncher.getInstance().getImage(housing.getImg())));
		}

		((Button) findViewById(R.id.back_button)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Forwards to backBtn so both back buttons act alike.
				backBtn.performClick();
			}
		});

		// These two lists are shared by the sections: the academy puts heroes in itemList, the
		// tavern in itemList2.
		itemList = (ListView) findViewById(R.id.itemlist);
		itemList2 = (ListView) findViewById(R.id.itemlist2);

		// Level, costs and the house buttons show for every kind of house, before its own section.
		showLevel();

		// Exactly one section is shown; any other value is taken as a resource name, and
		// showProduction shows nothing if it matches none.
		String produces = housing.getProduces();
		if ("research".equals(produces)) {
			showResearch();
		} else if ("troops".equals(produces)) {
			showTroops();
		} else if ("academy".equals(produces)) {
			showAcademy();
		} else if ("tavern".equals(produces)) {
			showTavern();
		} else if ("blacksmith".equals(produces)) {
			showWear(itemList, ForgeActivity.class);
		} else if ("temple".equals(produces)) {
			showTemple();
		} else if ("market".equals(produces)) {
			showMarket();
		} else if ("palace".equals(produces)) {
			showPalace();
		} else {
			showProduction(produces);
		}
	}

	/**
	 * A research or training started from here (the research and train screens set a result when
	 * they start one) shows in the city view, so the house screen closes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A screen that sets no result, e.g. one closed with back, returns RESULT_CANCELED. Forge
		// and link screens use startActivity and never come here.
		if (resultCode != RESULT_CANCELED) {
			finish();
		}
	}

	/**
	 * The next level's time and costs and the upgrade, instant finish and downgrade buttons; the
	 * upgrade needs every cost and requirement met and no other construction in the city.
	 */
	private void showLevel() {
		Button upgrade = (Button) findViewById(R.id.ok_button);
		// The level being built: a level-3 house shows the time and costs of level 4.
		int next = house.getLevel() + 1;
		// At max level only the upgrade panel and button go; instant finish and downgrade below
		// still apply.
		if (next > housing.getMaxLevel()) {
			findViewById(R.id.upgradePanel).setVisibility(View.GONE);
			upgrade.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.constructiontime)).setText(getString(R.string.constructiontime) + ": "
					+ ValueFormatter.formatTime(AndroidLauncher.getInstance().getWorld().calculateMinutesForBuild(housing, next,
					AndroidLauncher.getInstance().getPlayerData().getRaceId())));

			List<CostHolder> costs = getCosts(housing.getResources().mult(next), next);
			ListView costList = (ListView) findViewById(R.id.sd_listView);
			costList.setAdapter(new CostAdapter(this, R.layout.costitem, costs));
			setListViewHeightBasedOnItems(costList);

			// Any construction in the city blocks the upgrade; then each unmet row, requirements
			// included, blocks it too.
			boolean canBuild = !city.isBuilding();
			for (CostHolder ch : costs) {
				if (!ch.isFulfilled()) {
					canBuild = false;
				}
			}
			// The note explains only the construction block, not unmet costs.
			if (city.isBuilding()) {
				findViewById(R.id.isBuilding).setVisibility(View.VISIBLE);
			}
			upgrade.setEnabled(canBuild);
			upgrade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommFactory.createUpgradeRequest(BuildActivity.this, city.getId(), AndroidLauncher.getInstance().getServerId(),
							house.getPosition(), (long) house.getHousingId(), closeAfterRequest());
				}
			});
		}

		// Instant finish is offered while this house is the one under construction.
		ActionBuild building = city.getBuildingAction();
		// Matched by tile position; for any other house the button stays hidden.
		if (building != null && building.getPos() == house.getPosition()) {
			Button buyUpgrade = (Button) findViewById(R.id.buyupgrade);
			buyUpgrade.setVisibility(View.VISIBLE);
			buyUpgrade.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					CommFactory.createBuyUpgradeRequest(BuildActivity.this, city.getId(), AndroidLauncher.getInstance().getServerId(),
							house.getPosition(), (long) house.getHousingId(), closeAfterRequest());
				}
			});
		}

		// Offered at every level, max included; the confirmation asks with the button's own label
		// and "?".
		final Button downgrade = (Button) findViewById(R.id.downgrade);
		downgrade.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmationDialog.confirm(BuildActivity.this, downgrade.getText() + "?", new Runnable() {

					@Override
					public void run() {
						CommFactory.createDowngradeRequest(city.getId(), AndroidLauncher.getInstance().getServerId(),
								house.getPosition(), (long) house.getHousingId(), closeAfterRequest());
					}
				});
			}
		});
	}

	/**
	 * After a house request the city view shows the change: ping at once and close.
	 */
	private Runnable closeAfterRequest() {
		return new Runnable() {

			@Override
			public void run() {
				CityViewActivity.getInstance().immediatePing();
				finish();
			}
		};
	}

	/**
	 * Rows for each resource and rune of cost against the city's stock, and for the requirements
	 * of the given level against the city's houses and the player's research.
	 */
	private List<CostHolder> getCosts(ResourceCost cost, int level) {
		// Rows are added only for amounts above 0, so a level with no costs or requirements gives
		// an empty list and only construction blocks it.
		List<CostHolder> list = new ArrayList<CostHolder>();
		ResourceCost stock = city.getResources();
		for (int i = 0; i < RESOURCES.length; i++) {
			if (getAmount(cost, i) > 0) {
				list.add(new CostHolder(RESOURCE_IMAGES[i], getString(RESOURCE_NAMES[i]), getAmount(cost, i), getAmount(stock, i)));
			}
		}
		// Runes and requirements have no icon, hence 0.
		if (cost.getRune1() > 0) {
			list.add(new CostHolder(0, getString(R.string.rune1), cost.getRune1(), stock.getRune1()));
		}
		if (cost.getRune2() > 0) {
			list.add(new CostHolder(0, getString(R.string.rune2), cost.getRune2(), stock.getRune2()));
		}
		for (Requirement r : housing.getRequirements()) {
			// Only requirements for exactly this level count: one for level 5 is not listed when
			// building level 4.
			if (r.getForLevel() == level) {
				// Requirement kinds other than HOUSING and RESEARCH add no row and so never block.
				if (r.getWhat() == Requirement.HOUSING) {
					// The city's highest level of that house stands where stock does, set against
					// requireLevel.
					list.add(new CostHolder(0, AndroidLauncher.getInstance().getWorld().findHousing(r.getRequireId()).getName(),
							r.getRequireLevel(), city.getMaxHouseLevel(r.getRequireId())));
				} else if (r.getWhat() == Requirement.RESEARCH) {
					list.add(new CostHolder(0, AndroidLauncher.getInstance().getWorld().findResearch(r.getRequireId()).getName(),
							r.getRequireLevel(), AndroidLauncher.getInstance().getPlayerData().getResearchLevel(r.getRequireId())));
				}
			}
		}
		return list;
	}

	/**
	 * The amount of the i-th resource of RESOURCES.
	 */
	private static int getAmount(ResourceCost cost, int i) {
		// Every index past 5 gives gold, so this holds only for indexes 0 to 6 of RESOURCES.
		switch (i) {
			case 0:
				return cost.getWood();
			case 1:
				return cost.getStone();
			case 2:
				return cost.getOre();
			case 3:
				return cost.getPlant();
			case 4:
				return cost.getFlesh();
			case 5:
				return cost.getWater();
			default:
				return cost.getGold();
		}
	}

	/**
	 * For a house producing a resource: its output per hour (level times the amount per level) and
	 * the city's storage.
	 */
	private void showProduction(String produces) {
		for (int i = 0; i < RESOURCES.length; i++) {
			// With no match in RESOURCES the produce list stays hidden.
			if (RESOURCES[i].equals(produces)) {
				List<ProducesHolder> rows = new ArrayList<ProducesHolder>();
				// Output is level times the amount per level: level 3 at 20 shows "60/h".
				rows.add(new ProducesHolder(RESOURCE_IMAGES[i], getString(RESOURCE_NAMES[i]),
						(house.getLevel() * housing.getProduceAmount()) + "/h", getString(R.string.maxStorage) + city.getMaxStorage()));
				ListView produceList = (ListView) findViewById(R.id.produceList);
				produceList.setAdapter(new ProducesAdapter(this, R.layout.produceitem, rows));
				produceList.setVisibility(View.VISIBLE);
				setListViewHeightBasedOnItems(produceList);
			}
		}
	}

	/**
	 * Shared setup for a section list; onClick may be null for no taps. The height is set last,
	 * once the adapter holds the rows.
	 */
	private void showList(ListView list, ListAdapter adapter, AdapterView.OnItemClickListener onClick) {
		list.setAdapter(adapter);
		list.setOnItemClickListener(onClick);
		list.setVisibility(View.VISIBLE);
		setListViewHeightBasedOnItems(list);
	}

	/**
	 * The research the player's race can do; a tap opens the research screen.
	 */
	private void showResearch() {
		List<Research> research = new ArrayList<Research>();
		for (Research r : AndroidLauncher.getInstance().getWorld().getResearch()) {
			// Hidden research never shows; race restriction 0 means every race.
			if (!r.isHidden() && (r.getRaceRestriction() == 0
					|| r.getRaceRestriction() == AndroidLauncher.getInstance().getPlayerData().getRaceId())) {
				research.add(r);
			}
		}
		final ResearchListAdapter adapter = new ResearchListAdapter(this, research);
		showList(itemList, adapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BuildActivity.this, ResearchActivity.class);
				intent.putExtra("researchid", adapter.getItem(position).getId());
				// Started for result, so a started research closes this screen through
				// onActivityResult.
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * The troops built in this kind of house; a tap opens the training screen.
	 */
	private void showTroops() {
		List<Troop> troops = new ArrayList<Troop>();
		for (Troop t : AndroidLauncher.getInstance().getWorld().getTroops()) {
			// Matched on housing id, so every house of this kind lists the same troops.
			if (t.getBuildAt() == housing.getId()) {
				troops.add(t);
			}
		}
		final TroopListAdapter adapter = new TroopListAdapter(this, troops);
		showList(itemList, adapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BuildActivity.this, TrainActivity.class);
				intent.putExtra("troopid", adapter.getItem(position).getId());
				// False because the id comes from the world's troop list.
				intent.putExtra("usertroop", false);
				startActivityForResult(intent, 0);
			}
		});
	}

	/**
	 * Loads the city's teacher; then the heroes and the troops of the city can learn its skill.
	 */
	private void showAcademy() {
		// The callback moves to the UI thread before showTeacher touches views.
		CommFactory.loadCityTeacher(this, AndroidLauncher.getInstance().getServerId(), (long) city.getId(), new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						showTeacher();
					}
				});
			}
		});
	}

	/**
	 * Runs on the UI thread once the teacher is loaded; a missing teacher or skill leaves both
	 * lists untouched.
	 */
	private void showTeacher() {
		final SkillType skill = teacher == null ? null : AndroidLauncher.getInstance().getWorld().loadSkillType(teacher.skillId);
		// Without a teacher there is nothing to learn.
		if (skill == null) {
			return;
		}
		TextView teacherView = (TextView) findViewById(R.id.teacher);
		teacherView.setText(teacher.name + ": " + skill.getName());
		teacherView.setVisibility(View.VISIBLE);

		// heroList is whichever list holds heroes, so refreshHeroes sizes the right one.
		heroList = itemList;
		heroAdapter = new HeroListAdapter(this, new ArrayList<Hero>());
		showList(heroList, heroAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeachHeroDialog.show(BuildActivity.this, skill, heroAdapter.getItem(position));
			}
		});
		refreshHeroes();

		// Troops are taken from the city as it is now; unlike the heroes they are not loaded again
		// here.
		final TroopListAdapter troopAdapter = new TroopListAdapter(this, city.getTroopList());
		showList(itemList2, troopAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TeachTroopDialog.show(BuildActivity.this, skill, troopAdapter.getItem(position));
			}
		});
	}

	/**
	 * The city's tasks for heroes (a tap chooses the hero for it) and the city's heroes (a tap
	 * opens the hero sheet).
	 */
	private void showTavern() {
		// Starts empty and fills when loadTasks returns.
		taskAdapter = new TaskAdapter(this, new ArrayList<HeroTask>());
		showList(itemList, taskAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TaskDialog.showDialog(BuildActivity.this, taskAdapter.getItem(position), null);
			}
		});
		loadTasks();

		heroList = itemList2;
		heroAdapter = new HeroListAdapter(this, new ArrayList<Hero>());
		showList(heroList, heroAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				HeroDialog.showDialog(BuildActivity.this, heroAdapter.getItem(position), new Runnable() {

					@Override
					public void run() {
						loadHeroes();
					}
				});
			}
		});
		refreshHeroes();
	}

	/**
	 * Loads the city's tasks (LoadTasks puts them on the current city) and shows them.
	 */
	public void loadTasks() {
		CommFactory.loadTasks(this, new Runnable() {

			@Override
			public void run() {
				// Posted after LoadTasks posted the new tasks to the city, so they are there.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Each load replaces the whole list; null tasks leave it empty.
						taskAdapter.clear();
						if (city.getTasks() != null) {
							taskAdapter.addAll(city.getTasks());
						}
						setListViewHeightBasedOnItems(itemList);
					}
				});
			}
		});
	}

	/**
	 * Loads the player's heroes and shows the city's heroes again.
	 */
	public void loadHeroes() {
		CommFactory.loadHeroes(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						refreshHeroes();
					}
				});
			}
		});
	}

	/**
	 * A hero learnt a skill: the heroes are loaded again.
	 */
	public void updateHeroes() {
		loadHeroes();
	}

	private void refreshHeroes() {
		// Null until the academy or tavern made it, e.g. when loadHeroes is called for another
		// kind of house.
		if (heroAdapter == null) {
			return;
		}
		heroAdapter.clear();
		// Only heroes in this city.
		heroAdapter.addAll(AndroidLauncher.getInstance().getPlayerData().getHeroesInCity(city.getId()));
		setListViewHeightBasedOnItems(heroList);
	}

	/**
	 * The player's equipment, loaded fresh; a tap opens the given screen (forge or link) for it.
	 */
	private void showWear(final ListView list, final Class<?> screen) {
		// A new adapter on each call; the temple calls this with LinkActivity, the blacksmith with
		// ForgeActivity.
		wearAdapter = new WearableAdapter(this, new ArrayList<WearableInventory>());
		showList(list, wearAdapter, new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(BuildActivity.this, screen);
				intent.putExtra("wearid", wearAdapter.getItem(position).getId());
				// Plain startActivity: the forge and link screens do not close this one.
				startActivity(intent);
			}
		});
		CommFactory.loadWearableInventory(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						wearAdapter.clear();
						// A null inventory leaves the list empty.
						if (AndroidLauncher.getInstance().getPlayerData().getWearableInventory() != null) {
							wearAdapter.addAll(AndroidLauncher.getInstance().getPlayerData().getWearableInventory());
						}
						setListViewHeightBasedOnItems(list);
					}
				});
			}
		});
	}

	/**
	 * The temple: the player's stones (a chosen stone can be combined into the next level), stones
	 * made from resources, the recipes (a chosen one is used), and the equipment to link stones
	 * into.
	 */
	private void showTemple() {
		findViewById(R.id.templePanel).setVisibility(View.VISIBLE);
		// Used by the stone taps and combine; set only once the temple section has been shown.
		templeView = (TempleSurfaceView) findViewById(R.id.templeView);

		RecyclerView stoneList = (RecyclerView) findViewById(R.id.stonelist);
		LinearLayoutManager stoneLayout = new LinearLayoutManager(this);
		stoneLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		stoneList.setLayoutManager(stoneLayout);
		stoneAdapter = new StoneAdapter(this, new ArrayList<InventoryItem>());
		stoneList.setAdapter(stoneAdapter);
		stoneAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				InventoryItem stone = stoneAdapter.getItemAt(position);
				// The choice is kept in the adapter for combining and in the temple view to show
				// it.
				stoneAdapter.setSelectedItem(stone);
				templeView.setSelectedStone(stone);
			}
		});
		((Button) findViewById(R.id.combine)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				combineStone();
			}
		});
		loadStones();

		List<CostHolder> resources = new ArrayList<CostHolder>();
		for (int i = 0; i < RESOURCES.length; i++) {
			// Need 0 against the city's stock: these rows show what can be spent, not a cost.
			resources.add(new CostHolder(RESOURCE_IMAGES[i], getString(RESOURCE_NAMES[i]), 0, getAmount(city.getResources(), i)));
		}
		ListView createList = (ListView) findViewById(R.id.createlist);
		createList.setAdapter(new StoneCreateAdapter(this, resources));
		setListViewHeightBasedOnItems(createList);

		RecyclerView recipeList = (RecyclerView) findViewById(R.id.recipelist);
		LinearLayoutManager recipeLayout = new LinearLayoutManager(this);
		recipeLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
		recipeList.setLayoutManager(recipeLayout);
		recipeAdapter = new RecipeAdapter(this, new ArrayList<RecipeInventory>());
		recipeList.setAdapter(recipeAdapter);
		recipeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				recipeAdapter.setSelectedItem(recipeAdapter.getItemAt(position));
			}
		});
		((Button) findViewById(R.id.useRecipe)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				RecipeInventory selected = recipeAdapter.getSelectedItem();
				// Nothing is sent until a recipe is chosen.
				if (selected != null) {
					CommFactory.useScroll(BuildActivity.this, AndroidLauncher.getInstance().getServerId(), (long) city.getId(),
							selected.recipe.getId(), new Runnable() {

								@Override
								public void run() {
									// Loaded again after a use so the list matches the server.
									CommFactory.loadRecipes(BuildActivity.this, null);
								}
							});
				}
			}
		});
		CommFactory.loadRecipes(this, null);

		// The temple's equipment opens the link screen, the blacksmith's the forge.
		showWear(itemList, LinkActivity.class);
	}

	/**
	 * Loads the inventory and shows the stones in it.
	 */
	private void loadStones() {
		CommFactory.loadInventory(new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						List<InventoryItem> stones = new ArrayList<InventoryItem>();
						if (AndroidLauncher.getInstance().getInventory() != null) {
							for (InventoryItem item : AndroidLauncher.getInstance().getInventory()) {
								// Stones are items whose action starts with "stone:"; ones with
								// none owned are left out.
								if (item.getAction() != null && item.getAction().startsWith("stone:") && item.getOwns() > 0) {
									stones.add(item);
								}
							}
						}
						// Replaces the list even when no stone is left.
						stoneAdapter.setData(stones);
					}
				});
			}
		}, AndroidLauncher.getInstance().getServerId());
	}

	/**
	 * Forges the chosen stone into one of the next level, with the temple's animation.
	 */
	private void combineStone() {
		InventoryItem stone = stoneAdapter.getSelectedItem();
		// No chosen stone: no animation and no request.
		if (stone == null) {
			return;
		}
		// The animation starts before the request and ends in its callback.
		templeView.startCombination();
		// Amount 1 per tap.
		CommFactory.forgeStones(this, AndroidLauncher.getInstance().getServerId(), city.getId(), stone, 1L, new Runnable() {

			@Override
			public void run() {
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Only the view change needs the UI thread; loadStones posts its own
						// update, so it runs here directly.
						templeView.endCombination();
					}
				});
				loadStones();
			}
		});
	}

	/**
	 * Makes stones from the amount typed in the row of a resource.
	 */
	public void performCreateStone(String amountText, CostHolder what) {
		// Text that is no whole number, empty included, sends nothing; otherwise the trimmed
		// number is sent as it is, e.g. " 12 " gives 12.
		long amount;
		try {
			amount = Long.parseLong(amountText.trim());
		} catch (NumberFormatException e) {
			return;
		}
		for (int i = 0; i < RESOURCES.length; i++) {
			// The resource is found by the row's icon; each icon appears once, so at most one
			// request goes out.
			if (RESOURCE_IMAGES[i] == what.getBitmap()) {
				CommFactory.forgeStones(this, AndroidLauncher.getInstance().getServerId(), city.getId(), RESOURCES[i], amount,
						new Runnable() {

							@Override
							public void run() {
								// Ping so the city view picks up the spent resources.
								CityViewActivity.getInstance().immediatePing();
								loadStones();
							}
						});
			}
		}
	}

	/**
	 * Called by LoadRecipes on its thread with the player's recipes.
	 */
	public void setRecipeInventory(final List<RecipeInventory> inv) {
		// Only the UI thread may change the adapter, hence the post.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				recipeAdapter.setData(inv);
			}
		});
	}

	/**
	 * The player's own offers (with removal) and a page of all offers (with acceptance), and the
	 * dialogs to make a resource or an item offer.
	 */
	private void showMarket() {
		findViewById(R.id.marketPanel).setVisibility(View.VISIBLE);
		ownAdapter = new OwnMarketAdapter(this, new ArrayList<MarketOffer>());
		// No row taps; offers are taken or removed through acceptOffer and removeOffer.
		showList(itemList, ownAdapter, null);
		globalAdapter = new GlobalMarketAdapter(this, new ArrayList<MarketOffer>());
		showList(itemList2, globalAdapter, null);

		((Button) findViewById(R.id.createOffer)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateOfferDialog.showDialog(BuildActivity.this);
			}
		});
		((Button) findViewById(R.id.createItemOffer)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CreateItemOfferDialog.showDialog(BuildActivity.this);
			}
		});
		((Button) findViewById(R.id.prevPage)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The page never drops below 0; next has no upper bound here.
				if (page > 0) {
					page--;
					searchOffers();
				}
			}
		});
		((Button) findViewById(R.id.nextPage)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				page++;
				searchOffers();
			}
		});

		// Both load at once, so their results may come back in either order.
		loadOwnOffers();
		searchOffers();
	}

	public void loadOwnOffers() {
		CommFactory.loadOwnTradeOffers(this, city.getId());
	}

	/**
	 * Called by LoadTradeOffers on its thread.
	 */
	public void updateOwnOffers(final List<MarketOffer> offers) {
		// Posted because views may only change on the UI thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				ownAdapter.setData(offers);
				setListViewHeightBasedOnItems(itemList);
			}
		});
	}

	public void searchOffers() {
		CommFactory.searchOffers(this, page);
	}

	/**
	 * Called by SearchTradeOffers on its thread.
	 */
	public void updateGlobalOffers(final List<MarketOffer> offers) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				globalAdapter.setData(offers);
				setListViewHeightBasedOnItems(itemList2);
			}
		});
	}

	public void acceptOffer(MarketOffer offer) {
		// Offers are named by offer id, with the acting city.
		CommFactory.acceptOffer(this, city.getId(), offer.getOfferId());
	}

	public void removeOffer(MarketOffer offer) {
		CommFactory.removeOffer(this, city.getId(), offer.getOfferId());
	}

	/**
	 * The palace renames the city and moves it to another place.
	 */
	private void showPalace() {
		findViewById(R.id.palacePanel).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.rename)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CityNameChange.showDialog(BuildActivity.this, null);
			}
		});
		final Button move = (Button) findViewById(R.id.move);
		move.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ConfirmationDialog.confirm(BuildActivity.this, move.getText() + "?", new Runnable() {

					@Override
					public void run() {
						// Sent only after confirmation.
						CommFactory.cityMove(BuildActivity.this, city.getId());
					}
				});
			}
		});
	}
}
