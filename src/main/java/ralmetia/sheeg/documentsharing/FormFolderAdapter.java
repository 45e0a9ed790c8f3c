/*
 * Adapts a list of FormTenderModel folder entries to rows showing a name and a size, each with a
 * button that opens that folder. The button replaces the host activity's frame_layout with a
 * FragmentTenderForms given the folder's file id and name, and adds the change to the back stack.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;

public class FormFolderAdapter extends ArrayAdapter<FormTenderModel> {

    private ArrayList<FormTenderModel> dataSet;
    Context mContext;
    private int lastPosition = -1;
    JSONArray download_file;
    /**
     * Overwritten by each getView call with the item just bound; the click listener reads the
     * row's own dataModel, not these fields.
     */
    String fileID="",fileName ="";
    /**
     * Stored as each row's tag so a recycled row skips the findViewById lookups.
     */
    private static class ViewHolder {
        TextView tv_project_name;
        TextView tv_size;
        Button btn_download;
    }

    public FormFolderAdapter(ArrayList<FormTenderModel> data, Context context) {
        super(context, R.layout.listitem_tender_folder, data);
        this.dataSet = data;
        this.mContext=context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final FormTenderModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        fileID = dataModel.getFileid();
        fileName = dataModel.getFilename();
        final ViewHolder viewHolder;

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listitem_tender_folder, parent, false);
            viewHolder.tv_project_name = convertView.findViewById(R.id.tv_project_name);
            viewHolder.tv_size = convertView.findViewById(R.id.tv_size);
            viewHolder.btn_download = convertView.findViewById(R.id.btn_download);

            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Bound on every call so a recycled row opens its own item
        viewHolder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                openFolder(dataModel.getFileid(), dataModel.getFilename());
            }
        });

        viewHolder.tv_project_name.setText(dataModel.getName());
        viewHolder.tv_size.setText(dataModel.getSize());

        return result;
    }

    /**
     * The adapter's context must be an AppCompatActivity, because it is cast to one to reach the
     * support fragment manager. The new fragment receives the values under the keys ID and
     * filename, and addToBackStack lets Back return to this list. commit only schedules the
     * transaction, so the dialog closes before the new fragment appears.
     */
    private void openFolder(String fileId,String filename) {
        MyUtils.showProgressDialog(mContext, "Loading..."+fileId);
        AppCompatActivity activity = (AppCompatActivity) mContext;
        FragmentTenderForms fragmentTenderForms = new FragmentTenderForms();
        Bundle args = new Bundle();
        args.putString( "filename", filename);
        args.putString("ID",fileId);
        fragmentTenderForms.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout, fragmentTenderForms).addToBackStack(null).commit();
        MyUtils.dismissProgressDialog();
    }
}
