/*
 * Shows the files of one folder in a list. onCreateView sets an adapter over an empty model list,
 * then getFiles requests the folder named by the "ID" argument and rebuilds the adapter from the
 * response. The fragment must be created with arguments that contain "ID", because getFiles reads
 * getArguments() without a check. Each response entry becomes a FormTenderModel holding a name, a
 * formatted size and a file id.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentTenderForms extends Fragment {

    private FormTenderAdapter adapter;
    ListView lv_project;
    /**
     * Shared with the adapter; getFiles clears and refills it before setting a new adapter.
     */
    ArrayList<FormTenderModel> dataModels;

    Context m_context;
    byte[] download_file;
    public static FragmentTenderForms newInstance()
    {
        return new FragmentTenderForms();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_tenderforms, container, false);

        lv_project = rootView.findViewById(R.id.lv_project);

        dataModels = new ArrayList<>();

        adapter = new FormTenderAdapter(dataModels,m_context);

        lv_project.setAdapter(adapter);
        getFiles();
        return rootView;



    }

    /**
     * The folder id is URI-encoded into the query, and every response path dismisses the progress
     * dialog.
     */
    private void getFiles() {
        MyUtils.showProgressDialog(m_context, "Loading...");

        RequestQueue reqQueue = MyUtils.getRequestQueue(m_context);
        String url = "http://docs-service.example/ws/DocumentsService.asmx/GetProjectFilesByFolder?Password=PASSWORD_PLACEHOLDER&Username=sample_user&Callback=&Folder=" + Uri.encode(getArguments().getString("ID"));
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int responseCode = response.getInt("ResponseCode");
                    if (responseCode == 200) {
                        String strResponseMessage = response.getString("ResponseMessage");
                        if(strResponseMessage.equals("SUCCESS")) {
                            // Cleared first, so a repeated load replaces the list instead of
                            // appending duplicates.
                            dataModels.clear();
                            JSONArray jsonArray = response.getJSONArray("Folders");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                FormTenderModel tenderFormModel = new FormTenderModel();
                                tenderFormModel.setName(jsonObject.getString("Name"));
                                DecimalFormat formatter = new DecimalFormat("#,###");
                                // Size is in bytes and uses integer division, so 1536 bytes shows
                                // as 1 KB and anything under 1024 as 0 KB. The pattern adds the
                                // default locale's grouping separator, so 2621440 bytes gives
                                // "2,560 KB".
                                String formatted = "File Size :" + formatter.format(jsonObject.getInt("Size")/1024) +" KB";
                                tenderFormModel.setSize(formatted);
                                tenderFormModel.setFileid(jsonObject.getString("FileID"));
                                tenderFormModel.setFilename(jsonObject.getString("Name"));
                                dataModels.add(tenderFormModel);
                            }
                            // A new adapter is set on each successful load, so the list shows the
                            // refilled models.
                            adapter = new FormTenderAdapter(dataModels,m_context);
                            lv_project.setAdapter(adapter);
                        }
                        else{
                            Toast.makeText(m_context, "Getting data Failed.", Toast.LENGTH_SHORT).show();
                        }
                        // Reached both after a successful load and after a non-SUCCESS message, so
                        // the dialog closes in both cases.
                        MyUtils.dismissProgressDialog();
                    } else {
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    MyUtils.dismissProgressDialog();
                    Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });


        reqQueue.add(jsonObjReq);
    }


}
