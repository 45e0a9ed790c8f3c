/*
 * Drives the login, registration, dashboard and change-password screens under Robolectric against
 * the DocumentService that JobTestBase starts, typing into fields and clicking buttons as a user
 * would. Checks made before any request show their toast at once and are read straight away.
 * Answers from the service arrive on the main looper, so those are awaited with waitFor or
 * waitForToast. Outcomes are checked in toasts, the stored preferences and the service's user map.
 */
package ralmetia.sheeg.documentsharing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest extends JobTestBase {
    @Test
    public void logInStoresTheUserAndAStoredLoginLogsInAgain() throws Exception {
        // The ampersand and plus in the password would split the form field or turn into a space
        // if sent unescaped, so the later equality checks catch any such loss.
        addUser("1001", "Ann Lee", "se&cret+1");
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        login.findViewById(R.id.btnLogin).performClick();
        // An empty username is caught before the password check, and both before any request, so
        // the toast is already there.
        assertEquals("Input Username.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.editUserId)).setText("1001");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Input Password.", ShadowToast.getTextOfLatestToast());
        ((EditText) login.findViewById(R.id.editPassword)).setText("wrong");
        login.findViewById(R.id.btnLogin).performClick();
        // A wrong password is only known once the service answers, so this toast must be waited
        // for.
        waitForToast("Username or password is incorrect.");

        MainActivity main = logIn("1001", "se&cret+1");
        // A successful login stores the id, the password, the user's Name as real name and the
        // UserType that addUser sets to "User", then opens the dashboard.
        assertEquals("1001", MyUtils.getPreferenceValue(main, MyUtils.KEY_UserId));
        assertEquals("se&cret+1", MyUtils.getPreferenceValue(main, MyUtils.KEY_Password));
        assertEquals("Ann Lee", MyUtils.getPreferenceValue(main, MyUtils.KEY_RealName));
        assertEquals("User", MyUtils.getPreferenceValue(main, MyUtils.KEY_UserType));
        assertTrue(onScreen(main) instanceof FragmentDashboard);

        // With the login now stored, a new login screen finishes on its own and starts
        // MainActivity without any typing.
        LoginActivity again = Robolectric.setupActivity(LoginActivity.class);
        waitFor(again::isFinishing);
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void registerFromTheRedWordThenLogIn() throws Exception {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        TextView textRegister = login.findViewById(R.id.textRegister);
        Spanned text = (Spanned) textRegister.getText();
        // The first coloured span of the register text must be red and cover the word Register;
        // trim allows spaces inside the span.
        ForegroundColorSpan red = text.getSpans(0, text.length(), ForegroundColorSpan.class)[0];
        assertEquals(Color.RED, red.getForegroundColor());
        assertEquals("Register", text.subSequence(text.getSpanStart(red), text.getSpanEnd(red)).toString().trim());
        textRegister.performClick();
        Intent intent = shadowOf(login).getNextStartedActivity();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();

        ((EditText) register.findViewById(R.id.editName)).setText("Bo & Ek");
        ((EditText) register.findViewById(R.id.editPhoneNumber)).setText("555 0101");
        ((EditText) register.findViewById(R.id.editPassword)).setText("pw+1");
        // National ID and confirm password are still blank, so the emptiness check fires before
        // the passwords are compared.
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Fields can't be empty", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.editNationalID)).setText("2002");
        ((EditText) register.findViewById(R.id.editConfirmPassword)).setText("pw2");
        register.findViewById(R.id.btnRegister).performClick();
        assertEquals("Password is not match", ShadowToast.getTextOfLatestToast());
        ((EditText) register.findViewById(R.id.editConfirmPassword)).setText("pw+1");
        register.findViewById(R.id.btnRegister).performClick();
        // Success finishes the screen; the service keys the new user by national ID 2002 and keeps
        // the name with its ampersand whole.
        waitFor(register::isFinishing);
        assertEquals("Success", ShadowToast.getTextOfLatestToast());
        assertEquals("Bo & Ek", service.users.get("2002").get("Name"));

        // The new account logs in with the password it was registered with.
        assertEquals("2002", MyUtils.getPreferenceValue(logIn("2002", "pw+1"), MyUtils.KEY_UserId));
    }

    @Test
    public void dashboardCountsTheReportsOfEachDayAndRefreshes() throws Exception {
        addUser("1001", "Ann Lee", "secret");
        sendReport("Bridge repair", "1001");
        sendReport("Bridge repair", "1001");
        MainActivity main = logIn("1001", "secret");
        FragmentDashboard dashboard = (FragmentDashboard) onScreen(main);
        assertEquals("Welcome Ann Lee!", ((TextView) dashboard.getView().findViewById(R.id.textWelcome)).getText().toString());
        ListView list = dashboard.getView().findViewById(R.id.listLastReports);
        // Both reports were sent today, so they fold into one row whose count is 2.
        waitFor(() -> rows(list) == 1);
        assertEquals(LocalDate.now().toString(), text(list, 0, R.id.textDate));
        assertEquals("2", text(list, 0, R.id.textShilling));

        sendReport("Bridge repair", "1001");
        // A third report plus a pull to refresh must raise the same row to 3, which only happens
        // if refresh asks the service again.
        refresh(dashboard.getView().findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> "3".equals(text(list, 0, R.id.textShilling)));
    }

    @Test
    public void changePasswordStoresTheNewOne() throws Exception {
        addUser("1001", "Ann Lee", "secret");
        MainActivity main = logIn("1001", "secret");
        FragmentChangePassword fragment = open(main, R.id.nav_change_password);
        EditText current = fragment.getView().findViewById(R.id.editCurrentPassword);
        EditText newPassword = fragment.getView().findViewById(R.id.editNewPassword);
        EditText confirm = fragment.getView().findViewById(R.id.editConfirmPassword);
        // A wrong current password is refused without waiting, so it is checked locally before the
        // new and confirm fields are compared.
        current.setText("guess");
        newPassword.setText("better");
        confirm.setText("better");
        fragment.getView().findViewById(R.id.btnChange).performClick();
        assertEquals("Password is wrong.", ShadowToast.getTextOfLatestToast());
        current.setText("secret");
        // "betterr" differs from the new password by one letter, enough to fail the match.
        confirm.setText("betterr");
        fragment.getView().findViewById(R.id.btnChange).performClick();
        assertEquals("Password is not matched.", ShadowToast.getTextOfLatestToast());
        confirm.setText("better");
        fragment.getView().findViewById(R.id.btnChange).performClick();
        waitForToast("Success");

        // Both the stored preference and the service's record take the new password, and the app
        // returns to the dashboard.
        assertEquals("better", MyUtils.getPreferenceValue(main, MyUtils.KEY_Password));
        assertEquals("better", service.users.get("1001").get("Password"));
        waitFor(() -> onScreen(main) instanceof FragmentDashboard);
    }
}
