/*
 * Covers the file screens: the project policies list, form folders with their forms, and tender
 * submission. Each test lays files into the service's data folder, opens a screen through the
 * drawer and waits for its list. Downloads are compared byte for byte with what was written, and
 * the viewer intent the app starts is checked. Tender tests pick a PDF through MainActivity's
 * result path and check the file that lands under the chosen project's folder, then cover a closed
 * service and leaving the screen early.
 */
package ralmetia.sheeg.documentsharing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.File;
import java.net.InetAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest extends JobTestBase {
    private MainActivity main;

    @Before
    public void logInAnn() throws Exception {
        addUser("1001", "Ann Lee", "secret");
        main = logIn("1001", "secret");
    }

    // A PDF of 10 KB, whose bytes tell it apart
    private static byte[] pdf(char fill) {
        // 10240 bytes is 10 × 1024, which the list shows as "File Size :10 KB".
        byte[] bytes = new byte[10240];
        Arrays.fill(bytes, (byte) fill);
        // The nine header bytes overwrite the start of the fill, leaving the rest as the fill
        // character so each file's bytes differ.
        System.arraycopy("%PDF-1.4\n".getBytes(), 0, bytes, 0, 9);
        return bytes;
    }

    // Taps the row's button, waits for the download and checks the file and the viewer it opens
    private void download(ListView list, int row, String name, byte[] expected) throws Exception {
        // The file is expected in the public Downloads folder, created first so that it exists for
        // the app to write into.
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        downloads.mkdirs();
        // The adapter builds the row afresh, and clicking that row's button starts the download
        // for it.
        list.getAdapter().getView(row, null, list).findViewById(R.id.btn_download).performClick();
        waitForToast("Download file Success.");
        File file = new File(downloads, name);
        assertArrayEquals(expected, Files.readAllBytes(file.toPath()));
        // After saving, the app opens the file in a PDF viewer, seen here as the next started
        // activity.
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        assertEquals(Uri.fromFile(file), viewer.getData());
    }

    private ListView formsOfFolder(int row) throws Exception {
        // Opened anew on each call, so a second call starts from the folder list rather than from
        // the forms screen.
        ListView folders = open(main, R.id.nav_form_folders).getView().findViewById(R.id.lv_project);
        // Two rows because the test that uses this writes two form folders.
        waitFor(() -> rows(folders) == 2);
        folders.getAdapter().getView(row, null, folders).findViewById(R.id.btn_download).performClick();
        waitFor(() -> onScreen(main) instanceof FragmentTenderForms);
        return onScreen(main).getView().findViewById(R.id.lv_project);
    }

    @Test
    public void projectPoliciesListAndDownload() throws Exception {
        byte[] rules = pdf('r');
        write(new File(data, "1.Policies/Safety rules.pdf"), rules);
        ListView list = open(main, R.id.nav_project_policies).getView().findViewById(R.id.lv_project);
        waitFor(() -> rows(list) == 1);
        assertEquals("Safety rules.pdf", text(list, 0, R.id.tv_project_name));
        assertEquals("File Size :10 KB", text(list, 0, R.id.tv_size));
        download(list, 0, "Safety rules.pdf", rules);
    }

    @Test
    public void formFoldersOpenTheirOwnForms() throws Exception {
        byte[] offer = pdf('o');
        write(new File(data, "2.Project Forms/Bid forms/Bid bond.pdf"), pdf('b'));
        write(new File(data, "2.Project Forms/Bid forms/Offer letter.pdf"), offer);
        write(new File(data, "2.Project Forms/Site forms/Site diary.pdf"), pdf('s'));
        ListView folders = open(main, R.id.nav_form_folders).getView().findViewById(R.id.lv_project);
        waitFor(() -> rows(folders) == 2);
        assertEquals("Bid forms", text(folders, 0, R.id.tv_project_name));
        assertEquals("2 Form(s)", text(folders, 0, R.id.tv_size));
        assertEquals("1 Form(s)", text(folders, 1, R.id.tv_size));

        // Site forms is the second row and holds one file, so only its own form must appear.
        ListView site = formsOfFolder(1);
        waitFor(() -> rows(site) == 1);
        assertEquals("Site diary.pdf", text(site, 0, R.id.tv_project_name));
        assertEquals("File Size :10 KB", text(site, 0, R.id.tv_size));

        ListView bid = formsOfFolder(0);
        waitFor(() -> rows(bid) == 2);
        // Bid forms holds two files; the offer letter in the second row must download with its own
        // bytes.
        assertEquals("Offer letter.pdf", text(bid, 1, R.id.tv_project_name));
        download(bid, 1, "Offer letter.pdf", offer);
    }

    // Picks a PDF on the tender screen, through MainActivity as the picker answers it
    private void pickPdf(View view, byte[] bytes) throws Exception {
        view.findViewById(R.id.btnAddImage).performClick();
        // The picker is started on the activity with SELECT_FROM_DOC, so its result comes back
        // through MainActivity, which forwards it to the tender fragment.
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MyUtils.SELECT_FROM_DOC, request.requestCode);
        File picked = write(new File(main.getCacheDir(), "offer.pdf"), bytes);
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // A drawable in the preview shows that the fragment took the document.
        assertNotNull(((ImageView) view.findViewById(R.id.imgReport)).getDrawable());
    }

    @Test
    public void submitTenderSendsThePickedPdf() throws Exception {
        // Replaces the base's project list with two names, one holding an ampersand, which must
        // survive into the folder name.
        write(new File(data, "projects.txt"), "Roads & bridges\nSchool roof\n".getBytes());
        View view = open(main, R.id.nav_submit_tender).getView();
        Spinner projects = view.findViewById(R.id.spinnerProject);
        // The spinner holds one entry more than the two projects.
        waitFor(() -> projects.getAdapter() != null && projects.getAdapter().getCount() == 3);
        view.findViewById(R.id.btnSendReport).performClick();
        // Checks run in order, document first and then project, so without a PDF the project is
        // not looked at.
        assertEquals("Choose pdf", ShadowToast.getTextOfLatestToast());

        byte[] tender = pdf('t');
        pickPdf(view, tender);
        view.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Select project", ShadowToast.getTextOfLatestToast());

        // Position 1 is the first project, "Roads & bridges", whose folder must receive the file.
        projects.setSelection(1);
        ((EditText) view.findViewById(R.id.spinnerReportType)).setText("Our offer");
        view.findViewById(R.id.btnSendReport).performClick();
        waitForToast("Success");
        // Exactly one file, holding the picked bytes, must land in that project's folder.
        File[] sent = new File(data, "Tender Submissions/Roads & bridges").listFiles();
        assertEquals(1, sent.length);
        assertArrayEquals(tender, Files.readAllBytes(sent[0].toPath()));
        waitFor(() -> onScreen(main) instanceof FragmentDashboard);
    }

    @Test
    public void submitTenderWithoutAProjectListAsksForAProject() throws Exception {
        // With the service closed the project request fails; the loading dialog must still close,
        // and the spinner is left without projects.
        service.close();
        View view = open(main, R.id.nav_submit_tender).getView();
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        pickPdf(view, pdf('t'));
        view.findViewById(R.id.btnSendReport).performClick();
        assertEquals("Select project", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingTheTenderScreenBeforeItsProjectsArriveKeepsTheAppRunning() throws Exception {
        // The stand-in answers one request at a time: a connection that sends nothing holds the list back
        Socket silent = new Socket(InetAddress.getLoopbackAddress(), service.getPort());
        // The tender screen asks for its projects, then the dashboard replaces it while that
        // request is held back.
        Spinner projects = open(main, R.id.nav_submit_tender).getView().findViewById(R.id.spinnerProject);
        open(main, R.id.nav_dashboard);
        // Closing the idle connection lets the service answer, so the reply reaches a fragment no
        // longer on screen.
        silent.close();
        // Passing means the late reply was applied without the app crashing.
        waitFor(() -> projects.getAdapter() != null);
    }

    @Test
    public void formFoldersAfterTheScreenTurnsUseTheNewScreen() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        open(controller.get(), R.id.nav_form_folders);
        // Recreating the activity is what turning the screen does; the fragment comes back from
        // saved state instead of a new dashboard.
        controller.recreate();
        ListView folders = onScreen(controller.get()).getView().findViewById(R.id.lv_project);
        // The list's adapter must hold the recreated activity, not the destroyed one.
        assertSame(controller.get(), ((ArrayAdapter<?>) folders.getAdapter()).getContext());
    }
}
