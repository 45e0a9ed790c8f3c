/*
 * Covers writing a message, and listing the messages a user received and sent, between two users
 * the service knows. Messages are either sent from the new-message screen or posted straight to
 * the service with SEND. They are then read back from the service's message list or from the app's
 * lists.
 */
package ralmetia.sheeg.documentsharing;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.time.LocalDate;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MessageJobsTest extends JobTestBase {
    /**
     * Callers append a body that is already percent-encoded, so its spaces arrive as %20.
     */
    private static final String SEND = "http://docs.example/ws/DocumentsService.asmx/SendMessage?Username=1001&Recipient=2002&MessageBody=";

    @Before
    public void addUsers() {
        addUser("1001", "Ann Lee", "secret");
        addUser("2002", "Bo Ek", "pw");
    }

    @Test
    public void newMessageGoesToTheChosenContactWhole() throws Exception {
        MainActivity main = logIn("1001", "secret");
        View view = open(main, R.id.nav_new_message).getView();
        Spinner contacts = view.findViewById(R.id.spinnerContact);
        // User 1001 sees a single contact, the other user, shown by name.
        waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() == 1);
        assertEquals("Bo Ek", contacts.getSelectedItem());
        view.findViewById(R.id.btnSendMessage).performClick();
        // An empty body is refused at once, before any request.
        assertEquals("Input message.", ShadowToast.getTextOfLatestToast());

        ((EditText) view.findViewById(R.id.editMessageBody)).setText("Forms due Friday & bring ID");
        view.findViewById(R.id.btnSendMessage).performClick();
        waitFor(() -> onScreen(main) instanceof FragmentDashboard);
        Map<String, Object> message = service.messages.get(0);
        // The body reaches the service whole despite its ampersand, and the contact picked by name
        // is sent as user id 2002.
        assertEquals("Forms due Friday & bring ID", message.get("MessageBody"));
        assertEquals("1001", message.get("Sender"));
        assertEquals("2002", message.get("Recipient"));
    }

    @Test
    public void receivedMessagesListWhatWasSentToTheUser() throws Exception {
        request(SEND + "Site%20visit%20at%209", null);
        ListView list = open(logIn("2002", "pw"), R.id.nav_received_messages).getView().findViewById(R.id.list_message);
        waitFor(() -> rows(list) == 1);
        // The row shows the sender's id, the decoded body and today's date.
        assertEquals("1001", text(list, 0, R.id.textPersonName));
        assertEquals("Site visit at 9", text(list, 0, R.id.textMessage));
        assertEquals(LocalDate.now().toString(), text(list, 0, R.id.textTime));
    }

    @Test
    public void sentMessagesListWhatTheUserSentAndRefreshWithTheSameThreads() throws Exception {
        request(SEND + "Site%20visit%20at%209", null);
        View view = open(logIn("1001", "secret"), R.id.nav_sent_messages).getView();
        ListView list = view.findViewById(R.id.list_message);
        waitFor(() -> rows(list) == 1);
        assertEquals("2002", text(list, 0, R.id.textPersonName));
        assertEquals("Site visit at 9", text(list, 0, R.id.textMessage));
        assertEquals(LocalDate.now().toString(), text(list, 0, R.id.textTime));

        long threads = requestThreads();
        request(SEND + "Bring%20the%20forms", null);
        refresh(view.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> rows(list) == 2);
        // Refresh must reuse the request queue, since every new queue starts more network threads
        // and the count would rise.
        assertEquals(threads, requestThreads());
    }
}
