/*
 * Shows the player's own market offers, one row per offer. Each row pairs what is offered with
 * what is wanted and has a button that removes the offer. Each side is either an inventory item,
 * drawn from its image key and name, or a resource string mapped to a fixed drawable and a
 * localized name. Removal goes through the hosting context, which must be a BuildActivity. setData
 * swaps in a new offer list and notifies the list view.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.MarketOffer;
import de.belrivex.urland.view.BuildActivity;

import java.util.List;

public class OwnMarketAdapter extends ArrayAdapter<MarketOffer> {
	Context context;
	List<MarketOffer> data = null;

	public OwnMarketAdapter(Context context, List<MarketOffer> data) {
		super(context, R.layout.ownmarket_row, data);
		this.context = context;
		this.data = data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		CIViewHolder holder;

		// Child views are looked up once per inflated row and kept in a CIViewHolder stored as the
		// row's tag.
		if (row == null) {
			LayoutInflater inflater = LayoutInflater.from(context);
			row = inflater.inflate(R.layout.ownmarket_row, parent, false);
			holder = new CIViewHolder();

			holder.btn = (Button) row.findViewById(R.id.use_button);
			holder.img = (ImageView) row.findViewById(R.id.detailimg);
			holder.img2 = (ImageView) row.findViewById(R.id.detailimg2);

			holder.name = (TextView) row.findViewById(R.id.detailName);
			holder.name2 = (TextView) row.findViewById(R.id.detailName2);
			holder.amount = (TextView) row.findViewById(R.id.detailShort);

			row.setTag(holder);
		} else {
			holder = (CIViewHolder) row.getTag();
		}

		MarketOffer offer = data.get(position);

		// The holder remembers the bound position, so the button listener reads the holder at
		// click time and removes the offer this recycled row currently shows.
		holder.position = position;
		if (offer.getOfferItem()!=null) {
			
			if (offer.getOfferItem()!=null && offer.getOfferItem().getImg()!=null) {
				holder.img.setImageBitmap(AndroidLauncher.getInstance().getBitmap(offer.getOfferItem().getImg()));
			}
			holder.name.setText(offer.getOfferItem().getName());
		} else {
			// Without an offered item, the offered resource string picks the icon and the name; a
			// string other than these seven sets neither.
			if (offer.getOfferResource().equals("flesh")) {
				holder.img.setImageResource(R.drawable.res_flesh);
				holder.name.setText(context.getString(R.string.flesh));
			}
			else if (offer.getOfferResource().equals("water")) {
				holder.img.setImageResource(R.drawable.res_water);
				holder.name.setText(context.getString(R.string.water));
			}
			else if (offer.getOfferResource().equals("wood")) {
				holder.img.setImageResource(R.drawable.res_wood);
				holder.name.setText(context.getString(R.string.wood));
			}
			else if (offer.getOfferResource().equals("plant")) {
				holder.img.setImageResource(R.drawable.res_plant);
				holder.name.setText(context.getString(R.string.plants));
			}
			else if (offer.getOfferResource().equals("ore")) {
				holder.img.setImageResource(R.drawable.res_ore);
				holder.name.setText(context.getString(R.string.ore));
			}
			else if (offer.getOfferResource().equals("stone")) {
				holder.img.setImageResource(R.drawable.res_stone);
				holder.name.setText(context.getString(R.string.stone));
			}
			else if (offer.getOfferResource().equals("gold")) {
				holder.img.setImageResource(R.drawable.res_gold);
				holder.name.setText(context.getString(R.string.gold));
			}
		}
		if (offer.getWantItem()!=null) {
			
			if (offer.getWantItem()!=null && offer.getWantItem().getImg()!=null) {
				holder.img2.setImageBitmap(AndroidLauncher.getInstance().getBitmap(offer.getWantItem().getImg()));
			}
			// The wanted side is prefixed with the wanted amount, so amount 5 and item name Axe
			// give "5x Axe".
			holder.name2.setText(offer.getWantAmount()+"x "+offer.getWantItem().getName());
		} else {
			// These are the same seven resource strings as on the offered side, each also prefixed
			// with the wanted amount and "x ".
			if (offer.getWantResource().equals("flesh")) {
				holder.img2.setImageResource(R.drawable.res_flesh);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.flesh));
			}
			else if (offer.getWantResource().equals("water")) {
				holder.img2.setImageResource(R.drawable.res_water);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.water));
			}
			else if (offer.getWantResource().equals("wood")) {
				holder.img2.setImageResource(R.drawable.res_wood);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.wood));
			}
			else if (offer.getWantResource().equals("plant")) {
				holder.img2.setImageResource(R.drawable.res_plant);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.plants));
			}
			else if (offer.getWantResource().equals("ore")) {
				holder.img2.setImageResource(R.drawable.res_ore);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.ore));
			}
			else if (offer.getWantResource().equals("stone")) {
				holder.img2.setImageResource(R.drawable.res_stone);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.stone));
			}
			else if (offer.getWantResource().equals("gold")) {
				holder.img2.setImageResource(R.drawable.res_gold);
				holder.name2.setText(offer.getWantAmount()+"x "+context.getString(R.string.gold));
			}
		}
		
		// The offered amount is passed as the format argument of the offeredAmount string.
		holder.amount.setText(context.getString(R.string.offeredAmount, offer.getOfferAmount()));

		// The button carries the holder as its tag. A new listener is set on every bind; it casts
		// the context to BuildActivity and passes the adapter item at the holder's stored
		// position.
		holder.btn.setTag(holder);
		holder.btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Button button = (Button) v;
				CIViewHolder holder = (CIViewHolder) button.getTag();
				((BuildActivity) context).removeOffer(getItem(holder.position));
			}
		});

		return row;
	}

	/**
	 * Replaces both the field and the adapter's contents with the given list, then tells observers
	 * that the data changed and was invalidated.
	 */
	public void setData(List<MarketOffer> costHolders) {
		data = costHolders;
		super.clear();
		super.addAll(data);

		notifyDataSetChanged();

		notifyDataSetInvalidated();

	}

	/**
	 * position is rewritten on every bind, because the holder moves between offers as rows are
	 * recycled.
	 */
	static class CIViewHolder {
		ImageView img;
		ImageView img2;
		TextView name;
		TextView name2;
		TextView amount;
		Button btn;
		int position;
	}

}
