/*
 * Fetches the project form folders from the documents web service and lists them through
 * FormFolderAdapter. onCreateView binds an empty adapter over dataModels and calls getFolders.
 * getFolders shows a progress dialog and queues a Volley GET; a successful reply refills
 * dataModels and rebinds the list. The fragment is retained across configuration changes, so its
 * fields survive, while each recreated view starts a new fetch.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentFormFolders extends Fragment {

    byte[] download_file;
    ListView lv_project;
    private FormFolderAdapter adapter;

    Context m_context;
    /**
     * Backing list for both adapters built here; the response handler clears and refills it in
     * place rather than replacing it.
     */
    ArrayList<FormTenderModel> dataModels;
    public static FragmentFormFolders newInstance() {

        return new FragmentFormFolders();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_context   = getContext();
        super.onCreate(savedInstanceState);
        // On a configuration change onCreate does not run again but onCreateView does, which is
        // why the context is re-read there.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_form_folders, container, false);
        // A retained fragment outlives its activity: take the one it is shown in now
        m_context = getContext();

        lv_project = v.findViewById(R.id.lv_project);
        // A fresh empty list for each view, so the rows stay blank until the reply arrives.
        dataModels = new ArrayList<>();
        adapter = new FormFolderAdapter(dataModels, m_context);
        lv_project.setAdapter(adapter);

        // Runs on every view creation, including after a rotation of this retained fragment.
        getFolders();

        return v;
    }

    /**
     * A reply counts as success only with ResponseCode 200 and ResponseMessage exactly "SUCCESS".
     * Another code or message, a JSON error or a network failure dismisses the dialog and shows a
     * toast instead.
     */
    private void getFolders() {

        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        String url = "http://docs.example/ws/DocumentsService.asmx/GetProjectFolders?Password=PASSWORD_PLACEHOLDER&Username=update&Callback=2.Project Forms&Status=";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("ResponseCode");
                    if (code == 200) {
                        if (response.getString("ResponseMessage").equals("SUCCESS")) {
                            // Cleared before parsing so that a refetch replaces rows instead of
                            // appending them. A missing or wrongly typed key throws JSONException
                            // mid-loop, leaving only the entries read so far.
                            dataModels.clear();
                            JSONArray arrForm = response.getJSONArray("Folders");
                            for (int i = 0; i < arrForm.length(); i++) {

                                JSONObject objForm = arrForm.getJSONObject(i);
                                FormTenderModel model = new FormTenderModel();
                                model.setName(objForm.getString("Name"));
                                // The count gets a label appended, e.g. a Size of "3" becomes "3
                                // Form(s)".
                                model.setSize(objForm.getString("Size")+" Form(s)");
                                // The folder name serves as both the file id and the file name.
                                model.setFileid(objForm.getString("Name"));
                                model.setFilename(objForm.getString("Name"));
                                dataModels.add(model);
                            }

                            // A new adapter over the same refilled list makes the ListView redraw
                            // its rows.
                            adapter = new FormFolderAdapter(dataModels, m_context);
                            lv_project.setAdapter(adapter);

                        } else {
                            Toast.makeText(m_context, "Getting data Failed.", Toast.LENGTH_SHORT).show();
                        }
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
        queue.add(jsObjRequest);
    }


}
