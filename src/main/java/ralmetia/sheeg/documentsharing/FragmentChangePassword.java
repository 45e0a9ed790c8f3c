/*
 * Lets the signed-in user change their password. The form requires all three fields, a current
 * password equal to the one stored in preferences, and matching new and confirm entries; it stops
 * at the first failed check with a toast. Only then does it send a ChangePassword GET carrying the
 * token, user name, stored password and new password. On success it saves the new password and
 * switches the navigation drawer to the dashboard.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class FragmentChangePassword extends Fragment {

    private String  m_strUserId, m_strPassword, m_strToken;
    EditText edit_currentPassword, edit_newPassword, edit_confirmPassword;
    Context m_context;

    public static FragmentChangePassword newInstance() {
        return new FragmentChangePassword();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; the fragment is already attached when onCreate runs, so this
        // is the host's context.
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_change_password, container, false);
        // Read each time the view is created, so a password saved by an earlier change is the one
        // compared against.
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");
        m_strPassword = MyUtils.getPreferenceValue(m_context, "Password");
        edit_currentPassword = view.findViewById(R.id.editCurrentPassword);
        edit_newPassword = view.findViewById(R.id.editNewPassword);
        edit_confirmPassword = view.findViewById(R.id.editConfirmPassword);
        view.findViewById(R.id.btnChange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendChangePassword();
            }
        });
        return view;
    }
    /**
     * The checks run in a fixed order and each returns early: an empty current field is reported
     * before a wrong one, and no dialog or request starts until all pass. The old password sent is
     * the stored value, which by then equals what the user typed.
     */
    private void sendChangePassword() {

        if (edit_currentPassword.getText().toString().isEmpty()) {
            Toast.makeText(m_context, "Input current password.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit_newPassword.getText().toString().isEmpty()) {
            Toast.makeText(m_context, "Input new password.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (edit_confirmPassword.getText().toString().isEmpty()) {
            Toast.makeText(m_context, "Input confirm password.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!edit_currentPassword.getText().toString().equals(m_strPassword)) {
            Toast.makeText(m_context, "Password is wrong.", Toast.LENGTH_SHORT).show();
            return;
        }
        if (!edit_newPassword.getText().toString().equals(edit_confirmPassword.getText().toString())) {
            Toast.makeText(m_context, "Password is not matched.", Toast.LENGTH_SHORT).show();
            return;
        }
        MyUtils.showProgressDialog(m_context, "Uploading...");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // The user's values are encoded before going into the query
        String url = "http://docshare.example/ws/DocumentsService.asmx/ChangePassword?TokenID=" + Uri.encode(m_strToken)
                + "&Username=" + Uri.encode(m_strUserId)
                + "&Password=" + Uri.encode(m_strPassword)
                + "&NewPassword=" + Uri.encode(edit_newPassword.getText().toString())
                + "&CallBack=";
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int status_code = response.getInt("ResponseCode");
                    if(status_code == 200) {
                        String status_message = response.getString("ResponseMessage");
                        // The service must answer with the exact, case-sensitive message Success.
                        if (status_message.equals("Success")) {

                            Toast.makeText(m_context, "Success", Toast.LENGTH_SHORT).show();
                            // Saving the new value keeps the stored-password check correct for the
                            // next change.
                            MyUtils.setPreferenceValue(m_context, "Password", edit_newPassword.getText().toString());
                            MyUtils.dismissProgressDialog();
                            // Uses the static navigationView on MainActivity to check the first
                            // drawer item and run the dashboard action, as if the user had picked
                            // it.
                            MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                            MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                        }
                        else {
                            MyUtils.dismissProgressDialog();
                            Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                        }

                    }
                    else {
                        MyUtils.dismissProgressDialog();
                        // A non-200 ResponseCode is reported as a server error, the same toast the
                        // error listener shows.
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
        queue.add(jsonObjectRequest);
    }
}
