package com.dortarix.scanner.preference;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.preference.Preference;

public final class SplitSwitchPreference$SavedState extends Preference.BaseSavedState {
    public static final Parcelable.Creator<SplitSwitchPreference$SavedState> CREATOR =
            new Parcelable.Creator<SplitSwitchPreference$SavedState>() {
                @Override
                public SplitSwitchPreference$SavedState createFromParcel(Parcel source) {
                    return new SplitSwitchPreference$SavedState(source);
                }

                @Override
                public SplitSwitchPreference$SavedState[] newArray(int size) {
                    return new SplitSwitchPreference$SavedState[size];
                }
            };
    public boolean mChecked;

    public SplitSwitchPreference$SavedState(Parcel source) {
        super(source);
        this.mChecked = source.readInt() == 1;
    }

    public SplitSwitchPreference$SavedState(Parcelable source) {
        super(source);
    }

    public final void writeToParcel(@NonNull Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.mChecked ? 1 : 0);
    }
}
