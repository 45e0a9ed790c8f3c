/*
 * Lists the reports returned by the service's GetPendingReports method, using the user name and
 * token stored in preferences. onCreateView wires row taps to gotoDetailActivity and
 * pull-to-refresh to sendGetLatestReportsData, then fetches once. Each successful reply rebuilds
 * m_arrHistory from the "Reports" array and binds a new ListAdapterHistory over it, so list
 * positions match indices in m_arrHistory. A tapped report is turned into one string by
 * MyUtils.convertReportToString and handed to DetailActivity.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class FragmentHistoryLatest extends Fragment {

    private ListView list_latestReport;
    /**
     * Feeds both the adapter rows and the lookup on tap. It is replaced on each view creation and
     * cleared on each successful reply.
     */
    ArrayList<ItemHistory> m_arrHistory;
    /**
     * Taken once in onCreate and reused by every request, toast and intent below.
     */
    Context m_context;
    private String m_strToken;
    private String m_strUserId;

    private SwipeRefreshLayout swipeRefreshLayout;

    public static FragmentHistoryLatest newInstance() {

        return new FragmentHistoryLatest();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_context   = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_history_latest, container, false);

        m_arrHistory = new ArrayList<>();

        // Read again on each view creation, so a changed login takes effect the next time the view
        // is built.
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");

        list_latestReport = v.findViewById(R.id.list_latest_report);
        list_latestReport.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gotoDetailActivity(position);
            }
        });

        swipeRefreshLayout = v.findViewById(R.id.swipe_refresh_layout);

        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // The indicator is switched on here, but sendGetLatestReportsData turns it
                        // off at once; the progress dialog shows the loading state instead.
                        swipeRefreshLayout.setRefreshing(true);
                        sendGetLatestReportsData();
                    }
                }
        );

        // Initial load, without waiting for a swipe.
        sendGetLatestReportsData();

        return v;
    }

    private void gotoDetailActivity(int position) {

        Intent detailIntent = new Intent(m_context, DetailActivity.class);

        // The position comes from the list bound to m_arrHistory, so it indexes the tapped report.
        // The whole report travels as a single string extra under "ReportItem".
        ItemHistory history = m_arrHistory.get(position);
        String strReportItem = MyUtils.convertReportToString(history);
        Bundle bundle = new Bundle();
        bundle.putString("ReportItem", strReportItem);
        detailIntent.putExtras(bundle);

        startActivity(detailIntent);
    }

    private void sendGetLatestReportsData() {

        // Hides the swipe spinner so that it is not shown alongside the modal progress dialog.
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }

        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);

        // The token and user name are percent-encoded so that spaces or '&' cannot break the
        // query, e.g. "a b" is sent as "a%20b".
        String strUrl = "http://docs.example/ws/DocumentsService.asmx/GetPendingReports?Password=PASSWORD_PLACEHOLDER"
                + "&TokenID=" + Uri.encode(m_strToken) + "&Username=" + Uri.encode(m_strUserId) + "&CallBack=";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("ResponseCode");
                    if (code == 200) {
                        if (response.getString("ResponseMessage").equals("SUCCESS")) {
                            // Cleared only after a SUCCESS reply; a reply with another code or
                            // message leaves the previous rows in place.
                            m_arrHistory.clear();
                            JSONArray arrReports = response.getJSONArray("Reports");
                            for (int i = 0; i < arrReports.length(); i++) {

                                JSONObject objReport = arrReports.getJSONObject(i);
                                ItemHistory history = new ItemHistory();
                                // Numeric fields are read as ints and stored as text, e.g. a
                                // ReportID of 42 becomes "42". A value that is not numeric throws
                                // JSONException.
                                history.setStrId(String.valueOf(objReport.getInt("ReportID")));
                                history.setStrSubject(objReport.getString("Subject"));
                                history.setStrDescription(objReport.getString("Description"));
                                // Joins two fields, e.g. District "North" and Region "Coast" give
                                // "North, Coast".
                                history.setStrRegion(objReport.getString("District") + ", " + objReport.getString("Region"));
                                history.setStrDate(objReport.getString("ReportDate"));
                                history.setStrUpvotes(String.valueOf(objReport.getInt("VotedUp")));
                                history.setStrDownvotes(String.valueOf(objReport.getInt("VotedDown")));
                                history.setStrStatus(objReport.getString("Status"));
                                history.setStrAction(objReport.getString("Actions"));
                                history.setStrImagePath(objReport.getString("Picture"));

                                m_arrHistory.add(history);
                            }

                            // Rebinding a new adapter over the refilled list redraws the rows in
                            // the same order used by gotoDetailActivity.
                            ListAdapterHistory adapter = new ListAdapterHistory(m_context, m_arrHistory);
                            list_latestReport.setAdapter(adapter);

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
                // Volley routes network failures here, including a reply body that cannot be
                // parsed as a JSON object.
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsObjRequest);
    }
}
