/*
 * Tests signing in, registering, signing out and deleting an account by driving the start screens
 * and settings against the server, checking both the stored account and what the server recorded.
 * startApp follows the app's own start: the splash opens MainActivity, which asks LoginActivity
 * for a result. The type, tap and signIn helpers fill fields, press buttons and drain the main
 * thread so that posted work has run before the asserts. assertSignInFormBack checks that after
 * leaving an account the app restarts at MainActivity, which asks for the sign-in form again.
 * Location permissions are granted in setUp so that MainActivity can reach its map.
 */
package com.pelvotix.eddmapspro.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.SupportMapFragment;
import com.pelvotix.eddmapspro.R;
import com.pelvotix.eddmapspro.TestSupport;
import com.pelvotix.eddmapspro.map.MainActivity;
import com.pelvotix.eddmapspro.settings.SettingsActivity;
import com.pelvotix.eddmapspro.splash.SplashActivity;
import com.pelvotix.eddmapspro.util.AccountUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.StandInServer;

/** Sign in, register, sign out and delete account, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * Read by the tests to see which users, logouts and registrations the server holds.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = TestSupport.server();
        shadowOf((android.app.Application) TestSupport.app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** Splash -> MainActivity -> the sign-in form MainActivity asks for; returns that form. */
    private LoginActivity startApp(MainActivity[] main) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Moves the clock 3 seconds, so the splash's delayed start of MainActivity fires.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent toMain = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        main[0] = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        // MainActivity starts the sign-in form for a result, and that intent is what builds
        // LoginActivity.
        ShadowActivity.IntentForResult login = shadowOf(main[0]).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** A tap, then the main thread runs what it posted (ButterKnife's debounce reset among it). */
    private static void tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void signIn(LoginActivity login, String user, String password) {
        type(login, R.id.username, user);
        type(login, R.id.password, password);
        tap(login, R.id.sign_in_button);
        // Waits for either end of the attempt: the form finishes on success, or the form view is
        // shown again on failure.
        TestSupport.waitFor(() -> login.isFinishing() || login.loginFormView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void freshStartSignsInWithStandInUserAndReachesTheMap() {
        MainActivity[] main = new MainActivity[1];
        LoginActivity login = startApp(main);
        // The form's server field shows the address the app was set up with.
        assertEquals("https://api.example", login.url.getText().toString());

        signIn(login, TestSupport.EMAIL, TestSupport.PASSWORD);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        Account account = AccountUtils.getUser(login);
        // The id and tokens saved on this device come from the server's sign-in reply.
        assertEquals(1001, account.id);
        assertEquals(TestSupport.EMAIL, account.email);
        assertNotNull(account.token);
        assertNotNull(account.refreshToken);
        assertNotNull(account.expiryDate);

        // Delivers the OK result to MainActivity, as the system would; after that MainActivity
        // stays open and shows the map fragment.
        shadowOf(main[0]).receiveResult(login.getIntent(), Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main[0].isFinishing());
        assertTrue(main[0].getSupportFragmentManager().findFragmentById(R.id.map_container) instanceof SupportMapFragment);
    }

    @Test
    public void wrongPasswordIsRefusedOnTheForm() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, TestSupport.EMAIL, "not-the-password");
        assertFalse(login.isFinishing());
        // A refused password is reported on the password field, and no account is stored.
        assertNotNull(login.passwordView.getError());
        assertNull(AccountUtils.getUser(login));
    }

    @Test
    public void emptyFieldIsReportedWithoutSigningIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.password, TestSupport.PASSWORD);
        tap(login, R.id.sign_in_button);
        // The empty username is caught on the form, so the form is never hidden and no request is
        // made.
        assertNotNull(login.usernameView.getError());
        assertEquals(View.VISIBLE, login.loginFormView.getVisibility());
        assertFalse(login.isFinishing());
    }

    @Test
    public void backLeavesTheResultUnsetAndMainCloses() {
        MainActivity[] main = new MainActivity[1];
        LoginActivity login = startApp(main);
        login.onBackPressed();
        assertTrue(login.isFinishing());
        // Back leaves the result canceled, and MainActivity closes when it receives that.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).getResultCode());
        shadowOf(main[0]).receiveResult(login.getIntent(), Activity.RESULT_CANCELED, null);
        assertTrue(main[0].isFinishing());
    }

    @Test
    public void registerThenSignInWithTheNewAccount() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        tap(login, R.id.register_button);
        ShadowActivity.IntentForResult toRegister = shadowOf(login).getNextStartedActivityForResult();
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, toRegister.intent).setup().get();

        type(register, R.id.firstname, "New");
        type(register, R.id.lastname, "Mapper");
        type(register, R.id.organization, "Test Lab");
        type(register, R.id.email, "new@example.org");
        type(register, R.id.password, "newpass");
        register.findViewById(R.id.register_button).performClick();
        // The status view shows at once while the registration request runs.
        assertEquals(View.VISIBLE, register.mRegisterStatusView.getVisibility());
        TestSupport.waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        // The server stored the new user with the organization typed in.
        assertEquals("Test Lab", server.user("new@example.org").get("organization"));

        // Register's result intent fills in the username on the sign-in form, ready for the
        // sign-in that follows.
        shadowOf(login).receiveResult(toRegister.intent, Activity.RESULT_OK, shadowOf(register).getResultIntent());
        assertEquals("new@example.org", login.usernameView.getText().toString());
        signIn(login, "new@example.org", "newpass");
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("new@example.org", AccountUtils.getUser(login).email);
    }

    @Test
    public void registerReportsEmptyRequiredFieldAndRefusedEmail() {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.firstname, "Dup");
        type(register, R.id.email, TestSupport.EMAIL);
        type(register, R.id.password, "pw");
        tap(register, R.id.register_button);
        // The empty last name is caught before any request, and the form stays visible.
        assertNotNull(register.mLastnameView.getError());
        assertEquals(View.VISIBLE, register.mRegisterFormView.getVisibility());

        type(register, R.id.lastname, "User");
        tap(register, R.id.register_button);
        // The second attempt goes to the server, which refuses an email already in use; the form
        // shows again and the error is on the email field.
        TestSupport.waitFor(() -> register.mRegisterFormView.getVisibility() == View.VISIBLE);
        assertFalse(register.isFinishing());
        assertNotNull(register.mEmailView.getError());
        // The refused attempt leaves no registration recorded at the server.
        assertTrue(server.received("registrations").isEmpty());
    }

    /** Settings' account row, its "Sign out" item: logs out at the server, then the start asks again. */
    @Test
    public void signOutBringsTheSignInFormBack() throws Exception {
        TestSupport.signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.login_user).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 0 of the account dialog is the sign-out item.
        dialog.getListView().performItemClick(null, 0, 0);
        TestSupport.waitFor(settings::isFinishing);
        // Sign-out calls the server exactly once before the settings screen closes.
        assertEquals(1, server.received("logouts").size());
        assertSignInFormBack(settings);
    }

    @Test
    public void deleteAccountBringsTheSignInFormBack() throws Exception {
        TestSupport.signIn();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.account_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(settings::isFinishing);
        assertNull(server.user(TestSupport.EMAIL));
        assertSignInFormBack(settings);
    }

    private static void assertSignInFormBack(Activity from) {
        assertNull(AccountUtils.getUser(from));
        // Leaving the account restarts the app at MainActivity, which is expected to ask for the
        // sign-in form again.
        Intent restart = shadowOf(from).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
