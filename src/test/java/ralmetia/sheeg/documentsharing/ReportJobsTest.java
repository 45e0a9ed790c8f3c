/*
 * Covers sending a report with a picture and a location, the latest and own report lists, the
 * report detail and voting. Before each test the service gets two reports, one from user 1001 and
 * one from user 2002, and 1001 logs in. The latest list therefore has two rows and the user's own
 * list one. Pictures pass through MainActivity's result path and the real crop screen, and the
 * sent data is read back from the service's report and picture stores.
 */
package ralmetia.sheeg.documentsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.theartofdev.edmodo.cropper.CropImageActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReportJobsTest extends JobTestBase {
    private MainActivity main;

    // Two reports, one of the user's and one of another's, sent to the service before the user logs in
    @Before
    public void sendTwoReportsAndLogIn() throws Exception {
        addUser("1001", "Ann Lee", "secret");
        sendReport("Bridge repair", "1001");
        sendReport("School roof", "2002");
        main = logIn("1001", "secret");
    }

    private ListView latestReports() throws InterruptedException {
        // Waits for both reports, whoever sent them.
        ListView list = open(main, R.id.nav_latest_reports).getView().findViewById(R.id.list_latest_report);
        waitFor(() -> rows(list) == 2);
        return list;
    }

    private ListView myReports() throws InterruptedException {
        ListView list = open(main, R.id.nav_my_reports).getView().findViewById(R.id.list_my_report);
        // One row: only the report that 1001 sent.
        waitFor(() -> rows(list) == 1);
        return list;
    }

    private DetailActivity detailOf(int row) throws InterruptedException {
        // Clicking a row starts DetailActivity, which is built here from that started intent.
        latestReports().performItemClick(null, row, row);
        return Robolectric.buildActivity(DetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    // Answers the picture request that the fragment made through MainActivity, then the crop step
    private void givePicture(int requestCode, Intent result) {
        ShadowActivity shadow = shadowOf(main);
        // The fragment's picker request must carry the expected code.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(requestCode, request.requestCode);
        // MainActivity receives the picture and starts the crop screen, whose intent is taken
        // next.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, result);
        Intent crop = shadow.getNextStartedActivityForResult().intent;
        Activity cropScreen = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The crop screen's own result goes back to MainActivity, which forwards it to the
        // fragment on screen.
        shadow.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
    }

    // A device's media scanner: for an app that targets SDK 22, Android hands the camera a
    // scanned content:// address in place of the file:// one that the app gives
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String path, Bundle extras) {
            // Answers a call with a file Uri of the given path under EXTRA_STREAM; the other
            // methods do nothing.
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
            return out;
        }

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
    }

    private static byte[] picture() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // An 8 by 8 picture encoded as PNG; the quality of 100 is ignored because PNG is lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void sendReportWithPictureAndLocation() throws Exception {
        FragmentSendReport fragment = open(main, R.id.nav_send_report);
        View view = fragment.getView();
        Spinner projects = view.findViewById(R.id.spinnerProject);
        // Three entries: the base's two projects and one more.
        waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 3);
        view.findViewById(R.id.btnSendReport).performClick();
        // Checks run in the order picture, subject, report type, so the picture is asked for
        // first.
        assertEquals("Take image of report", ShadowToast.getTextOfLatestToast());

        // Registered under the media store's authority before any picture is requested.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
        ImageView image = view.findViewById(R.id.imgReport);
        ListView chooser = view.findViewById(R.id.list_image);
        File gallery = write(new File(main.getCacheDir(), "gallery.png"), picture());
        // Row 0 of the chooser opens the gallery.
        chooser.performItemClick(null, 0, 0);
        givePicture(MyUtils.SELECT_FROM_GALLERY, new Intent().setData(Uri.fromFile(gallery)));
        Drawable fromGallery = image.getDrawable();
        assertNotNull(fromGallery);
        view.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Input subject", ShadowToast.getTextOfLatestToast());
        // Position 2 is "School roof", which becomes the report's subject.
        projects.setSelection(2);
        view.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Enter Report Type", ShadowToast.getTextOfLatestToast());
        ((EditText) view.findViewById(R.id.spinnerReportType)).setText("Broken pipe & leak");
        // Row 2 leaves the report without a picture, so the picture check fails again.
        chooser.performItemClick(null, 2, 2);
        view.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Take image of report", ShadowToast.getTextOfLatestToast());

        chooser.performItemClick(null, 1, 1);
        // The picture is written where the camera would put it, since the camera result carries no
        // data and MainActivity crops from path_capture.
        write(new File(MyUtils.path_capture.getPath()), picture());
        givePicture(MyUtils.SELECT_FROM_CAMERA, null);
        // A new drawable has replaced the gallery one.
        assertNotSame(fromGallery, image.getDrawable());

        view.findViewById(R.id.chkLocation).performClick();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(1.25);
        location.setLongitude(36.5);
        LocationManager locationManager = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
        // The fix is given on every enabled provider, because the app chooses its provider itself.
        for (String provider : locationManager.getProviders(true)) {
            location.setProvider(provider);
            shadowOf(locationManager).simulateLocation(location);
        }
        waitFor(() -> "1.25".equals(((TextView) view.findViewById(R.id.textLatitude)).getText().toString()));
        assertEquals("36.5", ((TextView) view.findViewById(R.id.textLongitude)).getText().toString());

        view.findViewById(R.id.btnSendReport).performClick();
        waitForToast("Success");
        // Two reports from the setup plus this one; the report type text is stored as Description
        // and the latitude as District.
        assertEquals(3, service.reports.size());
        Map<String, Object> report = service.reports.get(2);
        assertEquals("School roof", report.get("Subject"));
        assertEquals("Broken pipe & leak", report.get("Description"));
        assertEquals("1.25", report.get("District"));
        assertEquals("1001", report.get("Username"));
        byte[] jpeg = service.pictures.get(3);
        // The picture is stored under 3, the new report's number, and begins with the JPEG start
        // marker 0xFF 0xD8, so the PNG was re-encoded as JPEG before upload.
        assertTrue(jpeg.length > 2 && jpeg[0] == (byte) 0xFF && jpeg[1] == (byte) 0xD8);
        waitFor(() -> onScreen(main) instanceof FragmentDashboard);
    }

    @Test
    public void latestReportsListThePendingOnesAndOpenTheDetail() throws Exception {
        ListView list = latestReports();
        assertEquals("School roof", text(list, 1, R.id.textSubject));
        // The region joins the latitude and longitude that sendReport passed, 1.5 and 2.5.
        assertEquals("1.5, 2.5", text(list, 1, R.id.textRegion));
        assertEquals(LocalDate.now().toString(), text(list, 1, R.id.textDate));
        assertEquals("0", text(list, 1, R.id.textLikeCount));
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The whole report travels as a string extra, which convertStringToReport turns back into
        // a report.
        assertEquals("School roof", MyUtils.convertStringToReport(detail.getStringExtra("ReportItem")).getStrSubject());

        // Opening the list again must not add network threads.
        long threads = requestThreads();
        latestReports();
        assertEquals(threads, requestThreads());
    }

    @Test
    public void myReportsListOnlyTheUsersOwn() throws Exception {
        ListView list = myReports();
        assertEquals("Bridge repair", text(list, 0, R.id.textSubject));
        list.performItemClick(null, 0, 0);
        assertEquals(DetailActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        long threads = requestThreads();
        myReports();
        assertEquals(threads, requestThreads());
    }

    @Test
    public void voteUpReachesTheServiceForAReportWithoutPicture() throws Exception {
        // An empty picture field must not stop the vote from being sent.
        service.reports.get(1).put("Picture", "");
        detailOf(1).findViewById(R.id.textVoteUp).performClick();
        waitFor(() -> Integer.valueOf(1).equals(service.reports.get(1).get("VotedUp")));
    }

    @Test
    public void detailShowsTheReportAndVotesReachTheService() throws Exception {
        DetailActivity detail = detailOf(0);
        assertEquals("Bridge repair", ((TextView) detail.findViewById(R.id.textSubject)).getText().toString());
        assertEquals("1.5, 2.5", ((TextView) detail.findViewById(R.id.textLocation)).getText().toString());
        // The description shows the report type, Crack, that sendReport sent.
        assertEquals("Crack", ((TextView) detail.findViewById(R.id.textDescription)).getText().toString());
        assertEquals("Pending", ((TextView) detail.findViewById(R.id.textStatus)).getText().toString());
        // The picture is loaded from the service's pictures folder under the report's number, 1.
        assertEquals("http://documents-service.example/ws/Pictures/1.jpg", shadowOf((WebView) detail.findViewById(R.id.imgReport)).getLastLoadedUrl());

        detail.findViewById(R.id.textVoteUp).performClick();
        waitFor(() -> Integer.valueOf(1).equals(service.reports.get(0).get("VotedUp")));
        // Votes up and down each raise their own counter once.
        detail.findViewById(R.id.textVoteDown).performClick();
        waitFor(() -> Integer.valueOf(1).equals(service.reports.get(0).get("VotedDown")));
        waitForToast("Success");

        // The list reads the counts again from the service and shows one like and one dislike.
        ListView refreshed = latestReports();
        assertEquals("1", text(refreshed, 0, R.id.textLikeCount));
        assertEquals("1", text(refreshed, 0, R.id.textDislikeCount));
    }
}
