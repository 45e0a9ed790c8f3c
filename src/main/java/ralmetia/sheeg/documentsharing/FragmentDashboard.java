/*
 * Shows a welcome line and a list of report counts per date, loaded from the DashboardSummary
 * service when the view is created and again on each pull-to-refresh. The reply's Reports array is
 * copied into m_arrReports as ItemReport entries. Each successful load sets a new
 * ListAdapterReports on the list. A progress dialog is shown for every load and every response and
 * error path closes it.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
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

public class FragmentDashboard extends Fragment {

    private String m_strUserId, m_strToken;
    ListView list_lastReports;
    /**
     * Cleared only once a SUCCESS reply arrives, so a refresh replaces rows rather than appending,
     * and a failed load leaves the old rows untouched.
     */
    ArrayList<ItemReport> m_arrReports;
    Context m_context;
    private SwipeRefreshLayout swipeRefreshLayout;

    public static FragmentDashboard newInstance() {
        return new FragmentDashboard();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        m_arrReports = new ArrayList<>();
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");

        String fullName = MyUtils.getPreferenceValue(m_context, "Name");
        TextView text_welcome = view.findViewById(R.id.textWelcome);
        // Name comes from preferences and fills the %s slot, so a stored value of Sam shows
        // Welcome Sam!.
        text_welcome.setText(String.format("Welcome %s!", fullName));

        list_lastReports = view.findViewById(R.id.listLastReports);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        // The listener turns the spinner on, and sendGetDashboardData turns it off again at once,
        // so the progress dialog is what shows while loading.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefreshLayout.setRefreshing(true);
                sendGetDashboardData();
            }
        });
        sendGetDashboardData();
        return view;
    }
    private void sendGetDashboardData() {
        // On the first load nothing is refreshing, so this step is skipped.
        if(swipeRefreshLayout.isRefreshing())
            swipeRefreshLayout.setRefreshing(false);
        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // The token goes in the Password parameter and the user name in Username, both
        // percent-encoded.
        String url = "http://docshare.example/ws/DocumentsService.asmx/DashboardSummary?Password=" + Uri.encode(m_strToken) + "&Username=" + Uri.encode(m_strUserId) + "&CallBack=";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status_code = response.getInt("ResponseCode");
                    if(status_code == 200) {
                        String status_message = response.getString("ResponseMessage");
                        // This service answers with the exact, case-sensitive message SUCCESS.
                        if (status_message.equals("SUCCESS")) {
                            m_arrReports.clear();
                            JSONArray arrReports = response.getJSONArray("Reports");
                            // Every entry needs ReportDate and NumberOfReports; a missing field
                            // ends the load in the JSONException branch with a Failed toast.
                            for(int n = 0; n < arrReports.length(); n ++) {
                                JSONObject object = arrReports.getJSONObject(n);
                                ItemReport itemReport = new ItemReport();
                                itemReport.setStrDate(object.getString("ReportDate"));
                                itemReport.setStrNumber(object.getString("NumberOfReports"));
                                m_arrReports.add(itemReport);
                            }
                            // A new adapter is built on each successful load, wrapping the same
                            // m_arrReports list.
                            ListAdapterReports adapter = new ListAdapterReports(m_context, m_arrReports);
                            list_lastReports.setAdapter(adapter);
                        }
                        else {
                            Toast.makeText(m_context, "Getting data Failed.", Toast.LENGTH_SHORT).show();
                        }
                        MyUtils.dismissProgressDialog();
                    }
                    else {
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
        queue.add(jsonObjectRequest);
    }
}
