/*
 * Composes a message to a contact and sends it through the documents web service. onCreateView
 * reads the user name and token from preferences, wires the send button and calls
 * sendGetContactRequest. That request fills two parallel lists, display names and user names, and
 * binds the names to a spinner whose selection stores the matching user name in m_strRecipient.
 * sendMessageRequest checks the recipient and body, sends both as GET query parameters and, on
 * success, runs the dashboard action of MainActivity's navigation view. A spinner position indexes
 * both lists, so they must keep the same length and order.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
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

public class FragmentNewMessage extends Fragment {

    EditText edit_recipient;
    EditText edit_messageBody;
    Spinner spinner_contact;
    Context m_context;
    /**
     * Display names shown in the spinner; entry i belongs to the same contact as entry i of
     * m_arrRecipient.
     */
    ArrayList<String> m_arrContactName;
    /**
     * User names sent as the Recipient parameter, filled in step with m_arrContactName.
     */
    ArrayList<String> m_arrRecipient;
    /**
     * Set only by the spinner's selection listener. It stays null until a selection is reported,
     * and sending is refused while it does.
     */
    String m_strRecipient;
    private String m_strToken;
    private String m_strUserId;

    public static FragmentNewMessage newInstance() {
        return new FragmentNewMessage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        m_context   = getContext();

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_new_message, container, false);

        // Read on each view creation and used by both requests.
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");

        m_arrContactName = new ArrayList<>();
        m_arrRecipient = new ArrayList<>();

        edit_recipient = v.findViewById(R.id.editRecipient);
        edit_messageBody = v.findViewById(R.id.editMessageBody);
        spinner_contact = v.findViewById(R.id.spinnerContact);

        v.findViewById(R.id.btnSendMessage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendMessageRequest();
            }
        });

        // Contacts load as soon as the view exists; until the reply arrives the spinner is empty
        // and sending is refused.
        sendGetContactRequest();

        return v;
    }

    private void sendGetContactRequest() {

        // Clearing both lists together keeps them aligned and stops a reload from duplicating
        // contacts.
        m_arrContactName.clear();
        m_arrRecipient.clear();

        MyUtils.showProgressDialog(m_context, "Loading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        String strUrl = "http://docs.example/ws/DocumentsService.asmx/GetContacts?tokenid=" + Uri.encode(m_strToken) + "&Username=" + Uri.encode(m_strUserId) + "&callback=";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("ResponseCode");
                    if (code == 200) {
                        if (response.getString("ResponseMessage").equals("SUCCESS")) {
                            // The dialog closes before parsing; the catch below closes it again if
                            // a contact entry is malformed.
                            MyUtils.dismissProgressDialog();

                            JSONArray arrContacts = response.getJSONArray("Contacts");
                            for (int i = 0; i < arrContacts.length(); i++) {
                                // Contact i lands at index i of both lists, e.g. {"Name":"Site
                                // Office","Username":"office1"} adds "Site Office" to the names
                                // and "office1" to the recipients.
                                m_arrContactName.add(arrContacts.getJSONObject(i).getString("Name"));
                                m_arrRecipient.add(arrContacts.getJSONObject(i).getString("Username"));
                            }

                            // The adapter draws from m_arrContactName itself, so spinner rows
                            // follow the same order as m_arrRecipient.
                            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(m_context,
                                    android.R.layout.simple_spinner_item, m_arrContactName);
                            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                            spinner_contact.setAdapter(dataAdapter);
                            spinner_contact.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    // Maps the chosen row back to a user name, e.g. position 2
                                    // selects m_arrRecipient.get(2).
                                    m_strRecipient = m_arrRecipient.get(position);
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });


                        } else {
                            MyUtils.dismissProgressDialog();
                            Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        // In this class a code other than 200 shows "Server error.", not
                        // "Failed.".
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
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

    private void sendMessageRequest() {

        // The recipient is checked first, then the body. Either failure shows a toast and returns
        // before any dialog or request.
        if (m_strRecipient == null || m_strRecipient.isEmpty()) {
            Toast.makeText(m_context, "Select recipient.", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty body stops here; the text is read again below for encoding.
        if (edit_messageBody.getText().toString().isEmpty()) {
            Toast.makeText(m_context, "Input message.", Toast.LENGTH_SHORT).show();
            return;
        }

        // Percent-encode the body so it stays a single query parameter
        String strMessageBody = Uri.encode(edit_messageBody.getText().toString());

        MyUtils.showProgressDialog(m_context, "Uploading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // Every variable value is percent-encoded, e.g. a body "Hi & bye" goes out as
        // "Hi%20%26%20bye", so '&' cannot start a new parameter.
        String strUrl = "http://docs.example/ws/DocumentsService.asmx/SendMessage?TokenID=" + Uri.encode(m_strToken) + "&Username="
                + Uri.encode(m_strUserId) + "&MessageBody=" + strMessageBody + "&Recipient="
                + Uri.encode(m_strRecipient) + "&Callback=";
        JsonObjectRequest jsObjRequest = new JsonObjectRequest(Request.Method.GET, strUrl, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int code = response.getInt("ResponseCode");
                    if (code == 200) {
                        // This reply is compared with "Success", while the contact reply is
                        // compared with "SUCCESS". equals is case-sensitive, so the server's exact
                        // spelling decides the branch.
                        if (response.getString("ResponseMessage").equals("Success")) {
                            MyUtils.dismissProgressDialog();

                            // Marks the first menu item of MainActivity's shared navigation view
                            // as checked and runs the action bound to nav_dashboard. The typed
                            // message is not cleared here.
                            MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                            MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);

                        } else {
                            MyUtils.dismissProgressDialog();
                            Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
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
                // Network errors and replies that are not a JSON object arrive here. The message
                // counts as not sent, and the typed text stays in place.
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsObjRequest);
    }
}
