package com.lanvizo.videosdk.Helper;

import android.content.Context;

import com.app.util.log.LogHelper;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns Volley errors into user-facing text. The last HTTP or server-supplied error code is kept
 * in the static mErrorCode.
 */
public final class VolleyErrorHelper {

	/**
	 * Shared by all callers and overwritten by each handled error that has a response. It stays
	 * 400 until the first such error.
	 */
	public static int mErrorCode = 400;

	/**
	 * Returns appropriate message which is to be displayed to the user against
	 * the specified error object.
	 * 
	 * @param error
	 *            The error to retrieve the message for.
	 * @return Appropriate message for the error object.
	 */
	public static String getMessage(Object error, Context context) {
		// The checks run in order: timeout first, then server, then network. Any other type,
		// including null, gets "Slow Connection".
		if (error instanceof TimeoutError) {
			return "Server Down";
		} else if (isServerError(error)) {
			return getServerErrorMessage(error, context);
		} else if (isNetworkError(error)) {
			return getNetworkErrorMessage(error, context);
		}
		return "Slow Connection";
	}

	/**
	 * Determines whether the error is related to network
	 */
	private static boolean isNetworkError(Object error) {
		return (error instanceof NetworkError || error instanceof NoConnectionError);
	}

	/**
	 * Determines whether the error is related to server
	 */
	private static boolean isServerError(Object error) {
		return (error instanceof ServerError || error instanceof AuthFailureError);
	}

	/**
	 * Handles the server error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 */
	private static String getServerErrorMessage(Object err, Context context) {
		String mainMessage = "";
		// Safe only because isServerError matched a VolleyError subclass.
		VolleyError error = (VolleyError) err;
		com.android.volley.NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			// The HTTP status is stored first. A JSON "ErrorCode" in the body may replace it
			// below.
			mErrorCode = networkResponse.statusCode;
			switch (networkResponse.statusCode) {
			case HttpURLConnection.HTTP_BAD_REQUEST:
			case HttpURLConnection.HTTP_INTERNAL_ERROR:
			case 417:
				// If the body is not JSON, the raw body text is returned as the message. The
				// exception is only logged.
				mainMessage = new String(networkResponse.data);
				try {
					JSONObject object = new JSONObject(mainMessage);

					if (object.has("Error")) {
						mainMessage = object.getString("Error");
					}
					if (object.has("ErrorCode")) {
						mErrorCode = object.getInt("ErrorCode");
					}

				} catch (JSONException ee) {
					LogHelper.logError("Error", ee);
				}

				break;

			// These codes expect a flat string map with a lowercase "error" key, unlike the
			// "Error" key used for the other codes.
			case HttpURLConnection.HTTP_NOT_FOUND:
			case 422:
				// Server has thrown an error, return error message from server
				try {
					Gson gson = new Gson();
					// Gson returns null for an empty body, hence the null check. Any parse failure
					// falls back to the exception's own message.
					Map<String, String> error_message = gson.fromJson(new String(networkResponse.data),
							new TypeToken<Map<String, String>>() {
							}.getType());

					if (error_message != null) {
						if (error_message.containsKey("error")) {
							mainMessage = error_message.get("error");
						} else {
							mainMessage = error.getMessage();
						}
					} else {
						mainMessage = error.getMessage();
					}

				} catch (Exception e) {
					LogHelper.logError("Error", e);
					mainMessage = error.getMessage();
				}
				break;

			case HttpURLConnection.HTTP_UNAUTHORIZED:
				mainMessage = new String(networkResponse.data);
				try {
					JSONObject object = new JSONObject(mainMessage);

					if (object.has("Error")) {
						mainMessage = object.getString("Error");
					}
					if (object.has("ErrorCode")) {
						mErrorCode = object.getInt("ErrorCode");
					}

				} catch (JSONException ee) {
					LogHelper.logError("Error", ee);
				}
				break;
			}
		}
		// Status codes not listed above, and a missing response, give an empty string.
		return mainMessage;
	}

	/**
	 * Handles the network error, tries to determine whether to show a stock
	 * message or to show a message retrieved from the server.
	 */
	private static String getNetworkErrorMessage(Object err, Context context) {
		VolleyError error = (VolleyError) err;
		com.android.volley.NetworkResponse networkResponse = error.networkResponse;
		String localisedMessage;
		localisedMessage = "No internet Connection";
		// The cause text can override the default message even when there is no response.
		if (error.getCause() != null && error.getCause().toString().contains("No authentication challenges found")) {
			localisedMessage = "Login in another Device";
		}
		if (networkResponse != null) {
			LogHelper.log("errorjson", "" + new String(networkResponse.data));
			mErrorCode = networkResponse.statusCode;
			switch (networkResponse.statusCode) {
			case HttpURLConnection.HTTP_UNAUTHORIZED:
				localisedMessage = new String(networkResponse.data);
				try {
					JSONObject object = new JSONObject(localisedMessage);

					if (object.has("Error")) {
						localisedMessage = object.getString("Error");
					}
					if (object.has("ErrorCode")) {
						mErrorCode = object.getInt("ErrorCode");
					}

				} catch (JSONException ee) {
				}
				break;
			}
		}
		return localisedMessage;
	}

	/**
	 * @return the mErrorCode
	 */
	public static int getErrorCode() {
		return mErrorCode;
	}

	/**
	 * Does not update mErrorCode. Uses the response status if present, otherwise the last stored
	 * code. err must be a VolleyError.
	 */
	public static int getErrorCode(Object err) {
		VolleyError error = (VolleyError) err;
		NetworkResponse networkResponse = error.networkResponse;
		if (networkResponse != null) {
			return networkResponse.statusCode;
		} else {
			return mErrorCode;
		}
	}
}
