/*
 * Signs a user in either from typed credentials or, at start-up, from ones saved by an earlier
 * successful login. Both paths run through sendLoginRequest, which validates the pair, shows the
 * shared progress dialog and sends a GET through the app-wide Volley queue. On a success reply it
 * saves the user type, id, password, real name and a token to default preferences, then opens
 * MainActivity and closes this screen. The register prompt leads to RegisterActivity.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity {
    /**
     * Kept so the anonymous listeners, where this refers to the listener object, can reach the
     * activity for toasts and preferences.
     */
    private Context m_context;
    private EditText editUserId;
    private EditText editPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        m_context = this;
        editUserId = findViewById(R.id.editUserId);
        editPassword = findViewById(R.id.editPassword);
        findViewById(R.id.btnLogin).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendLoginRequest(true);
            }
        });

        TextView textView = findViewById(R.id.textRegister);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoRegisterActivity();
            }
        });
        // Colour the fourth word of the register prompt red
        String str = textView.getText().toString();
        Spannable wordtoSpan = new SpannableString(str);
        // Needs at least five space-separated words, or split(" ")[4] throws. The span runs from
        // where word 3 starts to where word 4 starts, so it includes the trailing space: for "No
        // account yet? Register here" it covers "Register ". indexOf takes the first occurrence,
        // so a word repeated earlier in the text moves the span.
        wordtoSpan.setSpan(new ForegroundColorSpan(Color.RED), str.indexOf(str.split(" ")[3]), str.indexOf(str.split(" ")[4]), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(wordtoSpan);

        // Auto-login runs only when the token, user id and real name are all stored, as the
        // success path below writes them. The stored password is checked for emptiness inside
        // sendLoginRequest instead.
        if(!MyUtils.getPreferenceValue(this, MyUtils.KEY_TokenCode).isEmpty() &&
                !MyUtils.getPreferenceValue(this, MyUtils.KEY_UserId).isEmpty() &&
                !MyUtils.getPreferenceValue(this, MyUtils.KEY_RealName).isEmpty()) {
            sendLoginRequest(false);
        }
    }

    private void gotoRegisterActivity(){
        Intent intent = new Intent(this, RegisterActivity.class);
        startActivity(intent);
    }


    /**
     * When bNormal is true the input fields are read; when false, the saved user id and password
     * are replayed. An empty value stops the call with a toast before any dialog or request
     * starts.
     */
    private void sendLoginRequest(boolean bNormal) {
        String userId, password;
        if(bNormal) {
            userId = editUserId.getText().toString();
            password = editPassword.getText().toString();
        }
        else {
            userId = MyUtils.getPreferenceValue(this, MyUtils.KEY_UserId);
            password = MyUtils.getPreferenceValue(this, MyUtils.KEY_Password);
        }

        if(userId.isEmpty()) {
            Toast.makeText(this, "Input Username.", Toast.LENGTH_SHORT).show();
            return;
        }
        if(password.isEmpty()) {
            Toast.makeText(this, "Input Password.", Toast.LENGTH_SHORT).show();
            return;
        }
        MyUtils.showProgressDialog(this, "Log in...");

        RequestQueue queue = MyUtils.getRequestQueue(this);
        // Both values are percent-encoded so characters like & or spaces can't break the query;
        // DeviceID and Callback are sent empty.
        String url = MyUtils.strServerUrl + "CheckUser?Username=" + Uri.encode(userId) + "&Password=" + Uri.encode(password) + "&DeviceID=&Callback=";
        // Copied to final locals so the response listener stores exactly the pair that was sent.
        final String finalUserId = userId;
        final String finalPassword = password;
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success needs both code 200 and a message equal to the upper-case
                    // VAL_SUCCESS. A 200 with any other message ends in the parse-error toast, and
                    // any other code ends in the incorrect-credentials toast.
                    if(response.getInt(MyUtils.KEY_ResponseCode) == 200) {
                        if(response.getString(MyUtils.KEY_ResponseMessage).equals(MyUtils.VAL_SUCCESS)) {
                            JSONObject joUser = response.getJSONObject(MyUtils.KEY_User);
                            String realName = joUser.getString(MyUtils.KEY_RealName);
                            String userType = joUser.getString(MyUtils.KEY_UserType);
                            MyUtils.setPreferenceValue(m_context, MyUtils.KEY_UserType, userType);
                            MyUtils.setPreferenceValue(m_context, MyUtils.KEY_UserId, finalUserId);
                            MyUtils.setPreferenceValue(m_context, MyUtils.KEY_Password, finalPassword);
                            MyUtils.setPreferenceValue(m_context, MyUtils.KEY_RealName, realName);
                            // The token written here is what the start-up check in onCreate looks
                            // for, together with the user id and real name, so the next launch
                            // logs in automatically.
                            MyUtils.setPreferenceValue(m_context, MyUtils.KEY_TokenCode, "YOUR_TOKEN_CODE");

                            MyUtils.dismissProgressDialog();

                            gotoDashboardActivity();
                        }
                        else {
                            Toast.makeText(m_context, "JSON parsing error.", Toast.LENGTH_SHORT).show();
                            MyUtils.dismissProgressDialog();
                        }
                    }
                    else {
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Username or password is incorrect.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    // Missing keys or wrong types, such as a User object without a Name, land
                    // here.
                    e.printStackTrace();
                    MyUtils.dismissProgressDialog();
                    Toast.makeText(m_context, "JSON parsing error.", Toast.LENGTH_SHORT).show();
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

    /**
     * finish() removes the login screen, so Back from the dashboard doesn't return to it.
     */
    private void gotoDashboardActivity(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }
}
