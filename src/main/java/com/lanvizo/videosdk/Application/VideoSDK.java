/*
 * Keeps product registrations on this device and lets content play only while one is valid.
 * RegisterProduct, ExtendExpiry and UnblockRequest each build an entity and pass it to send. send
 * adds the device details and posts JSON on a Volley queue; the reply reaches onResponseReceived
 * or onErrorReceived. For registration and extension, the server's device details are saved in
 * private preferences under the product and user key once their expiry date parses. PlayContent
 * reads that entry and hands the path to the listener only when the content, the folder's licence
 * file and a future expiry are all present. The listener and base URL are static and shared by
 * every caller.
 */
package com.lanvizo.videosdk.Application;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lanvizo.videosdk.Constants.ServiceType;
import com.lanvizo.videosdk.Listener.IServiceResponseListener;
import com.lanvizo.videosdk.Listener.PlayerAsyncListener;
import com.lanvizo.videosdk.Manager.VolleyReqManager;
import com.lanvizo.videosdk.Model.DeviceDetails;
import com.lanvizo.videosdk.Model.ExtendExpiryEntity;
import com.lanvizo.videosdk.Model.GenericError;
import com.lanvizo.videosdk.Model.ProductRegisterEntity;
import com.lanvizo.videosdk.Model.UnblockEntity;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Plays content that comes with an offline licence file (.rp) once the product is registered for
 * this device with the video licence server, and until the registration expires. Registration,
 * extension of the expiry and unblocking are asked of that server; the attached listener hears
 * how they ended and receives the path to play.
 */
public class VideoSDK implements IServiceResponseListener {

    /**
     * Name of the private preferences file that holds one JSON registration per product and user
     * pair; ClearData empties all of them.
     */
    private static final String PREFERENCES = "com.lanvizo.videosdk";
    /**
     * Expiry dates must be a year, month and day joined by hyphens. Locale.US keeps the parsing
     * the same whatever the device's language.
     */
    private static final String DATE_FORMAT = "yyyy-MM-dd";
    /**
     * Reported for any Volley error that lacks readable server Error text, including HTTP errors
     * whose body cannot be read, not only for network failures.
     */
    private static final String UNREACHABLE = "The video licence server could not be reached";

    private static VideoSDK instance;
    /**
     * These are static, so getInstance does not rebind them; attach replaces any earlier listener
     * for every caller.
     */
    private static PlayerAsyncListener listener;
    private static String baseUrl;

    private Context context;
    private String basePath;
    private String productCode;
    private String userCode;
    private String deviceKey;

    private VideoSDK() {
    }

    /** The listener that hears the outcome of the calls and plays the content. */
    public static void attach(PlayerAsyncListener playerListener) {
        listener = playerListener;
    }

    /**
     * The SDK bound to a course folder, the product, the user and this device's key; each call
     * binds the one instance anew.
     */
    public static synchronized VideoSDK getInstance(Context context, String basePath, String productCode,
                                                    String userCode, String deviceKey) {
        // The one instance is kept, but each call overwrites all five bound fields, so the last
        // caller's values apply to everyone. Only the application context is stored.
        if (instance == null) {
            instance = new VideoSDK();
        }
        instance.context = context.getApplicationContext();
        instance.basePath = basePath;
        instance.productCode = productCode;
        instance.userCode = userCode;
        instance.deviceKey = deviceKey;
        return instance;
    }

    /**
     * Stored statically and needed before any server call. send adds a trailing slash when it is
     * missing.
     */
    public void SetBaseUrl(String url) {
        baseUrl = url;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Example: product P1 with user U7 gives the key P1_U7; each pair has its own entry.
     */
    private String registrationKey() {
        return productCode + "_" + userCode;
    }

    /** Forgets every registration kept on this device. */
    public void ClearData() {
        preferences().edit().clear().apply();
    }

    /**
     * Returns true as soon as an entry exists, even one whose expiry has passed; only PlayContent
     * checks the date.
     */
    public boolean IsProductRegistered() {
        return preferences().contains(registrationKey());
    }

    /**
     * Hands the content to the listener to play when the product is registered and its licence
     * has not expired; otherwise throws with the reason.
     */
    public void PlayContent(String path) throws Exception {
        // Checks run in this order: content, licence file, registration, expiry. The first one
        // that fails throws.
        if (!new File(path).exists()) {
            throw new Exception("Content not found: " + path);
        }
        // The licence file is named after the folder itself: a folder named course42 needs
        // course42/course42.rp directly inside it.
        File licenceFile = new File(basePath, new File(basePath).getName() + ".rp");
        if (!licenceFile.isFile()) {
            throw new Exception("No licence file " + licenceFile.getPath());
        }
        String registration = preferences().getString(registrationKey(), null);
        if (registration == null) {
            throw new Exception("Product " + productCode + " is not registered on this device");
        }
        DeviceDetails details = new Gson().fromJson(registration, DeviceDetails.class);
        // A stored date that does not match the format makes parse throw ParseException out of
        // PlayContent.
        Date expiry = new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(details.getExpiryDate());
        // The date is parsed as midnight at the start of that day in the device's time zone, so
        // the licence stops working as that day begins.
        if (!expiry.after(new Date())) {
            throw new Exception("The licence of product " + productCode + " expired on " + details.getExpiryDate());
        }
        // When no listener is attached, a valid licence lets the call return without playing
        // anything.
        if (listener != null) {
            listener.playVideoFile(path);
        }
    }

    public void RegisterProduct(int optType, String productKey) {
        ProductRegisterEntity entity = new ProductRegisterEntity();
        entity.setOptType(optType);
        entity.setProductKey(productKey);
        send(ServiceType.REGISTER_PRODUCT, entity);
    }

    public void ExtendExpiry(String userId) {
        ExtendExpiryEntity entity = new ExtendExpiryEntity();
        // The option type is always "1". The userId argument becomes the user code, while the
        // bound userCode is sent as the user product code.
        entity.setOptType("1");
        entity.setUserCode(userId);
        entity.setProductCode(productCode);
        entity.setUserProductCode(userCode);
        entity.setDeviceEnrollId(deviceId());
        entity.setDeviceOS("Android");
        send(ServiceType.EXTEND_EXPIRY, entity);
    }

    public void UnblockRequest(int optType, String unblockKey) {
        UnblockEntity entity = new UnblockEntity();
        entity.setOptType(String.valueOf(optType));
        entity.setUnblockKey(unblockKey);
        send(ServiceType.UNBLOCK, entity);
    }

    private String deviceId() {
        // A non-empty device key given to getInstance takes the place of the platform ANDROID_ID,
        // so the server sees whichever of the two is in use.
        if (deviceKey != null && deviceKey.length() > 0) {
            return deviceKey;
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private DeviceDetails deviceDetails() {
        DeviceDetails details = new DeviceDetails();
        details.setDeviceId(deviceId());
        details.setProductCode(productCode);
        details.setUPC(userCode);
        return details;
    }

    /** Posts the call with the device details to the licence server as JSON. */
    private void send(final ServiceType serviceType, Object entity) {
        Gson gson = new Gson();
        // The entity's fields form the top level of the body, and the device details sit inside it
        // under DeviceDetails. The entity must serialise to a JSON object.
        final JsonObject body = gson.toJsonTree(entity).getAsJsonObject();
        body.add("DeviceDetails", gson.toJsonTree(deviceDetails()));
        // A base ending in /api and one ending in /api/ both give .../api/RegisterProduct.
        String url = (baseUrl.endsWith("/") ? baseUrl : baseUrl + "/") + serviceType.getPath();
        StringRequest request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                onResponseReceived(response, serviceType);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onErrorReceived(errorMessage(error), serviceType);
            }
        }) {
            // Overriding both the content type and the body makes Volley send this JSON rather
            // than form parameters.
            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                try {
                    return body.toString().getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // Java guarantees UTF-8 support, so this branch is not expected to run.
                    throw new IllegalStateException(e);
                }
            }
        };
        // The service name is passed with the request as its tag.
        VolleyReqManager.getInstance(context).addToRequestQueue(request, serviceType.name());
    }

    /** The server's Error text when it answered with one. */
    private static String errorMessage(VolleyError error) {
        NetworkResponse response = error.networkResponse;
        // The server's text is used only when the body reads as a GenericError with a non-null
        // Error. Malformed JSON is caught, and the generic message is used.
        if (response != null && response.data != null) {
            try {
                GenericError generic = new Gson().fromJson(new String(response.data, "UTF-8"), GenericError.class);
                if (generic != null && generic.getError() != null) {
                    return generic.getError();
                }
            } catch (Exception e) {
                // not the server's error form
            }
        }
        return UNREACHABLE;
    }

    /** A registration or extension keeps the device details the server returns. */
    @Override
    public void onResponseReceived(Object response, ServiceType serviceType) {
        // An UNBLOCK reply stores nothing and its body is ignored; it only reports success.
        String message = "Device unblocked.";
        if (serviceType != ServiceType.UNBLOCK) {
            // An empty or "null" body makes Gson return null. details.getExpiryDate() then throws
            // NullPointerException, which the catch below turns into an error.
            DeviceDetails details = new Gson().fromJson(String.valueOf(response), DeviceDetails.class);
            try {
                new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(details.getExpiryDate());
            } catch (ParseException | RuntimeException e) {
                onErrorReceived("The licence server answered without a valid expiry date", serviceType);
                return;
            }
            // Saved only after the date parses, so PlayContent later finds a readable expiry. A
            // new reply overwrites the earlier entry for the same pair.
            preferences().edit().putString(registrationKey(), new Gson().toJson(details)).apply();
            message = "Licence valid until " + details.getExpiryDate() + ".";
        }
        if (listener != null) {
            listener.onSuccess(message);
        }
    }

    @Override
    public void onErrorReceived(String errorMessage, ServiceType serviceType) {
        // Errors are reported only to the listener; with none attached they are dropped.
        if (listener != null) {
            listener.onError(errorMessage);
        }
    }
}
