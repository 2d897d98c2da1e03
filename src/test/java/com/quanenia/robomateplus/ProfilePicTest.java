package com.quanenia.robomateplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.quanenia.core.session.DataManager;
import com.quanenia.start.Host;
import com.robomateplus.holyheart.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.BackendServer;
import lorritra.lorritra.PrefUtils;

/** The profile picture (UserInfoActivity): chosen, cropped, stored on the device and sent. */
@RunWith(RobolectricTestRunner.class)
public class ProfilePicTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void freshBackend() throws Exception {
        BackendServer.start().reset();
    }

    @Test
    public void aChosenOrTakenPictureIsCroppedStoredAndSentAndRemovedOfflineOnlyOnTheDevice() {
        Host host = Host.pastTerms().login("asha.patil@example.com", "Asha@2024").openDrawer().tap("Asha Patil")
                .tap("rlt_profile_pic_container").tap("Choose from gallery").pick("me.png");
        assertEquals(UserInfoActivity.class, host.top().getClass());
        assertEquals(240, sentPictureSide()); // the square crop of the 320x240 picture

        host.tap("rlt_profile_pic_container").tap("Take a picture").allow(true).tap("Take a picture").snap();
        assertEquals(120, sentPictureSide()); // of the camera's 160x120 thumbnail

        String taken = stored();
        host.tap("rlt_profile_pic_container").online(false).tap("Remove picture");
        assertNotEquals(taken, stored()); // the default picture, which does not reach the server
        assertEquals(taken, serverPicture());
    }

    /** The side of the picture the device stores and the stand-in's user holds, which must agree. */
    private int sentPictureSide() {
        String picture = stored();
        assertEquals(picture, serverPicture());
        byte[] jpeg = Base64.decode(picture, Base64.DEFAULT);
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        assertEquals(bitmap.getWidth(), bitmap.getHeight());
        return bitmap.getWidth();
    }

    /** Asha's picture at the stand-in (the first user of users.json). */
    private static String serverPicture() {
        return BackendServer.start().read("users").getAsJsonArray().get(0).getAsJsonObject().get("ProfilePic").getAsString().trim();
    }

    /** The picture the settings and the student database hold, which must agree. */
    private String stored() {
        String picture = PrefUtils.getString("pref_key_profile_image", "", context).trim();
        assertEquals(picture, DataManager.getInstance(context).getStudentDatabase(context.getString(R.string.student_db_name))
                .getStudentProfile("asha.patil@example.com", "").getProfilePicUrl().trim());
        return picture;
    }
}
