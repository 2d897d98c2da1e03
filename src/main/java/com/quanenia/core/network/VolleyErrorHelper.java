/*
 * Turns a Volley error into a message string for the user, taken from the app's resources or from
 * the server's response body, and records a numeric code in the shared static lastErrorCode.
 * getErrorMessage picks a path by type: a timeout first, then a server or auth failure, then a
 * network or no-connection failure. Anything else, including an object that is not a Volley error,
 * gets generic_error. The server and network paths read the HTTP status and, for some statuses,
 * parse the body to take its error text and code. Callers needing the code read getLastErrorCode
 * after getErrorMessage, since only those paths write it.
 */
package com.quanenia.core.network;

import android.content.Context;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quanenia.core.R;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class VolleyErrorHelper {

    /**
     * Starts at 400 and is overwritten by each server or network error that carries a
     * networkResponse. Timeouts, other errors and errors without a networkResponse leave the
     * earlier value, so it can be left over from a previous call.
     */
    public static int lastErrorCode = 400;

    public VolleyErrorHelper() {
    }

    /**
     * Returns the shared value, which reflects whichever call last wrote it, not necessarily the
     * caller's own error.
     */
    public static int getLastErrorCode() {
        return lastErrorCode;
    }

    /**
     * Returns appropriate message which is to be displayed to the user against
     * the specified error object.
     */
    public static String getErrorMessage(Object error, Context context) {

        // Checked before the server and network tests, so a timeout always maps to
        // generic_server_down and never touches lastErrorCode.
        if (error instanceof TimeoutError) {

            return context.getResources().getString(
                    R.string.generic_server_down);
        } else if (isServerError(error)) {
            return getServerErrorMessage(error, context);
        } else if (isNetworkError(error)) {
            return getNetworkErrorMessage(error, context);
        }
        return context.getResources().getString(
                R.string.generic_error);
    }

    private static boolean isNetworkError(Object error) {

        return (error instanceof NetworkError)
                || (error instanceof NoConnectionError);
    }

    private static String getNetworkErrorMessage(Object error, Context context) {

        // The cast holds because this is reached only after isNetworkError matched a Volley error
        // type.
        VolleyError volleyError = (VolleyError) error;
        NetworkResponse networkResponse = volleyError.networkResponse;
        // This is the message when there is no response or the status is not 401.
        String errorString = context.getResources().getString(
                R.string.al_no_internet_msg);

        if (networkResponse != null) {
            lastErrorCode = networkResponse.statusCode;
            switch (networkResponse.statusCode) {
                case 401:
                    // On 401 the raw body, decoded with the platform charset, becomes the message
                    // even when it is not JSON, because the empty catch leaves it in place.
                    // Example: the body {"Error":"Session ended","ErrorCode":12} returns Session
                    // ended and sets lastErrorCode to 12, while a plain-text body returns that
                    // text and leaves lastErrorCode at 401.
                    errorString = new String(networkResponse.data);
                    try {
                        JSONObject obj = new JSONObject(errorString);
                        if (obj.has("Error")) {
                            errorString = obj.getString("Error");
                        }
                        if (obj.has("ErrorCode")) {
                            lastErrorCode = obj.getInt("ErrorCode");
                        }
                    } catch (JSONException e1) {

                    }
                    break;

                default:
                    break;
            }
        }
        return errorString;
    }

    private static boolean isServerError(Object error) {

        return (error instanceof ServerError)
                || (error instanceof AuthFailureError);
    }

    private static String getServerErrorMessage(Object error, Context context) {

        VolleyError volleyError = (VolleyError) error;
        NetworkResponse networkResponse = volleyError.networkResponse;
        // Statuses not handled below keep this message, though lastErrorCode still becomes the
        // status.
        String errorString = context.getResources().getString(
                R.string.generic_error);

        if (networkResponse != null) {

            lastErrorCode = networkResponse.statusCode;
            switch (networkResponse.statusCode) {

                case 401:

                    errorString = new String(networkResponse.data);
                    try {
                        JSONObject obj = new JSONObject(errorString);
                        if (obj.has("Error")) {
                            errorString = obj.getString("Error");
                        }
                        if (obj.has("ErrorCode")) {
                            lastErrorCode = obj.getInt("ErrorCode");
                            // Leaves the switch at once, the same exit as the break after the
                            // catch, so the outcome is the same either way.
                            break;
                        }
                    } catch (JSONException e1) {
                        // Unlike the network path, a parse failure here discards any body text. If
                        // the body is not JSON, or if Error was read but ErrorCode is not a number
                        // so getInt throws, the message becomes alert_invalid_username_password
                        // while lastErrorCode stays 401.
                        errorString = context
                                .getResources()
                                .getString(
                                        R.string.alert_invalid_username_password);
                        e1.printStackTrace();
                    }
                    break;
                case 400:
                case 417:
                case 500:
                    // Statuses 400, 417 and 500 share the 401 parsing but keep the raw body as the
                    // message when it is not JSON. Example: status 500 with the body {"Error":"Try
                    // later"} returns Try later and leaves lastErrorCode at 500.
                    errorString = new String(networkResponse.data);
                    try {
                        JSONObject obj = new JSONObject(errorString);
                        if (obj.has("Error")) {
                            errorString = obj.getString("Error");
                        }
                        if (obj.has("ErrorCode")) {
                            lastErrorCode = obj.getInt("ErrorCode");
                        }
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                    break;

                case 404:
                case 422:
                    // For 404 and 422, the returned text is the body's "error" when present, else
                    // the error's own message.
                    errorString = volleyError.getMessage();
                    try {
                        // Gson needs a flat object whose values read as Strings. An array, plain
                        // text or a nested object throws and is caught, leaving getMessage's text,
                        // and an empty body makes Gson return null, which the check below handles.
                        String responseBody = new String(networkResponse.data);
                        Gson gson = new Gson();
                        HashMap<String, String> result = gson.fromJson(responseBody,
                                new TypeToken<HashMap<String, String>>() {
                                }.getType());
                        if (result != null) {
                            // The key is lower case here, unlike the Error key read for the other
                            // statuses, so a body shaped for those statuses falls back to
                            // getMessage.
                            if (result.containsKey("error")) {
                                errorString = result.get("error");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    break;
            }


        }
        return errorString;
    }
}
