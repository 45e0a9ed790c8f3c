/*
 * Feeds a list widget from a caller-supplied list of ItemHistory, inflating item_history once per
 * row view and filling six text fields from the item at that position. The list is held by
 * reference rather than copied, so the caller changes the rows by editing that list and then
 * notifying the adapter. Item ids are simply positions.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterHistory extends BaseAdapter {
    ListAdapterHistory(Context context, ArrayList<ItemHistory> arrHistory){
        this.arrHistory = arrHistory;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ArrayList<ItemHistory> arrHistory;

    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return arrHistory.size();
    }

    @Override
    public Object getItem(int position) {
        return arrHistory.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view still shows the previous row's text, which is why every field is set on
        // each call and not only after a fresh inflation.
        View vi = view;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_history, null);
        TextView textSubject = vi.findViewById(R.id.textSubject);
        textSubject.setText(arrHistory.get(position).getStrSubject());
        TextView textDescription = vi.findViewById(R.id.textDescription);
        textDescription.setText(arrHistory.get(position).getStrDescription());
        TextView textRegion = vi.findViewById(R.id.textRegion);
        textRegion.setText(arrHistory.get(position).getStrRegion());
        TextView textDate = vi.findViewById(R.id.textDate);
        textDate.setText(arrHistory.get(position).getStrDate());
        // Vote counts are already strings, so they go straight into the text views; a default item
        // shows "0".
        TextView textLikeCount = vi.findViewById(R.id.textLikeCount);
        textLikeCount.setText(arrHistory.get(position).getStrUpvotes());
        TextView textDislikeCount = vi.findViewById(R.id.textDislikeCount);
        textDislikeCount.setText(arrHistory.get(position).getStrDownvotes());
        return vi;
    }
}
