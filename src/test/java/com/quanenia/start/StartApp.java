package com.quanenia.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;

/**
 * The start: runs the app the way Android starts it, inside Robolectric, and prints what the screen
 * shows. Run it with
 *
 *   mvn -q test -Dtest=StartApp
 *
 * and follow a job by hand by adding steps, separated by ";" and carried out in order, each
 * followed by the screen it leads to:
 *
 *   -Dsteps="type username asha.patil@example.com; type password Asha@2024; tap Login"
 *
 * Steps: type FIELD TEXT (FIELD is the field's name or hint, * the first field), tap LABEL (a text, description or
 * name on the screen or in its dialog; "tap LABEL in row TEXT" in the list row showing TEXT), allow / deny (the system's permission prompt), drawer
 * (opens the navigation drawer), back, wait SECONDS, otp FIELD MOBILE (types the OTP the backend
 * stand-in sent to that mobile, as the user reads it from the SMS), offline / online (the
 * device's network), away (leave the app for a moment and come back), slide LABEL SHARE (drags a
 * seek bar to that share of its length, 0 to 1), reopen (leave the app and open it again), link URI
 * (open a link, such as a deep link into the app), pick FILE (chooses a file by name in the file
 * picker the app opened: a picture or a document), snap (takes a picture with the camera the app
 * opened), select ITEM (chooses an item of a drop-down list), push JSON (a push message with this
 * data arrives), scan TEXT (the camera sees a code with this text), notification (tap the
 * notification posted last), choose OPTION (picks the option with this text on the question page
 * on screen), date YYYY-MM-DD (turns the date picker on screen to that day), drag ITEM onto ITEM
 * (long-presses an item of a list or grid and drags it over another), tablet (the device is
 * a tablet and the backend leaves portrait mode off, so the app takes its tablet screens; give it
 * before logging in), referrer TEXT (the app store's install broadcast with this referrer). Its name keeps it out of the
 * normal test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Host host = Host.launch();
        System.out.println(host.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            System.out.println("> " + step);
            perform(host, step);
            System.out.println(host.screen());
        }
    }

    private static void perform(Host host, String step) {
        String[] words = step.split("\\s+", 2);
        String rest = words.length > 1 ? words[1] : "";
        switch (words[0].toLowerCase()) {
            case "type":
                String[] field = rest.split("\\s+", 2);
                host.type(field[0], field.length > 1 ? field[1] : "");
                break;
            case "choose":
                host.choose(rest);
                break;
            case "tap":
                String[] inRow = rest.split(" in row ", 2);
                if (inRow.length == 2) {
                    host.tapInRow(inRow[0], inRow[1]);
                } else {
                    host.tap(rest);
                }
                break;
            case "allow":
                host.allow(true);
                break;
            case "deny":
                host.allow(false);
                break;
            case "drawer":
                host.openDrawer();
                break;
            case "back":
                host.back();
                break;
            case "otp":
                String[] otp = rest.split("\\s+");
                host.type(otp[0], BackendServer.start().lastOtp(otp[1]));
                break;
            case "pick":
                host.pick(rest);
                break;
            case "snap":
                host.snap();
                break;
            case "select":
                host.select(rest);
                break;
            case "drag":
                host.drag(rest.substring(0, rest.indexOf(" onto ")), rest.substring(rest.indexOf(" onto ") + 6));
                break;
            case "date":
                host.date(rest);
                break;
            case "offline":
                host.online(false);
                break;
            case "online":
                host.online(true);
                break;
            case "slide":
                String[] slider = rest.split("\\s+");
                host.slide(slider[0], Double.parseDouble(slider[1]));
                break;
            case "away":
                host.away();
                break;
            case "link":
                host.openLink(rest);
                break;
            case "reopen":
                host.reopen();
                break;
            case "push":
                host.push(rest);
                break;
            case "scan":
                host.scan(rest);
                break;
            case "referrer":
                host.referrer(rest);
                break;
            case "notification":
                host.openNotification();
                break;
            case "tablet":
                host.tablet();
                break;
            case "wait":
                host.waitFor(Long.parseLong(rest) * 1000);
                break;
            default:
                throw new IllegalArgumentException("unknown step: " + step);
        }
    }
}
