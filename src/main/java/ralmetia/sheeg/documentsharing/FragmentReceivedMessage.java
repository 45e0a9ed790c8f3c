/*
 * Shows the current user's incoming messages in a list that can be pulled to refresh. onCreateView
 * reads the user name and token from preferences, wires the swipe listener and loads once. Both
 * the first load and every swipe go through sendReceivedMessageRequest, which stops the swipe
 * spinner and shows a progress dialog. It then sends a GET that carries both values. On a 200 code
 * with a SUCCESS message, the handler rebuilds arr_message from the Messages array and sets a new
 * ListAdapterMessage. Every other outcome dismisses the dialog and shows a toast.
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

public class FragmentReceivedMessage extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    ListView listMessage;
    Context m_context;
    ArrayList<ItemMessage> arr_message;
    /**
     * Set from preferences each time the view is built and sent with every request after that.
     */
    private String m_strToken;
    private String m_strUserId;
    public static FragmentReceivedMessage newInstance() {

        return new FragmentReceivedMessage();
    }

    public FragmentReceivedMessage() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Captured before the view exists because onCreateView needs it to read preferences and
        // the request code needs it for the dialog, queue and toasts.
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_received_message,
                container, false);
        arr_message = new ArrayList<>();
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");
        listMessage = rootView.findViewById(R.id.list_message);
        swipeRefreshLayout = rootView.findViewById(R.id.swipe_refresh_layout);
        // A swipe reruns the same request; the method it calls turns the spinner off again at
        // once, so the progress dialog is what stays on screen while loading.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefreshLayout.setRefreshing(true);
                sendReceivedMessageRequest();
            }
        });

        sendReceivedMessageRequest();
        return rootView;
    }
    // Loads the incoming messages of the current user into the list
    private void sendReceivedMessageRequest(){
        // On the first load nothing is refreshing, so this is skipped; after a swipe it ends the
        // spinner before the progress dialog appears.
        if(swipeRefreshLayout.isRefreshing()){
            swipeRefreshLayout.setRefreshing(false);
        }
        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);

        // Both values are percent-encoded, so a user name "ann lee" is sent as ann%20lee and
        // cannot break the query string; Keyword and Callback are sent empty.
        String url = "http://documents.example/ws/DocumentsService.asmx/GetIncomingMessages?Username="+Uri.encode(m_strUserId)+"&TokenID="+Uri.encode(m_strToken)+"&Keyword=&Callback=";

        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response){
                        try {
                            int responseCode = response.getInt("ResponseCode");
                            if (responseCode == 200) {
                                String strStatus = response.getString("ResponseMessage");
                                if (strStatus.equals("SUCCESS")) {
                                    // Cleared only once the server reports SUCCESS, so a failed
                                    // refresh leaves the earlier messages in the list.
                                    arr_message.clear();
                                    JSONArray messages = response.getJSONArray("Messages");
                                    for (int i = 0; i < messages.length(); i++) {
                                        JSONObject message = messages.getJSONObject(i);
                                        ItemMessage messageModel = new ItemMessage();

                                        messageModel.setStrSender(message.getString("Sender"));
                                        messageModel.setStrRecipient(message.getString("Recipient"));
                                        // The ID arrives as a string and is parsed to an int, so
                                        // "42" becomes 42.
                                        messageModel.setId(Integer.parseInt(message.getString("MessageID")));
                                        messageModel.setStrMessageBody(message.getString("MessageBody"));
                                        messageModel.setStrDate(message.getString("MessageDate"));
                                        messageModel.setStrStatus(message.getString("Status"));
                                        // Every message from this request is flagged as received,
                                        // because the list only ever holds incoming messages.
                                        messageModel.setbReceived(true);
                                        arr_message.add(messageModel);
                                    }
                                    // A new adapter is built on each successful load, so the
                                    // ListView shows the refreshed list from the top.
                                    ListAdapterMessage adapterMessage = new ListAdapterMessage(m_context, arr_message);
                                    listMessage.setAdapter(adapterMessage);
                                } else {
                                    Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                                }
                                // Dismissed after both the success and the non-SUCCESS branch, so
                                // the dialog never stays up once a 200 response arrives.
                                MyUtils.dismissProgressDialog();
                            } else {
                                MyUtils.dismissProgressDialog();
                                Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Any missing or wrongly typed key ends parsing here; messages read
                            // before it stay in arr_message, but no new adapter is set.
                            e.printStackTrace();
                            MyUtils.dismissProgressDialog();
                            Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network failures and non-JSON replies land here, and the dialog is closed just
                // as in the response paths.
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonObjectRequest);
    }
}
