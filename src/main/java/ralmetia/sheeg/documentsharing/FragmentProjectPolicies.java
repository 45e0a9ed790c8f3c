/*
 * Shows the files of one fixed server folder as a list. onCreateView inflates the layout, attaches
 * an adapter over an empty dataModels list and starts a Volley GET through getFiles. On a 200 code
 * with a SUCCESS message, the response listener refills that shared list and sets a fresh adapter
 * on the ListView. A progress dialog is shown before the request and dismissed on each outcome:
 * success, a non-SUCCESS message, a non-200 code, a JSON parse failure or a network error.
 * m_context is captured in onCreate, which the fragment lifecycle runs before onCreateView.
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

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentProjectPolicies extends Fragment {
    ListView lv_project;
    Context m_context;
    /**
     * The rows behind the list; both adapters this fragment creates wrap this same instance, and
     * the response handler clears and refills it in place.
     */
    ArrayList<FormTenderModel> dataModels;
    private FormTenderAdapter adapter;
    String Folder ="";
    byte[] download_file;

    public static FragmentProjectPolicies newInstance() {

        return new FragmentProjectPolicies();
    }

    public FragmentProjectPolicies() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Taken here because onCreateView passes it to the adapter, and getFiles uses it for the
        // progress dialog, the request queue and every toast.
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_tenderforms,container, false);
        lv_project = rootView.findViewById(R.id.lv_project);

        // Starts empty, so the ListView already has an adapter and shows no rows while the request
        // is in flight.
        dataModels= new ArrayList<>();
        adapter = new FormTenderAdapter(dataModels, m_context);
        lv_project.setAdapter(adapter);
        getFiles();
        return rootView;
    }

    // Loads the files of the policies folder into the list
    private void getFiles(){
        // The dialog stays up until one of the response or error paths below dismisses it.
        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // The folder is fixed in the query string, so this fragment only ever lists that one
        // folder; Callback is sent empty.
        String url = "http://documents.example/ws/DocumentsService.asmx/GetProjectFilesByFolder?Password=YOUR_PASSWORD&Username=YOUR_USERNAME&Callback=&Folder=1.Policies";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response){
                        try {
                            int responseCode = response.getInt("ResponseCode");
                            if (responseCode == 200) {
                                String strStatus = response.getString("ResponseMessage");
                                if (strStatus.equals("SUCCESS")) {
                                    // Cleared only after the server reports SUCCESS, so a failed
                                    // reload keeps the entries already loaded.
                                    dataModels.clear();
                                    JSONArray arrFiles = response.getJSONArray("Folders");
                                    for (int i = 0; i < arrFiles.length(); i++) {
                                        JSONObject objFile = arrFiles.getJSONObject(i);
                                        FormTenderModel model = new FormTenderModel();
                                        String name = objFile.getString("Name");
                                        int size = objFile.getInt("Size");
                                        DecimalFormat myFormatter = new DecimalFormat("#,###");
                                        // Integer division down to kilobytes, then grouped with
                                        // commas: a Size of 1,536,000 bytes gives 1500 and is
                                        // shown as "File Size :1,500 KB", while any file under
                                        // 1024 bytes shows as 0 KB.
                                        int size1 = size/1024;
                                        String output = myFormatter.format(size1);
                                        String fileid = objFile.getString("FileID");
                                        // The Name key is read a second time, so the display name
                                        // and the file name always hold the same text.
                                        String filename = objFile.getString("Name");

                                        model.setName(name);
                                        model.setSize("File Size :"+output+" KB");
                                        model.setFileid(fileid);
                                        model.setFilename(filename);
                                        dataModels.add(model);
                                    }
                                    // A new adapter over the refilled list makes the ListView
                                    // rebuild its rows from the new data.
                                    adapter = new FormTenderAdapter(dataModels, m_context);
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
                            // A missing or wrongly typed key in any entry stops parsing here, and
                            // entries read before it stay in dataModels.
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
        queue.add(jsonObjectRequest);
    }
}
