package ralmetia.sheeg.documentsharing;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import docservice.DocumentService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

// Shared by the job tests: the stand-in service on a free port with a data folder made here,
// the JVM's proxy pointed at it, and the steps a user takes to get to a screen
public abstract class JobTestBase {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    protected DocumentService service;
    protected File data;

    @Before
    public void startService() throws IOException {
        data = folder.newFolder("data");
        write(new File(data, "projects.txt"), "Bridge repair\nSchool roof\n".getBytes(StandardCharsets.UTF_8));
        service = new DocumentService(0, data);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(service.getPort()));
    }

    @After
    public void stopService() throws IOException {
        service.close();
    }

    // Runs the main looper until the condition holds: Volley answers on it
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected static void waitForToast(String text) throws InterruptedException {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected void addUser(String id, String name, String password) {
        Map<String, Object> user = new HashMap<>();
        user.put("Name", name);
        user.put("Username", id);
        user.put("Password", password);
        user.put("UserType", "User");
        service.users.put(id, user);
    }

    // Logs in on LoginActivity and opens the MainActivity that it starts
    protected static MainActivity logIn(String id, String password) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.editUserId)).setText(id);
        ((EditText) login.findViewById(R.id.editPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        waitFor(login::isFinishing);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    // Chooses a drawer item and gives back the fragment it put on screen
    @SuppressWarnings("unchecked")
    protected static <T extends Fragment> T open(MainActivity main, int item) {
        MainActivity.navigationView.getMenu().performIdentifierAction(item, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (T) onScreen(main);
    }

    // The fragment that MainActivity shows in frame_layout
    protected static Fragment onScreen(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }

    // Pulls the list down, as a user does to refresh it
    protected static void refresh(View swipe) throws ReflectiveOperationException {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    // Volley's network threads alive in this JVM: each request queue starts its own
    protected static long requestThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof NetworkDispatcher).count();
    }

    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount();
    }

    protected static String text(ListView list, int row, int id) {
        return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
    }

    // Sends a request straight to the stand-in, as another device would
    protected static String request(String url, String form) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    protected static void sendReport(String subject, String username) throws IOException {
        request("http://documents-service.example/ws/UploadDocumentUpdate.aspx?ReportType=Crack&Latitude=1.5&Longitude=2.5&Subject="
                + subject.replace(" ", "%20") + "&Username=" + username, "ImageBase64=AAEC");
    }

    protected static File write(File file, byte[] bytes) throws IOException {
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), bytes);
        return file;
    }
}
