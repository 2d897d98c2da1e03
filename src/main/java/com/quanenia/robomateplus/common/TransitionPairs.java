package com.quanenia.robomateplus.common;

import android.app.Activity;
import android.os.Build;
import android.support.v4.util.Pair;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Transition Pairs
 */
public class TransitionPairs {

    /**
     * Adds the view with its transition name on API 21 and above.
     *
     * @param view view, may be null
     * @param pairs Pairs
     */
    private static void addTransitionPair(View view,
                                          List<Pair> pairs) {
        if (view == null)
            return;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final String transitionName = view.getTransitionName();
            pairs.add(new Pair(view, transitionName));
        }
    }

    /**
     * @param activity activity
     * @param includeDecors whether to include the status bar background
     * @param otherPairs pairs
     * @return the decor pairs followed by the other pairs
     */
    public static Pair<View, String>[] createSharedElementPairs(Activity activity,
                                                                boolean includeDecors, Pair... otherPairs) {
        final View decor = activity.getWindow().getDecorView();

        final View statusBar = includeDecors ? decor
                .findViewById(android.R.id.statusBarBackground) : null;
        final View navBar = decor.findViewById(android.R.id.navigationBarBackground);

        List<Pair> pairs = new ArrayList<>(3);

        addTransitionPair(statusBar, pairs);
        addTransitionPair(navBar, pairs);
        // skip the other pairs when only a single null was passed

        if (otherPairs != null
                && !(otherPairs.length == 1 && otherPairs[0] == null)) {
            pairs.addAll(Arrays.asList(otherPairs));
        }

        return (Pair<View, String>[]) pairs
                .toArray(new Pair[pairs.size()]);
    }

}
