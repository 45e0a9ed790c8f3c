/*
 * Supplies a list widget with three fixed choices, each drawn from the custom_item layout as an
 * icon plus a caption. The constructor fills two parallel lists, drawables and localized titles,
 * in the same order, and getView reads both at the same position. So entry 0 pairs the gallery
 * icon with the gallery title, entry 1 the camera pair and entry 2 the remove pair.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ImageChooserAdapter extends BaseAdapter {

    /**
     * Parallel to arrTitle: index i of each belongs to the same row, and getCount uses only this
     * list's size, so both lists must grow and shrink together.
     */
    private ArrayList<Integer> arrImage;
    private ArrayList<String> arrTitle;

    private LayoutInflater inflater = null;

    ImageChooserAdapter(Context context) {

        ArrayList<Integer> arrImage = new ArrayList<>();
        arrImage.add(R.drawable.from_gallery);
        arrImage.add(R.drawable.from_camera);
        arrImage.add(R.drawable.from_remove);
        ArrayList<String> arrTitle = new ArrayList<>();
        arrTitle.add(context.getString(R.string.str_from_gallery));
        arrTitle.add(context.getString(R.string.str_from_camera));
        arrTitle.add(context.getString(R.string.str_remove_image));

        this.arrImage = arrImage;
        this.arrTitle = arrTitle;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return arrImage.size();
    }

    @Override
    public Object getItem(int i) {
        return arrImage.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View vi=convertView;
        if(convertView==null)
            vi = inflater.inflate(R.layout.custom_item, null);
        ImageView image=vi.findViewById(R.id.item_photo);
        image.setImageResource(arrImage.get(position));
        TextView text=vi.findViewById(R.id.item_title);
        text.setText(arrTitle.get(position));
        return vi;
    }
}
