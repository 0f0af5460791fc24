/*
 * A preference group shown as one row with a switch and a separate clickable area, whose children
 * are kept in a nested PreferenceScreen built on first use rather than in the group itself.
 * Tapping the row when it has children hands that nested screen to the PreferenceManager's
 * navigate listener. Toggling the switch first asks callChangeListener and then goes through
 * setChecked, which persists the value, updates dependents and rebinds. The checked state goes
 * through SavedState only when the preference is not persistent, since persistent ones reload it
 * from storage.
 */
package com.dortarix.scanner.preference;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.TypedArrayUtils;
import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.dortarix.scanner.R;

/**
 * Children added through the overrides below land in the nested screen, so the framework lists
 * them on their own page instead of under this row.
 */
public class SplitSwitchPreference extends PreferenceGroup {
    /**
     * Created lazily by getPreferenceScreen and reused afterwards; onClick reads this field
     * directly after that call has filled it.
     */
    public PreferenceScreen preferenceScreen;

    /**
     * Shown in place of the normal summary when non-empty and the switch is on, and mSummaryOff
     * likewise when off.
     */
    public final String mSummaryOn;
    public final String mSummaryOff;
    public boolean mChecked;
    /**
     * Marks that setChecked has run at least once, so the first call persists its value even when
     * it equals the initial false.
     */
    public boolean mCheckedSet;
    /**
     * When true, dependents are disabled while checked; when false, while unchecked.
     */
    public final boolean mDisableDependentsState;

    @SuppressLint("RestrictedApi")
    public SplitSwitchPreference(@NonNull Context context, @Nullable AttributeSet attrs) {
        // The default style comes from the app's switchPreferenceStyle attribute, falling back to
        // the platform one.
        super(context, attrs,
                TypedArrayUtils.getAttr(context, R.attr.switchPreferenceStyle, android.R.attr.switchPreferenceStyle), 0);
        setLayoutResource(R.layout.preference_two_target);
        // Attribute indices refer to the SwitchPreference styleable
        TypedArray a = context.obtainStyledAttributes(attrs, androidx.preference.R.styleable.SwitchPreference, R.attr.switchPreferenceStyle, 0);
        // TypedArrayUtils.getString prefers the app attribute and falls back to the android: one,
        // which the next lines repeat by hand for summaryOff.
        this.mSummaryOn = TypedArrayUtils.getString(a, androidx.preference.R.styleable.SwitchPreference_summaryOn,
                androidx.preference.R.styleable.SwitchPreference_android_summaryOn);
        if (this.mChecked) {
            notifyChanged();
        }
        String summaryOff = a.getString(androidx.preference.R.styleable.SwitchPreference_summaryOff);
        this.mSummaryOff = summaryOff == null
                ? a.getString(androidx.preference.R.styleable.SwitchPreference_android_summaryOff) : summaryOff;
        if (!this.mChecked) {
            notifyChanged();
        }
        // Nested lookup: app attribute first, then the android: attribute, then false.
        this.mDisableDependentsState = a.getBoolean(androidx.preference.R.styleable.SwitchPreference_disableDependentsState,
                a.getBoolean(androidx.preference.R.styleable.SwitchPreference_android_disableDependentsState, false));
        a.recycle();
    }

    public final boolean addPreference(@NonNull Preference preference) {
        return this.getPreferenceScreen().addPreference(preference);
    }

    public final Preference getPreference(int index) {
        return this.getPreferenceScreen().getPreference(index);
    }

    public final int getPreferenceCount() {
        return this.getPreferenceScreen().getPreferenceCount();
    }

    /**
     * The preference must already be attached to a PreferenceManager, because the nested screen is
     * created through it.
     */
    @NonNull
    public final PreferenceScreen getPreferenceScreen() {
        if (this.preferenceScreen == null) {
            PreferenceManager preferenceManager = this.getPreferenceManager();
            PreferenceScreen screen = preferenceManager.createPreferenceScreen(this.getContext());
            this.preferenceScreen = screen;
        }

        return this.preferenceScreen;
    }

    /**
     * Returning false tells the framework the children belong to a separate screen.
     */
    public final boolean isOnSameScreenAsChildren() {
        return false;
    }

    @CallSuper
    public final void onBindViewHolder(@NonNull final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        View view = holder.itemView;
        // The row itself only takes clicks when there are children to navigate to; the switch
        // stays clickable either way.
        view.setClickable(this.getPreferenceCount() > 0);
        view = holder.findViewById(android.R.id.switch_widget);
        boolean isSwitch = view instanceof Switch;
        if (isSwitch) {
            view.setClickable(true);
            // Stretching the switch to the row's full height gives it the whole height of its side
            // of the row as a touch target.
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
            view.setLayoutParams(layoutParams);
        }

        View summary = holder.findViewById(android.R.id.summary);
        if (summary instanceof TextView) {
            TextView summaryTextView = (TextView) summary;
            boolean setVisibility = true;
            // Priority: the state-specific summary, then getSummary, otherwise the view is hidden;
            // e.g. checked with empty mSummaryOn and summary "Wi-Fi" shows "Wi-Fi".
            if (this.mChecked && !TextUtils.isEmpty(this.mSummaryOn)) {
                summaryTextView.setText(this.mSummaryOn);
                setVisibility = false;
            } else if (!this.mChecked && !TextUtils.isEmpty(this.mSummaryOff)) {
                summaryTextView.setText(this.mSummaryOff);
                setVisibility = false;
            }

            if (setVisibility) {
                CharSequence tempSummary = this.getSummary();
                if (!TextUtils.isEmpty(tempSummary)) {
                    summaryTextView.setText(tempSummary);
                    setVisibility = false;
                }
            }

            int summaryVisibility = setVisibility ? View.GONE : View.VISIBLE;
            if (summaryVisibility != ((View) summaryTextView).getVisibility()) {
                ((View) summaryTextView).setVisibility(summaryVisibility);
            }
        }

        // The listener is removed before setChecked so that restoring the widget state on bind
        // does not fire callChangeListener or persist anything.
        if (isSwitch) {
            ((Switch) view).setOnCheckedChangeListener(null);
        }

        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(this.mChecked);
        }

        if (isSwitch) {
            Switch switchView = (Switch) view;
            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                public final void onCheckedChanged(@NonNull CompoundButton view, boolean isChecked) {
                    // A rejected change is undone on the widget, so the switch and mChecked stay
                    // in agreement.
                    if (!SplitSwitchPreference.this.callChangeListener(isChecked)) {
                        view.setChecked(!isChecked);
                    } else {
                        SplitSwitchPreference.this.setChecked(isChecked);
                    }

                }
            });
        }
    }

    public final void onClick() {
        // Navigation happens only when no intent or fragment handles the click and the nested
        // screen has children.
        if (getIntent() == null && getFragment() == null && getPreferenceCount() != 0) {
            PreferenceManager.OnNavigateToScreenListener listener = getPreferenceManager().getOnNavigateToScreenListener();
            if (listener != null) {
                Preference screen = getPreferenceScreen();
                CharSequence title = getTitle();
                // Copying title, key and persistence lets the destination screen show and store
                // under this row's identity.
                if (!TextUtils.equals(title, screen.getTitle())) {
                    screen.setTitle(title);
                }

                preferenceScreen.setKey(this.getKey());
                preferenceScreen.setPersistent(this.isPersistent());
                listener.onNavigateToScreen(preferenceScreen);
            }
        }
    }

    @Nullable
    public final Object onGetDefaultValue(@NonNull TypedArray a, int index) {
        // A default attribute with no usable value reads as false.
        return a.getBoolean(index, false);
    }

    public final void onRestoreInstanceState(Parcelable state) {
        // Only an exact SavedState is unpacked; any other state goes straight to the superclass.
        if (!state.getClass().equals(SavedState.class)) {
            super.onRestoreInstanceState(state);
        } else {
            SavedState savedState = (SavedState) state;
            super.onRestoreInstanceState(savedState.getSuperState());
            this.setChecked(savedState.mChecked);
        }
    }

    public final Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        // Persistent preferences reload their value from storage, so only non-persistent ones
        // carry mChecked in the saved state.
        if (this.isPersistent()) {
            return superState;
        } else {
            SavedState state = new SavedState(superState);
            state.mChecked = this.mChecked;
            return state;
        }
    }

    public final void onSetInitialValue(@Nullable Object defaultValue) {
        // A missing default counts as false, and any persisted value overrides the default.
        boolean value = defaultValue == null ? false : (Boolean) defaultValue;
        setChecked(getPersistedBoolean(value));
    }

    /**
     * E.g. the first setChecked(false) with mChecked false stores and persists but does not
     * notify, and a second identical call does nothing.
     */
    public final void setChecked(boolean checked) {
        boolean changed = this.mChecked != checked;
        if (changed || !this.mCheckedSet) {
            this.mChecked = checked;
            this.mCheckedSet = true;
            this.persistBoolean(checked);
            if (changed) {
                this.notifyDependencyChange(this.shouldDisableDependents());
                this.notifyChanged();
            }

        }
    }

    public final boolean shouldDisableDependents() {
        // E.g. with mDisableDependentsState false and mChecked false, this returns true and
        // dependents are disabled.
        boolean disableDependentsChecked = this.mDisableDependentsState ? this.mChecked : !this.mChecked;
        return disableDependentsChecked || super.shouldDisableDependents();
    }

    public static final class SavedState extends Preference.BaseSavedState {
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    @Override
                    public SavedState createFromParcel(Parcel source) {
                        return new SavedState(source);
                    }

                    @Override
                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };
        public boolean mChecked;

        public SavedState(Parcel source) {
            super(source);
            // The checked flag is read as an int, 1 for true, after the superclass data, matching
            // the write order in writeToParcel.
            this.mChecked = source.readInt() == 1;
        }

        /**
         * Used when saving; mChecked stays false until the caller sets it.
         */
        public SavedState(Parcelable source) {
            super(source);
        }

        public final void writeToParcel(@NonNull Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.mChecked ? 1 : 0);
        }
    }
}
