package com.quanenia.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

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
    private android.net.NetworkInfo network;
    private final MediaDevice media = new MediaDevice();

    /** Starts the backend stand-in and the manifest's MAIN/LAUNCHER activity, and lets it run. */
    public static Host launch() {
        BackendServer.start();
        Host host = new Host();
        Application app = RuntimeEnvironment.getApplication();
        host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()), -1);
        host.settle();
        return host;
    }

    /** A first launch with the permission prompt allowed and the terms accepted. */
    public static Host pastTerms() {
        return launch().allow(true).tap("Accept and continue");
    }

    /** Logs in through the launcher's form. */
    public Host login(String user, String password) {
        return type("username", user).type("password", password).tap("Login");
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
        View view = find(label, false);
        View target = view;
        while (target != null) {
            if (target.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) target.getParent();
                int position = list.getPositionForView(target);
                list.performItemClick(target, position, list.getItemIdAtPosition(position));
                return settle();
            }
            if (target.isClickable() && target.isEnabled()) {
                target.performClick();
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

    /** Drags the slider (a seek bar) called label to the given share of its length. */
    public Host slide(String label, double share) {
        View bar = find(label, false);
        long now = android.os.SystemClock.uptimeMillis();
        float x = bar.getPaddingLeft() + (float) share * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        return settle();
    }

    /** Switches the device's network on or off. */
    public Host online(boolean on) {
        android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        if (!on && network == null) {
            network = connectivity.getActiveNetworkInfo();
        }
        shadowOf(connectivity).setActiveNetworkInfo(on ? network : null);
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
            quiet = step(100) ? 0 : quiet + 1;
        }
        return this;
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
        boolean changed = followActivities();
        finishPageLoads();
        for (View view : shownViews()) {
            if (view instanceof android.widget.VideoView) {
                media.prepare((android.widget.VideoView) view);
            }
        }
        return changed || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    // ---- the system's part ----

    private void start(Intent intent, int requestCode) {
        ComponentName component = intent.getComponent();
        if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
            return; // the permission prompt, answered with allow()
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
            stack.push(new Screen(Robolectric.buildActivity(type, intent).setup(), requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean followActivities() {
        boolean changed = false;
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
        ShadowActivity.PermissionsRequest prompt = pendingPrompt();
        if (prompt != null) {
            out.append("-- system: allow ").append(String.join(", ", prompt.requestedPermissions)).append("? --\n");
        }
        for (String toast : newToasts()) {
            out.append("-- toast: ").append(toast).append('\n');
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

    private static String textOf(View view) {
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
            return "[web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]";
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

    /** The shown view, topmost dialog first, whose text, description, hint or id name is the label. */
    private View find(String label, boolean fieldsOnly) {
        for (View view : shownViews()) {
            if (fieldsOnly && !(view instanceof EditText)) {
                continue;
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
        throw new IllegalStateException("nothing called \"" + label + "\" is on the screen:\n" + screen());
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
