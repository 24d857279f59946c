/*
 * Shows one wearable from the player data and lets the user pick one of its up to six slots, a
 * stone item and an optional support item, then sends a link or unlink request through
 * CommFactory. The wearable's id comes from the "wearid" intent extra or from saved state. The
 * inventory loads asynchronously, and refreshItems fills the two horizontal lists when it arrives.
 * The fields linkPlace, selectedItem and supportItem hold the current choice, and the bar, slot
 * highlights and button text are recomputed from them after every change. Choosing a slot clears
 * the stone choice, so the slot is picked before the stone.
 */
package de.belrivex.urland.view;

import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.InventoryItem;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.dialogs.ConfirmationDialog;
import de.belrivex.urland.view.listdata.ItemAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.ProgressBarAnimation;

import java.util.LinkedList;
import java.util.List;

public class LinkActivity extends CoreActivity {

	/**
	 * Wearable being edited, looked up by id in onCreate; its slot setters are called after a
	 * server reply so the slot images match without reloading.
	 */
	private WearableInventory wear;
	private AnimationDrawable effect;
	/**
	 * Backing list handed to itemAdapter; refreshItems refills this same instance.
	 */
	private LinkedList<InventoryItem> enforceItems;
	private LinkedList<InventoryItem> supportItems;
	/**
	 * Stone currently chosen from the upper list, or null; only set to items whose owns count is
	 * above zero.
	 */
	private InventoryItem selectedItem;
	/**
	 * Optional support item from the lower list that raises the value in refreshProbability; null
	 * when none is chosen.
	 */
	private InventoryItem supportItem;
	/**
	 * Chosen slot number, 1 to 6, or 0 while no slot is chosen; performEnforce refuses to act on
	 * 0.
	 */
	protected int linkPlace = 0;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, R.layout.activity_link);

		updateTexts();

		// Stays 0 when the activity is started without extras.
		long wearid = 0;

		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				wearid = extras.getLong("wearid");
			}
		} else {
			// onSaveInstanceState stores the id with putSerializable, so it comes back boxed and
			// is unboxed here.
			wearid = (Long) savedInstanceState.getSerializable("wearid");
		}

		// read wearable
		wear = AndroidLauncher.getInstance().getPlayerData()
				.findWearableInventory(wearid);
		TextView tdetailName = (TextView) findViewById(R.id.detailName);
		tdetailName.setText(wear.getWearable().getName());

		TextView tdetailShort = (TextView) findViewById(R.id.detailShort);
		tdetailShort.setText(wear.getWearable().getDesc());

		// selectedItem and supportItem are still null here, so the bar animates to 0.
		refreshData();
		refreshProbability();

		final Button backButton = (Button) findViewById(R.id.back_button);
		backButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				LinkActivity.this.onBackPressed();
			}
		});

		final Button enforceButton = (Button) findViewById(R.id.enforce);
		enforceButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				LinkActivity.this.performEnforce();
			}
		});

		RecyclerView winventoryView = (RecyclerView) findViewById(R.id.winventory);
		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		winventoryView.setLayoutManager(layoutManager);
		enforceItems = new LinkedList<InventoryItem>();
		itemAdapter = new ItemAdapter(this, enforceItems);
		winventoryView.setAdapter(itemAdapter);
		winventoryView.setItemAnimator(new DefaultItemAnimator());
		// A click hands the item at that position to selectItem, which may turn it into a
		// deselect.
		itemAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectItem(itemAdapter.getItemAt(position));
			}
		});

		RecyclerView sinventoryView = (RecyclerView) findViewById(R.id.sinventory);
		LinearLayoutManager slayoutManager = new LinearLayoutManager(this);
		slayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		sinventoryView.setLayoutManager(slayoutManager);
		supportItems = new LinkedList<InventoryItem>();
		supportAdapter = new ItemAdapter(this, supportItems);
		sinventoryView.setAdapter(supportAdapter);
		sinventoryView.setItemAnimator(new DefaultItemAnimator());
		supportAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				selectSupport(supportAdapter.getItemAt(position));
			}
		});

		// Until this callback runs refreshItems, both lists stay empty.
		CommFactory.loadInventory(new Runnable() {
			@Override
			public void run() {
				refreshItems();
			}
		}, AndroidLauncher.getInstance().getServerId());

		// Stone details stay hidden until a stone or an occupied slot is selected.
		findViewById(R.id.stoneChosen).setVisibility(View.GONE);
	}

	private ItemAdapter itemAdapter;
	private ItemAdapter supportAdapter;

	/**
	 * Same rule as selectItem: null or an item with no owned copies clears the support choice. The
	 * adapter is redrawn to move its highlight and the bar is recomputed.
	 */
	private void selectSupport(InventoryItem item) {
		if (item == null || item.getOwns() <= 0) {
			supportItem = null;
			supportAdapter.setSelectedItem(null);
		} else {
			supportItem = item;
			supportAdapter.setSelectedItem(item);
		}
		supportAdapter.notifyDataSetChanged();

		refreshProbability();
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called; finish alone closes the screen.
		finish();
		Log.i("Urland", "Closing Forge");
	}

	/**
	 * Redraws the main image and the six slot views from wear. Slot n is shown only when the
	 * wearable has at least n slots; otherwise it is INVISIBLE, which keeps its space in the
	 * layout. Each visible slot shows the image for its stored value and selects itself on click.
	 * Called again after a successful link so the new stone appears.
	 */
	public void refreshData() {
		ImageView imgdetail = (ImageView) findViewById(R.id.detailimg);
		// The image is decoded only for a non-null, non-empty name; otherwise the view keeps its
		// previous content.
		if (wear.getWearable().getImg() != null && !"".equals(wear.getWearable().getImg())) {
			imgdetail.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(wear.getWearable().getImg())));
		}

		// slots: stone1 to stone6
		if (wear.getWearable().getSlots() < 6) {
			findViewById(R.id.slot6).setVisibility(View.INVISIBLE);
		} else {
			ImageView slot6img = (ImageView) findViewById(R.id.slot6);
			slot6img.setVisibility(View.VISIBLE);
			slot6img.setImageResource(AndroidLauncher.getInstance()
				.translateStoneToImage(wear.getSlot6()));

			slot6img.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					LinkActivity.this.selectSlot(6);
				}
			});
		}

		if (wear.getWearable().getSlots() < 5) {
			findViewById(R.id.slot5).setVisibility(View.INVISIBLE);
		} else {
			ImageView slot5img = (ImageView) findViewById(R.id.slot5);
			slot5img.setVisibility(View.VISIBLE);
			slot5img.setImageResource(AndroidLauncher.getInstance()
					.translateStoneToImage(wear.getSlot5()));
			slot5img.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					LinkActivity.this.selectSlot(5);
				}
			});
		}

		if (wear.getWearable().getSlots() < 4) {
			findViewById(R.id.slot4).setVisibility(View.INVISIBLE);
		} else {
			ImageView slot4img = (ImageView) findViewById(R.id.slot4);
			slot4img.setVisibility(View.VISIBLE);
			slot4img.setImageResource(AndroidLauncher.getInstance()
				.translateStoneToImage(wear.getSlot4()));
			slot4img.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					LinkActivity.this.selectSlot(4);
				}
			});
		}

		if (wear.getWearable().getSlots() < 3) {
			findViewById(R.id.slot3).setVisibility(View.INVISIBLE);
		} else {
			ImageView slot3img = (ImageView) findViewById(R.id.slot3);
			slot3img.setVisibility(View.VISIBLE);
			slot3img.setImageResource(AndroidLauncher.getInstance().translateStoneToImage(wear.getSlot3()));
			slot3img.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					LinkActivity.this.selectSlot(3);
				}
			});
		}

		if (wear.getWearable().getSlots() < 2) {
			findViewById(R.id.slot2).setVisibility(View.INVISIBLE);
		} else {
			ImageView slot2img = (ImageView) findViewById(R.id.slot2);
			slot2img.setVisibility(View.VISIBLE);
			slot2img.setImageResource(AndroidLauncher.getInstance().translateStoneToImage(wear.getSlot2()));
			slot2img.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					LinkActivity.this.selectSlot(2);
				}
			});
		}

		if (wear.getWearable().getSlots() < 1) {
			findViewById(R.id.slot1).setVisibility(View.INVISIBLE);
		} else {
			ImageView slot1img = (ImageView) findViewById(R.id.slot1);
			slot1img.setVisibility(View.VISIBLE);
			slot1img.setImageResource(AndroidLauncher.getInstance()
					.translateStoneToImage(wear.getSlot1()));
			slot1img.setOnClickListener(new Button.OnClickListener() {
				public void onClick(View v) {
					LinkActivity.this.selectSlot(1);
				}
			});
		}
	}

	/**
	 * Success value shown as a percentage, animated from the bar's current progress over one
	 * second. With a stone, the base is 100 minus ten times its amount, raised to at least 1, then
	 * the support amount is added and the result capped at 100. Example: amount 3 gives 70, plus
	 * support 5 gives 75; amount 12 gives -20, raised to 1, plus 5 gives 6. With no stone the
	 * target is 0.
	 */
	public void refreshProbability() {
		ProgressBar pbar = (ProgressBar) findViewById(R.id.progressbar);
		pbar.setMax(100);
		int newVal = 0;
		if (selectedItem != null) {
			newVal =
					(int) (100 - selectedItem.getAmount() * 10);
			// The floor is applied before support is added, so a high-amount stone still starts
			// from 1.
			if (newVal < 1) {
				newVal = 1;
			}
			if (supportItem != null) {
				newVal += supportItem.getAmount();
			}
			if (newVal > 100) {
				newVal = 100;
			}
		}
		ProgressBarAnimation anim = new ProgressBarAnimation(
				pbar, pbar.getProgress(), newVal);
		anim.setDuration(1000);
		pbar.startAnimation(anim);
	}

	// slot where stone shall be put in
	public void selectSlot(int slot) {
		// Clearing the stone choice first hides the stone details and resets the bar; the code
		// below then shows details again only for an occupied slot.
		linkPlace = slot;
		selectItem(null);

		// Exactly one slot gets the selected background; all others are reset, hidden ones
		// included.
		findViewById(R.id.slot1).setBackgroundResource(linkPlace == 1 ? R.drawable.slotsel : R.drawable.slotempty);
		findViewById(R.id.slot2).setBackgroundResource(linkPlace == 2 ? R.drawable.slotsel : R.drawable.slotempty);
		findViewById(R.id.slot3).setBackgroundResource(linkPlace == 3 ? R.drawable.slotsel : R.drawable.slotempty);
		findViewById(R.id.slot4).setBackgroundResource(linkPlace == 4 ? R.drawable.slotsel : R.drawable.slotempty);
		findViewById(R.id.slot5).setBackgroundResource(linkPlace == 5 ? R.drawable.slotsel : R.drawable.slotempty);
		findViewById(R.id.slot6).setBackgroundResource(linkPlace == 6 ? R.drawable.slotsel : R.drawable.slotempty);

		// and fill in whatever info may be known about something stored in the slot
		int stone = 0;
		if (linkPlace == 1) {
			stone = wear.getSlot1();
		} else if (linkPlace == 2) {
			stone = wear.getSlot2();
		} else if (linkPlace == 3) {
			stone = wear.getSlot3();
		} else if (linkPlace == 4) {
			stone = wear.getSlot4();
		} else if (linkPlace == 5) {
			stone = wear.getSlot5();
		} else if (linkPlace == 6) {
			stone = wear.getSlot6();
		}
		// An empty slot (0) leaves the details hidden, as selectItem(null) left them. For an
		// occupied slot, the effect text uses the stored value divided by 100 with integer
		// division, so 305 gives 3.
		if (stone != 0) {
			findViewById(R.id.stoneChosen).setVisibility(View.VISIBLE);
			ImageView stoneimg = (ImageView) findViewById(R.id.stoneimg);
			stoneimg.setImageResource(AndroidLauncher.getInstance().translateStoneToImage(stone));
			TextView stonename = (TextView) findViewById(R.id.stonenname);
			stonename.setText(AndroidLauncher.getInstance().translateStoneToText(stone));
			TextView stoneeffect = (TextView) findViewById(R.id.stoneeffect);
			String stonetype = AndroidLauncher.getInstance().translateStoneToType(stone);
			stoneeffect.setText(AndroidLauncher.getInstance().getStoneText(stonetype, stone / 100));

			// selectItem(null) above has already cleared selectedItem, so here the button gets the
			// unlink text.
			final Button enforce = (Button) findViewById(R.id.enforce);
			if (selectedItem != null) {
				enforce.setText(R.string.linkButton);
			} else {
				enforce.setText(R.string.unlinkButton);
			}
		}
	}


	public void selectItem(InventoryItem item) {
		// An item with no owned copies cannot be chosen and acts as a deselect.
		if (item == null || item.getOwns() <= 0) {
			selectedItem = null;
			itemAdapter.setSelectedItem(null);
		} else {
			selectedItem = item;
			itemAdapter.setSelectedItem(item);
		}
		// Redraw so the adapter moves its highlight.
		itemAdapter.notifyDataSetChanged();

		refreshProbability();

		if (selectedItem == null) {
			findViewById(R.id.stoneChosen).setVisibility(View.GONE);
		} else {
			// show selected item on top
			findViewById(R.id.stoneChosen).setVisibility(View.VISIBLE);
			ImageView stoneimg = (ImageView) findViewById(R.id.stoneimg);
			if (selectedItem.getImg() != null
					&& !"".equals(selectedItem.getImg())) {
				stoneimg.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(selectedItem.getImg())));
			}
			TextView stonename = (TextView) findViewById(R.id.stonenname);
			// In this branch item is the same object as selectedItem.
			stonename.setText(item.getName());
			TextView stoneeffect = (TextView) findViewById(R.id.stoneeffect);
			// The type is the part of the action after its last colon, so "stone:x" gives "x"; an
			// action with no colon is used whole because lastIndexOf returns -1.
			String stonetype = selectedItem.getAction().substring(selectedItem.getAction().lastIndexOf(":") + 1);

			stoneeffect.setText(AndroidLauncher.getInstance().getStoneText(stonetype, (int) selectedItem.getAmount()));

			final Button bLinkButton = (Button) findViewById(R.id.enforce);
			// The button shows link text when no slot is chosen or the chosen slot holds a value
			// below 1, and unlink text when it holds a stone. performEnforce applies the same
			// test.
			if (linkPlace == 0
					|| (linkPlace == 1 && wear.getSlot1() < 1)
					|| (linkPlace == 2 && wear.getSlot2() < 1)
					|| (linkPlace == 3 && wear.getSlot3() < 1)
					|| (linkPlace == 4 && wear.getSlot4() < 1)
					|| (linkPlace == 5 && wear.getSlot5() < 1)
					|| (linkPlace == 6 && wear.getSlot6() < 1)) {
				bLinkButton.setText(R.string.linkButton);
			} else {
				bLinkButton.setText(R.string.unlinkButton);
			}
		}
	}

	/**
	 * Acts on the current choice in three ways: it asks for a slot when linkPlace is 0, offers to
	 * unlink when the chosen slot holds a value of 1 or more, and otherwise tries to link the
	 * selected stone. Each request goes through a confirmation dialog before CommFactory is
	 * called.
	 */
	public void performEnforce() {
		if (linkPlace == 0) {
			CustomToast.showToast(this, this.getString(R.string.chooseLinkPlace));
		} else if (linkPlace != 0
				&& (linkPlace != 1 || wear.getSlot1() >= 1)
				&& (linkPlace != 2 || wear.getSlot2() >= 1)
				&& (linkPlace != 3 || wear.getSlot3() >= 1)
				&& (linkPlace != 4 || wear.getSlot4() >= 1)
				&& (linkPlace != 5 || wear.getSlot5() >= 1)
				&& (linkPlace != 6 || wear.getSlot6() >= 1)) { // unlink
			// The server callback is posted to the UI thread, where the local slot is set to 0 and
			// the activity closes.
			ConfirmationDialog.confirm(this, R.string.reallyUnlink, new Runnable() {
				@Override
				public void run() {
					CommFactory.unlinkWear(LinkActivity.this, AndroidLauncher.getInstance().getServerId(), wear, linkPlace, new Runnable() {
						@Override
						public void run() {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (linkPlace == 1) {
										wear.setSlot1(0);
									} else if (linkPlace == 2) {
										wear.setSlot2(0);
									} else if (linkPlace == 3) {
										wear.setSlot3(0);
									} else if (linkPlace == 4) {
										wear.setSlot4(0);
									} else if (linkPlace == 5) {
										wear.setSlot5(0);
									} else if (linkPlace == 6) {
										wear.setSlot6(0);
									}

									finish();
								}
							});
						}
					});
				}
			});
		} else { // link
			// Guards against a missing stone or one with no copies left.
			if (selectedItem == null || selectedItem.getOwns() == 0) {
				CustomToast.showToast(this, this.getString(R.string.choosestone));
			} else if (selectedItem.getAmount() > 5
					&& wear.getWearable().getLvl() < 20) {
				// Stones with an amount above 5 need a wearable of level 20 or more; amount 6 on a
				// level 15 wearable stops here.
				CustomToast.showToast(this, this.getString(R.string.requireWear20));
			} else {

				// success
				final Runnable onSuccess = new Runnable() {
					@Override
					public void run() {
						// On success the slot value is computed from the stone's action and
						// amount, the slot images are redrawn, the stone choice is cleared and the
						// inventory is reloaded.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (linkPlace == 1) {
									wear.setSlot1(AndroidLauncher.getInstance().translateStoneItemToInt(selectedItem.getAction(), selectedItem.getAmount()));
								} else if (linkPlace == 2) {
									wear.setSlot2(AndroidLauncher.getInstance().translateStoneItemToInt(selectedItem.getAction(), selectedItem.getAmount()));
								} else if (linkPlace == 3) {
									wear.setSlot3(AndroidLauncher.getInstance().translateStoneItemToInt(selectedItem.getAction(), selectedItem.getAmount()));
								} else if (linkPlace == 4) {
									wear.setSlot4(AndroidLauncher.getInstance().translateStoneItemToInt(selectedItem.getAction(), selectedItem.getAmount()));
								} else if (linkPlace == 5) {
									wear.setSlot5(AndroidLauncher.getInstance().translateStoneItemToInt(selectedItem.getAction(), selectedItem.getAmount()));
								} else if (linkPlace == 6) {
									wear.setSlot6(AndroidLauncher.getInstance().translateStoneItemToInt(selectedItem.getAction(), selectedItem.getAmount()));
								}

								refreshData();
								selectItem(null);

								CommFactory.loadInventory(new Runnable() {
									@Override
									public void run() {
										refreshItems();
									}
								}, AndroidLauncher.getInstance().getServerId());
							}
						});
					}
				};

				// fail
				final Runnable onFail = new Runnable() {
					@Override
					public void run() {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								CustomToast.showToast(LinkActivity.this, LinkActivity.this.getString(R.string.linkingFailed));

								// The stone copy is counted as spent locally: owns drops by one,
								// and reselecting the stone deselects it when no copies remain,
								// since selectItem treats owns <= 0 as none. refreshItems then
								// leaves it out of the list.
								selectedItem.setOwns(selectedItem.getOwns() - 1);
								selectItem(selectedItem);
								refreshItems();
								refreshProbability();
								refreshData();

							}
						});
					}
				};

				// The request is sent only after the user confirms, and selectedItem, supportItem
				// and linkPlace are read from the fields at that moment.
				ConfirmationDialog.confirm(this, R.string.reallyLink, new Runnable() {
					@Override
					public void run() {
						CommFactory.linkWear(LinkActivity.this, AndroidLauncher.getInstance().getServerId(), selectedItem,
								wear, linkPlace, supportItem, onFail, onSuccess);
					}
				});
			}
		}
	}

	/**
	 * Rebuilds both lists from the launcher's inventory.
	 */
	public void refreshItems() {
		//load items
		final List<InventoryItem> lenforce = new LinkedList<InventoryItem>();
		final List<InventoryItem> lsupport = new LinkedList<InventoryItem>();
		for (InventoryItem item : AndroidLauncher.getInstance().getInventory()) {
			// Items with a null action or no owned copies go into neither list; actions starting
			// with "stone:" are stones, and those starting with "linkhammer" are support items.
			if (item.getAction() != null && item.getAction().startsWith("stone:") && item.getOwns() > 0) {
				lenforce.add(item);
			} else if (item.getAction() != null && item.getAction().startsWith("linkhammer") && item.getOwns() > 0) {
				lsupport.add(item);
			}
		}
		// The lists are cleared and refilled in place because the adapters were built on these
		// same instances. Assigning new lists would leave the adapters showing old data.
		// Can be called from the inventory load callback, so list, adapter and visibility
		// changes go through the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				enforceItems.clear();
				enforceItems.addAll(lenforce);
				supportItems.clear();
				supportItems.addAll(lsupport);
				itemAdapter.notifyDataSetChanged();
				supportAdapter.notifyDataSetChanged();

				// An empty list is replaced by its placeholder view.
				if (enforceItems.isEmpty()) {
					findViewById(R.id.noEnforce).setVisibility(View.VISIBLE);
					findViewById(R.id.winventory).setVisibility(View.GONE);
				} else {
					findViewById(R.id.noEnforce).setVisibility(View.GONE);
					findViewById(R.id.winventory).setVisibility(View.VISIBLE);
				}

				if (supportItems.isEmpty()) {
					findViewById(R.id.noSupport).setVisibility(View.VISIBLE);
					findViewById(R.id.sinventory).setVisibility(View.GONE);
				} else {
					findViewById(R.id.noSupport).setVisibility(View.GONE);
					findViewById(R.id.sinventory).setVisibility(View.VISIBLE);
				}
			}
		});
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Read back under the same key in onCreate when the activity is recreated.
		outState.putSerializable("wearid", wear.getId());
	}
}
