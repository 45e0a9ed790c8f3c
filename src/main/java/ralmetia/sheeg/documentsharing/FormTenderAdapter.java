/*
 * Lists tender form files as rows with a name, a size and a download button, and saves the tapped
 * file as a PDF in the public Downloads folder. A tap sends a GET for the file id. The JSON reply
 * carries the file as an array of numbers under Folders[0].Content. Those numbers become bytes
 * that are written to Downloads under the item's file name and then opened with a PDF viewer
 * intent. The target path must resolve inside Downloads before anything is written, and every
 * outcome closes the progress dialog and shows a toast.
 */
package ralmetia.sheeg.documentsharing;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FormTenderAdapter extends ArrayAdapter<FormTenderModel> {

    private ArrayList<FormTenderModel> dataSet;
    Context mContext;
    private int lastPosition = -1;
    /**
     * Holds the Content array of the latest download reply; each download overwrites it.
     */
    JSONArray download_file;

    private static class ViewHolder {
        TextView tv_project_name;
        TextView tv_size;
        Button btn_download;
    }

    public FormTenderAdapter(ArrayList<FormTenderModel> data, Context context) {
        super(context, R.layout.listitem_tender_form, data);
        this.dataSet = data;
        this.mContext=context;

    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        final FormTenderModel dataModel = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view

        final String  fileID = dataModel.getFileid();
        final String  fileName = dataModel.getFilename();
        final ViewHolder viewHolder;

        final View result;

        if (convertView == null) {

            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(getContext());
            convertView = inflater.inflate(R.layout.listitem_tender_form, parent, false);
            viewHolder.tv_project_name = convertView.findViewById(R.id.tv_project_name);
            viewHolder.tv_size = convertView.findViewById(R.id.tv_size);
            viewHolder.btn_download = convertView.findViewById(R.id.btn_download);

            result=convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result=convertView;
        }

        // Bound on every call so a recycled row downloads its own file
        viewHolder.btn_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                downloadPDF(fileID,fileName);

            }
        });

        viewHolder.tv_project_name.setText(dataModel.getName());
        viewHolder.tv_size.setText(dataModel.getSize());

        return result;
    }
    /**
     * Success needs ResponseCode 200 and the exact, case-sensitive message SUCCESS. An empty
     * Folders array or a missing Content key throws inside getJSONObject or get and ends in the
     * JSONException branch.
     */
    private void downloadPDF(String fileId ,String filename){
        MyUtils.showProgressDialog(mContext, "Downloading " + filename + "...");
        RequestQueue queue = MyUtils.getRequestQueue(mContext);
        // The file id is appended without encoding, after fixed service credentials and an empty
        // Callback.
        String url = "http://docshare.example/ws/DocumentsService.asmx/GetTenderDocumentByFileID?Password=YOUR_SERVICE_PASSWORD&Username=YOUR_SERVICE_USERNAME&Callback=&FileID=" + fileId ;
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                try {

                    int status_code = response.getInt("ResponseCode");
                    if(status_code == 200) {
                        String status_message = response.getString("ResponseMessage");
                        if (status_message.equals("SUCCESS")) {
                            JSONArray json_array = response.getJSONArray("Folders");
                            // Only the first Folders entry is read; later entries are ignored.
                            JSONObject json_object = json_array.getJSONObject(0);
                            download_file = (JSONArray) json_object.get("Content");
                            //Creating an array of bytes for converting the JSON array to byte array
                            byte[] fileContent = new byte[download_file.length()];
                            // Each value is masked to its low eight bits before the byte cast, so
                            // 200 and -56 both give the byte 0xC8, and each value from -128 to 255
                            // maps to exactly one byte.
                            for (int i = 0; i < download_file.length(); i++) {
                                //Parsing JSon int to byte
                                fileContent[i] = (byte) ((int) download_file.get(i) & 0xff);
                            }

                            // Encoded for the debug log line below and decoded again before
                            // writing, so pdfAsBytes holds the same bytes as fileContent.
                            String encodedString = Base64.encodeToString(fileContent, Base64.DEFAULT);
                            final File downloadDir = Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_DOWNLOADS);
                            // filename is joined as given, so a name containing ../ can point
                            // elsewhere; the check below compares resolved paths.
                            final File file = new File(downloadDir + "/" + filename);
                            // This path returns early, so it dismisses the dialog itself instead
                            // of reaching the shared dismiss below.
                            if (!isInsideFolder(downloadDir, file)) {
                                Toast.makeText(mContext, "Download file Failed.", Toast.LENGTH_SHORT).show();
                                MyUtils.dismissProgressDialog();
                                return;
                            }
                            byte[] pdfAsBytes = Base64.decode(encodedString, Base64.DEFAULT);
                            // false truncates any existing file with this name, so a repeat
                            // download replaces it; finally closes the stream even when write
                            // throws.
                            FileOutputStream os = new FileOutputStream(file, false);
                            try {
                                os.write(pdfAsBytes);
                                os.flush();
                            } finally {
                                os.close();
                            }
                            Log.d("testsssss", encodedString);
                            Toast.makeText(mContext, "Download file Success.", Toast.LENGTH_SHORT).show();
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back stack once
                            // the user leaves it.
                            intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                            mContext.startActivity(intent);

                        } else
                            Toast.makeText(mContext, "Download file Failed.", Toast.LENGTH_SHORT).show();
                        // The else above has no braces, so only its toast is conditional; this
                        // dismiss runs after both the SUCCESS and the non-SUCCESS outcome.
                        MyUtils.dismissProgressDialog();
                    }
                    else{
                        MyUtils.dismissProgressDialog();
                        Toast.makeText(mContext, "Failed.", Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException | FileNotFoundException e) {
                    e.printStackTrace();
                    MyUtils.dismissProgressDialog();
                    Toast.makeText(mContext, "Download file Failed.", Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    e.printStackTrace();
                    MyUtils.dismissProgressDialog();
                    Toast.makeText(mContext, "Download file Failed.", Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                MyUtils.dismissProgressDialog();
                Toast.makeText(mContext, "Server error.", Toast.LENGTH_SHORT).show();
            }
        });
        queue.add(jsonObjectRequest);
    }

    /**
     * Compares canonical paths, which resolve .. parts and symbolic links, and requires the file's
     * path to begin with the folder's path plus a separator. With folder /sdcard/Download, the
     * name ../x.pdf resolves to /sdcard/x.pdf and is rejected. /sdcard/Download2/x.pdf is also
     * rejected, because the separator is part of the prefix.
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException {
        String base = folder.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.startsWith(prefix);
    }
}
