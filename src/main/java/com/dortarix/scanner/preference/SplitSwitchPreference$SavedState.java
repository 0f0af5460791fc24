package com.dortarix.scanner.preference;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentState$1;
import androidx.preference.Preference$BaseSavedState;
import androidx.preference.PreferenceGroup$SavedState;

public final class SplitSwitchPreference$SavedState extends Preference$BaseSavedState {
    public static final Parcelable.Creator<SplitSwitchPreference$SavedState> CREATOR = new FragmentState$1(27);
    public boolean mChecked;

    public SplitSwitchPreference$SavedState(Parcel source) {
        super(source, 0);
        this.mChecked = source.readInt() == 1;
    }

    public SplitSwitchPreference$SavedState(PreferenceGroup$SavedState source) {
        super(source);
    }

    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mChecked ? 1 : 0);
    }
}
