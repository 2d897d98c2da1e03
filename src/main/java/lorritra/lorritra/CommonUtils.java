/*
 * Static helpers shared across the app: readers for the signed-in user's and product's values kept
 * through PrefUtils, date and time arithmetic over formatted strings, file download, copy, unzip
 * and delete, content URI to file path resolution, view styling with drawables and fonts, and
 * several dialogs. Many preference keys are built by prefixing the user code, and often the
 * product code, taken from getUserCode and getProductCode, so those values must be stored before
 * the scoped readers return anything but their defaults. Dialog state lives in static fields: one
 * progress dialog with its message view, one stat dialog and one alert dialog, each replaced or
 * cleared only by the methods that own it. The three download methods check that the target file
 * resolves inside the chosen directory before writing, and unzipArchive checks every entry name
 * the same way before extracting anything.
 */
package lorritra.lorritra;

import android.Manifest;
import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.ActionMode;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.clevertap.android.sdk.CleverTapAPI;
import com.quanenia.resources.R;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.SecureRandom;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import lorritra.FontHelper;
import lorritra.customdialog.DialogHelper;
import lorritra.customdialog.DialogListener;
import lorritra.listener.AlertListener;
import lorritra.listener.ConfirmCallback;

import org.apache.commons.io.IOUtils;
import org.json.JSONObject;

/**
 * Every member is static, and the dialog fields hold process-wide UI state, so the dialog and view
 * methods are meant to run on the UI thread like any Android view code.
 */
public class CommonUtils {
    /**
     * One shared SecureRandom, used by randomAlphanumeric to pick each character.
     */
    static SecureRandom random = new SecureRandom();

    /**
     * The single progress dialog built by showProgressDialog; null means none exists, and
     * dismissProgressDialog sets it back to null so the next show builds a new one.
     */
    public static Dialog progressDialog;


    /**
     * Defaults to true when the preference was never stored; unlike the product code, this key is
     * not prefixed with the user code.
     */
    public static boolean isProductOnline(Context context) {
        return PrefUtils.getBoolean("pref_uservo_productvo_isonline", true, context);
    }

    /**
     * Defaults to false when never stored; the key is shared by all users on the device.
     */
    public static boolean isMonthlySubscription(Context context) {
        return PrefUtils.getBoolean("pref_productvo_monthly_subscription", false, context);
    }

    /**
     * Returns an empty string when no course code is stored; the key is not scoped by user, unlike
     * getProductCode.
     */
    public static String getCourseCode(Context context) {
        return PrefUtils.getString("pref_uservo_productvo_coursecode", "", context);
    }

    public static String getCourseName(Context context) {
        return PrefUtils.getString("pref_uservo_productvo_coursename", "", context);
    }

    public static String getCenterName(Context context) {
        return PrefUtils.getString("pref_uservo_productvo_centername", "", context);
    }

    public static String getBatchName(Context context) {
        return PrefUtils.getString("pref_uservo_productvo_batchname", "", context);
    }

    /**
     * Maps the SIM's ISO country code to the first field of the matching CountryCodes resource
     * entry. Each entry is split on commas, field 1 is compared trimmed against the code, and
     * field 0 is returned; for example an entry "X,IN" and a SIM reporting "in" give "X". An empty
     * string comes back when no entry matches.
     */
    public static String getSimCountryCode(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // The comparison below is case-sensitive, so the ISO code is upper-cased first; field 1 of
        // each resource entry has to be upper case to match.
        String countryCode = tm.getSimCountryIso().toUpperCase();

        String[] rl = context.getResources().getStringArray(R.array.CountryCodes);
        for (int i = 0; i < rl.length; i++) {
            // Every entry needs at least two comma-separated fields, otherwise reading g[1] throws
            // ArrayIndexOutOfBoundsException.
            String[] g = rl[i].split(",");
            if (g[1].trim().equals(countryCode.trim())) {
                return g[0];

            }
        }
        return "";
    }


    /**
     * Sums the pending sync counters stored for the current user and product. Each of the five
     * download counters is added only when it is not -1, so -1 is a marker that keeps that counter
     * out of the total; the three upload counters are added as stored. Keys never written count as
     * 0. For example content structure 3, test -1, activity upload 2 and everything else 0 gives
     * 5.
     */
    public static int getPendingSyncCount(Context context) {
        int syncCount = 0;

        // Each key has the form userCode_productCode_suffix, so switching user or product reads a
        // different set of counters; the first read is the -1 test and the second fetches the
        // value to add.
        if (PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context) != -1) {
            syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_content_structure_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        }

        if (PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context) != -1) {
            syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        }

        if (PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context) != -1) {
            syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_schedule_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        }

        if (PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context) != -1) {
            syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_activation_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        }

        if (PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context) != -1) {
            syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_chapter_activation_download_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        }

        // Upload counters skip the -1 test, so a stored -1 here would lower the total by one.
        syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_activity_upload_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_test_score_upload_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);
        syncCount += PrefUtils.getInt(String.format("%1$s_%2$s_pref_key_lecture_upload_diff", CommonUtils.getUserCode(context), CommonUtils.getProductCode(context)), 0, context);

        // The log line is written only when the is_debug_enabled resource is true.
        if (context.getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.d("SAN", "syncCount-->" + syncCount);
        }

        return syncCount;
    }

    /**
     * Message view inside progressDialog; set by showProgressDialog, changed by
     * updateProgressMessage and cleared together with the dialog.
     */
    private static TextView mProgresDetailMsg;

    /**
     * Compares a yyyy-MM-dd date with today at day precision: negative when the date is before
     * today, 0 when it is today, positive when it is later. Input that does not parse also returns
     * 0, the same answer as for today.
     */
    public static int compareWithToday(String endDateString) {

        Calendar c = Calendar.getInstance();
        Date todaysDate = c.getTime();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        // Formatting today and parsing it back drops the time of day, so both sides sit at
        // midnight and compareTo compares only the calendar day.
        String today = sdf.format(todaysDate);

        try {
            Date startDate = sdf.parse(endDateString);
            todaysDate = sdf.parse(today);

            return startDate.compareTo(todaysDate);

        } catch (ParseException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Parses both strings as yyyy-MM-dd HH:mm:ss.SSS in the default time zone and returns whole
     * seconds from start to end, cut toward zero; 10:00:00.000 to 10:01:30.900 gives 90. The
     * result is negative when end is earlier, and any parse or null failure returns 0.
     */
    public static long getSecondsBetween(String startDate, String endDate) {
        String dateStart = startDate;
        String dateStop = endDate;
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date d1 = null;
        Date d2 = null;
        try {
            d1 = format.parse(dateStart);
            d2 = format.parse(dateStop);
            long diff = d2.getTime() - d1.getTime();
            return diff / 1000;
        } catch (Exception e) {
            return 0;
        }
    }

    /**
     * Returns whole days from startDate to endDate, parsed with the caller's pattern, counting a
     * day as 86,400,000 ms and cutting toward zero; a span of 47 hours gives 1 and -47 hours gives
     * -1. Both strings have to match Format.
     */
    public static long getDaysBetween(String startDate, String endDate, String Format) {
        String dateStart = startDate;
        String dateStop = endDate;
        SimpleDateFormat format = new SimpleDateFormat(Format, Locale.ENGLISH);
        Date d1 = null;
        Date d2 = null;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(format.parse(dateStart));
            d1 = calendar.getTime();
            calendar.setTime(format.parse(dateStop));
            d2 = calendar.getTime();

        } catch (ParseException e) {

            e.printStackTrace();
        }
        long diff = d2.getTime() - d1.getTime();
        // 1000 * 60 * 60 * 24 is 86,400,000, which fits in an int, so the divisor does not
        // overflow before the long division.
        return diff / (1000 * 60 * 60 * 24);
    }

    /**
     * The stat dialog currently open; its dismiss listener sets this back to null so the next
     * showStatDialog call builds a fresh one.
     */
    private static Dialog mStatDialog;

    /**
     * Shows a dialog with the given layout anchored to the top of the screen, or returns the
     * already open one unchanged. On API 18 and above the dimming is a colored drawable added to
     * rootContainer's overlay, and the window's own dim flag is cleared; the dismiss listener
     * removes the overlay again. Below 18 the dialog only gets a transparent window background.
     * rootContainer should already be laid out, since the overlay drawable takes its current width
     * and height.
     */
    public static Dialog showStatDialog(Context context, int layoutId, final ViewGroup rootContainer) {
        if (mStatDialog == null) {

            if (Build.VERSION.SDK_INT >= 18) {
                mStatDialog = new Dialog(context, R.style.MyCustomTheme);
                Drawable d = new ColorDrawable(context.getResources().getColor(R.color.dim_container_color));
                // Bounds are taken once from the container's size at this moment; a later resize
                // of the container does not update them.
                d.setBounds(0, 0, rootContainer.getWidth(), rootContainer.getHeight());
                d.setAlpha(255);

                // View.getOverlay exists from API 18, which is why this branch and the clear in
                // the dismiss listener share the same version check.
                rootContainer.getOverlay().add(d);
            } else {
                mStatDialog = new Dialog(context, R.style.CustomDialogTheme);
                mStatDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
            }

            mStatDialog.setContentView(layoutId);
            mStatDialog.setCanceledOnTouchOutside(true);
            Window window = mStatDialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();
            wlp.gravity = Gravity.TOP;
            // With gravity TOP, y is the downward offset from the top edge, read from the
            // stat_dialog_y_value dimension in pixels.
            wlp.y = (int) context.getResources().getDimension(R.dimen.stat_dialog_y_value);
            // Clearing FLAG_DIM_BEHIND stops the window from dimming the whole screen; on API 18
            // and above the overlay dims only rootContainer instead.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;

            window.setAttributes(wlp);

            mStatDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    if (Build.VERSION.SDK_INT >= 18) {
                        // ViewOverlay.clear removes every drawable on the container's overlay, not
                        // only the one added above.
                        rootContainer.getOverlay().clear();
                    }

                    // Resetting the field lets the next showStatDialog build a new dialog instead
                    // of returning this dismissed one.
                    if (null != mStatDialog) {
                        mStatDialog = null;
                    }
                }
            });
            if (!mStatDialog.isShowing())
                mStatDialog.show();
        }
        return mStatDialog;
    }

    /**
     * Builds an oval with a solid fill and an outline; both colors are resolved ARGB values, not
     * resource ids, and strokeWidth is in pixels.
     */
    public static GradientDrawable createOvalDrawable(int fillColor, int strokeColor, int strokeWidth) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(fillColor);
        border.setShape(GradientDrawable.OVAL);
        border.setStroke(strokeWidth, strokeColor);
        return border;
    }

    /**
     * radii must hold eight values, an x and y radius for each corner in the order top-left,
     * top-right, bottom-right, bottom-left, as GradientDrawable.setCornerRadii reads them; all
     * zeros gives square corners. Colors are ARGB values and strokeWidth is in pixels.
     */
    public static GradientDrawable createRoundedDrawable(
            int fillColor, float[] radii, int strokeWidth, int strokeColor
    ) {
        GradientDrawable border = new GradientDrawable();
        border.setColor(fillColor);
        border.setShape(GradientDrawable.RECTANGLE);
        border.setCornerRadii(radii);
        border.setStroke(strokeWidth, strokeColor);
        return border;
    }

    /**
     * Formats the current instant as yyyy-MM-dd HH:mm:ss.SSS in UTC, the same pattern that
     * getSecondsBetween parses.
     */
    public static String getUtcTimestamp() {
        final Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        // The formatter's own time zone decides the output; the calendar's UTC zone alone would
        // not change what format prints.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(c.getTime());
    }

    /**
     * Maps the 1-based positions 1 to 10 onto the letters A to J; 0, negative numbers and anything
     * above 10 give an empty string.
     */
    public static String indexToLetterA(int index) {
        switch (index) {

            case 1:
                return "A";
            case 2:
                return "B";
            case 3:
                return "C";
            case 4:
                return "D";
            case 5:
                return "E";
            case 6:
                return "F";
            case 7:
                return "G";
            case 8:
                return "H";
            case 9:
                return "I";
            case 10:
                return "J";
            default:
                return "";
        }
    }

    /**
     * Queries the uri for its _data column and returns the value from the first row.
     * getColumnIndexOrThrow throws IllegalArgumentException when the provider has no such column,
     * and the finally block closes the cursor whenever one was opened.
     */
    public static String getDataColumn(Context context, Uri uri) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {
                column
        };

        try {
            cursor = context.getContentResolver().query(uri, projection, null, null,
                    null);
            final int index = cursor.getColumnIndexOrThrow(column);
            cursor.moveToFirst();
            return cursor.getString(index);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    /**
     * Maps the 1-based positions 1 to 10 onto the letters P to Y; any other value gives an empty
     * string.
     */
    public static String indexToLetterP(int index) {
        switch (index) {

            case 1:
                return "P";
            case 2:
                return "Q";
            case 3:
                return "R";
            case 4:
                return "S";
            case 5:
                return "T";
            case 6:
                return "U";
            case 7:
                return "V";
            case 8:
                return "W";
            case 9:
                return "X";
            case 10:
                return "Y";
            default:
                return "";
        }
    }

    /**
     * Reads an asset as UTF-8 and joins its lines with no separator, because readLine strips the
     * line breaks; a JSON file spread over several lines comes back as one line. On IOException
     * the error is printed and whatever was read so far, possibly nothing, is returned.
     */
    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static String readAssetFile(Context context, String filename) {
        BufferedReader reader = null;
        StringBuilder buf = new StringBuilder();
        try {
            InputStream json = context.getAssets().open(filename);
            reader = new BufferedReader(
                    new InputStreamReader(json, "UTF-8"));
            // read line by line until the end of the file
            String mLine;
            while ((mLine = reader.readLine()) != null) {
                buf.append(mLine);
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return buf.toString();
    }


    /**
     * Maps a subscription type string, compared with toString() of the AppScreen.SubscriptionType
     * constants, to its display label; any type that matches none of them falls back to the
     * premium label. subscriptiontype must not be null, since equals is called on it.
     */
    public static String getSubscriptionName(String subscriptiontype, Context context) {
        String subscriptionName = context.getResources().getString(R.string.user_subscription_type_premium);

        if (subscriptiontype.equals(AppScreen.SubscriptionType.MTCLASSROOM.toString())) {
            subscriptionName = context.getResources().getString(R.string.user_subscription_type_classroom);
        } else if (subscriptiontype.equals(AppScreen.SubscriptionType.PRIMIUM.toString())) {
            subscriptionName = context.getResources().getString(R.string.user_subscription_type_premium);
        } else if (subscriptiontype.equals(AppScreen.SubscriptionType.PRIMIUMPLUS.toString())) {
            subscriptionName = context.getResources().getString(R.string.user_subscription_type_premiumplus);
        }

        return subscriptionName;
    }

    // returns "fail" when the target directory cannot be created or the download fails
    public static String downloadFileWithToken(String downloadURL, String fileName, String filePath, String authToken) {
        // The connection is made before touching the disk, so a bad URL or an unreachable host
        // fails without creating the target directory.
        try {
            URL url = new URL(downloadURL);
            URLConnection conection = url.openConnection();

            // An empty token sends no Authorization header; authToken itself must not be null.
            if (!authToken.isEmpty()) {
                //set Header Value
                conection.setRequestProperty("Authorization", "Bearer " + authToken);
            }

            conection.connect();

            boolean isCreated = ensureDirectoryExists(filePath);
            if (isCreated) {
                // fileName is resolved against filePath and compared by canonical path, so a name
                // such as ../x that would land outside the directory is refused before any file is
                // created.
                File file = new File(new File(filePath), fileName);
                if (!isInsideDirectory(new File(filePath), file)) {
                    throw new IOException("File name leaves target directory: " + fileName);
                }
                // An existing file with the same name is deleted and recreated, so the download
                // replaces it instead of appending.
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();

                // download the file
                // Both streams are closed, also when reading fails.
                try (FileOutputStream stream = new FileOutputStream(file);
                     InputStream input = new BufferedInputStream(conection.getInputStream(), 8192)) {
                    // IOUtils.copy moves the whole response body in chunks until the stream ends;
                    // the try-with-resources then closes the input first and the file stream after
                    // it.
                    IOUtils.copy(input, stream);
                }

                // The returned path is the plain concatenation filePath + fileName; no separator
                // is added between them.
                return filePath + fileName;
            }
        } catch (Exception e) {
            // Every failure lands here and leads to the fail return below; a file that was partly
            // written before the failure is left on disk.
            e.printStackTrace();
        }
        return "fail";
    }

    /**
     * Wraps an HTML fragment in a full page whose stylesheets, fonts and scripts load from the
     * app's assets. Mobile pages get mt_template.css and other pages mt_template_tablet.css. The
     * Akruti font faces and the question table rules are added only when the fragment mentions
     * either Akruti family name, and the MathJax setup only when it contains the product's math
     * delimiter. fullData goes into the body exactly as given, without escaping.
     */
    public static String buildHtmlPage(String fullData, boolean is_activity_mobile, Context context) {
        StringBuilder sb = new StringBuilder();
        //start opening HTML Tag
        sb.append("<!DOCTYPE html>");
        sb.append("<html>");
        sb.append("<head>");
        //set meta data
        sb.append("<meta http-equiv=\"content-type\" content=\"text/html; charset=UTF-8\">");
        //set mathjax css
        if (is_activity_mobile)
            sb.append("<link rel=\"stylesheet\" href=\"" + "file:///android_asset/" + "mt_template.css\" type=\"text/css\" />");
        else
            sb.append("<link rel=\"stylesheet\" href=\"" + "file:///android_asset/" + "mt_template_tablet.css\" type=\"text/css\" />");
        //set style css
        sb.append("<link rel=\"stylesheet\" href=\"" + "file:///android_asset/" + "style.css\" type=\"text/css\" />");
        // Lower-casing both sides makes the font-name test case-insensitive, so a style naming
        // AkrutiDevNatraj or AKRUTI_MARATHI also matches.
        if ((fullData.toLowerCase().contains(("akrutidevnatraj").toLowerCase()) || (fullData.toLowerCase().contains(("akruti_marathi").toLowerCase())))) {
            sb.append("<style type=\"text/css\">\n"
                    + "@font-face {font-family:\"Akruti\";\n" +
                    "src: url(\"" + "file:///android_asset/" + "fonts/AakritiRegular.ttf" + "\");}" + "\n"
                    + "@font-face {font-family:\"Akruti_Marathi\";\n" +
                    "src: url(\"" + "file:///android_asset/" + "fonts/AKRUTI_L.ttf" + "\");}" + "\n"
                    + "@font-face {font-family:\"akrutidevnatraj\";" +
                    "src: url(\"" + "file:///android_asset/" + "fonts/akrutidevnatrajnormal.ttf" + "\");" +
                    "}" + "\n"
                    + getFontFaceCss() + "\n"
                    + "p {\n" +
                    "    margin: 0 0 10px;\n" +
                    "}" + "\n"
                    + "#questionTemplateQuestion > table > tbody > tr:first-child > td:first-child {\n" +
                    "            min-width: 30px;\n" +
                    "        }\n" +

                    "        #questionTemplateQuestion > table > tbody > tr > td:last-child {\n" +
                    "            min-width: 15px;\n" +
                    "            text-align: left !important;\n" +
                    "        }");

            sb.append("</style>");
        }
        // The delimiter comes from the product preference and falls back to the
        // mathjax_default_dbdelimeter resource; it is matched below as a literal substring, not as
        // a pattern.
        String delimeter = PrefUtils.getString("pref_product_delimeter", context.getResources().getString(R.string.mathjax_default_dbdelimeter), context);

        if (fullData.contains(delimeter)) {
            // When the delimiter does not appear, no MathJax script is written at all, so
            // expressions written only with \( and \) are left as plain text too.
            sb.append(buildMathJaxConfig(delimeter));
        }
        //Set JQuery For Color Box

        sb.append("<script src=\"file:///android_asset/appjs/jquery-2.2.0.min.js\"></script>");

        sb.append("</head>");
        //add data with html
        sb.append("<body>");
        sb.append(fullData);
        sb.append("</body>");
        //end html tag
        sb.append("</html>");
        return sb.toString();
    }

    /**
     * Closes the soft keyboard for the window the view belongs to, using the view's window token;
     * a null view does nothing.
     */
    public static void hideKeyboard(Context context, View view) {
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets a state list background with a pressed rectangle and a default rectangle, both with
     * square corners. The parameters ending in Id, and normalStrokeColors, are color resource ids
     * resolved through getColor, while strokeWidths is in pixels.
     */
    public static void setPressableBackground(Context mContext, final View view, final int strokeWidths, final int normalColorId, final int pressedColorId, final int normalStrokeColors, final int pressedStrokeColorId) {
        StateListDrawable gradientDrawable = new StateListDrawable();

        float[] radii = {0, 0, 0, 0, 0, 0, 0, 0};

        // The pressed state is added first because StateListDrawable uses the first entry whose
        // states match, and the empty state set added next matches everything.
        gradientDrawable.addState(new int[]{android.R.attr.state_pressed},
                CommonUtils.createRoundedDrawable(mContext.getResources().getColor(pressedColorId), radii, strokeWidths, mContext.getResources().getColor(pressedStrokeColorId)));

        gradientDrawable.addState(new int[]{},
                CommonUtils.createRoundedDrawable(mContext.getResources().getColor(normalColorId), radii, strokeWidths, mContext.getResources().getColor(normalStrokeColors)));

        view.setBackgroundDrawable(gradientDrawable);
    }

    /**
     * Same pressed and default pair as setPressableBackground, but with every corner radius set to
     * radius pixels.
     */
    public static void setRoundedBackground(Context mContext, final View view, final int strokeWidths, final int normalColorId, final int pressedColorId, final int normalStrokeColors, final int pressedStrokeColorId, final int radius) {
        StateListDrawable gradientDrawable = new StateListDrawable();

        float[] radii = {radius, radius, radius, radius, radius, radius, radius, radius};

        gradientDrawable.addState(new int[]{android.R.attr.state_pressed},
                CommonUtils.createRoundedDrawable(mContext.getResources().getColor(pressedColorId), radii, strokeWidths, mContext.getResources().getColor(pressedStrokeColorId)));

        gradientDrawable.addState(new int[]{},
                CommonUtils.createRoundedDrawable(mContext.getResources().getColor(normalColorId), radii, strokeWidths, mContext.getResources().getColor(normalStrokeColors)));

        view.setBackgroundDrawable(gradientDrawable);
    }


    /**
     * Loads the named font asset through FontHelper and applies it when v is a TextView, which
     * includes EditText, Button and CheckBox; any other kind of view is left unchanged.
     */
    public static void setTypeface2(Context context, View v, String typeFace) {
        Typeface customTypeface = FontHelper.getTypeface(context, typeFace);
        if (v instanceof TextView)
            ((TextView) v).setTypeface(customTypeface);
        else if (v instanceof EditText)
            ((EditText) v).setTypeface(customTypeface);
        else if (v instanceof Button)
            ((Button) v).setTypeface(customTypeface);
        else if (v instanceof CheckBox)
            ((CheckBox) v).setTypeface(customTypeface);
    }

    /**
     * Styles a TextView with the Robo.ttf asset font, the given text and ARGB colors; views that
     * are not TextViews are ignored. A textSize of -1 keeps the current size, and any other value
     * is cut to an int and applied in sp, so 14.7 becomes 14.
     */
    public static void setTextViewStyle(Context context, View view, String s, int textColor, int backColor, float textSize) {

        Typeface Robo = FontHelper.getTypeface(context, "fonts/Robo.ttf");
        if (view instanceof TextView) {
            TextView text = (TextView) view;

            if (textSize != -1) {
                text.setTextSize((int) textSize);
            }

            text.setTypeface(Robo);
            text.setText(s);
            text.setTextColor(textColor);
            text.setBackgroundColor(backColor);

        }
    }

    /**
     * Builds and shows a DialogHelper dialog with dialog id 0; ctx must be an Activity because of
     * the cast below. buttonPanelKind 0 selects the cancel and OK panel, 1 the OK-only panel, and
     * any other value selects neither.
     */
    public static void showCustomDialog(Context ctx, View view, String header, String txtBtnOKLabel, String msg, boolean isCancellable, boolean isCancelledOnTouchedOutside, int buttonPanelKind, DialogListener dialogListener, boolean isButtonOkDismiss) {
        DialogHelper.init(ctx);
        DialogHelper.DialogBuilder dialogBuilder = new DialogHelper.DialogBuilder((Activity) ctx);

        //Set ID for the dialog so you can differentiate what action the user made
        dialogBuilder.setDialogId(0);
        //Set a custom button label
        dialogBuilder.setCustomButtonLabel("");
        //Set the listener
        dialogBuilder.setDialogListener(dialogListener);
        //Set which panel is used :
        if (buttonPanelKind == 0)
            //CANCEL+OK panel
            dialogBuilder.useCancelOkPanel();
        else if (buttonPanelKind == 1)
            //OK panel
            dialogBuilder.useOkPanel();
        //Set the view shown in the dialog
        dialogBuilder.setView(view);
        //Set the title
        dialogBuilder.setTitle(header);
        //Set the message
        dialogBuilder.setMessage((CharSequence) msg);
        //Let the buttons listeners return the result/message to the listener
        dialogBuilder.setReturnResults(true, false);
        //Set the button's label
        dialogBuilder.setOkButtonLabel(txtBtnOKLabel);
        //Set whether the dialog is cancelable, also on touch outside
        dialogBuilder.setCancelable(isCancellable, isCancelledOnTouchedOutside);
        //Show the dialog
        dialogBuilder.show();
    }

    /**
     * Walks two levels below root: each direct child is cast to ViewGroup, and inside it only the
     * first TextView is styled before the inner loop breaks. The child at position index gets the
     * bold font when isTitle is true; all others get the regular font and a small text size on
     * mobile or a medium one otherwise, in pixels. Every direct child of root must be a ViewGroup,
     * or the cast throws ClassCastException.
     */
    @SuppressLint("NewApi")
    public static void applyFontsToGroup(final Context context, final ViewGroup root, boolean isTitle, int index) {
        int count = root.getChildCount();
        for (int i = 0; i < count; i++) {
            ViewGroup child = (ViewGroup) root.getChildAt(i);
            int childCount = child.getChildCount();
            for (int j = 0; j < childCount; j++) {
                View v = child.getChildAt(j);
                if (v instanceof TextView) {
                    if (i == index && isTitle) {
                        setTypeface2(context, v, context.getResources().getString(R.string.opensans_bold_3));
                    } else {
                        setTypeface2(context, v, context.getResources().getString(R.string.opensans_regular_2));
                        // isMobileUserAgent creates a new WebView on each call, so this test runs
                        // once for every TextView that gets the regular font.
                        if (isMobileUserAgent(context)) {
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_appearence_small));
                        } else {
                            ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimension(R.dimen.text_appearence_medium));
                        }
                    }
                    // Only the first TextView in each child is styled; later TextViews in the same
                    // child keep their current font and size.
                    break;
                }
            }
        }
    }

    /**
     * Below API 23 only the overload taking a Context exists; from 23 the single-argument overload
     * is used. resId_drawable is passed as the text appearance style resource.
     */
    @SuppressWarnings("deprecation")
    public static void setTextAppearanceCompat(Context context, TextView textView, int resId_drawable) {
        if (Build.VERSION.SDK_INT < 23) {
            textView.setTextAppearance(context, resId_drawable);
        } else {
            textView.setTextAppearance(resId_drawable);
        }

    }

    /**
     * Inflates the custom toast layout, sets the message in the regular font and shows it at the
     * given gravity with a 50 px vertical offset. timeDuration goes to Toast.setDuration, so it
     * takes Toast.LENGTH_SHORT or Toast.LENGTH_LONG.
     */
    public static void showToast(Context context, String message, int timeDuration, int gravity) {

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.toast, null);

        TextView textView = (TextView) layout
                .findViewById(R.id.text);

        setTypeface2(context, textView, context.getResources().getString(R.string.opensans_regular_2));
        textView.setText(message);

        Toast toast = new Toast(context);
        toast.setDuration(timeDuration);
        toast.setGravity(gravity, 0, 50);
        toast.setView(layout);
        toast.show();
    }

    /**
     * track event using event name and optional params
     *
     * @param Context
     * @param params
     * @param EventName
     */
    public static void trackEvent(final Context Context,
                                  final HashMap<String, Object> params,
                                  String EventName) {

        /* Get the marketing analytics and Apps-flyer enable values from sharedpreferences*/
        boolean isMaketingAnalyticsEnabled = PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_marketing_analytics_enabled", CommonUtils.getUserCode(Context), CommonUtils.getProductCode(Context)), true, Context);
        // Sends EventName with params to CleverTap, and also to AppsFlyer when its switch is on,
        // but only while marketing analytics is enabled and isNetworkConnected reports true;
        // otherwise nothing is sent and the event is not kept for later. Both switches are read
        // for the current user and product and default to true when never stored.
        boolean isAppsFlyerEnabled = PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_marketing_analytics_appsflyer_enabled", CommonUtils.getUserCode(Context), CommonUtils.getProductCode(Context)), true, Context);
        /* If marketing analytics is enabled and network is connected then track event */
        if (isMaketingAnalyticsEnabled && isNetworkConnected(Context)) {
            // params is changed in place: the identity and app fields are added to the caller's
            // map, replacing entries with the same keys, and that same map goes to both libraries;
            // params must not be null.
            try {
                params.put("UniqueID", getAndroidId(Context));
                // Missing names are stored as empty strings, so a user with no stored name is sent
                // as a single space.
                params.put("UserName", getFirstName(Context) + " " + getLastName(Context));
                params.put("UserEmail", getEmailId(Context));
                params.put("DeviceType", "ANDROID");
                params.put("AppName", Context.getResources().getString(
                        R.string.custom_app_name));
                params.put("AppId", Context.getResources()
                        .getString(R.string.app_id));
                // integrate CleverTap api call
                CleverTapAPI clevertap = CleverTapAPI.getInstance(Context);
                // The CleverTap debug level is raised only when the is_debug_enabled resource is
                // true.
                if (Context.getResources().getBoolean(R.bool.is_debug_enabled)) {
                    CleverTapAPI.setDebugLevel(1277182231);
                }
                clevertap.enableDeviceNetworkInfoReporting(true);
                clevertap.event.push(EventName, params);
                // integrate apps-flyer api call
                if (isAppsFlyerEnabled) {
                    AppsFlyerLib.getInstance().trackEvent(Context,
                            EventName, params);
                }
            } catch (com.clevertap.android.sdk.exceptions.CleverTapMetaDataNotFoundException e) {//ignore
                // A missing CleverTap manifest entry or permission drops the event quietly, and
                // because the AppsFlyer call comes after every CleverTap call, it is skipped too;
                // the stack trace prints only in debug builds.
                if (Context.getResources().getBoolean(R.bool.is_debug_enabled)) {
                    e.printStackTrace();
                }
            } catch (com.clevertap.android.sdk.exceptions.CleverTapPermissionsNotSatisfied c) {//ignore
                if (Context.getResources().getBoolean(R.bool.is_debug_enabled)) {
                    c.printStackTrace();
                }
            }
        }

    }

    //Disable copy paste functionality in edittext
    public static void disableCopyPaste(EditText edittext, Context context) {
        // Nothing changes when the is_copy_paste_enabled resource is true; otherwise both the
        // selection action mode and long press are blocked on this field.
        if (!context.getResources().getBoolean(R.bool.is_copy_paste_enabled)) {
            // onCreateActionMode returning false stops the selection action mode from starting, so
            // no cut, copy or paste menu appears.
            edittext.setCustomSelectionActionModeCallback(new ActionMode.Callback() {

                public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public void onDestroyActionMode(ActionMode mode) {

                }

                public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                    return false;
                }

                public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                    return false;
                }
            });

            // Returning true consumes the long press, so the default handling that would start
            // text selection never runs.
            edittext.setOnLongClickListener(new View.OnLongClickListener() {

                public boolean onLongClick(View v) {
                    return true;
                }
            });
            edittext.setLongClickable(false);
        }
    }

    /**
     * Method to animate horizontal progress bar
     *
     * @param horizontalProgressBar horizontal progress bar object in the UI.
     * @param percentBg             horizontal progress bar percent field object for animate value
     * @param toValue               percentage value
     * @param showValue             value shown in the percent field, -1 shows "NA"
     */
    public static void animateProgress(final ProgressBar horizontalProgressBar,
                                       final int toValue,
                                       final TextView percentBg, final int showValue) {
        // A maximum of 10000 with a target of toValue * 100 lets the bar move in hundredths of a
        // percent; toValue 45 animates to 4500 of 10000.
        horizontalProgressBar.setMax(10000);
        // The animation starts from the bar's current progress, so a second call continues from
        // wherever the first one had reached.
        ObjectAnimator animation = ObjectAnimator.ofInt(horizontalProgressBar, "progress",
                horizontalProgressBar.getProgress(), toValue * 100);
        // The label gets its final text but stays hidden during the 750 ms animation;
        // onAnimationEnd makes it visible. A showValue of -1 shows NA.
        if (percentBg != null) {
            percentBg.setVisibility(View.INVISIBLE);
            percentBg.setText(showValue == -1 ? "NA" : showValue + "%");
        }

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (percentBg != null) {

                    if (showValue == -1) {
                        percentBg.setVisibility(View.VISIBLE);
                        percentBg.setText("NA");
                    } else {
                        percentBg.setVisibility(View.VISIBLE);
                        percentBg.setText(showValue + "%");
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.setDuration(750);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }


    /**
     * Method to animate horizontal progress bar
     *
     * @param horizontalProgressBar horizontal progress bar object in the UI.
     * @param percentBg             horizontal progress bar percent field object for animate value
     * @param toValue               percentage value
     * @param showValue             value shown in the percent field
     */
    public static void animateProgressFloat(final ProgressBar horizontalProgressBar,
                                            final int toValue,
                                            final TextView percentBg, final Float showValue) {
        // Same animation as animateProgress, but the label shows the Float as Java prints it, so
        // 45.5 gives "45.5%" and there is no NA case.
        horizontalProgressBar.setMax(10000);
        ObjectAnimator animation = ObjectAnimator.ofInt(horizontalProgressBar, "progress",
                horizontalProgressBar.getProgress(), toValue * 100);
        if (percentBg != null) {
            percentBg.setVisibility(View.INVISIBLE);
            percentBg.setText(showValue + "%");
        }

        animation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (percentBg != null) {

                    percentBg.setVisibility(View.VISIBLE);
                    percentBg.setText(String.valueOf(showValue) + "%");
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
        animation.setDuration(750);
        animation.setInterpolator(new DecelerateInterpolator());
        animation.start();
    }

    /**
     * The one alert dialog shared by showConfirmDialog, showOkDialog and showYesNoDialog; each of
     * them dismisses and replaces the previous one, so at most one of these is on screen.
     */
    public static Dialog alertDialog;


    /**
     * Shows a two-button dialog whose positive and negative buttons call the matching
     * ConfirmCallback method; object is passed back unchanged so the caller can tell which item
     * the answer belongs to. With a null callback the click listeners do nothing, though the
     * dialog still closes as AlertDialog buttons do by default.
     */
    public static void showConfirmDialog(final Object object, final Context context, String title, String message, String btnSuccess, String btnFailed, final ConfirmCallback callbackCaller) {
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();

            alertDialog = null;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title).setMessage(message);
        dialogBuilder.setPositiveButton(btnSuccess, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbackCaller != null) {
                    alertDialog.dismiss();
                    callbackCaller.onPositiveClick(object);
                }
            }
        });
        dialogBuilder.setNegativeButton(btnFailed, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbackCaller != null) {
                    alertDialog.dismiss();
                    callbackCaller.onNegativeClick(object);
                }
            }
        });

        alertDialog = dialogBuilder.create();
        // Not cancelable, so back press and outside touches cannot close it; only a button can.
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shows a non-cancelable dialog with one button labelled from btn_key_ok, which dismisses it
     * and hands object to onOkClick.
     */
    public static void showOkDialog(final Object object, final Context context, String title, String message, final AlertListener callbackCaller) {
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();

            alertDialog = null;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title).setMessage(message);
        dialogBuilder.setPositiveButton(context.getResources().getString(R.string.btn_key_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbackCaller != null) {
                    alertDialog.dismiss();
                    callbackCaller.onOkClick(object);
                }
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Same flow as showConfirmDialog, but the button labels come from the yes_button_text and
     * no_button_text resources.
     */
    public static void showYesNoDialog(final Object object, final Context context, String title, String message, final ConfirmCallback callbackCaller) {
        if (alertDialog != null) {
            if (alertDialog.isShowing())
                alertDialog.dismiss();

            alertDialog = null;
        }
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setTitle(title).setMessage(message);
        dialogBuilder.setPositiveButton(R.string.yes_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbackCaller != null) {
                    alertDialog.dismiss();
                    callbackCaller.onPositiveClick(object);
                }
            }
        });
        dialogBuilder.setNegativeButton(R.string.no_button_text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callbackCaller != null) {
                    alertDialog.dismiss();
                    callbackCaller.onNegativeClick(object);
                }
            }
        });

        alertDialog = dialogBuilder.create();
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Picks the content root folder and stores it under pref_key_sdcard_location. It starts from
     * the stored value, or the app's external files directory when nothing is stored, then
     * replaces it with the first listed storage directory that already holds a root_folder_name
     * folder. Entries are trimmed before use, and the result is written back even when it did not
     * change.
     */
    public static void findSdcardLocation(ArrayList<String> externalStorageDirectories, Context context) {
        String folderPath = PrefUtils.getString("pref_key_sdcard_location", "", context);
        String rootFolder = context.getExternalFilesDir(null).getAbsolutePath();
        if (folderPath.isEmpty())
            folderPath = rootFolder;

        for (String extDir : externalStorageDirectories) {
            File extSDCard = new File(extDir.trim() + File.separator + context.getString(R.string.root_folder_name) + File.separator);
            if (extSDCard.exists()) {
                folderPath = extDir.trim() + File.separator + context.getString(R.string.root_folder_name);
                break;
            }
        }
        if (context.getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.d("SAN", folderPath);
        }
        PrefUtils.putString("pref_key_sdcard_location", folderPath, context);
    }

    /**
     * Reports mobile when the default user agent of a new WebView contains "Mobile", and also when
     * creating the WebView throws. A WebView is built on every call, so this runs on the UI thread
     * like other view creation.
     */
    public static boolean isMobileUserAgent(Context context) {
        try {
            WebView webview = new WebView(context);
            WebSettings webSettings = webview.getSettings();
            return webSettings.getUserAgentString().contains("Mobile");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * Splits the millisecond difference into whole days and leftover hours. Returns true when at
     * least one full day has passed or the leftover hours exceed 2, so 2 h 59 m gives false and 3
     * h gives true. When endDate is earlier, days are negative and only the absolute leftover
     * hours count: -3 h gives true, while -26 h splits into -1 day and -2 hours and gives false.
     */
    public static boolean isDifferenceOverTwoHours(Date startDate, Date endDate) {

        //milliseconds
        long different = endDate.getTime() - startDate.getTime();

        System.out.println("startDate : " + startDate);
        System.out.println("endDate : " + endDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        if (elapsedDays > 0 || Math.abs(elapsedHours) > 2) {
            return true;
        }

        return false;
    }

    public static boolean writeTestFile(Context context, String data, String fileName) {
        boolean result = true;
        try {
            String filePath = context.getExternalFilesDir(null) + File.separator + "TEST" + File.separator + fileName;
            if (ensureDirectoryExists(filePath)) {
                File file = new File(filePath);
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
                buf.append(data);
                buf.close();
                return true;
            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }


    /**
     * Writes the bitmap as PNG to path unless a file already exists there; in that case it returns
     * true without writing, so an existing file is never refreshed. The quality value 100 is
     * ignored for PNG, which is lossless. Returns false when opening or closing the stream throws.
     */
    public static boolean saveBitmapAsPng(Bitmap bmp, String path) {

        File imageFile = new File(path);
        if (imageFile.exists()) {
            return true;
        }
        boolean success = true;

        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            success = false;
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }

    /**
     * True for document URIs from the external storage provider; getPathFromDocumentUri uses it to
     * pick its first branch.
     */
    public static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /**
     * Deletes children depth-first before their directory, because File.delete fails on a
     * directory that still has entries. For a directory the result is only whether the directory
     * itself was removed, and child results are ignored; a plain file gives true only if it
     * existed and was deleted, and a missing path gives false.
     */
    public static boolean deleteRecursively(File file) {
        if (file.isDirectory()) {
            String[] children = file.list();
            for (int i = 0; i < children.length; i++) {
                deleteRecursively(new File(file, children[i]));
            }
            return file.delete();
        } else {
            if (file.exists()) {
                if (file.delete()) {
                    Log.d("SAN", "file Deleted :" + file.getAbsolutePath());
                    return true;
                } else {
                    Log.d("SAN", "file note Deleted :" + file.getAbsolutePath());
                }
            }
        }
        return false;
    }

    /**
     * Extracts every entry of the zip at filepath into extractPath with zip4j, after
     * checkEntryNames has confirmed through java.util.zip that no entry would land outside the
     * destination. An existing destination folder is deleted first, so the result holds only this
     * archive's contents. The archive file is deleted after success and after failure alike; on
     * failure destination.delete removes the folder only if it is empty, so partly extracted files
     * can remain.
     */
    public static boolean unzipArchive(File filepath, String extractPath) {
        File destination = new File(extractPath);
        try {
            net.lingala.zip4j.core.ZipFile zipFile = new net.lingala.zip4j.core.ZipFile(filepath);
            List l = zipFile.getFileHeaders();
            // The name check runs before the old folder is deleted, so a rejected archive never
            // triggers the recursive delete of the existing destination.
            checkEntryNames(filepath, destination);

            //delete old folder if exist
            if (destination.exists()) {
                CommonUtils.deleteRecursively(destination);
            }
            if (!destination.exists()) {
                destination.mkdirs();
            }

            for (int i = 0; i < l.size(); i++) {
                zipFile.extractFile((net.lingala.zip4j.model.FileHeader) l.get(i), destination.getAbsolutePath());
            }
            filepath.delete();
            return true;
        } catch (Exception ex) {
            filepath.delete();
            destination.delete();
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Compares canonical paths, which resolve .. segments and symbolic links, so target counts as
     * inside only when it equals directory or starts with directory plus a separator. The added
     * separator keeps a sibling such as /data/app2 from matching /data/app.
     */
    private static boolean isInsideDirectory(File directory, File target) throws IOException {
        String base = directory.getCanonicalPath();
        String path = target.getCanonicalPath();
        // A base that already ends with the separator, such as the root /, is used unchanged so
        // the prefix does not get a doubled separator.
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    /**
     * Opens the archive with java.util.zip and throws IOException naming the first entry whose
     * resolved path falls outside destination; it reads names only, extracts nothing, and closes
     * the archive in every case.
     */
    private static void checkEntryNames(File archive, File destination) throws IOException {
        java.util.zip.ZipFile archiveFile = new java.util.zip.ZipFile(archive);
        try {
            java.util.Enumeration<? extends java.util.zip.ZipEntry> entries = archiveFile.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (!isInsideDirectory(destination, new File(destination, name))) {
                    throw new IOException("Entry leaves target directory: " + name);
                }
            }
        } finally {
            archiveFile.close();
        }
    }

    /**
     * True only when json is a JSONObject containing key; any other type, including null and
     * JSONArray, gives false. has() is also true when the key maps to JSONObject.NULL.
     */
    public static boolean hasJsonKey(Object json, String key) {
        if (json instanceof JSONObject && ((JSONObject) json).has(key))
            return true;

        return false;
    }

    public static boolean copyFile(String inputPath, String outputPath, boolean isDeleteSourceFile) {

        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(new File(inputPath));

            File mediaDir = new File(outputPath);
            if (!mediaDir.exists()) {
                mediaDir.mkdirs();
            }

            File destinationFile = new File(outputPath);
            destinationFile.delete();

            if (!destinationFile.exists()) {
                destinationFile.createNewFile();
            }
            fos = new FileOutputStream(destinationFile);
            byte[] buffer = new byte[1000];
            int noOfBytes = 0;
            while ((noOfBytes = fis.read(buffer)) != -1) {
                fos.write(buffer, 0, noOfBytes);
            }

            fos.close();

            // The source is removed only after every byte was written and the output stream
            // closed, so a copy that throws earlier keeps the source.
            if (isDeleteSourceFile)
                deleteRecursively(new File(inputPath));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public static boolean writeFile(String data, String outputPath, boolean append) {
        boolean result = true;
        try {
            if (ensureDirectoryExists(outputPath)) {
                File file = new File(outputPath);
                if (append) {
                    if (file.exists()) {
                        file.delete();
                    }
                    file.createNewFile();
                    BufferedWriter buf = new BufferedWriter(new FileWriter(file, true));
                    buf.append(data);
                    buf.close();
                    return true;
                } else {
                    BufferedWriter buf = new BufferedWriter(new FileWriter(file, false));
                    buf.append(data);
                    buf.close();
                    return true;
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }

    /**
     * The current width in pixels, which follows the orientation the display has right now.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }


    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    /**
     * Returns the absolute number of whole days between strDate and now, both at minute precision
     * in yyyy-MM-dd HH:mm, so past and future dates both give positive counts; 36 hours ahead or
     * 36 hours behind both give 1.
     */
    public static long getDaysUntil(String strDate) {
        String dateStart = strDate;
        // Formatting now and parsing it back with the same pattern drops the seconds, so both
        // sides are compared at minute precision.
        String dateStop = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date d1 = null;
        Date d2 = null;
        Calendar calendar = Calendar.getInstance();
        try {
            d1 = format.parse(dateStop);
            calendar.setTime(format.parse(dateStart));
            d2 = calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = d2.getTime() - d1.getTime();
        long diffDays = diff / (1000 * 60 * 60 * 24);
        if (diffDays > 0) {
            return diffDays;
        } else {
            return diffDays * (-1);
        }
    }

    public static String getDeviceManufacturer() {
        return android.os.Build.MANUFACTURER;
    }

    /**
     * Turns a URI into a file-system path: document URIs on API 19 and above go through
     * getPathFromDocumentUri, other content URIs are queried for the MediaStore DATA column, and
     * file URIs return their path part. Null comes back for other schemes, for a content URI with
     * no rows, and when the query throws.
     */
    public static String getFilePathFromUri(Context context, Uri apkUri) throws java.net.URISyntaxException {
        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context.getApplicationContext(), apkUri)) {
            return getPathFromDocumentUri(context, apkUri);
        } else if ("content".equalsIgnoreCase(apkUri.getScheme())) {
            String[] projection = {
                    MediaStore.Images.Media.DATA
            };
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(apkUri, projection, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                if (cursor.moveToFirst()) {
                    return cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
        } else if ("file".equalsIgnoreCase(apkUri.getScheme())) {
            return apkUri.getPath();
        }
        return null;
    }

    /**
     * The stored preference wins; the is_portrait_mode_enable resource is only the default until a
     * value is saved.
     */
    public static boolean isPortraitModeEnabled(Context context) {
        return PrefUtils.getBoolean("pref_portrait_mode_enabled", context.getResources().getBoolean(R.bool.is_portrait_mode_enable), context);
    }

    /**
     * True for document URIs from the downloads provider, which getPathFromDocumentUri looks up by
     * numeric id.
     */
    public static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    /**
     * True when the current minute is strictly after endDate, both read as yyyy-MM-dd HH:mm; an
     * endDate equal to the current minute gives false.
     */
    public static boolean isDateInPast(String endDate) {
        String strDate = endDate;
        String dateStop = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
        Date d1 = null;
        Date d2 = null;
        Calendar calendar = Calendar.getInstance();
        try {
            d1 = format.parse(dateStop);
            calendar.setTime(format.parse(strDate));
            d2 = calendar.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return d1.after(d2);
    }

    /**
     * Installation is detected by whether getPackageInfo throws NameNotFoundException;
     * GET_ACTIVITIES only shapes the returned info, which is discarded.
     */
    public static boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns a document URI into a file path, choosing by provider: external storage documents are
     * rebuilt from their volume:relative id, downloads documents are looked up by numeric id in
     * the public downloads table, media documents are looked up in MediaStore by _id, and any
     * other document URI is queried for its DATA column directly. Non-document URIs, and every URI
     * below API 19, give null.
     */
    public static String getPathFromDocumentUri(Context context, Uri uri) {
        String filePath = "";

        if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context.getApplicationContext(), uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // External storage ids look like primary:Download/a.pdf; split[0] names the volume
                // and split[1] the path inside it, so the id must contain a colon.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("primary".equalsIgnoreCase(type)) {
                    // The primary volume maps onto the external storage root, so
                    // primary:Download/a.pdf becomes that root followed by /Download/a.pdf.
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                } else { // Below logic is how External Storage provider build URI for documents

                    // From API 21 a secondary volume's root comes from the second external media
                    // directory, cut at "Android": /storage/XXXX-XXXX/Android/media/pkg becomes
                    // /storage/XXXX-XXXX/ before the relative path is added. With only one media
                    // directory the result stays an empty string.
                    if (Build.VERSION.SDK_INT > 20) {
                        File extenal[] = context.getExternalMediaDirs();
                        if (extenal.length > 1) {
                            filePath = extenal[1].getAbsolutePath();
                            filePath = filePath.substring(0, filePath.indexOf("Android")) + split[1];
                        }
                    } else {
                        // Before API 21 the path is built as /storage/, the volume id, then the
                        // relative path.
                        filePath = "/storage/" + type + "/" + split[1];
                    }
                    return filePath;
                }
            } else if (isDownloadsDocument(uri)) {
                // Downloads document ids are parsed as a long, so a non-numeric id throws
                // NumberFormatException.
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri = ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));

                Cursor cursor = null;
                final String column = "_data";
                final String[] projection = {
                        column
                };

                try {
                    cursor = context.getContentResolver().query(contentUri, projection, null, null, null);
                    // When no row is found this branch falls through to the final return, so the
                    // result is null rather than an empty string.
                    if (cursor != null && cursor.moveToFirst()) {
                        final int columnIndex = cursor.getColumnIndexOrThrow(column);
                        return cursor.getString(columnIndex);
                    }
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            } else if (DocumentsContract.isDocumentUri(context, uri)) {

                // Media document ids look like image:42; the part before the colon picks the
                // MediaStore table and the part after it is the row _id. Without a colon the whole
                // id serves as both.
                String wholeID = DocumentsContract.getDocumentId(uri);

                // Split at colon, use second item in the array
                String[] splits = wholeID.split(":");
                String id = null;
                String type = null;
                if (splits.length > 1) {
                    id = splits[1];
                    type = splits[0];
                } else {
                    id = splits[0];
                    type = splits[0];
                }
                Uri contentUri = null;

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                String selection = "_id=?";
                String[] selectionArgs = new String[]{
                        id
                };

                // An empty string is returned when no row matches the _id.
                String mediaPath = "";
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(contentUri, projection, selection, selectionArgs, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndex(projection[0]);
                    if (cursor.moveToFirst()) {
                        mediaPath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }

                return mediaPath;
            } else { // MediaStore (and general) get real path from URI.
                // Other document URIs are asked directly for the DATA column;
                // getColumnIndexOrThrow throws when the provider lacks it, and no rows leaves the
                // empty string.
                String[] projection = {MediaStore.Images.Media.DATA};
                Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
                if (cursor != null) {
                    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    if (cursor.moveToFirst()) {
                        filePath = cursor.getString(columnIndex);
                    }
                    cursor.close();
                }
                return filePath;
            }
        }
        return null;
    }

    /**
     * Any value other than 1, including 2 or -1, gives false.
     */
    public static boolean isEqualToOne(int value) {
        return value == 1 ? true : false;
    }

    /**
     * Joins product_code, extension, filename and the current epoch milliseconds with hyphens, in
     * that order; P1, pdf and notes give P1-pdf-notes-<millis>, with no dot or file extension
     * added.
     */
    public static String buildProductTimestampedName(String filename, String extension, String product_code) {
        String fileName = product_code + "-" + extension + "-" + filename + "-" + new Date().getTime();
        return fileName;
    }

    /**
     * Draws count characters uniformly from the 62 digits and ASCII letters with the shared
     * SecureRandom; count 0 gives an empty string, and a negative count makes the StringBuilder
     * constructor throw.
     */
    public static String randomAlphanumeric(int count) {
        StringBuilder builder = new StringBuilder(count);
        String chars = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz";
        for (int i = 0; i < count; i++) {
            builder.append(chars.charAt(random.nextInt(chars.length())));
        }
        return builder.toString();
    }

    /**
     * 1 gives "True", 0 gives "False", and any other value an empty string.
     */
    public static String booleanIntToString(int value) {
        String output = "";
        switch (value) {
            case 1:
                output = "True";
                break;
            case 0:
                output = "False";
                break;
        }
        return output;
    }

    public static String getDeviceSerial() {
        return Build.SERIAL;
    }

    /**
     * Settings.Secure.ANDROID_ID for this device; trackEvent sends it as the UniqueID field with
     * every event.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    // always returns the target path, also when the download failed
    public static String downloadFile(String downloadURL, String fileName, String filePath) {
        // Both streams are declared outside the try so the finally block can flush and close
        // whichever of them were opened.
        FileOutputStream output = null;
        InputStream input = null;
        try {
            // The cast expects an http or https URL; any other scheme fails the cast, and the
            // exception is caught below like any other failure.
            HttpURLConnection connection = (HttpURLConnection) new URL(downloadURL).openConnection();
            connection.connect();
            if (ensureDirectoryExists(filePath)) {
                File file = new File(new File(filePath), fileName);
                // Same containment test as in downloadFileWithToken: a name that resolves outside
                // filePath is refused before any file is created.
                if (!isInsideDirectory(new File(filePath), file)) {
                    throw new IOException("File name leaves target directory: " + fileName);
                }
                if (file.exists()) {
                    file.delete();
                }
                file.createNewFile();
                output = new FileOutputStream(file);
                input = new BufferedInputStream(connection.getInputStream(), 8192);
                // Copies 1 KB at a time from an input buffered in 8 KB blocks until read returns
                // -1 at the end of the body.
                byte[] buffer = new byte[1024];
                int count;
                while ((count = input.read(buffer)) != -1) {
                    output.write(buffer, 0, count);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                // Output is flushed and closed before input is closed.
                if (output != null) {
                    output.flush();
                    output.close();
                }
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return filePath + fileName;
    }

    /**
     * Build.VERSION.RELEASE is the user-visible version string, not the API level used by the
     * SDK_INT checks in this class.
     */
    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns an empty string when READ_PHONE_STATE is not granted, when the telephony service
     * reports no id, or when the call throws; any exception is printed and swallowed.
     */
    public static String getDeviceId(Context context) {
        try {
            TelephonyManager telephonyManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));
            if (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
            String deviceId = telephonyManager.getDeviceId();
            if (TextUtils.isEmpty(deviceId)) {
                deviceId = "";
            }
            return deviceId;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Joins extension, filename and the current epoch milliseconds with hyphens, like
     * buildProductTimestampedName without the product code.
     */
    public static String buildTimestampedName(String filename, String extension) {
        String fileName = extension + "-" + filename + "-" + new Date().getTime();
        return fileName;
    }

    public static boolean isValidEmail(String email) {
        String ePattern = "^[_A-Za-z0-9-]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
        java.util.regex.Matcher m = p.matcher(email);
        return m.matches();
    }

    /**
     * Reads versionName from the PackageInfo of this app's own package, looked up by
     * context.getPackageName.
     */
    public static String getAppVersionName(Context context) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.versionName;
    }

    /**
     * versionCode is an int, turned into a String by concatenating it with an empty string.
     */
    public static String getAppVersionCode(Context context) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "" + pInfo.versionCode;
    }

    /**
     * Returns the package name recorded in PackageInfo, which is the same name passed in for the
     * lookup.
     */
    public static String getAppPackageName(Context context) {
        PackageManager pManager = context.getPackageManager();
        PackageInfo pInfo = null;
        try {
            pInfo = pManager.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return pInfo.packageName;
    }

    /**
     * Creates the directory together with any missing parents. Returns true when the path already
     * exists, whether it is a directory or a file, and otherwise whatever mkdirs reports.
     */
    public static boolean ensureDirectoryExists(String directoryName) {

        File dir = new File(directoryName);
        boolean success = true;
        if (!dir.exists()) {
            success = dir.mkdirs();
        }
        return success;
    }

    // downloads into filePath, naming the file after the last segment of the URL
    public static String downloadFileFromUrl(String downloadURL, String filePath) {
        // The first connection is only opened and connected, so an unreachable URL fails before
        // the directory is created; the bytes are read later from a second connection opened by
        // url.openStream.
        try {
            URL url = new URL(downloadURL);
            url.openConnection().connect();
            if (ensureDirectoryExists(filePath)) {
                // The file name is everything after the last slash, so .../files/a.pdf gives a.pdf
                // and a query string such as ?v=2 stays part of the name.
                String fileName = downloadURL.substring(downloadURL.lastIndexOf("/") + 1);
                File file = new File(new File(filePath), fileName);
                if (!isInsideDirectory(new File(filePath), file)) {
                    throw new IOException("File name leaves target directory: " + fileName);
                }
                // Unlike the other download methods, an existing file is not deleted first;
                // FileOutputStream truncates it when opened.
                try (FileOutputStream stream = new FileOutputStream(file);
                     InputStream input = new BufferedInputStream(url.openStream(), 8192)) {
                    IOUtils.copy(input, stream);
                }
                return filePath + fileName;
            }
        } catch (IOException e) {
            // Only IOException is caught here; any other exception reaches the caller.
            e.printStackTrace();
        }
        return "fail";
    }

    /**
     * Returns the frame that getFrameAtTime picks when no time is given. Any failure is printed
     * and rethrown as a Throwable carrying the original message, and the retriever is released in
     * every case.
     */
    public static Bitmap retrieveVideoFrame(String videoPath) throws Throwable {
        Bitmap bitmap;
        MediaMetadataRetriever mediaMetadataRetriever = null;
        try {
            mediaMetadataRetriever = new MediaMetadataRetriever();
            if (Build.VERSION.SDK_INT >= 14) {
                mediaMetadataRetriever.setDataSource(videoPath, new HashMap<String, String>());
            } else {
                mediaMetadataRetriever.setDataSource(videoPath);
            }
            bitmap = mediaMetadataRetriever.getFrameAtTime();
        } catch (Exception e) {
            e.printStackTrace();
            throw new Throwable("Exception in retriveVideoFrameFromVideo(String videoPath)" + e.getMessage());
        } finally {
            if (mediaMetadataRetriever != null) {
                mediaMetadataRetriever.release();
            }
        }
        return bitmap;
    }

    // formats a number of seconds as HH:mm:ss
    public static String formatSecondsAsTime(int totalSeconds) {
        // Hours come from the full total, so 100 hours or more print with three digits; 3725
        // seconds gives remainder 125, then 5 seconds, 2 minutes and 1 hour, printed as 01:02:05.
        int remainder = totalSeconds % 3600;
        int seconds = remainder % 60;
        int minutes = (int) Math.floor(remainder / 60);
        int hours = (int) Math.floor(totalSeconds / 3600);
        return (hours < 10 ? "0" + String.valueOf(hours) : String.valueOf(hours)) + ":"
                + (minutes < 10 ? "0" + String.valueOf(minutes) : String.valueOf(minutes)) + ":"
                + (seconds < 10 ? "0" + String.valueOf(seconds) : String.valueOf(seconds));
    }

    /**
     * Can be called when no dialog exists. It dismisses a showing dialog, then clears both fields
     * so the next showProgressDialog builds a new one; if dismiss throws, the exception is printed
     * and the fields stay set.
     */
    public static void dismissProgressDialog() {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            progressDialog = null;
            mProgresDetailMsg = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Local time now at minute precision, the same yyyy-MM-dd HH:mm pattern that isDateInPast,
     * getDaysUntil and isNowBetween read.
     */
    public static String getCurrentDateTime() {
        Date myDate = new Date();
        SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return curFormater.format(myDate);
    }

    /**
     * CSS font-face rules for three asset fonts; buildHtmlPage adds them only inside its Akruti
     * style block.
     */
    private static String getFontFaceCss() {
        String fontfacCss = "@font-face {font-family:\"symbol\";src: url(\"file:///android_asset/fonts/symbol.ttf\");}\n";
        fontfacCss += "@font-face {font-family:\"Renfrew\";src:url(\"file:///android_asset/fonts/RENFREWN.ttf\");}\n";
        fontfacCss += "@font-face {font-family:\"Rupee Foradian\";src: url(\"file:///android_asset/fonts/Rupee_Foradian_0.ttf\");}";
        return fontfacCss;
    }

    /**
     * Returns 0 for null, empty, non-numeric or out-of-range input, so "12a" and "3000000000" both
     * give 0; parseInt accepts a leading + or - sign.
     */
    public static int parseIntSafe(String intStr) {
        int result = 0;
        try {
            if (!TextUtils.isEmpty(intStr)) {
                result = Integer.parseInt(intStr);
            }
        } catch (Exception ex) {
            // nothing to handle
        }
        return result;
    }

    /**
     * Returns an empty string when neither READ_SMS nor READ_PHONE_STATE is granted; either one
     * alone is enough to try getLine1Number. A null or empty number and any exception also give an
     * empty string.
     */
    public static String getPhoneNumber(Context context) {
        String phoneNumber = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) (context.getSystemService(Context.TELEPHONY_SERVICE));

            if ((android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) &&
                    (android.support.v4.app.ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED)) {
                return "";
            }
            phoneNumber = telephonyManager.getLine1Number();
            if (TextUtils.isEmpty(phoneNumber)) {
                phoneNumber = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return phoneNumber;
    }

    /**
     * Emits a MathJax configuration that treats text between two copies of delimiter, and between
     * \( and \), as inline math, followed by the MathJax loader from the assets. The delimiter
     * goes into a JavaScript string without escaping, so it must not contain a double quote or a
     * backslash.
     */
    public static String buildMathJaxConfig(String delimiter) {

        String res = "<script type=\"text/x-mathjax-config\">\n" +
                "            MathJax.Hub.Config({\n" +
                "        tex2jax: {inlineMath: [[\"" + delimiter + "\",\"" + delimiter + "\"],[\"\\\\(\",\"\\\\)\"]]},\n" +
                "        webFont: \"STIX-Web\",\n" +
                "                imageFont: null,\n" +
                "                MathMenu: { showRenderer: false },\n" +
                "        showMathMenu: false\n" +
                "    });\n" +
                "    </script>";

        res += "<script type=\"text/javascript\" src=\"file:///android_asset/MathJax/MathJax.js?config=TeX-AMS_HTML-full\"></script>";

        return res;
    }


    /**
     * Returns an empty string when the reported address is null or empty, or when reading it
     * throws.
     */
    public static String getWifiMacAddress(Context context) {
        String macAddress = "";
        try {
            WifiManager wifimanager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wInfo = wifimanager.getConnectionInfo();
            macAddress = wInfo.getMacAddress();
            if (TextUtils.isEmpty(macAddress)) {
                macAddress = "";
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return macAddress;
    }

    // this function make output in 3 digit.
    public static String formatThreeDigits(int number) {
        // Pads with leading zeros to at least three characters: 7 gives 007, 1234 stays 1234, and
        // -5 gives -05 because the sign counts toward the width.
        return String.format("%03d", number);
    }

    /**
     * get the interval in milliseconds between two dateTime values
     *
     * @param fromDateTime is dateTime value in the given format
     * @param toDateTime   is dateTime value in the given format
     * @param format       date format of both values
     * @return
     */
    public static long getMillisBetween(String fromDateTime, String toDateTime, String format) {

        // Returns toDateTime minus fromDateTime in milliseconds, both parsed with the caller's
        // pattern in the default time zone; the result is negative when toDateTime is earlier.
        String dateStart = fromDateTime;
        String dateStop = toDateTime;

        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(format, Locale.ENGLISH);
        Date d1 = null;
        Date d2 = null;
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(simpleDateFormat.parse(dateStart));

            d1 = calendar.getTime();

            calendar.setTime(simpleDateFormat.parse(dateStop));
            d2 = calendar.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        long diff = d2.getTime() - d1.getTime();
        return diff;
    }

    /**
     * parse the value into long datatype
     *
     * @param timeValue
     * @return
     */
    public static long parseDurationMillis(String timeValue) {
        // Reads an H:M:S string into milliseconds. Null or empty input, fewer than three parts and
        // non-numeric parts all give 0, and parts after the third are ignored. The sum is computed
        // in int before widening, so it wraps for durations past about 596 hours.
        long duration = 0;
        if (!TextUtils.isEmpty(timeValue)) {
            try {
                String[] result = timeValue.split(":");
                // For "01:30:15" this gives 3,600,000 + 1,800,000 + 15,000 = 5,415,000.
                duration = (Integer.parseInt(result[0]) * 3600000 + Integer.parseInt(result[1]) * 60000 + Integer.parseInt(result[2]) * 1000);
            } catch (Exception ex) {
                // malformed value counts as zero
            }
        }
        return duration;
    }

    /**
     * @param message : message shown in the progress dialog.
     */
    public static void showProgressDialog(String message, Context context) {
        // While a progress dialog exists, further calls do nothing and do not change its message;
        // use updateProgressMessage for that. The dialog is not cancelable, so only
        // dismissProgressDialog closes it.
        if (progressDialog == null) {
            // The layout is picked per call: the mobile variant when the WebView user agent says
            // Mobile, the other one otherwise.
            View view = LayoutInflater.from(context).inflate((CommonUtils.isMobileUserAgent(context)) ? R.layout.dialogfragment_mobile : R.layout.dialogfragment, null, false);
            // Keeping this view lets updateProgressMessage change the text later without searching
            // the layout again.
            mProgresDetailMsg = (TextView) view.findViewById(R.id.tvmessage);
            mProgresDetailMsg.setText(message);
            progressDialog = new Dialog(context);
            // requestWindowFeature has to come before setContentView, or the framework throws when
            // the content is already set.
            progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            progressDialog.setContentView(view);
            // A transparent window background leaves only the inflated layout visible, without the
            // default dialog frame.
            progressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            progressDialog.setCancelable(false);

            if (!progressDialog.isShowing())
                progressDialog.show();
        }
    }

    /**
     * True only when the current minute is strictly after the start and strictly before the end,
     * all read as yyyy-MM-dd HH:mm; a start or end equal to the current minute gives false.
     */
    public static boolean isNowBetween(String startDateStr, String endDateString) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);

        Calendar c = Calendar.getInstance();
        Date todaysDate = null;
        String today = sdf.format(c.getTime());
        Date startDate = null, endDate = null;

        try {

            todaysDate = sdf.parse(today);
            c.setTime(sdf.parse(startDateStr));

            startDate = c.getTime();

            c.setTime(sdf.parse(endDateString));
            endDate = c.getTime();

        } catch (ParseException e) {
            e.printStackTrace();
        }
        return todaysDate.after(startDate) && todaysDate.before(endDate);
    }

    /**
     * Changes the text only while the progress dialog is showing; when none is shown the message
     * is dropped, not kept for the next dialog.
     */
    public static void updateProgressMessage(String message) {
        try {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (mProgresDetailMsg != null) {
                    mProgresDetailMsg.setText(message);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * check network is connected or disconnected
     *
     * @param context
     * @return true if network connected else false
     */
    public static boolean isNetworkConnected(Context context) {
        // CONNECTING also counts as connected, so this can report true before traffic flows; no
        // active network gives false.
        boolean isConnected = false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();

        if (activeNetwork == null) {
            return false;
        }

        NetworkInfo.State network = activeNetwork.getState();

        if (network == NetworkInfo.State.CONNECTED
                || network == NetworkInfo.State.CONNECTING)
            isConnected = true;
        return isConnected;
    }

    public static String getProductDbName(Context context) {
        return PrefUtils.getString("pref_uservo_productvo_dbname", "", context);
    }

    /**
     * The prefix for most per-user keys in this class; it is empty until stored, and then scoped
     * keys start with an underscore, such as _pref_uservo_productvo_productcode.
     */
    public static String getUserCode(Context context) {
        return PrefUtils.getString("pref_uservo_usercode", "", context);
    }

    /**
     * Name fields default to empty strings; trackEvent joins first and last name with a space.
     */
    public static String getFirstName(Context context) {
        return PrefUtils.getString("pref_uservo_firstname", "", context);
    }

    public static String getLastName(Context context) {
        return PrefUtils.getString("pref_uservo_lastname", "", context);
    }

    public static String getContact1(Context context) {
        return PrefUtils.getString("pref_uservo_contact1", "", context);
    }

    public static String getEmailId(Context context) {
        return PrefUtils.getString("pref_uservo_emailid", "", context);
    }

    public static String getSpiCode(Context context) {
        return PrefUtils.getString("pref_key_user_spicode", "", context);
    }

    /**
     * Stored per user under the user code followed by _pref_uservo_productvo_productcode, so a
     * different user reads a different product code here and in every key built from user and
     * product.
     */
    public static String getProductCode(Context context) {
        return PrefUtils.getString(String.format("%1$s_pref_uservo_productvo_productcode", getUserCode(context)), "", context);
    }

    /**
     * The product this build ships for (resource default_product_code); empty when there is none.
     */
    public static String getDefaultProductCode(Context context) {
        return context.getResources().getString(R.string.default_product_code);
    }

    public static boolean isDbVersionHidden(Context context) {
        return context.getResources().getBoolean(R.bool.is_db_version_hidden);
    }

    /**
     * Stored per user like getProductCode; the value is logged only in debug builds.
     */
    public static String getUserProductCode(Context context) {
        String userProductCode = PrefUtils.getString(String.format("%1$s_pref_uservo_productvo_userproductcode", getUserCode(context)), "", context);
        if (context.getResources().getBoolean(R.bool.is_debug_enabled)) {
            Log.d("SAN", "userProductCode-->" + userProductCode);
        }
        return userProductCode;
    }

    /**
     * Scoped to both the current user and product; empty when nothing is stored.
     */
    public static String getUserProductDbVersion(Context context) {
        return PrefUtils.getString(String.format("%1$s_%2$s_pref_user_product_dbversion", getUserCode(context), getProductCode(context)), "", context);
    }

    /**
     * Not scoped by user or product; "1.0" is returned until a version is stored.
     */
    public static String getDbVersion(Context context) {
        return PrefUtils.getString("pref_product_dbversion", "1.0", context);
    }

    /**
     * Defaults to true when the preference was never stored.
     */
    public static Boolean isUat(Context context) {
        return PrefUtils.getBoolean("pref_uservo_isuat", true, context);
    }

    public static String getProductName(Context context) {
        return PrefUtils.getString(String.format("%1$s_pref_uservo_productvo_productname", getUserCode(context)), "", context);
    }

    /**
     * Defaults to the PRIMIUM constant's name, which is also the fallback label in
     * getSubscriptionName.
     */
    public static String getSubscriptionType(Context context) {
        return PrefUtils.getString("pref_uservo_productvo_subscriptiontype", AppScreen.SubscriptionType.PRIMIUM.toString(), context);
    }

    /**
     * Stored per user; 0 when nothing is stored.
     */
    public static int getUserInstitutionId(Context context) {
        return PrefUtils.getInt(String.format("%1$s_user_institution_id", getUserCode(context)), 0, context);
    }

    /**
     * Lists every day from fromDate to toDate, both included, as yyyy-MM-dd strings; a three-day
     * span gives three entries, and toDate before fromDate gives an empty list. Calendar.add
     * carries across month and year ends.
     */
    public static List<String> getDatesBetween(String fromDate, String toDate) {

        List<String> dates = new ArrayList<String>();
        DateFormat formatter;

        Date startDate = null;
        Date endDate = null;

        formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            startDate = formatter.parse(fromDate);
            endDate = formatter.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Calendar start = Calendar.getInstance();
        start.setTime(startDate);
        Calendar end = Calendar.getInstance();
        end.setTime(endDate);

        while (!start.after(end)) {
            dates.add(formatter.format(start.getTime()));
            start.add(Calendar.DATE, 1);
        }
        return dates;
    }

    public static void openFile(String url, Context context) {
        // Create URI
        File file = new File(url);
        MimeTypeMap map = MimeTypeMap.getSingleton();
        String ext = MimeTypeMap.getFileExtensionFromUrl(file.getName());
        String type = map.getMimeTypeFromExtension(ext);
        if (ext.equalsIgnoreCase("png")) {
            type = "image/jpeg";
        } else if (type == null) {
            type = "*/*";
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri data = Uri.fromFile(file);

        // FLAG_ACTIVITY_NEW_TASK lets startActivity work from a context that is not an Activity,
        // such as the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.setDataAndType(data, type);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        context.startActivity(intent);
    }

    // number of calendar months from fromDate to toDate, both months included
    public static final int getMonthsBetween(String fromDate, String toDate) {
        // Reads dd-MM-yyyy and ignores the day: 31 January to 1 March of the same year gives 3
        // (January, February and March), and two dates in the same month give 1.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy");
        Date d1 = null, d2 = null;

        try {
            d1 = simpleDateFormat.parse(fromDate);
            d2 = simpleDateFormat.parse(toDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // getYear counts from 1900 and getMonth from 0, but both offsets cancel in the difference.
        int fromMonths = d1.getYear() * 12 + d1.getMonth();
        return d2.getYear() * 12 + d2.getMonth() - fromMonths + 1;
    }

    /** A tablet of about seven inches: smallest width from 600 dp up to, not including, 720 dp. */
    public static boolean isSmallTablet(Context context) {
        // smallestScreenWidthDp is the smaller side of the screen in dp, so the answer is the same
        // in portrait and landscape.
        int smallestWidth = context.getResources().getConfiguration().smallestScreenWidthDp;
        return smallestWidth >= 600 && smallestWidth < 720;
    }

    /** When set (resource is_test_download_deferred), a test's questions are fetched when it is opened, not at sync. */
    public static boolean isTestDownloadDeferred(Context context) {
        return context.getResources().getBoolean(R.bool.is_test_download_deferred);
    }

    /** The name the user logged in with. */
    public static String getUserName(Context context) {
        return PrefUtils.getString("pref_key_user_name", "", context);
    }

    /**
     * Takes user and product codes as arguments rather than reading getUserCode and
     * getProductCode, so callers can check any pair; defaults to false when never stored.
     */
    public static Boolean isShareEnabled(Context context, String userCode, String productCode) {

        return PrefUtils.getBoolean(String.format("%1$s_%2$s_pref_config_is_share_show", userCode, productCode), false, context);
    }

    // the display's size in pixels, e.g. "1080x1920"
    public static String getScreenResolution(Context context) {
        // Width comes first, so the string swaps its numbers when the device rotates.
        android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * Build.BRAND, read separately from Build.MANUFACTURER, which getDeviceManufacturer returns.
     */
    public static String getBrand() {
        return android.os.Build.BRAND;
    }
}
