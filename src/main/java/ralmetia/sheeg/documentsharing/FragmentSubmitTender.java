/*
 * Lets the user pick a PDF, turns it into Base64 text and posts it to a web service together with
 * a chosen project and remark text, after loading the project list into a spinner. onCreateView
 * binds the views, resets state in initValues and starts the project request. Picked files come
 * back through onActivityResult, which fills encodeFileToBase64Binary, and the send button reads
 * that field when it builds the upload body. Pickers are started on the host activity, so whether
 * this fragment sees their results depends on that activity passing them on. The anonymity flag
 * and coordinates are kept in fields that radio and location callbacks update.
 */
package ralmetia.sheeg.documentsharing;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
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
import android.util.Base64;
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

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentSubmitTender extends Fragment {
    /**
     * Receives requestFocus when validation fails in sendUploadReport.
     */
    ConstraintLayout layout_root;
    ListView listFromImage;
    EditText edit_reportType;
    EditText et_remarks;
    TextView text_longitude;
    TextView text_latitude;
    RadioButton radioButton_anonymous;
    RadioButton radioButton_share;
    /**
     * Set only when a crop result is read in onActivityResult; initValues resets it to null.
     */
    Uri m_croppedImageUri;
    ConstraintLayout layout_addImage;
    CheckBox checkBox_location;
    LinearLayout layout_location;
    ImageView img_report;
    Context m_context;
    Button btnSendReport;
    /**
     * Base64 (NO_WRAP) text of the chosen PDF and the only form field of the upload; the empty
     * string means no file is chosen, which isAvailableValues rejects.
     */
    String encodeFileToBase64Binary ="";
    TextView tv_pdf;

    Spinner spinner_Project;
    private String m_strUserId;
    private String m_strToken;
    private double m_longitude;
    private double m_latitude;
    /**
     * Holds "True" or "False" and starts as "True"; both radio listeners write it, so the last
     * checked-state change decides the value.
     */
    private String m_strStayAnonymous;

    public static FragmentSubmitTender newInstance() { return new FragmentSubmitTender(); }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // onCreate runs after the fragment is attached, so getContext() returns the host here;
        // every later callback in this class uses this stored context.
        m_context = getContext();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Lets every operation run on the calling thread and resets the VM policy to a builder
        // with no checks enabled.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());


        View rootView = inflater.inflate(R.layout.fragment__submit_tender, container, false);

        // Views must be bound before the project request starts, because its response handler
        // fills spinner_Project.
        initControls(rootView);

        // Must run before sendGetProjectAndInit, because the request URL embeds m_strUserId read
        // here.
        initValues();

        // An empty status is passed, so the Status query parameter is sent blank.
        sendGetProjectAndInit("");

        return rootView;
    }

    private void initControls(View view) {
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
        // The two radio listeners write opposite values, so whichever button ends up checked
        // leaves the flag matching it.
        radioButton_anonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    m_strStayAnonymous = "True";
                }
                else{
                    m_strStayAnonymous = "False";
                }
            }
        });
        radioButton_share = view.findViewById(R.id.rdoShare);
        radioButton_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    m_strStayAnonymous = "False";
                }
                else{
                    m_strStayAnonymous = "True";
                }
            }
        });

        checkBox_location = view.findViewById(R.id.chkLocation);
        layout_location = view.findViewById(R.id.layoutLocation);
        listFromImage = view.findViewById(R.id.list_image);
        // Row positions 0, 1 and 2 map to PDF pick, camera capture and remove in
        // getImageForReport, so the adapter's row order must match that switch.
        ImageChooserAdapter imageAdapter = new ImageChooserAdapter(m_context);
        listFromImage.setAdapter(imageAdapter);
        listFromImage.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                getImageForReport(index);
            }
        });

        // Each check starts a fresh location lookup whose result arrives through locationResult;
        // unchecking only hides the panel and keeps the last coordinates in the fields.
        checkBox_location.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    layout_location.setVisibility(View.VISIBLE);
                    MyLocation myLocation = new MyLocation();
                    myLocation.getLocation(m_context, locationResult);
                }
                else{
                    layout_location.setVisibility(View.GONE);
                }
            }
        });

        ArrayAdapter<String> dataAdapter;

        dataAdapter = new ArrayAdapter<String>(m_context, R.layout.item_spinner, getResources().getStringArray(R.array.array_district));

        dataAdapter = new ArrayAdapter<String>(m_context, R.layout.item_spinner, getResources().getStringArray(R.array.array_district));

        dataAdapter = new ArrayAdapter<String>(m_context, R.layout.item_spinner, getResources().getStringArray(R.array.array_region));

        // Goes straight to the PDF picker, the same action as list position 0.
        view.findViewById(R.id.btnAddImage).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                takePDFFromGallery();
            }
        });

        // Tapping this view hides the add-image panel without choosing anything.
        view.findViewById(R.id.text_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                layout_addImage.setVisibility(View.GONE);
            }
        });
    }


    /**
     * Reads the stored user name and token from preferences and resets coordinates, anonymity and
     * crop URI to their starting values.
     */
    private void initValues() {
        m_strUserId = MyUtils.getPreferenceValue(m_context, "UserName");
        m_strToken = MyUtils.getPreferenceValue(m_context, "TokenCode");


        m_longitude = 0;
        m_latitude = 0;
        m_strStayAnonymous = "True";
        m_croppedImageUri = null;
    }

    /**
     * Positions other than 0, 1 and 2 match no case and do nothing.
     */
    private void getImageForReport(int index) {
        switch (index){
            case 0:
                takePDFFromGallery();
                break;
            case 1:
                takeImageFromCamera();
                break;
            case 2:
                removeImage();
                break;
        }
    }

    /**
     * Asks any app that can supply application/pdf content; MyUtils.SELECT_FROM_DOC is the request
     * code onActivityResult handles for documents.
     */
    private void takePDFFromGallery() {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("application/pdf");
        Objects.requireNonNull(getActivity()).startActivityForResult(
                Intent.createChooser(intent, getString(R.string.str_select_pdf)),
                MyUtils.SELECT_FROM_DOC);
        layout_addImage.setVisibility(View.GONE);
    }
    /**
     * Same chooser flow as takePDFFromGallery, filtered to images and tagged with
     * MyUtils.SELECT_FROM_GALLERY.
     */
    private void takeImageFromGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        Objects.requireNonNull(getActivity()).startActivityForResult(
                Intent.createChooser(intent, getString(R.string.str_select_image)),
                MyUtils.SELECT_FROM_GALLERY);
        layout_addImage.setVisibility(View.GONE);
    }
    /**
     * The camera app writes its photo to MyUtils.path_capture through EXTRA_OUTPUT. If no app
     * handles the capture intent, a toast is shown and the panel stays open, because the hide call
     * comes after the launch.
     */
    private void takeImageFromCamera() {
        try {
            Intent intent = new  Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, MyUtils.path_capture);
            Objects.requireNonNull(getActivity()).startActivityForResult(intent, MyUtils.SELECT_FROM_CAMERA);
            layout_addImage.setVisibility(View.GONE);
        }
        catch(ActivityNotFoundException e){
            Toast.makeText(m_context, R.string.str_not_support_device, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Only resets the preview to the default icon; encodeFileToBase64Binary keeps its value, so a
     * PDF chosen earlier is still the one uploaded.
     */
    private void removeImage() {
        img_report.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.icon));
        layout_addImage.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A crop result is opened as a stream and turned into a Drawable for the preview; on
        // IOException the default icon is shown instead.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE) {
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            InputStream inputStream;
            Drawable drawable;
            try {
                inputStream = m_context.getContentResolver().openInputStream(result.getUri());
                // Assigned only after the stream opened, so a failed open keeps the previous URI.
                m_croppedImageUri = result.getUri();
                drawable = Drawable.createFromStream(inputStream, m_croppedImageUri.toString());
                inputStream.close();
            } catch (IOException e) {
                drawable = getResources().getDrawable(R.drawable.icon);
            }
            img_report.setImageDrawable(drawable);
        }
        else if (requestCode == MyUtils.SELECT_FROM_DOC) {

            // The whole document is read into memory, Base64-encoded into encodeFileToBase64Binary
            // and the preview switches to the PDF icon. Any exception, including a cancelled pick
            // that returns null data, is only logged and keeps the previous encoded value.
            try {
                Uri uri = data.getData();
                Log.d("Path", uri.getPath());
                // Raw file paths can be read directly; other URIs go through the content resolver
                if(uri.getPath().contains("/document/raw:")) {
                    // Example: a path of /document/raw:/sdcard/a.pdf becomes /sdcard/a.pdf, which
                    // is then read as a plain file.
                    String path = uri.getPath().replace("/document/raw:", "");
                    File file = new File(path);
                    encodeFileToBase64Binary = encodeFileToBase64Binary(file);
                    img_report.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.ic_pdf));
                }
                else {
                    // Other URIs are read through the resolver, and the stream is closed only
                    // after all bytes are copied.
                    InputStream inputStream = getActivity().getContentResolver().openInputStream(uri);
                    byte[] bytes = getBytes(inputStream);
                    inputStream.close();
                    encodeFileToBase64Binary = encodeFileToBase64BinaryFromBytearray(bytes);
                    String fileName = getFileNameByUri(getActivity(), uri);
                    img_report.setImageDrawable(ContextCompat.getDrawable(m_context, R.drawable.ic_pdf));
                }
            }catch (Exception ex)
            {
                Log.d("tttsss","" +ex.getMessage().toString());

            }
        }

    }
    /**
     * Copies the stream in 1024-byte chunks until read returns -1; for example, a 2500-byte stream
     * takes reads of 1024, 1024 and 452. An empty stream yields an empty array, and the caller
     * closes the stream.
     */
    public byte[] getBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }
        return byteBuffer.toByteArray();
    }

    /**
     * Sizes the buffer from file.length() cast to int and fills it with one read call. Returns ""
     * if the file can't be opened or read, which isAvailableValues then treats as no file chosen.
     */
    private String encodeFileToBase64Binary(File file){
        byte[] bytes = new byte[(int) file.length()];
        try {
            BufferedInputStream reader = new BufferedInputStream(new FileInputStream(file));
            reader.read(bytes, 0, bytes.length);
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }

        // NO_WRAP keeps the output on one line with no newline characters; every 3 input bytes
        // become 4 characters, so a 300-byte file gives 400.
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }
    private String encodeFileToBase64BinaryFromBytearray(byte[] bytes){
        return Base64.encodeToString(bytes, Base64.NO_WRAP);
    }


    /**
     * Callback handed to MyLocation.getLocation; it stores both coordinates before updateUI reads
     * them.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {

            m_longitude = location.getLongitude();
            m_latitude = location.getLatitude();

            updateUI();
        }
    };

    public void getFilePathFromUri(Uri m_croppedImageUri, Context context) throws IOException {
        InputStream inputStream = context.getContentResolver().openInputStream(m_croppedImageUri);
    }

    /**
     * Resolves a path by scheme: content URIs query the _data column, file URIs take the absolute
     * path if the file exists, and any other scheme returns the URI path. The result stays "" when
     * nothing is found, for example for a file URI whose file is missing.
     */
    private String getFileNameByUri(Context context, Uri uri)
    {
        String fileName="";
        Uri filePathUri = uri;
        if (uri.getScheme().compareTo("content")==0)
        {
            String[] projection = {"_data"};
            Cursor cursor =  context.getContentResolver().query(uri, projection, null, null, null);
            try {
                int column_index = cursor.getColumnIndexOrThrow("_data");
                cursor.moveToFirst();
                fileName = cursor.getString(column_index);
            } finally {
                cursor.close();
            }
        }
        else if (uri.getScheme().compareTo("file")==0)
        {
            try
            {
                File file = new File(new URI(filePathUri.toString()));
                if (file.exists())
                    fileName = file.getAbsolutePath();
            }
            catch (URISyntaxException e)
            {

                e.printStackTrace();
            }
        }
        else
        {
            fileName = filePathUri.getPath();
        }
        return fileName;
    }
    /**
     * Every branch, including the error listener, dismisses the progress dialog shown at the
     * start.
     */
    private void sendGetProjectAndInit(String status){
        MyUtils.showProgressDialog(m_context, "Loading...");

        RequestQueue reqQueue = MyUtils.getRequestQueue(m_context);
        // status is appended without encoding, so callers must pass URL-safe text; only the user
        // name goes through Uri.encode.
        String url = "http://docs-service.example/ws/DocumentsService.asmx/GetProjects?Username="+Uri.encode(m_strUserId)+"&Password=PASSWORD_PLACEHOLDER&Status="+status+"&Callback=";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int responseCode = response.getInt("ResponseCode");
                    if (responseCode == 200) {
                        String strResponseMessage = response.getString("ResponseMessage");
                        // Only ResponseCode 200 together with ResponseMessage "SUCCESS" fills the
                        // spinner; other combinations show a toast.
                        if(strResponseMessage.equals("SUCCESS")) {
                            ArrayList<String> list = new ArrayList<>();
                            // The prompt goes first, then each Project name in server order; for
                            // example, two entries give a three-item spinner with the prompt at
                            // position 0.
                            list.add(m_context.getString(R.string.str_please_select));
                            JSONArray jsonArray = response.getJSONArray("Project");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String strProject = jsonObject.getString("Project");
                                list.add(strProject);
                            }
                            ArrayAdapter<String> adapter = new ArrayAdapter<String>(m_context, R.layout.item_spinner, list);
                            spinner_Project.setAdapter(adapter);

                            MyUtils.dismissProgressDialog();
                        }
                        else{
                            MyUtils.dismissProgressDialog();
                            Toast.makeText(m_context, "Uploading data Failed.", Toast.LENGTH_SHORT).show();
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
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });


        reqQueue.add(jsonObjReq);

    }

    /**
     * Sends the same request and runs the same checks as sendGetProjectAndInit, but the list it
     * builds is not attached to any view, so the dialog and toasts are its only visible effects.
     */
    private void sendGetReportTypeAndInit(){
        MyUtils.showProgressDialog(m_context, "Loading...");

        RequestQueue reqQueue = MyUtils.getRequestQueue(m_context);
        String url = "http://docs-service.example/ws/DocumentsService.asmx/GetProjects?Password=PASSWORD_PLACEHOLDER&status=&Username="+Uri.encode(m_strUserId)+"&Callback=";
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {
                    int responseCode = response.getInt("ResponseCode");
                    if (responseCode == 200) {
                        String strResponseMessage = response.getString("ResponseMessage");
                        if(strResponseMessage.equals("SUCCESS")) {
                            ArrayList<String> list = new ArrayList<>();
                            list.add(m_context.getResources().getString(R.string.str_please_select));
                            JSONArray jsonArray = response.getJSONArray("Project");
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                String strProject = jsonObject.getString("Project");
                                list.add(strProject);
                            }
                            MyUtils.dismissProgressDialog();
                        }
                        else{
                            MyUtils.dismissProgressDialog();
                            Toast.makeText(m_context, "Uploading data Failed.", Toast.LENGTH_SHORT).show();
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
                MyUtils.dismissProgressDialog();
                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });


        reqQueue.add(jsonObjReq);

    }

    /**
     * Checks in order that a PDF is encoded and then that a project other than the prompt is
     * selected; the first failure shows a toast and returns false. The prompt test compares
     * against the literal "Please select", so it matches only when R.string.str_please_select has
     * that exact text.
     */
    private boolean isAvailableValues() {
        if (encodeFileToBase64Binary.equals("") ){
            Toast.makeText(m_context, "Choose pdf", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (spinner_Project.getSelectedItem() == null || spinner_Project.getSelectedItem().toString().equals("Please select") ){
            Toast.makeText(m_context, "Select project", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * The query carries the user, the selected project as Subject and the edit_reportType text as
     * Remarks, while the Base64 document goes in the POST body through getParams.
     */
    private void sendUploadReport() {
        if(!isAvailableValues()){
            layout_root.requestFocus();
            return;
        }
        MyUtils.showProgressDialog(m_context, "Uploading...");

        String url ="http://docs-service.example/ws/UploadTenderSubmission.aspx?Username="+Uri.encode(m_strUserId)+"&Password=PASSWORD_PLACEHOLDER&Subject="+Uri.encode(spinner_Project.getSelectedItem().toString())+"&Remarks="+Uri.encode(edit_reportType.getText().toString());
        // Uri.encode already turns spaces into %20 and newlines into %0A, so these replacements
        // act only on characters left unencoded.
        url = url.replaceAll("\n"," ");
        url = url.replaceAll(" ","%20");
        RequestQueue reqQueue = MyUtils.getRequestQueue(m_context);
        StringRequest request = new StringRequest(Request.Method.POST,
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try
                        {
                            // Any response body containing "success" counts as success; everything
                            // else is shown as a server error.
                            if(response.contains("success"))
                            {
                                Toast.makeText(m_context,"Success",Toast.LENGTH_SHORT).show();
                                MyUtils.dismissProgressDialog();
                                // MainActivity.navigationView is static; item 0 is checked so the
                                // menu matches the dashboard action performed next.
                                MainActivity.navigationView.getMenu().getItem(0).setChecked(true);
                                MainActivity.navigationView.getMenu().performIdentifierAction(R.id.nav_dashboard, 0);
                            }else
                            {
                                MyUtils.dismissProgressDialog();
                                Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally{
                            // Runs in every case, so the dialog is also dismissed when the success
                            // branch throws.
                            MyUtils.dismissProgressDialog();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(m_context, "Server error.", Toast.LENGTH_SHORT).show();
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Volley form-encodes this map into the POST body, so the whole document travels
                // as one field.
                params.put("DocumentBase64", encodeFileToBase64Binary);
                return params;
            }
        };
        // Each attempt may take 10000 ms, with Volley's default retry count and backoff
        // multiplier; each retry resends the whole upload.
        request.setRetryPolicy(new DefaultRetryPolicy(10000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        reqQueue.add(request);
    }

    /**
     * new Handler() binds to the calling thread's looper, so the text update runs on that thread's
     * queue after the current callback returns.
     */
    private void updateUI() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                text_latitude.setText(String.valueOf(m_latitude));
                text_longitude.setText(String.valueOf(m_longitude));
            }
        });
    }


}
