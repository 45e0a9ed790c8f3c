/*
 * Gathers the app's shared helpers: the service base URL, JSON and preference key names, a single
 * Volley queue, one tracked progress dialog, default-preference string storage, bitmap-to-Base64
 * encoding and a JSON round trip for ItemHistory. The queue and the dialog live in static fields,
 * so every screen shares them. A dialog opened by one caller is closed by whichever caller next
 * calls dismissProgressDialog or showProgressDialog.
 */
package ralmetia.sheeg.documentsharing;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Base64;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class MyUtils {
    static public final String strServerUrl = "http://docs-server.example/ws/DocumentsService.asmx/";
    /**
     * Two spellings of the success message are used: registration replies are compared with
     * VAL_Success and login replies with VAL_SUCCESS, and equals is case-sensitive.
     */
    public static final String VAL_Success = "Success";
    public static final String VAL_SUCCESS = "SUCCESS";
    public static final String KEY_UserType = "UserType";
    public static final String KEY_User = "User";
    public static final String KEY_ResponseMessage = "ResponseMessage";
    public static final String KEY_ResponseCode = "ResponseCode";
    public static final String KEY_TokenCode = "TokenCode";
    public static final String KEY_Password = "Password";
    /**
     * The constant's name and its stored key differ: user ids are saved under "UserName", and real
     * names under "Name".
     */
    public static final String KEY_UserId = "UserName";
    public static final String KEY_RealName = "Name";
    public static final int SELECT_FROM_GALLERY = 10000;
    public static final int SELECT_FROM_CAMERA = 10001;
    public static final int SELECT_FROM_DOC = 10002;
    public static final String KEY_ReportType = "ReportType";
    public static final String KEY_Reports = "Reports";
    public static final String KEY_Report_Item = "ReportItem";
    public static final String KEY_DATE_REGISTRATION = "ReportDate";
    public static final String KEY_NUMBER_REGISTRATION = "NumberOfReports";
    public static final String KEY_ReportTypes = "ReportTypes";
    public static final String KEY_District = "District";
    public static final String KEY_Project = "Project";

    private static ProgressDialog progressDialog = null;
    private static RequestQueue requestQueue = null;

    public static Uri path_capture;

    public static String BitMapToString(Bitmap bitmap){
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Encodes as JPEG at quality 100, then as Base64.DEFAULT, which inserts a line break every
        // 76 output characters.
        bitmap.compress(Bitmap.CompressFormat.JPEG,100, baos);
        byte [] b=baos.toByteArray();
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    // One queue for the whole app: every queue starts dispatcher threads that run until it is stopped
    public static RequestQueue getRequestQueue(Context context) {
        if(requestQueue == null) {
            // The application context keeps this static queue from holding on to whichever
            // activity first asked for it.
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public static void showProgressDialog(Context context, String strMessage) {
        try {
            if(progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = ProgressDialog.show(context, "", strMessage,true);
        }
        catch(Exception e){
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog() {
        try {
            // Any failure, including a call before any dialog was ever shown, is printed and
            // swallowed, so callers can call this on every path.
            if(progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String getPreferenceValue(Context context, String strKey)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing key comes back as "", which is why callers test isEmpty instead of null.
        return sharedPref.getString(strKey, "");
    }

    public static void setPreferenceValue(Context context, String strKey, String strValue)
    {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(strKey, strValue);
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // getPreferenceValue right after this sees the new value.
        editor.apply();
    }

    public static String convertReportToString(ItemHistory report) {
        // Gson names the JSON keys after the fields and by default leaves out null fields, which
        // convertStringToReport then cannot find.
        return new Gson().toJson(report);
    }

    public static ItemHistory convertStringToReport(String json) {
        ItemHistory itemHistory = new ItemHistory();
        // Reading stops at the first missing key, so the returned item keeps the values set before
        // it and defaults after it. For example, without "strStatus" the id through the vote
        // counts are filled, while status, action and image path stay empty.
        try {
            JSONObject jObject  = new JSONObject(json);
            itemHistory.setStrId(jObject.getString("strId"));
            itemHistory.setStrSubject(jObject.getString("strSubject"));
            itemHistory.setStrDescription(jObject.getString("strDescription"));
            itemHistory.setStrRegion(jObject.getString("strRegion"));
            itemHistory.setStrDate(jObject.getString("strDate"));
            itemHistory.setStrUpvotes(jObject.getString("strUpvotes"));
            itemHistory.setStrDownvotes(jObject.getString("strDownvotes"));
            itemHistory.setStrStatus(jObject.getString("strStatus"));
            itemHistory.setStrAction(jObject.getString("strAction"));
            itemHistory.setStrImagePath(jObject.getString("strImagePath"));
        }
        catch (JSONException e) {
            e.printStackTrace();
        }
        return itemHistory;
    }
}
