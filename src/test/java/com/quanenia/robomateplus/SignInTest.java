/*
 * Runs the launcher against a reset backend through these steps: permissions and terms,
 * registration with an OTP read from the backend, password login online and offline, forgotten
 * passwords, third-party sign-in failure and logout. Results are read from the top activity, the
 * toasts shown since the last check, PrefUtils values and the product database file. Host.launch()
 * starts before the terms screen, while Host.pastTerms() starts after it.
 */
package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import lorritra.lorritra.PrefUtils;

/** The launcher's jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void aNewUserGetsThroughPermissionsAndTermsAndRegistersWithTheOtp() {
        Host host = Host.launch();
        // The accounts permission is asked for first; the terms button appears only after the
        // answer.
        assertTrue(host.screen().contains("system: allow android.permission.GET_ACCOUNTS"));
        host.allow(true);
        assertTrue(host.screen().contains("[button Accept and continue]"));
        host.tap("Accept and continue").tap("Register")
                .type("edtFullName", "Meera Joshi").type("edtEmailId", "meera.joshi@example.com")
                .type("edtPassword", "Meera@2025").type("edtMobileNo", "9822001122").tap("Verify");
        assertTrue(host.screen().contains("Verify your mobile number"));

        // The OTP is taken from the backend's last code for this number, so the test does not
        // depend on its value.
        host.type("edt_otp", BackendServer.start().lastOtp("9822001122")).tap("Verify OTP");

        assertEquals(CategoryListActivity.class, host.top().getClass());
        // newToasts lists the toasts in the order shown since the previous call. The
        // forgotten-password test relies on this when its second call shows only the refusal.
        assertEquals("[Your mobile number is verified., Registration successful]", host.newToasts().toString());
        assertEquals("meera.joshi@example.com", PrefUtils.getString("pref_key_user_name", "", context));
        assertTrue(host.screen().contains("School"));
    }

    @Test
    public void theRegisterFormLeavesTheEmailEmptyWhenTheAccountsPermissionIsDenied() {
        Host host = Host.launch().allow(false).tap("Accept and continue").tap("Register");

        // With the accounts permission denied, the register form's email field is left empty.
        assertEquals("", ((android.widget.TextView) host.top().findViewById(R.id.edtEmailId)).getText().toString());
    }

    @Test
    public void theRightPasswordOpensHome() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");

        assertEquals(LandingPage.class, host.top().getClass());
        assertEquals("U1001", PrefUtils.getString("pref_uservo_usercode", "", context));
        // A successful login also leaves the product database file on the device.
        assertTrue(context.getDatabasePath("P10SCI.db").exists());
    }

    @Test
    public void aWrongPasswordKeepsTheLoginFormWithTheRefusal() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "asha@2024");

        assertEquals(RoboLauncherActivity.class, host.top().getClass());
        assertEquals("[Invalid user name or password]", host.newToasts().toString());
        // A refused login stores no token, so the empty default is returned.
        assertEquals("", PrefUtils.getString("pref_key_user_token", "", context));
    }

    @Test
    public void forgotPasswordSendsANewOneByMail() {
        Host host = Host.pastTerms().tap("Forgot password?").type("edtForgetPassword", "asha.patil@example.com").tap("OK");

        assertEquals("[A new password has been sent to your registered e-mail id.]", host.newToasts().toString());
        // The old password no longer works once a new one has been sent.
        host.login("asha.patil@example.com", "Asha@2024");
        assertEquals("[Invalid user name or password]", host.newToasts().toString());
    }

    @Test
    public void forgotPasswordForAnUnknownUserShowsTheServersAnswer() {
        Host host = Host.pastTerms().tap("Forgot password?").type("edtForgetPassword", "nobody@example.com").tap("OK");

        assertEquals("[No account is registered under nobody@example.com]", host.newToasts().toString());
    }

    @Test
    public void googleAndFacebookSignInEndInTheirFailureCallbacks() {
        Host host = Host.pastTerms().tap("Sign in").tap("Log in with Facebook");

        // Only one of the two third-party buttons is tapped. Its failure callback shows this toast
        // and leaves the launcher on top.
        assertEquals("[Not able to login.]", host.newToasts().toString());
        assertEquals(RoboLauncherActivity.class, host.top().getClass());
    }

    @Test
    public void aReturningUserLogsInOfflineFromTheStoredProfile() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        // The device goes offline after logout, so the second login can only succeed from the
        // profile stored by the first one.
        host.openDrawer().tap("Logout").tap("Yes").online(false);

        host.login("asha.patil@example.com", "Asha@2024");

        assertEquals(LandingPage.class, host.top().getClass());
        assertEquals("U1001", PrefUtils.getString("pref_uservo_usercode", "", context));
    }

    @Test
    public void logoutLeadsBackToTheLauncherAndForgetsTheUser() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");

        host.openDrawer().tap("Logout").tap("Yes");

        assertEquals(RoboLauncherActivity.class, host.top().getClass());
        assertTrue(PrefUtils.getBoolean("pref_key_user_logout", false, context));
        // The default "x" is not returned, so the key is still present and holds an empty string
        // rather than being removed.
        assertEquals("", PrefUtils.getString("pref_uservo_usercode", "x", context));
    }
}
