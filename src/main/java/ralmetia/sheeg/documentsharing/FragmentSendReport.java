/*
 * Collects a document report from the user (an image that arrives as a crop result, a project
 * chosen in a spinner, a typed report type, an anonymity choice and an optional location) and
 * posts it to the documents web service. When the view is created, the controls are bound,
 * defaults are set from stored preferences and the project list is fetched to fill the spinner.
 * The crop result handled in onActivityResult sets m_croppedImageUri, which sendUploadReport later
 * reads back as a bitmap. The location callback and the two radio buttons write the values that
 * the upload URL is built from. isAvailableValues must pass before any upload request is queued.
 */
package ralmetia.sheeg.documentsharing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
public class FragmentSendReport extends Fragment{
    /**
     * Host context captured in onCreate and used by every toast, adapter, preference read and
     * request queue in this fragment.
     */
    Context m_context;

    ConstraintLayout layout_addImage;
    ConstraintLayout layout_root;
    LinearLayout layout_location;
    ListView listFromImage;

    /**
     * Uri of the last successful crop result; null means no image, which blocks the upload in
     * isAvailableValues and is the state removeImage restores.
     */
    Uri m_croppedImageUri;

    Button btnSendReport;

    ImageView img_report;

    Spinner spinner_Project;
    EditText edit_reportType;

    CheckBox checkBox_location;
    RadioButton radioButton_anonymous;
    RadioButton radioButton_share;

    /**
     * Sent verbatim as the StayAnonymous query value, either "True" or "False"; it starts as
     * "True" in initValues and is rewritten by both radio buttons.
     */
    private String m_strStayAnonymous;

    TextView text_longitude, text_latitude;

    /**
     * Coordinates from the last location callback, zero until one arrives; the upload reads the
     * text views that updateUI fills from these, not the fields themselves.
     */
    private double m_longitude, m_latitude;
    private String m_strUserId, m_strToken;

    /**
     * Fragments need a public no-argument constructor so the framework can re-create them.
     */
    public FragmentSendReport(){

    }

    public static FragmentSendReport newInstance(){
        return new FragmentSendReport();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate; the fragment is already attached at this point, so
        // getContext returns the host.
        m_context = getContext();
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // Replaces the thread and VM StrictMode policies for the whole process with a permit-all
        // thread policy and an empty VM policy, so no StrictMode checks fire afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        View view = inflater.inflate(R.layout.fragment_send_report, container, false);
        // initValues runs after the listeners are attached, so its defaults are the starting state
        // each time the view is created.
        initControls(view);
        initValues();
        //init data fom server
        sendGetProjectAndInit("");
        return view;
    }

    /**
     * Looks up the views by id and wires the listeners; the radio, checkbox and list listeners are
     * the only writers of the anonymity value, the location panel state and the image choice.
     */
    private void initControls(View view) {
        //Android controls matching with view
        layout_root = view.findViewById(R.id.layout_root);

        layout_addImage = view.findViewById(R.id.layout_addItemImage);
        img_report = view.findViewById(R.id.imgReport);

        spinner_Project = view.findViewById(R.id.spinnerProject);
        edit_reportType = view.findViewById(R.id.spinnerReportType);

        text_longitude = view.findViewById(R.id.textLongitude);
        text_latitude = view.findViewById(R.id.textLatitude);

        radioButton_anonymous = view.findViewById(R.id.rdoAnonymous);
        btnSendReport = view.findViewById(R.id.btnSendReport);
        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendUploadReport();
            }
        });
        // Both radio listeners write the same field, so whichever button becomes checked decides
        // the value: anonymous gives "True", share gives "False".
        radioButton_anonymous.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    m_strStayAnonymous = "True";
                }else{
                    m_strStayAnonymous = "False";
                }
            }
        });
        radioButton_share = view.findViewById(R.id.rdoShare);
        radioButton_share.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    m_strStayAnonymous = "False";
                }else{
                    m_strStayAnonymous = "True";
                }
            }
        });
        checkBox_location = view.findViewById(R.id.chkLocation);
        layout_location = view.findViewById(R.id.layoutLocation);

        // Tapping an entry of the image chooser list passes its position to getImageForReport.
        listFromImage = view.findViewById(R.id.list_image);
        ImageChooserAdapter imageChooserAdapter = new ImageChooserAdapter(m_context);
        listFromImage.setAdapter(imageChooserAdapter);
        listFromImage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                getImageForReport(position);
            }
        });

        // Checking shows the location panel and starts a lookup through MyLocation with
        // locationResult as the callback; unchecking only hides the panel, so the last coordinates
        // stay in the text views and are still sent with the upload.
        checkBox_location.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    layout_location.setVisibility(View.VISIBLE);
                    MyLocation myLocation = new MyLocation();
                    myLocation.getLocation(m_context, locationResult);

                }else{
                    layout_location.setVisibility(View.GONE);
                }
            }
        });

        ArrayAdapter<String> adapter_reportType = new ArrayAdapter<String>(m_context,
                R.layout.item_spinner, getResources().getStringArray(R.array.array_district));
        ArrayAdapter<String> adapter_subject = new ArrayAdapter<String>(m_context,
                R.layout.item_spinner, getResources().getStringArray(R.array.array_district));
        ArrayAdapter<String> adapter_region = new ArrayAdapter<String>(m_context,
                R.layout.item_spinner, getResources().getStringArray(R.array.array_region));

        // The add-image button only reveals the chooser overlay; the chooser actions and the
        // text_trans view hide it again.
        view.findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_addImage.setVisibility(View.VISIBLE);
            }
        });

        view.findViewById(R.id.text_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layout_addImage.setVisibility(View.GONE);
            }
        });

        sendGetProjectAndInit("");
    }

    /**
     * Resets per-view state: user name and token from preferences, zero coordinates, anonymous by
     * default and no image.
     */
    private void initValues() {
        //init user ID and token retrieving from shared preference
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");

        //init location value
        m_longitude = 0;
        m_latitude = 0;

        //init stay anonymous variable(API parameter)
            m_strStayAnonymous = "True";

        //initialize Cropped Image Uri to null
        m_croppedImageUri = null;
    }

    /**
     * Maps chooser list positions: 0 opens the gallery, 1 the camera, 2 removes the image; any
     * other position does nothing.
     */
    private void getImageForReport(int position){
        switch (position){
            case 0:
                takeImageFromGallery();
                break;
            case 1:
                takeImageFromCamera();
                break;
            case 2:
                removeImage();
                break;
        }
    }

    private void takeImageFromGallery(){
        Intent intent = new Intent();
        intent.setType("image/*");

        intent.setAction(Intent.ACTION_GET_CONTENT);

        // Started through the host activity, so the result is delivered to the activity's
        // onActivityResult rather than this fragment's.
        Objects.requireNonNull(getActivity()).startActivityForResult(Intent.createChooser(intent, getString(R.string.str_select_image)), MyUtils.SELECT_FROM_GALLERY);

        layout_addImage.setVisibility(View.GONE);
    }

    private void takeImageFromCamera() {
        try{
            Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
            // The camera app writes the photo to MyUtils.path_capture instead of returning it in
            // the result intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyUtils.path_capture);

            Objects.requireNonNull(getActivity()).startActivityForResult(intent, MyUtils.SELECT_FROM_CAMERA);

            layout_addImage.setVisibility(View.GONE);

        }catch (ActivityNotFoundException e){
            // Reached when no activity handles the capture intent; the chooser overlay stays open
            // because the hide step after startActivityForResult is skipped.
            String errorMessage = getString(R.string.str_not_support_device);
            Toast toast = Toast.makeText(m_context, errorMessage, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Restores the placeholder icon and clears the Uri, so isAvailableValues rejects the next
     * upload until a new image is cropped.
     */
    private void removeImage(){
        img_report.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.icon));
        m_croppedImageUri = null;

        layout_addImage.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Drawable drawable;
        // Only crop results are handled here; any other request code falls through untouched.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            // cropping was cancelled or failed
            if (result == null || result.getUri() == null) {
                return;
            }
            try {
                // The Uri is stored only after the stream opens, so a failed open keeps the
                // previous selection while the preview falls back to the icon.
                InputStream inputStream = m_context.getContentResolver().openInputStream(result.getUri());

                m_croppedImageUri = result.getUri();

                drawable = Drawable.createFromStream(inputStream, m_croppedImageUri.toString());
                inputStream.close();
            } catch (IOException e) {
                drawable = getResources().getDrawable(R.drawable.icon);
            }

            img_report.setImageDrawable(drawable);
        }
    }

    /**
     * Callback handed to MyLocation; it stores the coordinates and then refreshes the two text
     * views through updateUI.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            m_longitude = location.getLongitude();
            m_latitude = location.getLatitude();
            updateUI();
        }
    };

    /**
     * Fetches the project names for the given status and fills spinner_Project with them after a
     * leading please-select entry; passing the please-select text itself skips the request
     * entirely.
     */
    private void sendGetProjectAndInit(String type){
        if( type.equals(getString(R.string.str_please_select)))
            return;
        // Every response path below, the error listener included, dismisses this dialog.
        MyUtils.showProgressDialog(m_context, "Loading...");
        final RequestQueue queue = MyUtils.getRequestQueue(m_context);
        // Only the user name is URL-encoded; the status type is appended as given.
        String url = "http://documents-service.example/ws/DocumentsService.asmx/GetProjects?Username="+ Uri.encode(m_strUserId) + "&Password=PASSWORD_PLACEHOLDER&Status=" + type + "&Callback=";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            // The body must carry ResponseCode 200 and ResponseMessage "SUCCESS";
                            // any other outcome, a missing key included, ends in a toast and
                            // leaves the spinner unchanged.
                            int resultCode = response.getInt("ResponseCode");
                            if(resultCode == 200){
                                String strState = response.getString("ResponseMessage");
                                if(strState.equals("SUCCESS")){
                                    // Example: a "Project" array of two objects whose "Project"
                                    // values are A and B gives the spinner three entries (the
                                    // please-select text, A, B), so position 0 is never a real
                                    // project.
                                    ArrayList<String> arr_Projects = new ArrayList<String>();
                                    arr_Projects.add(m_context.getString(R.string.str_please_select));
                                    JSONArray projects = response.getJSONArray("Project");
                                    for(int i = 0; i < projects.length(); i++) {
                                        JSONObject document = projects.getJSONObject(i);
                                        String strSubject = document.getString("Project");
                                        arr_Projects.add(strSubject);
                                    }
                                    ArrayAdapter<String> adapter_project = new ArrayAdapter<String>(m_context,
                                            R.layout.item_spinner, arr_Projects);
                                    spinner_Project.setAdapter(adapter_project);
                                    MyUtils.dismissProgressDialog();
                                }
                                else{
                                    MyUtils.dismissProgressDialog();
                                    Toast.makeText(m_context, "Uploading data Failed.", Toast.LENGTH_SHORT).show();
                                }
                            }else{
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
        queue.add(request);
    }

    /**
     * Issues the same GetProjects call with an empty lowercase status parameter, builds the same
     * please-select-first list into a local adapter and closes the dialog.
     */
    private void sendGetReportTypeAndInit(){
        MyUtils.showProgressDialog(m_context, "Loading...");
        final RequestQueue queue = MyUtils.getRequestQueue(m_context);
        String url = "http://documents-service.example/ws/DocumentsService.asmx/GetProjects?Password=PASSWORD_PLACEHOLDER&status=&Username="+ Uri.encode(m_strUserId) +"&Callback=";
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        try {
                            int resultCode = response.getInt("ResponseCode");
                            if(resultCode == 200){
                                String strState = response.getString("ResponseMessage");
                                if(strState.equals("SUCCESS")){
                                    ArrayList<String> arr_Projects = new ArrayList<String>();
                                    arr_Projects.add(m_context.getResources().getString(R.string.str_please_select));
                                    JSONArray projects = response.getJSONArray("Project");
                                    for(int i = 0; i < projects.length(); i++) {
                                        JSONObject document = projects.getJSONObject(i);
                                        String strSubject = document.getString("Project");
                                        arr_Projects.add(strSubject);
                                    }
                                    ArrayAdapter<String> adapter_project = new ArrayAdapter<String>(m_context,
                                            R.layout.item_spinner, arr_Projects);
                                    MyUtils.dismissProgressDialog();
                                }
                                else{
                                    MyUtils.dismissProgressDialog();
                                    Toast.makeText(m_context, "Uploading data Failed.", Toast.LENGTH_SHORT).show();
                                }
                            }else{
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
        queue.add(request);
    }

    /**
     * Checks, in order, the image, the project and the report type, stopping at the first gap with
     * a toast, so only one message shows per attempt.
     */
    private boolean isAvailableValues(){
        if(m_croppedImageUri == null){
            Toast.makeText(m_context, "Take image of report", Toast.LENGTH_SHORT).show();
            return false;
        }
        // A null selection and the please-select entry both count as no project chosen.
        if(spinner_Project.getSelectedItem() == null || spinner_Project.getSelectedItem().toString().equals(getString(R.string.str_please_select))) {
            Toast.makeText(m_context, "Input subject", Toast.LENGTH_SHORT).show();
            return false;
        }

        if(edit_reportType.getText().toString().isEmpty()) {
            Toast.makeText(m_context, "Enter Report Type", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    //send upload report to server
    private void sendUploadReport(){
        // On a failed check, focus moves to the root layout and nothing is sent.
        if(!isAvailableValues()){
            layout_root.requestFocus();
            return;
        }
        Bitmap bm;
        try {
            // The full bitmap is loaded from the cropped Uri; if reading fails, the app icon is
            // encoded and sent in its place.
            bm = MediaStore.Images.Media.getBitmap(m_context.getContentResolver(), m_croppedImageUri);
        } catch (IOException e) {
            bm = BitmapFactory.decodeResource(m_context.getResources(), R.drawable.icon);
            e.printStackTrace();
        }
        // The string from BitMapToString travels in the POST body through getParams, not in the
        // URL.
        String finalStrImage = MyUtils.BitMapToString(bm);
        MyUtils.showProgressDialog(m_context, "Uploading...");
        // Text fields are URL-encoded, while StayAnonymous and the coordinate texts are appended
        // raw; the replaceAll pass then turns newlines into spaces and spaces into %20, so a
        // latitude text of "12.5 " ends as "12.5%20".
        String strUrl = ("http://documents-service.example/ws/UploadDocumentUpdate.aspx?Password=PASSWORD_PLACEHOLDER&Subject="
                + Uri.encode(spinner_Project.getSelectedItem().toString()) + "&Username=" + Uri.encode(m_strUserId) + "&ReportType=" + Uri.encode(edit_reportType.getText().toString()) + "&StayAnonymous="
                + m_strStayAnonymous + "&Latitude=" + text_latitude.getText().toString() +
                "&Longitude=" + text_longitude.getText().toString()).replaceAll("\n", " ").replaceAll(" ", "%20");
        RequestQueue queue = MyUtils.getRequestQueue(m_context);
        StringRequest request = new StringRequest(Request.Method.POST,
                strUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String s) {
                try {
                    // Success means any reply containing the lowercase substring "success"; it
                    // then checks the first navigation item and runs the dashboard action on the
                    // main navigation menu.
                    if(s.contains("success")){//success
                        Toast.makeText(m_context, "Success", Toast.LENGTH_SHORT).show();
                        MyUtils.dismissProgressDialog();

                        MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                        MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);

                    }else{
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    MyUtils.dismissProgressDialog();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
                Log.d("Server error", "");
            }
        }){
            // Volley sends these pairs as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("ImageBase64", finalStrImage);
                return params;
            }
        };
        // 10000 ms timeout per attempt, with Volley's default retry count and backoff multiplier.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        queue.add(request);
    }

    //UI Update Display current position
    private void updateUI() {
        // new Handler() binds to the looper of the thread calling updateUI, so the text is set
        // from that thread's queue; that thread must have a Looper.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                text_latitude.setText(String.valueOf(m_latitude));
                text_longitude.setText(String.valueOf(m_longitude));
            }
        });
    }
}
