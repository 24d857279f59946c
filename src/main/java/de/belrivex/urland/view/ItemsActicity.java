/*
 * Shows the player's inventory, the shop and the worn equipment in three lists, each filled from
 * data held by AndroidLauncher and refreshed when CommFactory callbacks report that a load
 * finished. Toggle buttons filter the inventory by four item groups and the shop by three, and
 * picking one tab unchecks the rest and rebuilds that list. Server callbacks may arrive off the UI
 * thread, so every refresh they trigger is posted with runOnUiThread. Using and buying arrive
 * through the InventoryUser methods performUse and buyItem, which call the server and, on success,
 * adjust local counts and plombium before refreshing the lists.
 */
package de.belrivex.urland.view;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ToggleButton;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.Item;
import de.belrivex.urland.pojo.ItemContent;
import de.belrivex.urland.pojo.ShopItem;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.dialogs.BoxContentDialog;
import de.belrivex.urland.view.dialogs.BuyPlombDialog;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.dialogs.CreateHeroDialog;
import de.belrivex.urland.view.dialogs.SelectHeroDialog;
import de.belrivex.urland.view.dialogs.WearDetailDialog;
import de.belrivex.urland.view.listdata.InventoryAdapter;
import de.belrivex.urland.view.listdata.InventoryUser;
import de.belrivex.urland.view.listdata.ShopItemAdapter;
import de.belrivex.urland.view.listdata.WearableAdapter;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ItemsActicity extends CoreActivity implements InventoryUser{

	/**
	 * Set in onCreate to the most recently created activity; the server callbacks below reach the
	 * screen through getInstance, so it is null until the first onCreate.
	 */
	protected static ItemsActicity instance;
	public static ItemsActicity getInstance() {
		return instance;
	}

	/**
	 * Group mapping, as read by updateList and updateShopList: tb1 resource, tb2 speed, tb3 any
	 * other group, tb4 boxes; stb1 resource, stb2 any other group, stb3 boxes.
	 */
	private ToggleButton tb1,tb2,tb3, tb4, stb1,stb2,stb3;
	private ListView itemList, shopList, wearList;
	private InventoryAdapter inventoryAdapter;
	private ShopItemAdapter shopAdapter;
	private WearableAdapter wearAdapter;



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_items);

		instance = this;

		// Adapters start empty; the update methods edit their public data lists in place and then
		// call notifyDataSetChanged.
		inventoryAdapter = new InventoryAdapter(this, R.layout.itemview_row, new LinkedList<InventoryItem>());
		shopAdapter = new ShopItemAdapter(this, R.layout.shopitem_row, new LinkedList<ShopItem>());
		wearAdapter = new WearableAdapter(this, new LinkedList<WearableInventory>());

		// Cached inventory is copied in unfiltered; the toggle(4) call below runs updateList,
		// which removes every cached entry outside the boxes group.
		if(AndroidLauncher.getInstance().getInventory() != null) {
			inventoryAdapter.data.addAll(AndroidLauncher.getInstance().getInventory());
		}

		initTabs();

		itemList = (ListView) findViewById(R.id.itemlist);
		itemList.setAdapter(inventoryAdapter);
		itemList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// clickItem reloads inventory entries by id, so the row object only supplies the
				// id here.
				clickItem((Item) inventoryAdapter.getItem(i));
			}
		});


		shopList = (ListView) findViewById(R.id.shoplist);
		shopList.setAdapter(shopAdapter);
		shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				ShopItem si = shopAdapter.getItem(i);
				// A shop row opens the item it sells, so the dialog shows that item's contents.
				clickItem(si.getLinkedItem());
			}
		});

		wearList = (ListView) findViewById(R.id.equiplist);
		wearList.setAdapter(wearAdapter);
		wearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				onWearClicked(wearAdapter.getItem(i));
			}
		});

		// All four inventory toggles must be assigned before toggle(4) runs, because toggle and
		// updateList read every one of them.
		tb1 = (ToggleButton) findViewById(R.id.toggle1); tb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(1);
			}
		});
		tb2 = (ToggleButton) findViewById(R.id.toggle2);tb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(2);
			}
		});
		tb3 = (ToggleButton) findViewById(R.id.toggle3);tb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(3);
			}
		});
		tb4 = (ToggleButton) findViewById(R.id.toggle4);tb4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggle(4);
			}
		});
		// The inventory opens on the boxes tab.
		toggle(4);

		stb1 = (ToggleButton) findViewById(R.id.stoggle1);stb1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stoggle(1);
			}
		});
		stb2 = (ToggleButton) findViewById(R.id.stoggle2);stb2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stoggle(2);
			}
		});
		stb3 = (ToggleButton) findViewById(R.id.stoggle3);stb3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				stoggle(3);
			}
		});
		// The shop opens on the resource tab; this first pass uses whatever world data is cached,
		// and the shop request below refreshes it again.
		stoggle(1);

		// Shows the cached worn equipment at once; the loadWearableInventory callback below
		// replaces it with fresh data.
		updateEquipment();
		// Each load's callback only posts a refresh of its own list, so the three requests can
		// finish in any order.
		CommFactory.createShopContentRequest(AndroidLauncher.getInstance().getServerId(), new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateShopList();
					}
				});
			}
		});

		CommFactory.loadInventory(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateList();
					}
				});
			}
		}, AndroidLauncher.getInstance().getServerId());
		CommFactory.loadWearableInventory(new Runnable() {
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateEquipment();
					}
				});
			}
		});
	}

	/**
	 * For inventory entries the full item is reloaded by id to get its content. The dialog opens
	 * only if the item has content and at least one content entry resolves through loadItem;
	 * entries that load as null are skipped. Example: content 3 of item 7 and 1 of item 9, where 9
	 * loads null, shows one row, 3 of item 7.
	 */
	private void clickItem(Item item) {
		if(item instanceof InventoryItem) {
			item = AndroidLauncher.getInstance().loadItem(((InventoryItem)item).getId());
		}
		if(item != null && item.getContent() != null && !item.getContent().isEmpty()) {
			Log.i("Urland", "Showing content for " + item.getName());
			List<InventoryItem> ii = new LinkedList<>();
			for(ItemContent c : item.getContent()) {
				Item contentItem = AndroidLauncher.getInstance().loadItem(c.getWhat());
				if(contentItem != null) {
					InventoryItem i = new InventoryItem(c.getAmount(), contentItem);
					ii.add(i);
				}
			}
			if(!ii.isEmpty()) {
				BoxContentDialog.showContentDialog(this, item, ii);
			}
		}
	}

	/**
	 * Merges the launcher inventory into the shown list instead of replacing it. Every shown entry
	 * starts in doRemove; an inventory entry with the same id copies owns and amount onto it and
	 * keeps it only if its group's tab is checked. New ids are appended when their tab is checked.
	 * Entries left in doRemove are dropped, so with a null launcher inventory the list empties.
	 */
	public void updateList(){
		Set<InventoryItem> doRemove = new HashSet<>();
		doRemove.addAll(inventoryAdapter.data);
		if(AndroidLauncher.getInstance().getInventory() != null) {
			for(InventoryItem i : AndroidLauncher.getInstance().getInventory()){
				boolean found = false;
				boolean shouldAdd = true;
				for(InventoryItem ii : inventoryAdapter.data){
					if(ii.getId() == i.getId()){
						ii.setOwns(i.getOwns());
						ii.setAmount(i.getAmount());
						found = true;
						// The literal comes first in equals, so a null group falls through to the
						// tb3 branch.
						if("resource".equals(i.getGroup())){
							if(!tb1.isChecked()){
								shouldAdd = false;
							}
						} else if("speed".equals(i.getGroup())){
							if(!tb2.isChecked()){
								shouldAdd = false;
							}
						} else if("boxes".equals(i.getGroup())){
							if(!tb4.isChecked()){
								shouldAdd = false;
							}
						}else {
							if(!tb3.isChecked()){
								shouldAdd = false;
							}
						}


						// Taking the row out of doRemove is the only thing that keeps an existing
						// row; a row of a hidden group stays marked and is removed below.
						if(shouldAdd)				doRemove.remove(ii);

					}
				}
				// shouldAdd is only cleared inside the match branch, so for an unmatched entry the
				// tab check below is what filters it.
				if(!found && shouldAdd){
					if("resource".equals(i.getGroup())){
						if(tb1.isChecked()){
							inventoryAdapter.data.add(i);
						}
					} else if("speed".equals(i.getGroup())){
						if(tb2.isChecked()){
							inventoryAdapter.data.add(i);
						}
					} else if("boxes".equals(i.getGroup())){
						if(tb4.isChecked()){
							inventoryAdapter.data.add(i);
						}
					} else {
						if(tb3.isChecked()){
							inventoryAdapter.data.add(i);
						}
					}
				}
			}
		}

		// Removal waits until every inventory entry has been matched, so a row goes only when no
		// entry kept it.
		for(InventoryItem i : doRemove){
			inventoryAdapter.data.remove(i);
		}

		inventoryAdapter.notifyDataSetChanged();
		updateTexts();
	}

	/**
	 * Rebuilds the equipment list from scratch with no filtering; it reads getPlayerData without a
	 * null check.
	 */
	public void updateEquipment(){
		Log.i("Urland","Updating equipment list");
		wearAdapter.data.clear();
		if(AndroidLauncher.getInstance().getPlayerData().getWearableInventory() != null) {
			wearAdapter.data.addAll(AndroidLauncher.getInstance().getPlayerData().getWearableInventory());
		}
		wearAdapter.notifyDataSetChanged();
	}

	/**
	 * Rebuilds the shop list from the world's shop items, filtering by the linked item's group. An
	 * exception while filtering is logged and the rows added so far are still shown, since
	 * notifyDataSetChanged runs after the catch.
	 */
	public void updateShopList(){
		Log.i("Urland","Updating shop list");
		shopAdapter.data.clear();
		try {
			if (AndroidLauncher.getInstance().getWorld() != null &&
					AndroidLauncher.getInstance().getWorld().getShopItems() != null) {
				for (ShopItem i : AndroidLauncher.getInstance().getWorld().getShopItems()) {
					if ("resource".equals(i.getLinkedItem().getGroup())) {
						if (stb1.isChecked()) {
							shopAdapter.data.add(i);
						}
					} else if("boxes".equals(i.getLinkedItem().getGroup())){
						if(stb3.isChecked()){
							shopAdapter.data.add(i);
						}
					}else {
						if (stb2.isChecked()) {
							shopAdapter.data.add(i);
						}
					}
				}
			}
		} catch(Exception e){
			Log.w("Urland",e.getMessage(),e);
		}
		shopAdapter.notifyDataSetChanged();
	}

	@Override
	public void performUse(String amount, final InventoryItem item) {
		// An empty or non-numeric amount, zero and negative amounts do nothing.
		final Integer lAmount;
		try {
			lAmount = Integer.parseInt(amount);
		} catch (NumberFormatException e) {
			return;
		}
		if(lAmount > 0){

			// Hero creation always uses one item whatever amount was entered, lowers the local
			// count by one and reloads heroes after the server confirms.
			if(item.getAction().equals("createhero")){
				CreateHeroDialog.showDialog(this, new Runnable() {
					@Override
					public void run() {
						CommFactory.useItem(new Runnable() {
							@Override
							public void run() {
								ItemsActicity.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AndroidLauncher.getInstance().reduceInventoryAmount(item.getId(),1L);
										ItemsActicity.getInstance().updateList();
										CommFactory.loadHeroes(null);
									}
								});
							}
						}, (int) AndroidLauncher.getInstance().getServerId(),
								AndroidLauncher.getInstance().getCurrentCity().getId(),(int)item.getId(), 1,ItemsActicity.getInstance());
					}
				});
			}else if(item.getAction().equals("give:xp")){
				// The hero is read from SelectHeroDialog.selectedHero when the callback runs, and
				// the local count drops by the full amount used.
				SelectHeroDialog.showDialog(this,item, new Runnable() {
					@Override
					public void run() {
						CommFactory.useXpItem(ItemsActicity.this, SelectHeroDialog.selectedHero, lAmount, item, new Runnable() {
							@Override
							public void run() {
								ItemsActicity.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										AndroidLauncher.getInstance().reduceInventoryAmount(item.getId(),lAmount.intValue());
										ItemsActicity.getInstance().updateList();
										CommFactory.loadHeroes(null);
									}
								});
							}
						});
					}
				});
			} else {
				Log.i("Urland", "using " + lAmount + " of " + item.getName());

				// Built first so the same request can run directly or after the storage
				// confirmation below.
				Runnable r = new Runnable() {
					@Override
					public void run() {
						CommFactory.useItem(new Runnable() {
							@Override
							public void run() {
								ItemsActicity.getInstance().runOnUiThread(new Runnable() {
									@Override
									public void run() {
										ItemsActicity.getInstance().updateList();
										// give:plombium is tested before the general give: prefix.
										// The local balance grows by amount used times the item's
										// amount, e.g. 2 items of 50 add 100.
										if (item.getAction().equals("give:plombium")) {
											AndroidLauncher.getInstance().getPlayerData().setPlombium((int) (AndroidLauncher.getInstance().getPlayerData().getPlombium() + lAmount * item.getAmount()));
											ItemsActicity.this.updateTexts();
											ItemsActicity.this.updateShopList();
											CityViewActivity.getInstance().updateTexts();
										} else if (item.getAction().startsWith("give:")) {
											// Other give: actions leave the new values to the city
											// view's ping; wear items reload the equipment list
											// instead.
											CityViewActivity.getInstance().immediatePing();
										}else if (item.getAction().startsWith("wear")) {
											CommFactory.loadWearableInventory(new Runnable() {
												@Override
												public void run() {
													ItemsActicity.this.runOnUiThread(new Runnable() {
														@Override
														public void run() {
															updateEquipment();
														}
													});
												}
											});
										}
									}
								});
							}
						}, (int) AndroidLauncher.getInstance().getServerId(),
								AndroidLauncher.getInstance().getCurrentCity().getId(),(int)item.getId(), lAmount,ItemsActicity.getInstance());
					}
				};

				// For seven resource actions, current stock plus amount used times item amount is
				// compared with the city's maxStorage. Example: stone 900, max 1000, using 3 items
				// of 50 gives 1050, so the player is asked first. Other actions run at once.
				boolean needAsk = false;
				if(item.getAction().startsWith("give:") ){
					int maxStorage = AndroidLauncher.getInstance().getCurrentCity().getMaxStorage();
					if (item.getAction().equals("give:stone")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getStone() + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					} else if (item.getAction().equals("give:wood")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()  + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					} else if (item.getAction().equals("give:water")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()  + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					} else if (item.getAction().equals("give:ore")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()  + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					} else if (item.getAction().equals("give:plants")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()  + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					} else if (item.getAction().equals("give:gold")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()  + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					} else if (item.getAction().equals("give:flesh")&&
							AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()  + lAmount * item.getAmount() > maxStorage) {
						needAsk =  true;
					}
				}
				if(needAsk){
					// r is handed to the confirmation dialog rather than run here.
					ConfirmationDialog.confirm(this, R.string.reallyExceedResources, r);
				} else {
					r.run();
				}
			}
		}
	}

	/**
	 * Unlike performUse, the amount is parsed without catching NumberFormatException.
	 */
	@Override
	public void buyItem(String amount, final ShopItem item) {
		final Integer lAmount = Integer.parseInt(amount);
		if(lAmount > 0){
			// The product is widened to long before the comparison, e.g. 3 at price 200 gives 600
			// against the current plombium.
			Long price = (long) lAmount.intValue() * item.getPrice();
			if(price > AndroidLauncher.getInstance().getPlayerData().getPlombium()){
				// When the price exceeds the balance no purchase is sent; the dialog's callback
				// opens BuyPlombDialog instead.
				ConfirmationDialog.confirm(this,R.string.tooFewPlombium,new Runnable() {
					@Override
					public void run() {
						BuyPlombDialog.showDialog(ItemsActicity.this);
					}
				});
			} else {
				Log.i("Urland", "buying " + lAmount + " of " + item.getLinkedItem().getName());
				CommFactory.buyItem(lAmount,item,new Runnable() {
					@Override
					public void run() {
						ItemsActicity.getInstance().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// After the server confirms, the balance in player data is lowered
								// by amount times price and spendPlombium is called with that same
								// total.
								AndroidLauncher.getInstance().getPlayerData().setPlombium(AndroidLauncher.getInstance().getPlayerData().getPlombium() - lAmount * item.getPrice());
								AndroidLauncher.getInstance().spendPlombium(lAmount * item.getPrice());
								CityViewActivity.getInstance().updateTexts();
								updateShopList();
								updateList();
							}
						});
					}
				},this);
			}
		}
	}

	public void onWearClicked(WearableInventory wi){
		WearDetailDialog.showDialog(this,wi);
	}

	/**
	 * Radio behaviour: only the tab equal to what ends checked and pressed, and a value outside 1
	 * to 4 unchecks all four, so updateList then removes every row.
	 */
	public void toggle(int what){
		tb1.setChecked(what == 1);tb1.setPressed(what == 1);
		tb2.setChecked(what == 2);tb2.setPressed(what == 2);
		tb3.setChecked(what == 3);tb3.setPressed(what == 3);
		tb4.setChecked(what == 4);tb4.setPressed(what == 4);
		updateList();

	}

	/**
	 * Same radio behaviour for the three shop tabs, followed by a full rebuild of the shop list.
	 */
	public void stoggle(int what){
		stb1.setChecked(what == 1);stb1.setPressed(what == 1);
		stb2.setChecked(what == 2);stb2.setPressed(what == 2);
		stb3.setChecked(what == 3);stb3.setPressed(what == 3);
		updateShopList();

	}
}
