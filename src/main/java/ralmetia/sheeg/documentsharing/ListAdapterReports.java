/*
 * Feeds a list widget from a caller-owned list of ItemReport, inflating item_report once per row
 * view and setting three text views on every call. The number goes into the view with id
 * textShilling, the dollar value into textDollar and the date into textDate. Positions double as
 * item ids, and the list is kept by reference, so edits to it show after the adapter is notified.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class ListAdapterReports extends BaseAdapter {
    ListAdapterReports(Context context, ArrayList<ItemReport> arrReports){
        this.arrReports = arrReports;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    private ArrayList<ItemReport> arrReports;

    private LayoutInflater inflater = null;

    @Override
    public int getCount() {
        return arrReports.size();
    }

    @Override
    public Object getItem(int position) {
        return arrReports.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View vi = view;
        if (vi == null)
            vi = inflater.inflate(R.layout.item_report, null);
        TextView textNo = vi.findViewById(R.id.textShilling);
        textNo.setText(arrReports.get(position).getStrNumber());
        TextView textDollar = vi.findViewById(R.id.textDollar);
        textDollar.setText(arrReports.get(position).getStrDollar());
        TextView textDate = vi.findViewById(R.id.textDate);
        textDate.setText(arrReports.get(position).getStrDate());
        return vi;
    }
}
