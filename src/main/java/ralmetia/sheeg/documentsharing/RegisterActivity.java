/*
 * Collects a new account's name, phone number, national id and password, checks them locally, and
 * sends them as a GET query to the registration endpoint through the shared Volley queue. The
 * MyUtils progress dialog covers the request. When the server reports success the activity closes
 * itself and returns to the screen that started it, and the toolbar's up button also closes it.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends AppCompatActivity {
    /**
     * Lets the anonymous listeners reach the activity for toasts.
     */
    Context m_context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        m_context = this;

        findViewById(R.id.btnRegister).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performRegister();
            }
        });
    }

    private void performRegister(){
        String strName = ((EditText)findViewById(R.id.editName)).getText().toString();
        String strPhoneNumber = ((EditText)findViewById(R.id.editPhoneNumber)).getText().toString();
        String strNationalID = ((EditText)findViewById(R.id.editNationalID)).getText().toString();
        String strPassword = ((EditText)findViewById(R.id.editPassword)).getText().toString();
        String strConfirm = ((EditText)findViewById(R.id.editConfirmPassword)).getText().toString();

        // The confirmation is not part of this emptiness test; the equality check below rejects an
        // empty one whenever the password itself is filled.
        if(strName.isEmpty() || strNationalID.isEmpty() || strPhoneNumber.isEmpty() || strPassword.isEmpty()) {
            Toast.makeText(this, "Fields can't be empty",Toast.LENGTH_SHORT).show();
            return;
        }
        // The comparison uses equals, so the match is exact and case-sensitive.
        if(!strPassword.equals(strConfirm)) {
            Toast.makeText(this, "Password is not match",Toast.LENGTH_SHORT).show();
            return;
        }
        MyUtils.showProgressDialog(this, "Log in...");

        RequestQueue queue = MyUtils.getRequestQueue(this);
        // Each value is percent-encoded so spaces, & and = can't split the query.
        String url = "http://docs-server.example/ws/DocumentsService.asmx/RegisterUser?Name=" + Uri.encode(strName)
                + "&NationalID=" + Uri.encode(strNationalID) + "&Telephone=" + Uri.encode(strPhoneNumber)
                +"&Password=" + Uri.encode(strPassword) + "&Callback=";
        url = url.replaceAll(" ", "%20");

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    // Success needs code 200 and the mixed-case message VAL_Success, unlike
                    // login's upper-case VAL_SUCCESS. Every other outcome shows "Failed." and
                    // keeps the form open for another try.
                    if(response.getInt(MyUtils.KEY_ResponseCode) == 200) {
                        if(response.getString(MyUtils.KEY_ResponseMessage).equals(MyUtils.VAL_Success)) {
                            Toast.makeText(m_context, "Success", Toast.LENGTH_SHORT).show();
                            MyUtils.dismissProgressDialog();
                            finish();
                        }
                        else {
                            Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                        }
                    }
                    else {
                        Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                    }
                }
                catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(m_context, "Failed.", Toast.LENGTH_SHORT).show();
                }
                finally {
                    // Runs after every branch, including a JSON error, so the dialog is closed
                    // once the reply arrives.
                    MyUtils.dismissProgressDialog();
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

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) item closes the screen and is reported as handled by returning true; any
        // other item goes to the superclass.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            finish();
        }
        else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }
}
