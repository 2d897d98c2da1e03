/*
 * Each test resets the backend and calls ApiRequestManager with Answer listeners. It checks the
 * token that a login leaves in PrefUtils under pref_key_user_token. The tests cover a right and a
 * wrong password, renewal of an expired session from the saved user name and password, and the
 * message given when the server is stopped.
 */
package com.quanenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.quanenia.callback.SyncItem;
import com.robomateplus.holyheart.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.PrefUtils;

/** Login and the session it opens, through ApiRequestManager against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiRequestManager api = new ApiRequestManager(context);

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void rightPasswordOpensASessionForThatUser() throws Exception {
        Answer login = new Answer();
        api.loginUser("asha.patil@example.com", "Asha@2024", RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, login);
        // A successful login carries code 200 and leaves a non-empty token.
        assertEquals(200, login.success().getCode());
        assertFalse(PrefUtils.getString("pref_key_user_token", "", context).isEmpty());

        Answer info = new Answer();
        api.fetchUserInfo("", null, RequestType.USER_INFO, info);
        JSONObject user = new JSONObject(info.success().getName());
        assertEquals("U1001", user.getString("UserCode"));
        assertEquals("Pune Central", user.getString("CenterName"));
        // The user info JSON must not contain a Password field.
        assertFalse(user.has("Password"));
    }

    @Test
    public void wrongPasswordIsRefusedWithTheServersReason() {
        Answer login = new Answer();
        // This password differs from the right one only by the case of its first letter, so the
        // refusal shows the comparison is case-sensitive.
        api.loginUser("asha.patil@example.com", "asha@2024", RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, login);
        SyncItem refused = login.failure();
        assertEquals(401, refused.getCode());
        assertEquals("Invalid user name or password", refused.getName());
        // A refused login stores no token.
        assertTrue(PrefUtils.getString("pref_key_user_token", "", context).isEmpty());
    }

    @Test
    public void anExpiredSessionIsRenewedWithTheStoredLoginAndTheRequestRepeated() throws Exception {
        Answer login = new Answer();
        api.loginUser("asha.patil@example.com", "Asha@2024", RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, login);
        login.success();
        // what the login screen keeps after a successful login
        PrefUtils.savePreference("pref_key_user_name", "asha.patil@example.com", context);
        PrefUtils.savePreference("pref_key_user_password", "Asha@2024", context);
        String firstToken = PrefUtils.getString("pref_key_user_token", "", context);

        // Expiring every session on the server makes the next request with the first token be
        // refused.
        BackendServer.start().expireSessions();
        Answer products = new Answer();
        api.fetchProductDetail("U1001", null, RequestType.USER_PRODUCT_DETAILS, products);

        // The answer still comes back as a success for USER_PRODUCT_DETAILS, and the stored token
        // has changed. The app logged in again with the saved user name and password and repeated
        // the request.
        SyncItem answer = products.success();
        assertEquals(RequestType.USER_PRODUCT_DETAILS, answer.getRequest());
        assertEquals("P10SCI", new JSONObject(answer.getName()).getJSONArray("add").getJSONObject(0).getString("ProductCode"));
        assertNotEquals(firstToken, PrefUtils.getString("pref_key_user_token", "", context));
    }

    @Test
    public void aServerThatCannotBeReachedGivesTheAppsNoInternetMessage() throws Exception {
        // With the server stopped, the request cannot connect at all.
        BackendServer.stop();
        try {
            Answer login = new Answer();
            api.loginUser("asha.patil@example.com", "Asha@2024", RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, login);
            // The failure's name must equal the app's al_no_internet_msg string.
            assertEquals(context.getString(R.string.al_no_internet_msg), login.failure().getName());
        } finally {
            // Restarting in finally brings the server back even when the assertion fails.
            BackendServer.start();
        }
    }
}
