/*
 * Shows the messages the stored user has sent, fetched from the GetSentMessages web service with
 * the saved user name and token. onCreateView binds the list and the pull-to-refresh control and
 * fires the first request; each refresh fires it again. A successful reply replaces the contents
 * of arr_message with one ItemMessage per entry, all flagged as not received, and installs a new
 * ListAdapterMessage over that list.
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

@SuppressWarnings("ALL")
public class FragmentSentMessage extends Fragment {
    /**
     * Captured in onCreate before super and used for preferences, toasts, the request queue and
     * the list adapter.
     */
    Context m_context;

    ListView listMessage;
    /**
     * Reused across requests and cleared only on a successful reply, so a failed refresh keeps the
     * earlier messages on screen.
     */
    ArrayList<ItemMessage> arr_message;

    private String m_strUserId, m_strToken;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FragmentSentMessage(){

    }

    public static FragmentSentMessage newInstance(){
        return new FragmentSentMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sent_message, container, false);

        // Created afresh each time the view is rebuilt, before the first request can fill it.
        arr_message = new ArrayList<>();

        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");

        listMessage = view.findViewById(R.id.list_message);
        swipeRefreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // sendSentMessageRequest switches the refresh spinner off at once, so the progress
                // dialog is the only loading indicator.
                swipeRefreshLayout.setRefreshing(true);
                sendSentMessageRequest();
            }
        });
        sendSentMessageRequest();
        return view;
    }

    private void sendSentMessageRequest(){
        if (swipeRefreshLayout.isRefreshing()) {
            swipeRefreshLayout.setRefreshing(false);
        }
        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // Both user name and token are URL-encoded; Keyword is sent empty.
        String url = "http://documents-service.example/ws/DocumentsService.asmx/GetSentMessages?Username="
                + Uri.encode(m_strUserId) + "&TokenID=" + Uri.encode(m_strToken) + "&Keyword=&" + "Callback=";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int resultCode = response.getInt("ResponseCode");
                            if(resultCode == 200){
                                String strState = response.getString("ResponseMessage");
                                // Entries are read only when ResponseCode is 200 and
                                // ResponseMessage is "SUCCESS"; a missing field raises
                                // JSONException and ends in the Failed toast.
                                if(strState.equals("SUCCESS")){//success
                                    arr_message.clear();
                                    JSONArray messages = response.getJSONArray("Messages");
                                    for(int i = 0; i < messages.length(); i++) {
                                        JSONObject message = messages.getJSONObject(i);
                                        ItemMessage msg = new ItemMessage();
                                        msg.setStrSender(message.getString("Sender"));
                                        msg.setStrRecipient(message.getString("Recipient"));
                                        // MessageID arrives as a string and is parsed to an int.
                                        msg.setId(Integer.parseInt(message.getString("MessageID")));
                                        msg.setStrMessageBody(message.getString("MessageBody"));
                                        msg.setStrDate(message.getString("MessageDate"));
                                        msg.setStrStatus(message.getString("Status"));
                                        // Every item built from this reply is flagged as not
                                        // received.
                                        msg.setbReceived(false);
                                        arr_message.add(msg);
                                    }
                                    ListAdapterMessage listAdapterMessage = new ListAdapterMessage(m_context, arr_message);
                                    listMessage.setAdapter(listAdapterMessage);
                                }
                                else{
                                    Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                                }
                                // Dismissed for both SUCCESS and non-SUCCESS replies; the
                                // remaining paths dismiss it on their own.
                                MyUtils.dismissProgressDialog();
                            }else{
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
        queue.add(request);
    }
}
