/*
 * Binds City entries to rows of the switchcity_row layout, showing a name, map coordinates, an
 * image and a marker for the player's current city. Entries with a positive id are real cities and
 * take their name and race-specific texture from the world. Other entries are treated as bare map
 * fields: the terrain type at their position on the world map picks a localized name and a bundled
 * image. Images are decoded from the game's internal files through libGDX file handles on every
 * bind.
 */
package de.belrivex.urland.view.listdata;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;

import de.belrivex.urland.android.AndroidLauncher;
import de.belrivex.urland.android.R;
import de.belrivex.urland.pojo.City;

import java.util.List;

public class CityAdapter  extends ArrayAdapter<City> {

	public List<City> data = null;
        Context context;
	
	public CityAdapter(Context context, List<City> data) {
		super(context, R.layout.switchcity_row, data);
                this.context = context;
		this.data = data;
	}

	@Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            ViewHolder holder = null;

		if(row == null) {
                    LayoutInflater inflater = LayoutInflater.from(context);
                    row = inflater.inflate(R.layout.switchcity_row, parent, false);
                    
                    holder = new ViewHolder();
                    holder.text = (TextView)row.findViewById(R.id.detailName);
                    holder.desc = (TextView)row.findViewById(R.id.detailShort);
                    holder.img = (ImageView)row.findViewById(R.id.detailimg);
					holder.current = (TextView)row.findViewById(R.id.current);
                    
                    row.setTag(holder);
		} else {
                    holder = (ViewHolder)row.getTag();
		}
			
		City city = data.get(position);
		// The short line shows the coordinates; for example, position 12, 7 gives (12/7).
		holder.desc.setText("(" + city.getPositionX() + "/" + city.getPositionY() + ")");		
		
		if (city.getId() > 0) {
		    holder.text.setText(city.getName());
		    // The texture path comes from the world for the player's race and this city, and the
		    // file is decoded into a bitmap on each call.
		    holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal(AndroidLauncher.getInstance().getWorld().getCityTexture(AndroidLauncher.getInstance().getWorld().getRace(AndroidLauncher.getInstance().getPlayerData().getRaceId()), city)).read()));
		} else {
			// Stays as the label when the field type matches none of the cases below. In that case
			// the image view keeps whatever bitmap the recycled row had.
			String name = "ERROR ";
			// The field value is read from the world map at the entry's coordinates, and each case
			// pairs a string resource with an image file.
			int type = AndroidLauncher.getInstance().getWorld().getMap().getField(city.getPositionX(), city.getPositionY());
			
			switch (type) {
				case 0:
					name = getContext().getString(R.string.desert);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/land.png").read()));
					break;
				case 4:
					name = getContext().getString(R.string.field);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/grains2.png").read()));
					
					break;
				case 1:
					name = getContext().getString(R.string.forest);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/woods2.png").read()));
					
					break;
				case 3:
					name = getContext().getString(R.string.mountains);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/hills.png").read()));
					
					break;
				case 8:
					name = getContext().getString(R.string.ruin);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/ruin1.png").read()));
					
					break;
				case 5:
					name = getContext().getString(R.string.gravel);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/stone.png").read()));
					
					break;
				case 6:
					name = getContext().getString(R.string.lake);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/water.png").read()));
					
					break;
				case 2:
					name = getContext().getString(R.string.pasturage);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/grass3.png").read()));
					
					break;
				case 7:
					name = getContext().getString(R.string.goldmine);
					holder.img.setImageBitmap(BitmapFactory.decodeStream(Gdx.files.internal("data/mountain.png").read()));
					
					break;
			}
			holder.text.setText(name);
		}
		// Compared by id against the launcher's current city. INVISIBLE rather than GONE keeps the
		// marker's space, so the row layout does not shift between rows.
		holder.current.setVisibility(
				AndroidLauncher.getInstance().getCurrentCity().getId() == city.getId()
				? View.VISIBLE
				: View.INVISIBLE);
            
            return row;
	}
	
	static class ViewHolder {
		TextView text;
		TextView desc;
		ImageView img;
		int position;
		TextView current;
	}
}
