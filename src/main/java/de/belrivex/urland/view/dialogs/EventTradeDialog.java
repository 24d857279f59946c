/*
 * Runs a trade dialog for an event, built as a pager with paging turned off over three inflated
 * pages: resources to give, the amounts that could be received, and the player's wearable
 * inventory for selling. The two toggle buttons jump between the resource page and the inventory
 * page, and back steps one page down. A trade takes two calls: performTrade checks the typed
 * amount against the event's rate and fills the receive list, then acceptTrade sends the chosen
 * pair through CommFactory.trade and adjusts the current city's stored resources in its callback.
 * tradeAmount and tradeItem carry state between those calls, so acceptTrade needs performTrade to
 * have run first.
 */
package de.belrivex.urland.view.dialogs;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.communication.CommFactory;
import de.belrivex.urland.pojo.City;
import de.belrivex.urland.pojo.Event;
import de.belrivex.urland.pojo.Hero;
import de.belrivex.urland.pojo.WearableInventory;
import de.belrivex.urland.view.listdata.CostHolder;
import de.belrivex.urland.view.listdata.ResourceTradeAdapter;
import de.belrivex.urland.view.listdata.ScreenSlidePagerAdapter;
import de.belrivex.urland.view.listdata.TradeReceiveAdapter;
import de.belrivex.urland.view.listdata.WearableAdapter;
import de.belrivex.urland.view.util.CustomToast;
import de.belrivex.urland.view.util.CustomViewPager;

import java.util.LinkedList;

public class EventTradeDialog extends CustomDialogClass {

	
	/**
	 * Builds and shows a cancelable dialog in one step; the caller keeps no reference to it.
	 */
	public static void showDialog(Activity a,City city,Event event) {
		EventTradeDialog cd = new EventTradeDialog(a,city,event);
		cd.setCancelable(true);
		cd.show();
	}

	
	private ResourceTradeAdapter giveAdapter;
	private TradeReceiveAdapter receiveAdapter;
	private WearableAdapter wearAdapter;
	private ToggleButton tb1,tb2;
	/**
	 * Rows of the confirm page; this same list instance is given to receiveAdapter and is cleared
	 * and refilled by performTrade.
	 */
	private LinkedList<CostHolder>tradelist;
	/**
	 * Amount typed on the give page, stored by performTrade and read by acceptTrade's callback.
	 */
	private Long tradeAmount;
	/**
	 * tradeItem is the resource given and receiveItem the resource received; acceptTrade tells
	 * them apart only by their drawable ids.
	 */
	private CostHolder tradeItem,receiveItem;
	private CustomViewPager mPager;
	private ScreenSlidePagerAdapter mPagerAdapter;
	private View mAScene,mBScene,mCScene;
	private ListView wearList;
	private final City city;
	private final Event event;
	
    public EventTradeDialog(Activity a,City city,Event event) {
		super(a,R.layout.dialog_eventtrade);
		this.city = city;
		this.event = event;
		this.useBackground = false;
		this.fullScreen = false;
	}
    
    @Override
    public void onCreate(Bundle saved){
    	super.onCreate(saved);

    	LayoutInflater li = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);

    	tb1 = (ToggleButton) findViewById(R.id.toggle1);
    	tb1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle(1);
				
			}
		});
    	
    	tb2 = (ToggleButton) findViewById(R.id.toggle2);
    	tb2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				toggle(2);
			}
		});
    	
    	// mPager is still null at this point, so each inflate returns its layout's root view
    	// without attaching it; the three views are handed to the pager adapter further down.
    	mAScene = li.inflate(R.layout.fragment_traderesources1, mPager);
    	mAScene.setTag("resources");
    	mBScene = li.inflate(R.layout.fragment_traderesources2, mPager);
    	mBScene.setTag("confirm");
    	mCScene = li.inflate(R.layout.fragment_tradearmor, mPager);
    	mCScene.setTag("armor");
    	
    	TextView nameText = (TextView) mAScene.findViewById(R.id.detailName);
        nameText.setText(event.getName());
        
        TextView shortText = (TextView) mAScene.findViewById(R.id.detailShort);
        shortText.setText(event.getDescription());


        // The image is loaded only for a non-empty image name; otherwise the layout's default
        // image stays.
        if(!"".equals(event.getImage()) && event.getImage()!=null){
	        ImageView eventImg = (ImageView) mAScene.findViewById(R.id.detailimg);   
	        eventImg.setImageBitmap(BitmapFactory.decodeStream(AndroidLauncher.getInstance().getImage(event.getImage())));
        }
    	
        // A missing or zero rate is replaced by 3 before any row is built, which also keeps the
        // divisions in performTrade and in the trade callback away from zero.
        if(event.getKindExtension()==null||event.getKindExtension()==0)event.setKindExtension(3L);
        
        ListView reslist = (ListView) mAScene.findViewById(R.id.reslist); 
        LinkedList<CostHolder>list = new LinkedList<CostHolder>();
    	// Each row pairs a resource icon and label with the event's rate and the current city's
    	// stock of that resource; the drawable id is what later identifies the resource in
    	// acceptTrade.
    	list.add(new CostHolder(R.drawable.res_flesh,c.getString(R.string.flesh), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
    	list.add(new CostHolder(R.drawable.res_gold,c.getString(R.string.gold), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
    	list.add(new CostHolder(R.drawable.res_ore,c.getString(R.string.ore), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
        list.add(new CostHolder(R.drawable.res_plant,c.getString(R.string.plants), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
        list.add(new CostHolder(R.drawable.res_stone,c.getString(R.string.stone), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
        list.add(new CostHolder(R.drawable.res_wood,c.getString(R.string.wood), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
        list.add(new CostHolder(R.drawable.res_water,c.getString(R.string.water), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
        giveAdapter = new ResourceTradeAdapter(this,list,event);
        reslist.setAdapter(giveAdapter);
        
        ListView prereveivelist = (ListView) mBScene.findViewById(R.id.reslist); 
        tradelist = new LinkedList<CostHolder>();
        receiveAdapter = new TradeReceiveAdapter(this,tradelist,event);
        prereveivelist.setAdapter(receiveAdapter);
        
    	// Starts with an empty list; fillWearables loads the player's inventory once the pager is
    	// set up.
    	wearList  = (ListView)mCScene.findViewById(R.id.reslist);
		wearAdapter = new WearableAdapter(c,new LinkedList<WearableInventory>());
		wearList.setAdapter(wearAdapter);
		// Tapping any item tries to sell it; sell refuses items that a hero is wearing.
		wearList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				WearableInventory wi = wearAdapter.getItem(position);
				sell(wi);
				
			}
		});
        
        // On the first two pages No behaves like back: it steps one page down, or closes the
        // dialog from the first page.
        Button button = (Button) mAScene.findViewById(R.id.no_button);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onBackPressed();
				
			}
		});
		
		 button = (Button) mBScene.findViewById(R.id.no_button);
			button.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					onBackPressed();
					
				}
			});
			
		 // The inventory page's No closes the dialog outright instead of stepping back a page.
		 button = (Button) mCScene.findViewById(R.id.no_button);
			button.setOnClickListener(new android.view.View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					dismiss();
					
				}
			});
        
        // The pager is looked up only after the pages exist, and swiping is off, so pages change
        // only through toggle, back and performTrade.
        mPager = (CustomViewPager) findViewById(R.id.pager);
        mPager.setPagingEnabled(false);
        mPagerAdapter = new ScreenSlidePagerAdapter();
        mPagerAdapter.setViews(new View[]{mAScene,mBScene,mCScene});
        mPager.setAdapter(mPagerAdapter);
        // Opens on the resource page with the first toggle checked.
        toggle(1);
        fillWearables();
        
    }
    
	private void fillWearables() {
		// Replaces the adapter's whole data with the player's current wearable inventory, so
		// repeated calls after a sale never duplicate entries.
		wearAdapter.getData().clear();
		wearAdapter.getData().addAll(AndroidLauncher.getInstance().getPlayerData().getWearableInventory());
		wearAdapter.notifyDataSetChanged();
	}
    
    /**
     * Checks every hero's worn ids against the item's id; on any match an info dialog names the
     * hero (the last match when several wear it) and the sale stops. Otherwise WearSellDialog
     * runs, and its callback requests the inventory again through CommFactory, removes the item
     * from the local inventory and redraws the list.
     */
    private void sell(final WearableInventory weather){
		Hero howner = null;
		for(Hero h:AndroidLauncher.getInstance().getPlayerData().getHeroes()){
			for(Long l: h.getWear()){
				if(l.equals(weather.getId())){
					howner = h;
				}
			}
		}
		
		if(howner!=null){
			InfoDialog.show(c, c.getString(R.string.cannotSell,howner.getName()));			
		}else{
			WearSellDialog.show(c, weather,new Runnable() {
				
				@Override
				public void run() {
					CommFactory.loadInventory(null, AndroidLauncher.getInstance().getServerId());
					AndroidLauncher.getInstance().getPlayerData().getWearableInventory().remove(weather);
					// The list refresh is posted to the UI thread because adapter changes must
					// happen there, whatever thread runs the sell callback.
					c.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							fillWearables();
							
						}
					});
				}
			});
			
		}
    }
    
    /**
     * Only 1 selects the resource page at index 0; any other value shows the inventory page at
     * index 2. Both toggles take their checked and pressed state from which, so exactly one looks
     * active.
     */
    private void toggle(int which){
    	if(which==1){

        	mPager.setCurrentItem(0);
    	}else{

        	mPager.setCurrentItem(2);
    	}
    	tb1.setChecked(which==1);
    	tb1.setPressed(which==1);
    	tb2.setChecked(which==2);
    	tb2.setPressed(which==2);
    }
    
    @Override
    public void onBackPressed() {
        // Steps from index 2 to 1 and from 1 to 0; only on index 0 does the dialog itself close.
        if (mPager.getCurrentItem() > 0) {
            // Otherwise, select the previous step.
            mPager.setCurrentItem(mPager.getCurrentItem() - 1);
        } else {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button.
            super.onBackPressed();
        }
    } 
    
    
	/**
	 * Parses the typed amount and acts only when it is at least the event rate; smaller amounts
	 * leave the page unchanged. The received amount is the integer quotient: with rate 3 and input
	 * 10, receiving is 3, each of the seven receive rows reads like "3 gold", and the pager moves
	 * to the confirm page. A non-numeric string makes Long.parseLong throw.
	 */
	public void performTrade(String string,CostHolder holder) {
		Long l = Long.parseLong(string);
		if(l>=event.getKindExtension()){
			tradeAmount = l;
			tradeItem = holder;
			Long receiving = l/event.getKindExtension();
			mPager.setCurrentItem(1);
			tradelist.clear();
			// Rows keep the same drawable ids as the give list so acceptTrade can map them back to
			// resources; only the label carries the received count.
			tradelist.add(new CostHolder(R.drawable.res_flesh,receiving.toString()+" "+c.getString(R.string.flesh), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()));
			tradelist.add(new CostHolder(R.drawable.res_gold,receiving.toString()+" "+c.getString(R.string.gold), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()));
			tradelist.add(new CostHolder(R.drawable.res_ore,receiving.toString()+" "+c.getString(R.string.ore), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()));
	        tradelist.add(new CostHolder(R.drawable.res_plant,receiving.toString()+" "+c.getString(R.string.plants), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()));
	        tradelist.add(new CostHolder(R.drawable.res_stone,receiving.toString()+" "+c.getString(R.string.stone), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()));
	        tradelist.add(new CostHolder(R.drawable.res_wood,receiving.toString()+" "+c.getString(R.string.wood), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()));
	        tradelist.add(new CostHolder(R.drawable.res_water,receiving.toString()+" "+c.getString(R.string.water), event.getKindExtension(), AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()));
	        
		
	        receiveAdapter.notifyDataSetChanged();
		}
		
	}
    
	/**
	 * Translates the drawable ids of the given and the chosen resource into the resource names
	 * sent to CommFactory.trade; an unmatched id leaves that name empty.
	 */
	public void acceptTrade(CostHolder holder){
		receiveItem = holder;
		String give = "", 
				receive = "";
		switch (tradeItem.getBitmap()) {
		
		case R.drawable.res_wood:
			give = "wood";
			break;
		case R.drawable.res_gold:
			give = "gold";
			break;
		case R.drawable.res_flesh:
			give = "flesh";
			break;
		case R.drawable.res_water:
			give = "water";
			break;
		case R.drawable.res_stone:
			give = "stone";
			break;
		case R.drawable.res_ore:
			give = "ore";
			break;
		case R.drawable.res_plant:
			give = "plant";
			break;
		default:
			break;
		}
		
		switch (holder.getBitmap()) {
		
		case R.drawable.res_wood:
			receive = "wood";
			break;
		case R.drawable.res_gold:
			receive = "gold";
			break;
		case R.drawable.res_flesh:
			receive = "flesh";
			break;
		case R.drawable.res_water:
			receive = "water";
			break;
		case R.drawable.res_stone:
			receive = "stone";
			break;
		case R.drawable.res_ore:
			receive = "ore";
			break;
		case R.drawable.res_plant:
			receive = "plant";
			break;
		default:
			break;
		}
		
		
		// The callback deducts the full tradeAmount from the given resource and adds tradeAmount
		// divided by the rate to the received one, then shows a toast and closes the dialog. With
		// rate 3 and amount 10, 10 is removed and 3 added; the remainder of 1 is not given back.
		CommFactory.trade(give, tradeAmount, receive, event, new Runnable() {
			
			@Override
			public void run() {
				switch (tradeItem.getBitmap()) {
				case R.drawable.res_wood:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setWood((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()-tradeAmount));
					break;
				case R.drawable.res_gold:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setGold((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()-tradeAmount));
					break;
				case R.drawable.res_flesh:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setFlesh((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()-tradeAmount));
					break;
				case R.drawable.res_water:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setWater((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()-tradeAmount));
					break;
				case R.drawable.res_stone:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setStone((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()-tradeAmount));
					break;
				case R.drawable.res_ore:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setOre((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()-tradeAmount));
					break;
				case R.drawable.res_plant:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setPlant((int)(AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()-tradeAmount));
					break;		
				default:
					break;
				}
				// Recomputed here from the saved amount and rate rather than read from the receive
				// row's label.
				int plusAmount = (int) (tradeAmount/event.getKindExtension());
				switch (receiveItem.getBitmap()) {
				case R.drawable.res_wood:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setWood(AndroidLauncher.getInstance().getCurrentCity().getResources().getWood()+plusAmount);
					break;
				case R.drawable.res_gold:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setGold(AndroidLauncher.getInstance().getCurrentCity().getResources().getGold()+plusAmount);
					break;
				case R.drawable.res_flesh:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setFlesh(AndroidLauncher.getInstance().getCurrentCity().getResources().getFlesh()+plusAmount);
					break;
				case R.drawable.res_water:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setWater(AndroidLauncher.getInstance().getCurrentCity().getResources().getWater()+plusAmount);
					break;
				case R.drawable.res_stone:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setStone(AndroidLauncher.getInstance().getCurrentCity().getResources().getStone()+plusAmount);
					break;
				case R.drawable.res_ore:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setOre(AndroidLauncher.getInstance().getCurrentCity().getResources().getOre()+plusAmount);
					break;
				case R.drawable.res_plant:
					AndroidLauncher.getInstance().getCurrentCity().getResources().setPlant(AndroidLauncher.getInstance().getCurrentCity().getResources().getPlant()+plusAmount);
					break;		
				default:
					break;
				}
				
				CustomToast.showToast(c, c.getString(R.string.tradePerformed));
				dismiss();
			}
		});
		
	}

}
