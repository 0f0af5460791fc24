/*
 * Highlights a preference found by search. It scrolls the fragment's list to that preference, then
 * briefly shows the pressed ripple of its row. When a step fails, it only logs highlightFallback.
 * Failures include a preference missing from the screen, an adapter without position lookup, no
 * adapter position, no laid-out row, or no ripple background on the row or its first child.
 */
package com.dortarix.scanner.helpers;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Handler;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.recyclerview.widget.RecyclerView;

import com.bytehamster.lib.preferencesearch.SearchPreferenceResult;

import timber.log.Timber;

@SuppressLint("RestrictedApi")
public final class SearchPreferenceResultHelper {

    public static void doHighlight(final PreferenceFragmentCompat prefsFragment, SearchPreferenceResult result) {
        final Preference preference = prefsFragment.findPreference(result.key);
        if (preference == null) {
            Timber.tag("Search").e("Preference not found on given screen");
            return;
        }

        final RecyclerView listView = prefsFragment.getListView();
        RecyclerView.Adapter adapter = listView.getAdapter();
        if (!(adapter instanceof PreferenceGroup.PreferencePositionCallback))
            Timber.tag("Search").i("highlightFallback");
        else {
            // The adapter maps the preference to its row position; NO_POSITION means it isn't
            // shown in the list.
            final int position = ((PreferenceGroup.PreferencePositionCallback) adapter).getPreferenceAdapterPosition(preference);
            if (position != RecyclerView.NO_POSITION) {
                listView.scrollToPosition(position);
                // The 200 ms delay lets the scroll lay out the row before its view holder is
                // looked up. A row not yet laid out still gives a null holder.
                listView.postDelayed(() -> {
                    RecyclerView.ViewHolder holder = listView.findViewHolderForAdapterPosition(position);
                    if (holder != null) {
                        Drawable selectableItemBackground = holder.itemView.getBackground();
                        if (selectableItemBackground instanceof RippleDrawable)
                            forceRippleAnimation((RippleDrawable) selectableItemBackground);
                        else if (holder.itemView instanceof ViewGroup) {
                            // Some row layouts keep the ripple on their first child rather than on
                            // the row itself.
                            Drawable childBackground = ((ViewGroup) holder.itemView).getChildAt(0).getBackground();
                            if (childBackground instanceof RippleDrawable)
                                forceRippleAnimation((RippleDrawable) childBackground);
                            else Timber.tag("Search").i("highlightFallback");
                        } else Timber.tag("Search").i("highlightFallback");
                    } else Timber.tag("Search").i("highlightFallback");
                }, 200);
            } else Timber.tag("Search").i("highlightFallback");
        }
    }

    /**
     * Setting pressed and enabled starts the ripple. Clearing every state 1000 ms later ends it.
     * The handler posts to the looper of the calling thread.
     */
    public static void forceRippleAnimation(RippleDrawable rippleDrawable) {
        Handler handler = new Handler();
        // Set pressed state to start the animation
        rippleDrawable.setState(new int[]{android.R.attr.state_pressed, android.R.attr.state_enabled});
        // Remove selection after a delay
        handler.postDelayed(() -> rippleDrawable.setState(new int[]{}), 1000);
    }

}
