/*
 * Runs the messages screens end to end against the backend: loading the current month into the
 * inbox, switching month tabs and years, searching, opening a message and downloading its
 * attachment, replying, composing, and the tablet layout. Each test resets the server and wipes
 * the device's Message and MessageAttachment tables, because the student database persists across
 * tests in the same JVM. Results are checked in three places: the rendered screen, the rows read
 * back through StudentDatabase, and the JSON the server writes to messages.json under
 * BackendServer.WORK_DIR. The helpers inbox, find and storedOnServer are shared by most tests.
 */
package com.quanenia.messages;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quanenia.core.session.DataManager;
import com.quanenia.database2.StudentDatabase;
import com.quanenia.model.Message2;
import com.quanenia.robomateplus.LandingPage;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;
import lorritra.lorritra.PrefUtils;

/** The messages jobs, from the start against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Captured once per test instance. Calendar.MONTH counts 0 to 11, so the tab positions use it
     * as is, and the storage month and preference keys add 1.
     */
    private final Calendar now = Calendar.getInstance();

    @Before
    public void freshBackendAndDevice() throws Exception {
        BackendServer.start().reset();
        // the student database's store outlives a test in this JVM: its messages go with the device
        StudentDatabase store = DataManager.getInstance(context).getStudentDatabase(context.getString(R.string.student_db_name));
        // Clears both message tables. Leaving attachments behind would let a previous test's rows
        // appear under a reused message id.
        store.openDatabase(1).delete("Message", null, null);
        store.openDatabase(1).delete("MessageAttachment", null, null);
        // One release for each openDatabase call above, two opens and two releases.
        store.releaseDatabase();
        store.releaseDatabase();
    }

    @Test
    public void theInboxShowsTheMonthsMessagesFromTheServerStoredAndUnread() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        // what a push about new messages leaves for the drawer's "new" mark
        PrefUtils.setInt("U1001_P10SCI_pref_key_message_download_diff", 2, context);

        host.openDrawer().tap("Messages");
        assertTrue(host.screen().contains("Filter"));
        // This test leaves the help tips enabled, so it steps through all three tips (Next, Next,
        // Got it) before the list is usable.
        host.tap("Next").tap("Next").tap("Got it");

        assertEquals(MessageListActivity.class, host.top().getClass());
        TabLayout tabs = host.top().findViewById(R.id.tabs_month_list);
        // The month tabs are indexed like Calendar.MONTH, so month index 5 selects the sixth tab.
        assertEquals(now.get(Calendar.MONTH), tabs.getSelectedTabPosition());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Kavita Deshmukh") && screen.contains("Chapter 3 worksheet"));
        assertTrue(screen, screen.contains("Pune Central Office") && screen.contains("Parent-teacher meeting"));
        List<Message2> stored = storedMessages();
        // Three messages are stored for the current month, although only two senders are checked
        // on screen.
        assertEquals(3, stored.size());
        for (Message2 message : stored) {
            // Loading the list must not mark anything read. The message id is the failure text,
            // naming the first row found read.
            assertFalse(message.getMessageId(), message.isRead());
        }
        // A black subtitle marks the row as unread.
        assertEquals(context.getResources().getColor(R.color.black), subtitleColor(host, "Kavita Deshmukh"));
        // Loading the inbox resets the pushed "new" count from 2 to 0. The default -1 makes a
        // missing key fail too.
        assertEquals(0, PrefUtils.getInt("U1001_P10SCI_pref_key_message_download_diff", -1, context));
    }

    @Test
    public void theMonthTabsLoadTheirOwnMonthAndALaterLoadAsksOnlyForWhatIsNew() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        PrefUtils.setBoolean("pref_key_is_help_show_message", false, context);
        host.openDrawer().tap("Messages");
        // The first load records the last-download value for this year and month. Later loads of
        // that month ask only for newer messages.
        assertFalse(ludt().isEmpty());
        // gone from the device only: a load of everything would bring it back
        StudentDatabase store = DataManager.getInstance(context).getStudentDatabase(context.getString(R.string.student_db_name));
        store.openDatabase(1).delete("Message", "MessageID = ?", new String[]{"M1002"});
        store.releaseDatabase();

        TabLayout tabs = host.top().findViewById(R.id.tabs_month_list);
        // (month + 11) % 12 is the previous month, wrapping January (0) to 11. The tab is tapped
        // by its label text.
        host.tap(tabs.getTabAt((now.get(Calendar.MONTH) + 11) % 12).getText().toString());
        assertTrue(host.screen().contains("No messages this month"));
        // Returning to the current month asks only for what is new since ludt. M1002, deleted
        // locally, therefore stays gone, and its sender is absent below.
        host.tap(tabs.getTabAt(now.get(Calendar.MONTH)).getText().toString());

        String screen = host.screen();
        assertTrue(screen, screen.contains("Kavita Deshmukh"));
        assertFalse(screen, screen.contains("Pune Central Office"));
    }

    @Test
    public void okWithOnlyTheYearChangedLoadsThatYearsMonth() {
        Host host = inbox();

        // Only the year is changed before OK, so the current month of the previous year loads, and
        // it has no messages.
        host.tap("Month and year").tap("Previous year").tap("OK");

        String screen = host.screen();
        assertTrue(screen, screen.contains("No messages this month"));
        assertFalse(screen, screen.contains("Kavita Deshmukh"));
    }

    @Test
    public void cancelInThePickerKeepsTheYearForTheNextLoad() {
        Host host = inbox();
        TabLayout tabs = host.top().findViewById(R.id.tabs_month_list);

        // Cancel here must not leave the picker's previous year behind for the tab taps that
        // follow.
        host.tap("Month and year").tap("Previous year").tap("Cancel");
        host.tap(tabs.getTabAt((now.get(Calendar.MONTH) + 11) % 12).getText().toString());
        // Reloading the current month after the round trip must still use the current year, where
        // the teacher's message exists.
        host.tap(tabs.getTabAt(now.get(Calendar.MONTH)).getText().toString());

        assertTrue(host.screen().contains("Kavita Deshmukh"));
    }

    @Test
    public void aSearchWithCapitalLettersFindsTheMessage() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        PrefUtils.setBoolean("pref_key_is_help_show_message", false, context);
        host.openDrawer().tap("Messages");
        // The query "Kavita" is typed into the search field. The list must narrow to that sender
        // and drop the other one.
        host.tap("hint_text_search").type("search_src_text", "Kavita");

        String screen = host.screen();
        assertTrue(screen, screen.contains("Kavita Deshmukh"));
        assertFalse(screen, screen.contains("Pune Central Office"));
    }

    @Test
    public void openingAMessageShowsItWithItsAttachmentAndTheListThenShowsItRead() {
        Host host = inbox();

        host.tap("Kavita Deshmukh");

        assertEquals(MessageDetailActivity.class, host.top().getClass());
        String screen = host.screen();
        assertTrue(screen, screen.contains("Please solve the attached worksheet on light before Friday's class."));
        // The attachment row shows the file name and its size in bytes.
        assertTrue(screen, screen.contains("worksheet.pdf") && screen.contains("628 bytes"));
        host.tap("Download");
        // newToasts returns only the toasts raised since the last call, as a list string.
        assertEquals("[Attachment downloaded]", host.newToasts().toString());
        assertTrue(new File(context.getExternalFilesDir(null), "DownloadedMessage/M1001/worksheet.pdf").exists());

        host.back();

        assertEquals(MessageListActivity.class, host.top().getClass());
        // The opened message's row turns gray. The unopened message's row stays black.
        assertEquals(context.getResources().getColor(R.color.gray), subtitleColor(host, "Kavita Deshmukh"));
        assertEquals(context.getResources().getColor(R.color.black), subtitleColor(host, "Pune Central Office"));
    }

    @Test
    public void aReplyIsSentAndShowsUnderTheMessageOnTheRepliersSide() throws Exception {
        Host host = inbox().tap("Kavita Deshmukh");

        // The reply is typed in a dialog and confirmed with OK before Send submits it.
        host.tap("Write a reply").type("edt_reply_input", "I have finished questions 1 to 5.").tap("OK").tap("Send");

        assertEquals("[Message sent]", host.newToasts().toString());
        TextView reply = find(host.top().findViewById(R.id.message_reply_list), "I have finished questions 1 to 5.");
        // Masking with HORIZONTAL_GRAVITY_MASK ignores vertical bits. Right gravity on the row's
        // grandparent LinearLayout places the reply on the sender's side.
        assertEquals(Gravity.RIGHT, ((LinearLayout) reply.getParent().getParent()).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
        JsonObject stored = storedOnServer("I have finished questions 1 to 5.");
        // The server keeps the reply as a child of M1001, sent by U1001.
        assertEquals("M1001", stored.get("ParentMessageId").getAsString());
        assertEquals("U1001", stored.get("From").getAsString());
    }

    @Test
    public void aComposedMessageWithAPictureIsSentAndShowsInTheRecipientsInbox() throws Exception {
        Host host = inbox().tap("Compose");
        assertEquals(ComposeMessageActivity.class, host.top().getClass());

        // Picks a category and type, then a recipient, then writes the subject and body, then
        // attaches a gallery picture. Each Select closes its picker.
        host.tap("Academic").tap("Study group").tap("Select").tap("Select recipient").tap("Rahul Kulkarni").tap("Select")
                .type("edt_enter_subject", "Physics notes").type("edt_enter_message", "Here are my notes on refraction.")
                .tap("Attach").tap("Gallery").pick("refraction.png").tap("Send");

        assertEquals("[Message sent]", host.newToasts().toString());
        assertEquals(MessageListActivity.class, host.top().getClass());
        JsonObject stored = storedOnServer("Here are my notes on refraction.");
        assertEquals("U1002", stored.get("To").getAsString());
        assertEquals("MT03", stored.get("MessageType").getAsString());
        String file = stored.getAsJsonArray("Attachments").get(0).getAsJsonObject().get("Url").getAsString();
        // The stored Url's "files/messages/" prefix maps to the message-files folder under
        // WORK_DIR. A non-empty file there shows the picture bytes were uploaded.
        assertTrue(file, new File(BackendServer.WORK_DIR, file.replace("files/messages/", "message-files/")).length() > 0);

        // Logs out, logs in as the recipient, and chooses the recipient's school and course so
        // that recipient's inbox loads.
        host.back().openDrawer().tap("Logout").tap("Yes")
                .login("rahul.kulkarni@example.com", "Rahul#123").tap("School").tap("Class 10 Mathematics");
        PrefUtils.setBoolean("pref_key_is_help_show_message", false, context);
        // Help tips are turned off before opening Messages. The message is then opened by tapping
        // the sender's name.
        host.openDrawer().tap("Messages").tap("Asha Patil");

        String screen = host.screen();
        assertTrue(screen, screen.contains("Physics notes") && screen.contains("Here are my notes on refraction."));
        assertTrue(screen, screen.contains("refraction.png"));
    }

    @Test
    public void composingRefusesASendWithoutRecipientAndAGalleryPickThatIsNoPicture() {
        Host host = inbox().tap("Compose").type("edt_enter_message", "When is the next test?");

        host.tap("Send");
        // Without a recipient, Send only raises this toast.
        assertEquals("[Please select a recipient]", host.newToasts().toString());

        host.tap("Attach").tap("Gallery").pick("timetable.pdf");
        assertEquals("[Only PNG, JPG, JPEG or BMP pictures can be attached.]", host.newToasts().toString());
        // The rejected PDF adds no attachment row, and the screen stays on compose.
        assertEquals(0, ((LinearLayout) host.top().findViewById(R.id.all_attachment_container)).getChildCount());
        assertEquals(ComposeMessageActivity.class, host.top().getClass());
    }

    @Test
    public void onATabletTheMessageOpensBesideTheList() {
        // tablet() makes the list and the detail share one activity, so the tap keeps
        // MessageListActivity on top.
        Host host = Host.pastTerms().tablet().login("asha.patil@example.com", "Asha@2024");
        PrefUtils.setBoolean("pref_key_is_help_show_message", false, context);
        host.openDrawer().tap("Messages");

        host.tap("Kavita Deshmukh");

        assertEquals(MessageListActivity.class, host.top().getClass());
        // The detail content is found inside the tablet-only container of the list screen.
        assertNotNull(host.top().findViewById(R.id.message_detail_container_tablet).findViewById(R.id.msg_detail_content));
        assertTrue(host.screen().contains("Please solve the attached worksheet on light before Friday's class."));
    }

    // ---- helpers ----

    /** Asha's inbox, the help tips already seen. */
    private Host inbox() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024");
        PrefUtils.setBoolean("pref_key_is_help_show_message", false, context);
        host.openDrawer().tap("Messages");
        assertEquals(MessageListActivity.class, host.top().getClass());
        return host;
    }

    private List<Message2> storedMessages() {
        // Reads U1001's stored messages for the current month, numbered 1 to 12, and year.
        return DataManager.getInstance(context).getStudentDatabase(context.getString(R.string.student_db_name))
                .getMessages("U1001", now.get(Calendar.MONTH) + 1, now.get(Calendar.YEAR));
    }

    private String ludt() {
        // Builds the per-month key as year_month_U1001_pref_message_last_downloaddate, so month 3
        // of year Y reads "Y_3_U1001_...". The default "" means nothing was recorded.
        return PrefUtils.getString(String.format("%1$s_%2$s_U1001_pref_message_last_downloaddate",
                now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1), "", context);
    }

    /** The subtitle colour of the list row of a sender: black while unread, gray once read. */
    private static int subtitleColor(Host host, String sender) {
        // The parent of the sender's TextView is taken as the list row holding msg_subtitle.
        View row = (View) find(host.top().getWindow().getDecorView(), sender).getParent();
        return ((TextView) row.findViewById(R.id.msg_subtitle)).getCurrentTextColor();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the argument. It returns
     * null when none matches, so callers reading the result fail when nothing is found.
     */
    private static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The message the stand-in stored with this text. */
    private static JsonObject storedOnServer(String content) throws Exception {
        // Reads the server's messages.json as a JSON array and returns the first entry whose
        // Content equals the given text.
        String data = new String(Files.readAllBytes(new File(BackendServer.WORK_DIR, "messages.json").toPath()), "UTF-8");
        for (JsonElement e : new JsonParser().parse(data).getAsJsonArray()) {
            if (content.equals(e.getAsJsonObject().get("Content").getAsString())) {
                return e.getAsJsonObject();
            }
        }
        // Fails the test when no stored message has this content.
        throw new AssertionError("the server stored no message \"" + content + "\"");
    }
}
