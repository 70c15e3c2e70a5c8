/*
 * Turns two parallel lists into grid cells, where position i shows names.get(i) as its caption and
 * images.get(i) as its picture. The adapter keeps the lists it is given rather than copies, so
 * callers must keep both the same length. getCount and getItem read names only, so a grid item's
 * value is its caption string.
 */
package fennolix.com.cpg;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class CustomGrid extends BaseAdapter {
    private Context mContext;
    private final ArrayList<String> names;
    //a drawable id written as a string, or the path of a saved thumbnail
    private final ArrayList<String> images;

    public CustomGrid(Context c, ArrayList<String> names, ArrayList<String> images) {
        mContext = c;
        this.names = names;
        this.images = images;
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public Object getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View grid = convertView;
        if (grid == null) {
            grid = LayoutInflater.from(mContext).inflate(R.layout.grid_single, parent, false);
        }
        ((TextView) grid.findViewById(R.id.grid_text)).setText(names.get(position));
        ImageView imageView = grid.findViewById(R.id.grid_image);
        String image = images.get(position);
        // A string made only of digits is taken as a resource id, so "2131165300" goes to
        // setImageResource. Anything else is read as a file path and decoded, and a missing or
        // unreadable file makes decodeFile return null, which leaves the cell without an image.
        if (TextUtils.isDigitsOnly(image)) {
            imageView.setImageResource(Integer.parseInt(image));
        } else {
            imageView.setImageBitmap(BitmapFactory.decodeFile(image));
        }
        return grid;
    }
}
