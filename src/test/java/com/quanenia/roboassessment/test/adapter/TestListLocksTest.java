/*
 * Checks the locks on a test tile by binding a one-item TestListAdapter under Robolectric, then
 * reading whether the tile's top layout is enabled or whether a tap reaches the callback. The
 * @Before writes a user code, a product code and a subscription type into PrefUtils. Single tests
 * then overwrite one preference before calling bind(), and the adapter reads the preferences while
 * binding, so each preference must be set before the bind it should affect. Taps that open a test
 * are gathered in the opened list, which is how a tile that opened is told from one that was
 * blocked.
 */
package com.quanenia.roboassessment.test.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quanenia.model.ContentItem;
import com.quanenia.roboassessment.callback.LayoutCallback;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import lorritra.lorritra.PrefUtils;

/** The locks of the test tiles: activation, the product's subscription, the free tests left. */
@RunWith(RobolectricTestRunner.class)
public class TestListLocksTest {

    /**
     * JUnit makes a new instance for each test, so this activity and the opened list start fresh
     * every time. The activity is the context for both PrefUtils and the adapter's views.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final ArrayList<ContentItem> opened = new ArrayList<>();

    @Before
    public void classroomUser() {
        // The product-code key is prefixed with this user code, and the free-test count key used
        // below joins both codes as "U1001_P10SCI_…". These three values must stay in step with
        // those keys.
        PrefUtils.setString("pref_uservo_usercode", "U1001", activity);
        PrefUtils.setString("U1001_pref_uservo_productvo_productcode", "P10SCI", activity);
        PrefUtils.setString("pref_uservo_productvo_subscriptiontype", "MTCLASSROOM", activity);
    }

    /**
     * Builds a new adapter for one item with the given type code and status, creates a holder with
     * view type 0 and binds position 0. Each call therefore sees the preferences as they are at
     * that moment.
     */
    private TestListAdapter.TestViewHolder bind(String typeCode, String status) {
        ContentItem item = new ContentItem();
        item.setContentTypeCode(typeCode);
        item.setContentStatus(status);
        item.setTestCategoryName("Objective");
        item.setProductContentDisplayName("Light: chapter test");
        ArrayList<ContentItem> items = new ArrayList<>();
        items.add(item);
        TestListAdapter adapter = new TestListAdapter(activity, new LayoutCallback() {
            @Override
            public void onViewBound(ContentItem tapped, Boolean isTest, LinearLayout layout) {
                // Only taps reported as tests are recorded, so a blocked tap or a non-test tap
                // leaves opened unchanged.
                if (isTest) {
                    opened.add(tapped);
                }
            }

            @Override
            public void onSelectionChanged(int position, int previousPosition) {
            }
        });
        adapter.setItems(items);
        TestListAdapter.TestViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        return holder;
    }

    @Test
    public void aLectureOrChapterTestOpensOnlyOnceActivatedUnlessTheProductIsPremium() {
        // Under the classroom subscription, type "02" is open with no status. Type "04" with no
        // status and type "05" with status "L" are disabled, while "05" with "R" is enabled.
        assertTrue("module tests are always open", bind("02", null).topLayout.isEnabled());
        assertFalse(bind("04", null).topLayout.isEnabled());
        assertFalse(bind("05", "L").topLayout.isEnabled());
        assertTrue(bind("05", "R").topLayout.isEnabled());

        // Only the subscription type changes here, and the "04" tile becomes enabled, so its lock
        // depends on that value.
        PrefUtils.setString("pref_uservo_productvo_subscriptiontype", "PRIMIUMPLUS", activity);
        assertTrue(bind("04", null).topLayout.isEnabled());
    }

    @Test
    public void withTheFreeTestsUsedUpTheOfferShowsInsteadOfTheTest() {
        // With "validityfilter" set and a count of 1 for this user and product, the tile shows the
        // remaining count and still opens on click.
        PrefUtils.setString("validityfilter", "v", activity);
        PrefUtils.putInt("U1001_P10SCI_key_user_test_count", 1, activity);
        TestListAdapter.TestViewHolder holder = bind("02", null);
        assertEquals("Free tests left: 1", holder.testLimit.getText().toString());
        holder.topLayout.performClick();
        assertEquals(1, opened.size());

        // At a count of 0 the click adds nothing, so opened stays at 1, and the latest dialog
        // carries the offer text instead.
        PrefUtils.putInt("U1001_P10SCI_key_user_test_count", 0, activity);
        bind("02", null).topLayout.performClick();
        assertEquals(1, opened.size());
        TextView offer = (TextView) ShadowDialog.getLatestDialog().findViewById(com.robomateplus.holyheart.R.id.heading1);
        assertEquals("You have used all your free tests. Subscribe to take more tests.", offer.getText().toString());
    }

    @Test
    public void aLectureTestTileLockedOfflineIsNoLongerDimmedWhenReboundOnceTheContentIsUnlocked() {
        // This uses the other TestListAdapter, from the learning package, whose callback takes two
        // arguments; the product is marked offline and the item as an assessment.
        PrefUtils.setBoolean("pref_uservo_productvo_isonline", false, activity);
        ContentItem item = new ContentItem();
        item.setIsAssessment("1");
        item.setProductContentCode("PC1");
        com.quanenia.robomateplus.learning.adapter.TestListAdapter adapter = new com.quanenia.robomateplus.learning.adapter.TestListAdapter(activity, (tapped, isTest) -> { });
        adapter.setItems(new ArrayList<>(java.util.Collections.singletonList(item)));
        android.support.v7.widget.RecyclerView.ViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 0);
        android.view.View top = holder.itemView.findViewById(com.robomateplus.holyheart.R.id.rltTop);
        // On the first bind the content is not unlocked, so the tile is dimmed to alpha 0.4.
        assertEquals(0.4f, top.getAlpha(), 0f);

        // After the unlock flag is set for this user and product, rebinding the same holder must
        // give enabled and alpha 1. The bind therefore has to reset both values, not only change
        // them when the tile is locked.
        PrefUtils.setBoolean("U1001_P10SCI_unlock_content", true, activity);
        adapter.onBindViewHolder(holder, 0);
        assertTrue(top.isEnabled());
        assertEquals(1f, top.getAlpha(), 0f);
    }
}
