// Stand-in for a parcelable of the Google Analytics for Firebase SDK, which no registry serves; the
// app's app/measurement/dynamite proxy writes it into a binder call. It carries nothing.
package com.google.android.gms.internal.measurement;

import android.os.Parcel;
import android.os.Parcelable;

/** Initialisation options of the measurement service. */
public class zzek implements Parcelable {
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
