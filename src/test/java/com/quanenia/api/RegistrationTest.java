/*
 * Before each test, registers a device, keeps the device code the server returns, asks for a
 * device key and has an OTP sent to one mobile number. The tests read that OTP back from the
 * backend. One test verifies the right OTP, registers a student with it, logs in with the returned
 * user name and password, and checks the stored profile. The other shows that a wrong OTP is
 * refused both when verified and when registering.
 */
package com.quanenia.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.quanenia.callback.SyncItem;
import com.quanenia.model.DeviceInfo;
import com.quanenia.model.StudentProfile;
import com.quanenia.response.AuthResponse;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import lorritra.lorritra.AppScreen.RequestType;
import lorritra.lorritra.PrefUtils;

/** Sign-up: device registration, device key, OTP to the mobile, registration, first login. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    /**
     * The number the OTP is sent to, which the registered profile must also carry as ContactNo1.
     */
    private static final String MOBILE = "919900112233";

    private final Context context = RuntimeEnvironment.getApplication();
    private final ApiRequestManager api = new ApiRequestManager(context);
    private String deviceCode;

    @Before
    public void registeredDeviceWithAnOtpSent() throws Exception {
        BackendServer.start().reset();
        DeviceInfo device = new DeviceInfo();
        device.setDeviceImeiNo("356938035643809");
        device.setManufaturer("Google");
        device.setModel("Pixel 7");
        device.setDeviceOS("15");
        Answer registration = new Answer();
        api.registerDevice("", "", device, RequestType.USER_DEVICE_REGISTRATION, registration);
        // The success item's name is the device code the server assigned.
        deviceCode = registration.success().getName();
        // kept by the register screen, which sends it with every later request
        PrefUtils.savePreference("pref_key_device_code", deviceCode, context);

        Answer deviceKey = new Answer();
        api.loginWithDeviceAuth("", deviceCode, RequestType.USER_AUTHENTICATION_UNIQUE_DEVICE_KEY, deviceKey);
        // Only checks that a non-empty device key comes back.
        assertFalse(deviceKey.success().getName().isEmpty());

        Answer otp = new Answer();
        api.requestOtp(MOBILE, deviceCode, RequestType.USER_GENERATE_OTP, otp);
        otp.success();
    }

    @Test
    public void aStudentRegistersWithTheOtpSentToTheMobileAndLogsIn() throws Exception {
        // lastOtp reads back the code the backend sent to MOBILE.
        String sent = BackendServer.start().lastOtp(MOBILE);
        Answer verify = new Answer();
        api.verifyOtp(sent, deviceCode, RequestType.USER_VERIFY_OTP, verify);
        // A verified OTP is echoed back in the answer's description.
        assertEquals(sent, verify.success().getDescription());

        Answer register = new Answer();
        api.registerStudent(student(sent), RequestType.USER_REGISTRATION, register);
        AuthResponse registered = (AuthResponse) register.success();
        assertEquals("meera.joshi@example.com", registered.getUserName());

        Answer login = new Answer();
        // Logs in with the user name and password from the registration answer, not with the
        // values that were sent.
        api.loginUser(registered.getUserName(), registered.getPassword(), RequestType.USER_AUTHENTICATION_USERNAME_PASSWORD, login);
        login.success();
        Answer info = new Answer();
        api.fetchUserInfo("", null, RequestType.USER_INFO, info);
        // The user info read after this login must show the profile that student() built.
        JSONObject user = new JSONObject(info.success().getName());
        assertEquals("Meera", user.getString("FirstName"));
        assertEquals(MOBILE, user.getString("ContactNo1"));
    }

    @Test
    public void aWrongOtpNeitherVerifiesTheMobileNorLetsTheStudentRegister() {
        // Picks an OTP that differs from the sent one: "000000", or "111111" if "000000" happens
        // to be the one sent.
        String wrong = BackendServer.start().lastOtp(MOBILE).equals("000000") ? "111111" : "000000";
        Answer verify = new Answer();
        api.verifyOtp(wrong, deviceCode, RequestType.USER_VERIFY_OTP, verify);
        assertEquals("The OTP is not valid", verify.failure().getName());

        Answer register = new Answer();
        api.registerStudent(student(wrong), RequestType.USER_REGISTRATION, register);
        SyncItem refused = register.failure();
        // Registration with an unverified number fails with code 400 and the server's message.
        assertEquals(400, refused.getCode());
        assertEquals("Please verify your mobile number with the OTP first", refused.getName());
    }

    /**
     * The OTP is set on the profile, so registration carries the same code that was, or was not,
     * verified.
     */
    private static StudentProfile student(String otp) {
        StudentProfile student = new StudentProfile();
        student.setFName("Meera");
        student.setLName("Joshi");
        student.setEmailId("meera.joshi@example.com");
        student.setPassword("Meera!2025");
        student.setContactNo1(MOBILE);
        student.setStrOTP(otp);
        return student;
    }
}
