package com.quanenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.yalantis.ucrop.UCrop;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/**
 * Plays the device's part around the app inside Robolectric: starts the launcher from the
 * manifest, starts the activities the app asks for and hands results back, answers permission
 * prompts, finishes page loads of web views, lets time pass, and reads what the screen shows.
 */
public final class Host {

    private static final class Screen {
        final ActivityController<? extends Activity> controller;
        final int requestCode;

        Screen(ActivityController<? extends Activity> controller, int requestCode) {
            this.controller = controller;
            this.requestCode = requestCode;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private final Deque<Screen> stack = new ArrayDeque<>();
    private final Set<Object> answeredPrompts = new HashSet<>();
    private final Set<WebView> loadedPages = new HashSet<>();
    private final List<String> notes = new ArrayList<>();
    private int toastsSeen;
    private final java.util.Map<Class<?>, Intent> started = new java.util.HashMap<>();
    private android.net.NetworkInfo network;
    private final MediaDevice media = new MediaDevice();
    /** The app's server requests from queued until their answer is delivered. */
    private final Set<Object> requestsInFlight = Collections.synchronizedSet(new HashSet<>());

    private Host() {
        com.quanenia.database2.RequestQueueManager.getInstance(app).getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requestsInFlight.add(request);
            } else if (event == com.android.volley.RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requestsInFlight.remove(request);
            }
        });
        installGalleryAndCamera();
    }

    private Activity pickCaller;
    private int pickRequest;
    private final MediaFiles mediaStore = Robolectric.buildContentProvider(MediaFiles.class).create(android.provider.MediaStore.AUTHORITY).get();
    private Activity cameraCaller;
    private int cameraRequest;
    private Uri cameraOutput;
    private final java.util.Map<String, org.robolectric.android.controller.ServiceController<? extends android.app.Service>> services = new java.util.HashMap<>();
    private final Set<android.app.Notification> notificationsSeen = Collections.newSetFromMap(new java.util.IdentityHashMap<>());

    /** Starts the backend stand-in and the manifest's MAIN/LAUNCHER activity, and lets it run. */
    public static Host launch() {
        BackendServer.start();
        java.net.ProxySelector.setDefault(NETWORK); // the device's network is on
        // a phone unless tablet() says otherwise: the user agent set there outlives a test
        RoboWebSettings.setDefaultUserAgentOverride(null);
        Application app = RuntimeEnvironment.getApplication();
        // the Android id every device has (this host's device has none of its own)
        android.provider.Settings.Secure.putString(app.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID, "5f3a9c1e7b2d4086");
        // the licence servers' stand-ins, and the device's setting pointing the security SDK at its own
        licence.ScmsServer.start();
        licence.VideoLicenceServer.start();
        lorritra.lorritra.PrefUtils.putValue("pref_scms_server_url", licence.ScmsServer.baseUrl(), app);
        Host host = new Host();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        host.settle();
        return host;
    }

    /**
     * The rows a query gives in a product's course database on the device (e.g. "P10SCI"), each
     * "value,value", space separated.
     */
    public static String rows(String product, String query) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath(product + ".db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = db.rawQuery(query, null)) {
            StringBuilder rows = new StringBuilder();
            while (cursor.moveToNext()) {
                for (int i = 0; i < cursor.getColumnCount(); i++) {
                    rows.append(i == 0 ? "" : ",").append(cursor.getString(i));
                }
                rows.append(' ');
            }
            return rows.toString().trim();
        } finally {
            db.close();
        }
    }

    /** A first launch with the permission prompt allowed and the terms accepted. */
    public static Host pastTerms() {
        return launch().allow(true).tap("Accept and continue");
    }

    /** Logs in through the launcher's form. */
    public Host login(String user, String password) {
        return type("username", user).type("password", password).tap("Login");
    }

    /** The intent that last started a screen of this type (it may have closed since). */
    public Intent lastStarted(Class<? extends Activity> type) {
        return started.get(type);
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.peek().controller.get();
    }

    // ---- what the user does ----

    public Host type(String field, String text) {
        View view = find(field, true);
        ((EditText) view).setText(text);
        return settle();
    }

    public Host tap(String label) {
        scrollTo(label);
        if (!hasLabel(label)) {
            scrollRecyclersTo(label);
        }
        View view = find(label, false);
        View target = view;
        while (target != null) {
            // A row with a click listener of its own takes the touch itself, as on a device.
            if (target.getParent() instanceof AdapterView && !target.hasOnClickListeners()) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return settle();
            }
            if (target.isClickable() && target.isEnabled()) {
                press(target);
                return settle();
            }
            target = target.getParent() instanceof View ? (View) target.getParent() : null;
        }
        // Not a button: a finger's tap on it (a video picture takes taps as touch gestures)
        long now = android.os.SystemClock.uptimeMillis();
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
        return settle();
    }

    /** A finger on the view: pressed while the click runs, as a touch leaves it. */
    private static void press(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    /** Taps the label inside the list row that shows the row text, as among rows alike. */
    public Host tapInRow(String label, String row) {
        if (!hasLabel(row)) {
            scrollRecyclersTo(row);
        }
        View item = find(row, false);
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView || item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        List<View> views = new ArrayList<>();
        collect(item, views);
        for (View view : views) {
            if (label.equalsIgnoreCase(idNameOrEmpty(view)) || (view.getContentDescription() != null && label.equalsIgnoreCase(view.getContentDescription().toString()))
                    || (view instanceof TextView && label.equalsIgnoreCase(((TextView) view).getText().toString().trim()))) {
                press(view);
                return settle();
            }
        }
        throw new IllegalStateException("no \"" + label + "\" in the row of \"" + row + "\":\n" + screen());
    }

    /** The current screen starts another with the extras its caller sends. */
    public Host open(Intent intent) {
        top().startActivity(intent);
        return settle();
    }

    /**
     * Chooses the option with this text on the question page on screen: the page's script hands
     * the chosen input's value to the app's "Android" bridge, as the web engine does on a tap.
     */
    public Host choose(String option) {
        for (View view : shownViews()) {
            String page = pageOnScreen(view);
            if (page == null) {
                continue;
            }
            Matcher input = Pattern.compile("<input[^>]*type=\"(radio|checkbox)\"[^>]*value=\"([^\"]*)\"[^>]*>[^<]*<label[^>]*>([^<]*)</label>").matcher(page);
            while (input.find()) {
                if (input.group(3).trim().equalsIgnoreCase(option)) {
                    Object bridge = shadowOf((WebView) view).getJavascriptInterface("Android");
                    try {
                        if (input.group(1).equals("radio")) {
                            bridge.getClass().getMethod("getUserOption", String.class).invoke(bridge, input.group(2));
                        } else {
                            bridge.getClass().getMethod("getCheckBoxSelectedOption", String.class, boolean.class).invoke(bridge, input.group(2), true);
                        }
                    } catch (ReflectiveOperationException e) {
                        throw new IllegalStateException(e);
                    }
                    return settle();
                }
            }
        }
        throw new IllegalStateException("no option \"" + option + "\" on the page:\n" + screen());
    }

    /** The HTML of a web view's local page when the view is on screen, else null. */
    private static String pageOnScreen(View view) {
        if (!(view instanceof WebView) || !currentPage(view)) {
            return null;
        }
        String url = shadowOf((WebView) view).getLastLoadedUrl();
        if (url == null && shadowOf((WebView) view).getLastLoadDataWithBaseURL() != null) {
            return shadowOf((WebView) view).getLastLoadDataWithBaseURL().data; // markup handed over as it is
        }
        if (url == null || !url.startsWith("file:") || url.startsWith("file:///android_asset")) {
            return null;
        }
        try {
            return new String(java.nio.file.Files.readAllBytes(new java.io.File(url.replaceFirst("^file:/*", "/")).toPath()), java.nio.charset.StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            return null;
        }
    }

    /** False for a page a ViewPager keeps beside the one it shows. */
    private static boolean currentPage(View view) {
        if (!(view.getParent() instanceof ViewPager)) {
            return true;
        }
        ViewPager pager = (ViewPager) view.getParent();
        try {
            java.lang.reflect.Method infoForChild = ViewPager.class.getDeclaredMethod("infoForChild", View.class);
            infoForChild.setAccessible(true);
            Object info = infoForChild.invoke(pager, view);
            java.lang.reflect.Field position = info.getClass().getDeclaredField("position");
            position.setAccessible(true);
            return position.getInt(info) == pager.getCurrentItem();
        } catch (ReflectiveOperationException | NullPointerException e) {
            return false;
        }
    }

    /** A push message arrives: the system hands its data to the app's messaging service. */
    public Host push(String data) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName()).putExtra("data", data);
        runService(intent, app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        return settle();
    }

    /** The app store reports the install: the system broadcasts its referrer to the receiver the manifest registers for it. */
    public Host referrer(String text) {
        app.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName()).putExtra("referrer", text));
        return settle();
    }

    /** The camera sees a code with this text (an empty text: a read with no contents). */
    public Host scan(String text) {
        for (View view : shownViews()) {
            if (view instanceof me.dm7.barcodescanner.zbar.ZBarScannerView) {
                if (!((me.dm7.barcodescanner.zbar.ZBarScannerView) view).decode(text)) {
                    notes.add("(the camera is not scanning)");
                }
                return settle();
            }
        }
        throw new IllegalStateException("no camera view is on the screen:\n" + screen());
    }

    /** The user taps the notification the app posted last. */
    public Host openNotification() {
        List<android.app.Notification> posted = shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications();
        try {
            posted.get(posted.size() - 1).contentIntent.send();
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new IllegalStateException(e);
        }
        return settle();
    }

    /** Chooses the item with this text in a drop-down list (a spinner) on the screen. */
    public Host select(String item) {
        for (View view : shownViews()) {
            if (view instanceof android.widget.Spinner) {
                android.widget.Spinner spinner = (android.widget.Spinner) view;
                for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                    if (item.equalsIgnoreCase(String.valueOf(spinner.getAdapter().getItem(i)))) {
                        spinner.setSelection(i);
                        return settle();
                    }
                }
            }
        }
        throw new IllegalStateException("no list on the screen offers \"" + item + "\":\n" + screen());
    }

    /** Turns the date picker on the screen (or in its dialog) to a day given as yyyy-MM-dd. */
    public Host date(String day) {
        String[] parts = day.trim().split("-");
        for (View view : shownViews()) {
            if (view instanceof android.widget.DatePicker) {
                ((android.widget.DatePicker) view).updateDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                return settle();
            }
        }
        throw new IllegalStateException("no date picker is on the screen:\n" + screen());
    }

    public Host back() {
        top().onBackPressed();
        return settle();
    }

    public Host openDrawer() {
        ((DrawerLayout) top().findViewById(com.robomateplus.holyheart.R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        return settle();
    }

    /** The user leaves the app for a moment (home button, another app) and comes back to the same screen. */
    public Host away() {
        stack.peek().controller.pause().stop();
        settle();
        stack.peek().controller.restart().resume();
        return settle();
    }

    /** The user opens a link (a deep link into the app, as a notification or a web page gives one). */
    public Host openLink(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse(uri));
        android.content.pm.ResolveInfo handler = app.getPackageManager().resolveActivity(intent, 0);
        if (handler != null) {
            intent.setClassName(handler.activityInfo.packageName, handler.activityInfo.name);
        }
        start(intent, -1);
        return settle();
    }

    /**
     * Long-presses the item called from in its list (a grid that the press puts in its moving
     * mode), drags it over the item called to and lets go.
     */
    public Host drag(String from, String to) {
        View source = find(from, false);
        while (!(source.getParent() instanceof AdapterView)) {
            source = (View) source.getParent();
        }
        AdapterView<?> list = (AdapterView<?>) source.getParent();
        int position = list.getPositionForView(source);
        list.getOnItemLongClickListener().onItemLongClick(list, source, position, list.getItemIdAtPosition(position));
        settle();
        View target = find(to, false);
        while (target.getParent() != list) {
            target = (View) target.getParent();
        }
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        return settle();
    }

    /** Drags the slider (a seek bar) called label to the given share of its length. */
    public Host slide(String label, double share) {
        View bar = find(label, false);
        long now = android.os.SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + (float) share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return settle();
    }

    /**
     * Switches the device's network on or off. While it is off the app's connections fail, as with
     * no network: they go through a proxy that nobody answers (launch() switches it back on).
     */
    public Host online(boolean on) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on && network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
        java.net.ProxySelector.setDefault(on ? NETWORK : NO_NETWORK);
        return this;
    }

    private static final java.net.ProxySelector NETWORK = java.net.ProxySelector.getDefault();
    private static final java.net.ProxySelector NO_NETWORK = java.net.ProxySelector.of(new java.net.InetSocketAddress(java.net.InetAddress.getLoopbackAddress(), 1));

    /**
     * The device is a tablet (its browser's user agent has no "Mobile"), and the backend's
     * configuration, which the app fetches when it logs in, leaves portrait mode off.
     */
    public Host tablet() {
        RoboWebSettings.setDefaultUserAgentOverride("Mozilla/5.0 (Linux; Android 9; Tab) AppleWebKit/537.36 Safari/537.36");
        BackendServer.start().configure("portrait_mode", false);
        return this;
    }

    /** The user leaves the app and opens it again from the launcher icon. */
    public Host reopen() {
        while (!stack.isEmpty()) {
            stack.pop().controller.pause().stop().destroy();
        }
        start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        return settle();
    }

    /** Answers the system's last permission prompt. */
    public Host allow(boolean granted) {
        ShadowActivity.PermissionsRequest request = pendingPrompt();
        if (request == null) {
            throw new IllegalStateException("no permission prompt is showing");
        }
        answeredPrompts.add(request);
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
        }
        if (granted) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
        }
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        return settle();
    }

    /** Lets the given time pass on the device's clock. */
    public Host waitFor(long millis) {
        for (long done = 0; done < millis; done += 100) {
            step(100);
        }
        return settle();
    }

    /** Runs the app until nothing more happens: posted work, background tasks, server answers. */
    public Host settle() {
        int quiet = 0;
        for (int i = 0; i < 600 && quiet < 20; i++) {
            quiet = step(100) || waitingForAnswer() ? 0 : quiet + 1;
        }
        return this;
    }

    /** The app's "please wait" dialog is up: a server answer or background work is still due. */
    private boolean waitingForAnswer() {
        for (Dialog dialog : showingDialogs()) {
            if (dialog.findViewById(com.robomateplus.holyheart.R.id.tvmessage) != null) {
                return true;
            }
        }
        return false;
    }

    /** Advances the clock by one slice; true when something changed on the screen stack. */
    private boolean step(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        try {
            Thread.sleep(40);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        shadowOf(Looper.getMainLooper()).idle();
        drawFrame();
        boolean changed = followActivities();
        finishPageLoads();
        for (View view : shownViews()) {
            if (view instanceof android.widget.VideoView) {
                media.prepare((android.widget.VideoView) view);
                media.play((android.widget.VideoView) view);
            }
        }
        // A slow answer on a busy machine is not quiet yet.
        boolean working = !requestsInFlight.isEmpty() || BackendServer.start().serving();
        return changed || working || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /** The display's part: a frame lets a sliding drawer move on, as drawing it would. */
    private void drawFrame() {
        for (View view : shownViews()) {
            if (view instanceof DrawerLayout) {
                view.computeScroll();
            }
        }
    }

    // ---- the system's part ----

    /** Runs the services the app started, one instance per service while the app runs. */
    private boolean startServices() {
        boolean started = false;
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; started = true) {
            android.content.pm.ResolveInfo service = app.getPackageManager().resolveService(intent, 0);
            if (service == null) {
                notes.add("(the app asked the system to start the service " + describe(intent) + "; nothing here runs it)");
            } else {
                runService(intent, service.serviceInfo.name);
            }
        }
        return started;
    }

    private void runService(Intent intent, String className) {
        try {
            if (!services.containsKey(className)) {
                services.put(className, Robolectric.buildService(Class.forName(className).asSubclass(android.app.Service.class), intent).create());
            }
            services.get(className).withIntent(intent).startCommand(0, services.size());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the permission prompt, answered with allow()
        }
        if (component == null && isPicker(intent) && requestCode >= 0) {
            pickCaller = top();
            pickRequest = requestCode;
            notes.add("(the system's file picker is open: pick FILE hands a file back)");
            return;
        }
        if (android.provider.MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) && requestCode >= 0) {
            cameraCaller = top();
            cameraRequest = requestCode;
            cameraOutput = intent.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
            notes.add("(the camera is open: snap takes a picture and hands it back)");
            return;
        }
        if (component != null && component.getClassName().equals(com.yalantis.ucrop.UCropActivity.class.getName()) && requestCode >= 0) {
            acceptCrop(intent, requestCode);
            return;
        }
        android.content.pm.ResolveInfo own = component == null ? app.getPackageManager().resolveActivity(intent, 0) : null;
        if (own != null && app.getPackageName().equals(own.activityInfo.packageName)) {
            component = new ComponentName(app.getPackageName(), own.activityInfo.name); // a link to one of the app's screens
        }
        if (component == null || app.getPackageManager().resolveActivity(intent, 0) == null
                || component.getClassName().startsWith("com.facebook.")) {
            // Nothing on this device handles it, or it is an outside sign-in service with no
            // account behind this build: the caller gets "cancelled".
            notes.add("(the app asked the system to open " + describe(intent) + "; nothing here handles it)");
            Activity caller = top();
            if (requestCode >= 0 && caller != null) {
                shadowOf(caller).callOnActivityResult(requestCode, Activity.RESULT_CANCELED, null);
            }
            return;
        }
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            while (!stack.isEmpty()) {
                stack.pop().controller.pause().stop().destroy();
            }
        } else if (!stack.isEmpty()) {
            stack.peek().controller.pause().stop();
        }
        try {
            Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
            started.put(type, intent);
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
            finishEnterTransition(top());
            if (top().isFinishing()) {
                followActivities(); // finished in onCreate: the device destroys it before its later callbacks run
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The new window's shared-element enter transition plays to its end, as the device shows it. */
    private static void finishEnterTransition(Activity activity) {
        android.transition.Transition transition = activity.getWindow().getSharedElementEnterTransition();
        try {
            java.lang.reflect.Field listeners = android.transition.Transition.class.getDeclaredField("mListeners");
            listeners.setAccessible(true);
            if (transition != null && listeners.get(transition) != null) {
                for (Object listener : new ArrayList<>((List<?>) listeners.get(transition))) {
                    ((android.transition.Transition.TransitionListener) listener).onTransitionStart(transition);
                    ((android.transition.Transition.TransitionListener) listener).onTransitionEnd(transition);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean followActivities() {
        boolean changed = startServices();
        for (int guard = 0; guard < 20 && !stack.isEmpty(); guard++) {
            ShadowActivity.IntentForResult next = shadowOf(top()).getNextStartedActivityForResult();
            if (next != null) {
                start(next.intent, next.requestCode);
                changed = true;
                continue;
            }
            Screen screen = stack.peek();
            if (screen.controller.get().isFinishing()) {
                ShadowActivity finished = shadowOf(screen.controller.get());
                stack.pop();
                screen.controller.pause().stop().destroy();
                if (!stack.isEmpty()) {
                    if (screen.requestCode >= 0) {
                        shadowOf(top()).callOnActivityResult(screen.requestCode, finished.getResultCode(), finished.getResultIntent());
                    }
                    stack.peek().controller.restart().resume();
                }
                changed = true;
                continue;
            }
            break;
        }
        return changed;
    }

    private void finishPageLoads() {
        for (View view : shownViews()) {
            if (view instanceof WebView && shadowOf((WebView) view).getLastLoadedUrl() != null && loadedPages.add((WebView) view)
                    && shadowOf((WebView) view).getWebViewClient() != null) {
                shadowOf((WebView) view).getWebViewClient().onPageFinished((WebView) view, shadowOf((WebView) view).getLastLoadedUrl());
            }
        }
    }

    private ShadowActivity.PermissionsRequest pendingPrompt() {
        Activity activity = top();
        if (activity == null) {
            return null;
        }
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        return request == null || answeredPrompts.contains(request) ? null : request;
    }

    // ---- the device's file picker ----

    /** The device's gallery and camera apps, found by the app's queries for picking and taking a picture. */
    private void installGalleryAndCamera() {
        String[][] apps = {{Intent.ACTION_PICK, "com.android.gallery3d", "com.android.gallery3d.app.GalleryActivity"},
                {android.provider.MediaStore.ACTION_IMAGE_CAPTURE, "com.android.camera2", "com.android.camera.CaptureActivity"}};
        for (String[] found : apps) {
            android.content.pm.ResolveInfo info = new android.content.pm.ResolveInfo();
            info.activityInfo = new android.content.pm.ActivityInfo();
            info.activityInfo.packageName = found[1];
            info.activityInfo.name = found[2];
            info.activityInfo.applicationInfo = new android.content.pm.ApplicationInfo();
            info.activityInfo.applicationInfo.packageName = found[1];
            Intent intent = new Intent(found[0]);
            if (found[0].equals(Intent.ACTION_PICK)) {
                intent.setData(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            }
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(intent, info);
        }
    }

    private static boolean isPicker(Intent intent) {
        Intent target = Intent.ACTION_CHOOSER.equals(intent.getAction()) ? (Intent) intent.getParcelableExtra(Intent.EXTRA_INTENT) : intent;
        return target != null && (Intent.ACTION_PICK.equals(target.getAction()) || Intent.ACTION_GET_CONTENT.equals(target.getAction()));
    }

    /**
     * The user picks a file in the picker the app opened: a picture (by its extension) from the
     * device's Pictures, anything else from its Documents, handed back as the media store's
     * content uri, as a device's gallery or file manager does.
     */
    public Host pick(String fileName) {
        if (pickCaller == null) {
            throw new IllegalStateException("no file picker is open");
        }
        boolean picture = fileName.matches("(?i).*\\.(png|jpe?g|bmp)");
        File file = new File(Environment.getExternalStoragePublicDirectory(picture ? Environment.DIRECTORY_PICTURES : Environment.DIRECTORY_DOCUMENTS), fileName);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            if (picture) {
                Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
                photo.eraseColor(0xFF2E7D32);
                photo.compress(fileName.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            } else {
                out.write(("%PDF-1.4\n% " + fileName + "\n%%EOF\n").getBytes(StandardCharsets.US_ASCII));
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        mediaStore.paths.add(file.getPath());
        Uri uri = Uri.parse("content://media/external/file/" + mediaStore.paths.size());
        Activity caller = pickCaller;
        pickCaller = null;
        shadowOf(caller).callOnActivityResult(pickRequest, Activity.RESULT_OK, new Intent().setData(uri));
        return settle();
    }

    // ---- the device's camera ----

    /**
     * The user takes a picture with the camera the app opened: it is written where the app asked
     * (the media store entry of EXTRA_OUTPUT), or handed back as the thumbnail in the result's
     * "data" extra when the app named no output, as a camera app does.
     */
    public Host snap() {
        if (cameraCaller == null) {
            throw new IllegalStateException("no camera is open");
        }
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(0xFF1565C0);
        Intent result = null;
        if (cameraOutput != null) {
            try (FileOutputStream out = new FileOutputStream(mediaStore.path(cameraOutput))) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        } else {
            result = new Intent().putExtra("data", Bitmap.createScaledBitmap(photo, 160, 120, true));
        }
        Activity caller = cameraCaller;
        cameraCaller = null;
        shadowOf(caller).callOnActivityResult(cameraRequest, Activity.RESULT_OK, result);
        return settle();
    }

    // ---- the crop screen's part ----

    /**
     * uCrop's crop screen cannot crop on this host (see README), so the user's part is played
     * here: they accept the frame it offers first, the largest centred one of the asked aspect
     * ratio. The crop, scaled down to the asked maximum size, is written in the asked format where
     * the app asked, and handed back as the library hands back its result.
     */
    private void acceptCrop(Intent intent, int requestCode) {
        Uri output = intent.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        Bitmap picture = android.graphics.BitmapFactory.decodeFile(((Uri) intent.getParcelableExtra(UCrop.EXTRA_INPUT_URI)).getPath());
        float ratioX = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_X, 0);
        float ratioY = intent.getFloatExtra(UCrop.EXTRA_ASPECT_RATIO_Y, 0);
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (ratioX > 0 && ratioY > 0 && width * ratioY > height * ratioX) {
            width = Math.round(height * ratioX / ratioY);
        } else if (ratioX > 0 && ratioY > 0) {
            height = Math.round(width * ratioY / ratioX);
        }
        Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height);
        float scale = Math.min(1, Math.min(intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_X, width) / (float) width,
                intent.getIntExtra(UCrop.EXTRA_MAX_SIZE_Y, height) / (float) height));
        crop = Bitmap.createScaledBitmap(crop, Math.round(width * scale), Math.round(height * scale), true);
        String format = intent.getStringExtra(UCrop.Options.EXTRA_COMPRESSION_FORMAT_NAME);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            crop.compress(format == null ? Bitmap.CompressFormat.JPEG : Bitmap.CompressFormat.valueOf(format),
                    intent.getIntExtra(UCrop.Options.EXTRA_COMPRESSION_QUALITY, 90), out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        notes.add("(the crop screen: the user accepts its centred " + crop.getWidth() + "x" + crop.getHeight() + " crop)");
        shadowOf(top()).callOnActivityResult(requestCode, Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output)
                .putExtra(UCrop.EXTRA_OUTPUT_CROP_ASPECT_RATIO, width / (float) height)
                .putExtra(UCrop.EXTRA_OUTPUT_IMAGE_WIDTH, crop.getWidth()).putExtra(UCrop.EXTRA_OUTPUT_IMAGE_HEIGHT, crop.getHeight()));
    }

    /** The device's media store, as far as a file's path (its _data column) goes. */
    public static final class MediaFiles extends ContentProvider {
        final List<String> paths = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{path(uri)});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /** A new entry gets a file of its own in the device's Pictures, as a camera's output does. */
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
            pictures.mkdirs();
            File file = new File(pictures, "IMG_" + (paths.size() + 1) + ".jpg");
            paths.add(file.getPath());
            Uri entry = Uri.withAppendedPath(uri, String.valueOf(paths.size()));
            // the app may write the entry's picture itself (MediaStore.Images.Media.insertImage)
            shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(entry, () -> {
                try {
                    return new FileOutputStream(file);
                } catch (IOException e) {
                    throw new java.io.UncheckedIOException(e);
                }
            });
            return entry;
        }

        String path(Uri uri) {
            return paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    // ---- what the screen shows ----

    /** The visible texts and controls, top to bottom, then dialogs, prompts, toasts and notes. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity activity = top();
        out.append("== ").append(activity == null ? "(no screen)" : activity.getClass().getSimpleName()).append(" ==\n");
        if (activity != null) {
            describe(activity.getWindow().getDecorView(), out);
        }
        for (Dialog dialog : showingDialogs()) {
            out.append("-- dialog --\n");
            describe(dialog.getWindow().getDecorView(), out);
        }
        if (showingPopup() != null) {
            out.append("-- menu --\n");
            describe(showingPopup().getContentView(), out);
        }
        ShadowActivity.PermissionsRequest prompt = pendingPrompt();
        if (prompt != null) {
            out.append("-- system: allow ").append(String.join(", ", prompt.requestedPermissions)).append("? --\n");
        }
        for (String toast : newToasts()) {
            out.append("-- toast: ").append(toast).append('\n');
        }
        for (android.app.Notification n : shadowOf((android.app.NotificationManager) app.getSystemService(android.content.Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            if (notificationsSeen.add(n)) { // a new one, or one that replaced an earlier one
                out.append("-- notification: ").append(n.extras.getCharSequence(android.app.Notification.EXTRA_TITLE)).append(": ")
                        .append(n.extras.getCharSequence(android.app.Notification.EXTRA_TEXT)).append('\n');
            }
        }
        for (String note : notes) {
            out.append(note).append('\n');
        }
        notes.clear();
        return out.toString();
    }

    /** The texts of the toasts shown since the last call (the app's toasts carry their own view). */
    public List<String> newToasts() {
        List<Toast> toasts = shadowOf(app).getShownToasts();
        List<String> texts = new ArrayList<>();
        for (int i = toastsSeen; i < toasts.size(); i++) {
            texts.add(toasts.get(i).getView() != null ? textOf(toasts.get(i).getView()).trim() : ShadowToast.getTextOfLatestToast());
        }
        toastsSeen = toasts.size();
        return texts;
    }

    /** The texts of a view and its children, one after the other. */
    public static String textOf(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder text = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                text.append(textOf(((ViewGroup) view).getChildAt(i)));
            }
        }
        return text.toString();
    }

    private List<Dialog> showingDialogs() {
        List<Dialog> showing = new ArrayList<>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                showing.add(dialog);
            }
        }
        return showing;
    }

    private void describe(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        String line = line(view);
        if (line != null) {
            out.append("  ").append(line).append('\n');
        }
        if (view instanceof ViewGroup && !(view instanceof WebView)) {
            for (View child : byTop((ViewGroup) view)) {
                describe(child, out);
            }
        }
    }

    /** The children top to bottom (a stable sort, so side by side ones keep their order). */
    private static List<View> byTop(ViewGroup group) {
        List<View> children = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            children.add(group.getChildAt(i));
        }
        children.sort((a, b) -> Integer.compare(a.getTop(), b.getTop()));
        return children;
    }

    private static String line(View view) {
        if (view instanceof WebView) {
            String page = pageOnScreen(view);
            if (page != null) {
                // a local page shows its text, with a checked input marked
                String text = page.replaceAll("(?s)<(script|style|head)[^>]*>.*?</\\1>", " ")
                        .replaceAll("<input[^>]*checked[^>]*>", "(x) ").replaceAll("<input[^>]*>", "( ) ")
                        .replaceAll("<[^>]*>", " ").replace("&nbsp;", " ").replaceAll("\\s+", " ").trim();
                return "[page: " + text + "]";
            }
            String url = shadowOf((WebView) view).getLastLoadedUrl();
            if (url != null && url.startsWith("file:") && !url.startsWith("file:///android_asset")) {
                return null; // a local page off screen, such as the pager's next question
            }
            return "[web page " + url + "]";
        }
        if (!(view instanceof TextView)) {
            return null;
        }
        TextView text = (TextView) view;
        String label = view.getContentDescription() != null ? view.getContentDescription().toString() : text.getText().toString();
        if (view instanceof EditText) {
            return "[field " + idName(view) + ": \"" + text.getText() + "\"" + (text.getHint() != null ? " (" + text.getHint() + ")" : "") + "]";
        }
        if (label.trim().isEmpty()) {
            return null;
        }
        if (view instanceof Button) {
            return "[button " + label + (view.isEnabled() ? "" : " (disabled)") + "]";
        }
        return label;
    }

    private static String idName(View view) {
        return view.getId() == View.NO_ID ? "?" : view.getResources().getResourceEntryName(view.getId());
    }

    private List<View> shownViews() {
        List<View> views = new ArrayList<>();
        if (showingPopup() != null) {
            collect(showingPopup().getContentView(), views);
        }
        List<Dialog> dialogs = showingDialogs();
        Collections.reverse(dialogs);
        for (Dialog dialog : dialogs) {
            collect(dialog.getWindow().getDecorView(), views);
        }
        if (top() != null) {
            collect(top().getWindow().getDecorView(), views);
        }
        return views;
    }

    private static void collect(View view, List<View> into) {
        if (!view.isShown()) {
            return;
        }
        into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), into);
            }
        }
    }

    /**
     * As a user scrolls a list to a row further down: a shown list whose row for the label is not
     * laid out yet is scrolled to it.
     */
    private void scrollTo(String label) {
        for (View view : shownViews()) {
            if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
                AdapterView<?> list = (AdapterView<?>) view;
                for (int i = 0; i < list.getAdapter().getCount(); i++) {
                    if (label.equalsIgnoreCase(String.valueOf(list.getAdapter().getItem(i)))
                            && (i < list.getFirstVisiblePosition() || i > list.getLastVisiblePosition())) {
                        list.setSelection(i);
                        settle();
                        return;
                    }
                }
            }
        }
    }

    /** The app's drop-down menu (a PopupWindow) while it shows. */
    private android.widget.PopupWindow showingPopup() {
        android.widget.PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        return popup != null && popup.isShowing() ? popup : null;
    }

    /** As a user scrolls a list down until the row with the label shows. */
    private void scrollRecyclersTo(String label) {
        for (View view : shownViews()) {
            if (view instanceof android.support.v7.widget.RecyclerView) {
                android.support.v7.widget.RecyclerView list = (android.support.v7.widget.RecyclerView) view;
                for (int i = 0; i < 20 && !hasLabel(label) && list.canScrollVertically(1); i++) {
                    list.scrollBy(0, Math.max(list.getHeight() / 2, 1));
                    settle();
                }
            }
        }
    }

    private boolean hasLabel(String label) {
        try {
            find(label, false);
            return true;
        } catch (IllegalStateException e) {
            return false;
        }
    }

    /** The shown view, topmost dialog first, whose text, description, hint or id name is the label. */
    private View find(String label, boolean fieldsOnly) {
        View found = lookup(label, fieldsOnly);
        for (int step = 0; found == null && step < 20 && scroll(1); step++) {
            found = lookup(label, fieldsOnly);
        }
        for (int step = 0; found == null && step < 40 && scroll(-1); step++) {
            found = lookup(label, fieldsOnly);
        }
        if (found == null) {
            throw new IllegalStateException("nothing called \"" + label + "\" is on the screen:\n" + screen());
        }
        return found;
    }

    /**
     * Scrolls each list or scroll view on the screen by half its size, as a user does: down (or,
     * for a sideways list, right) for direction 1, up (or left) for -1.
     */
    private boolean scroll(int direction) {
        boolean scrolled = false;
        for (View view : shownViews()) {
            if (view.canScrollVertically(direction)) {
                if (view instanceof android.widget.AbsListView) {
                    ((android.widget.AbsListView) view).scrollListBy(direction * view.getHeight() / 2);
                } else {
                    view.scrollBy(0, direction * view.getHeight() / 2);
                }
                scrolled = true;
            } else if (view.canScrollHorizontally(direction)) {
                view.scrollBy(direction * view.getWidth() / 2, 0);
                scrolled = true;
            }
        }
        settle();
        return scrolled;
    }

    private View lookup(String label, boolean fieldsOnly) {
        for (View view : shownViews()) {
            if (fieldsOnly && !(view instanceof EditText)) {
                continue;
            }
            if (fieldsOnly && label.equals("*")) {
                return view; // the first field, for one that has no name or hint
            }
            if (view.getId() != View.NO_ID && view.getId() > 0 && label.equalsIgnoreCase(idNameOrEmpty(view))) {
                return view;
            }
            if (view.getContentDescription() != null && label.equalsIgnoreCase(view.getContentDescription().toString())) {
                return view;
            }
            if (view instanceof TextView) {
                TextView text = (TextView) view;
                if (label.equalsIgnoreCase(text.getText().toString().trim())
                        || (text.getHint() != null && label.equalsIgnoreCase(text.getHint().toString()))) {
                    return view;
                }
            }
        }
        return null;
    }

    private static String idNameOrEmpty(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static String describe(Intent intent) {
        return intent.getComponent() != null ? intent.getComponent().getClassName()
                : intent.getAction() + (intent.getData() != null ? " " + intent.getData() : "");
    }
}
