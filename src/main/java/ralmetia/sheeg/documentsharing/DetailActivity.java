/*
 * Shows one report passed in as a string, fills text views and a WebView image from it, and lets
 * the user vote the report up or down. onCreate decodes the report, binds the views and reads the
 * user name and token from preferences. Each vote button sends a GET request built from those
 * values and the report id. Both requests show a progress dialog before queuing, close it on every
 * response, parse failure or network error, and report the outcome with a toast. The home action
 * closes the screen.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class DetailActivity extends AppCompatActivity{

    TextView text_subject, text_location, text_date, text_description, text_status, text_action;
    WebView img_report;
    /**
     * Starts as an empty ItemHistory so the setText calls below have an object when the intent has
     * no extras; otherwise it is replaced by the decoded report.
     */
    private ItemHistory m_itemHistory;
    /**
     * Assigned at the end of onCreate; both vote methods put them into the request query.
     */
    private String m_strUserId, m_strToken;
    private Context m_context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail);
        m_context = this;
        m_itemHistory = new ItemHistory();
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The report arrives as a string under the key ReportItem and MyUtils turns it back
            // into an ItemHistory.
            m_itemHistory = MyUtils.convertStringToReport(extras.getString("ReportItem"));
        }
        text_subject = findViewById(R.id.textSubject);
        img_report = findViewById(R.id.imgReport);
        text_location = findViewById(R.id.textLocation);
        text_date = findViewById(R.id.textDate);
        text_description = findViewById(R.id.textDescription);
        text_status = findViewById(R.id.textStatus);
        text_action = findViewById(R.id.textActions);

        text_subject.setText(m_itemHistory.getStrSubject());
        text_location.setText(m_itemHistory.getStrRegion());
        text_date.setText(m_itemHistory.getStrDate());
        text_description.setText(m_itemHistory.getStrDescription());
        text_status.setText(m_itemHistory.getStrStatus());
        text_action.setText(m_itemHistory.getStrAction());


        // These settings are applied before loadUrl below, so the image page loads with them in
        // effect.
        img_report.getSettings().setJavaScriptEnabled(true);
        img_report.getSettings().setSupportZoom(true);
        img_report.getSettings().setJavaScriptEnabled(true);
        img_report.getSettings().setPluginState(WebSettings.PluginState.ON);
        img_report.invalidate();
        img_report.getSettings().setJavaScriptEnabled(true);
        img_report.getSettings().setSupportZoom(true);
        // The report's image path is loaded as a URL, so the WebView fetches and shows the image.
        img_report.loadUrl(m_itemHistory.getStrImagePath());

        // With a WebViewClient set, links followed inside the page load in this WebView instead of
        // being handed to another app.
        img_report.setWebViewClient(new WebViewClient() {
            // Set by onPageStarted and read by onPageFinished; it belongs to this client, so once
            // any page has started it stays true for later pages.
            boolean checkOnPageStartedCalled = false;

            @Override
            public void onPageStarted(WebView view, String url, Bitmap bitmap) {
                checkOnPageStartedCalled = true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!checkOnPageStartedCalled) {
                }
            }
        });

        // The listener only runs on a tap, after onCreate has returned, so m_strUserId and
        // m_strToken are assigned by then even though they are read below.
        findViewById(R.id.textVoteUp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVoteUpRequest();
            }
        });
        findViewById(R.id.textVoteDown).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendVoteDownRequest();
            }
        });
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");
    }
    /**
     * Sends a VoteUp GET for this report. Success needs ResponseCode 200 and the exact,
     * case-sensitive message Success; 200 with any other message shows Failed, a missing field
     * goes to the JSONException branch, and an HTTP or network error goes to the error listener.
     */
    private void sendVoteUpRequest() {
        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // Token and user name are percent-encoded; the report id is appended as getStrId returns
        // it, and Callback is sent empty.
        String url = "http://docshare.example/ws/DocumentsService.asmx/VoteUp?TokenID=" + Uri.encode(m_strToken) + "&Username=" + Uri.encode(m_strUserId) + "&ReportID=" + m_itemHistory.getStrId() + "&Callback=";

        // Volley delivers this listener on the main thread, so it can show toasts and dismiss the
        // dialog directly.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status_code = response.getInt("ResponseCode");
                    if(status_code == 200) {
                        String status_message = response.getString("ResponseMessage");
                        if (status_message.equals("Success")) {
                            Toast.makeText(m_context, "Success", Toast.LENGTH_SHORT).show();

                        } else {
                            Toast.makeText(m_context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                        // Dismissed after either toast, so every 200 response closes the dialog.
                        MyUtils.dismissProgressDialog();
                    }
                    else {
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Failed", Toast.LENGTH_SHORT).show();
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
    /**
     * Works like sendVoteUpRequest but calls VoteDown; response checks, messages and dialog
     * handling are the same.
     */
    private void sendVoteDownRequest() {
        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        String url = "http://docshare.example/ws/DocumentsService.asmx/VoteDown?TokenID=" + Uri.encode(m_strToken) + "&Username=" + Uri.encode(m_strUserId) + "&ReportID=" + m_itemHistory.getStrId() + "&Callback=";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status_code = response.getInt("ResponseCode");
                    if(status_code == 200) {
                        String status_message = response.getString("ResponseMessage");
                        if (status_message.equals("Success")) {
                            Toast.makeText(m_context, "Success", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(m_context, "Failed", Toast.LENGTH_SHORT).show();
                        }
                        MyUtils.dismissProgressDialog();
                    }
                    else {
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Failed", Toast.LENGTH_SHORT).show();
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
    /**
     * The home item is the action bar's up arrow; it finishes this activity and returns to the
     * screen that started it. Other items get the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Returning false from shouldOverrideUrlLoading lets the WebView load the requested URL
     * itself.
     */
    private class Callback extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return (false);
        }
    }
}
