/*
 * Shared element transition callback that lets a caller substitute its own views. When views are
 * set, onMapSharedElements removes every mapped name not starting with "android" and adds each set
 * view under its transition name, so system decor entries stay in place. When the transition ends,
 * each set view is measured and laid out again at its current size and position.
 * setSharedElementViews has to run before the mapping step for the substitution to apply.
 */
package com.quanenia.robomateplus.helper;

import android.app.SharedElementCallback;
import android.support.v4.view.ViewCompat;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Shared Elements
 */
public class SharedElementMapper extends SharedElementCallback {
    /**
     * Holds the views given to setSharedElementViews; while it is empty, the framework's mapping
     * is left untouched.
     */
    private final List<View> mSharedElementViews =
            new ArrayList<View>();

    @Override
    public void onMapSharedElements(List<String> names,
                                    Map<String, View> sharedElements) {
        if (!mSharedElementViews.isEmpty()) {
            // Collects the names to drop, for example ["android:navigation:background", "hero"]
            // yields ["hero"].
            List<String> newNames = filterOutAndroidNames(names);
            removeSharedElements(names, sharedElements, newNames);
            // Each set view is added under its transition name, so the result is the kept names
            // plus the set views.
            for (View v : mSharedElementViews) {
                String name = ViewCompat.getTransitionName(v);
                names.add(name);
                sharedElements.put(name, v);
            }
        }
    }

    @Override
    public void onSharedElementEnd(List<String> sharedElementNames,
                                   List<View> sharedElements,
                                   List<View> sharedElementSnapshots) {
        for (View v : mSharedElementViews) {
            measureAndLayout(v);
        }
    }

    public void measureAndLayout(View view) {
        // Measures with EXACTLY specs at the current width and height, then lays out at the
        // current bounds, forcing a layout pass without changing size or position.
        view.measure(
                View.MeasureSpec.makeMeasureSpec(
                        view.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(
                        view.getHeight(), View.MeasureSpec.EXACTLY));
        view.layout(view.getLeft(), view.getTop(),
                view.getRight(), view.getBottom());
    }

    /**
     * Returns the names that do not start with "android".
     */
    private List<String> filterOutAndroidNames(List<String> names) {
        List<String> newNames = new ArrayList<String>(names.size());
        for (String name : names) {
            if (name.startsWith("android")) continue;
            newNames.add(name);
        }
        return newNames;
    }

    private void removeSharedElements(List<String> names,
                                      Map<String, View> sharedElements,
                                      List<String> removed) {
        // Removes each given name from both the name list and the map; an empty list changes
        // nothing.
        if (removed.size() > 0) {
            names.removeAll(removed);
            for (String name : removed) {
                sharedElements.remove(name);
            }
        }
    }

    public void setSharedElementViews(View... views) {
        // Replaces the previous views rather than appending; calling with no arguments empties the
        // list and turns off the substitution.
        mSharedElementViews.clear();
        mSharedElementViews.addAll(Arrays.asList(views));
    }
}
