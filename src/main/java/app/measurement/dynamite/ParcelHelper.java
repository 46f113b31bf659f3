package app.measurement.dynamite;

import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Writes and reads the values the measurement binder calls carry. A parcelable is preceded by 1
 * when present and 0 when null; a boolean travels as an int.
 */
public final class ParcelHelper {
    private ParcelHelper() {
    }

    /**
     * Reads a parcelable written by writeParcelable, or null when a 0 marker was written.
     */
    public static <T extends Parcelable> T readParcelable(Parcel parcel, Parcelable.Creator<T> creator) {
        // Must read exactly what writeParcelable wrote. Reading a value written without the marker
        // shifts every later read.
        if (parcel.readInt() == 0) {
            return null;
        }
        return creator.createFromParcel(parcel);
    }

    /**
     * Writes the marker and then the value; a null value writes only the 0 marker.
     */
    public static void writeParcelable(Parcel parcel, Parcelable value) {
        if (value == null) {
            parcel.writeInt(0);
            return;
        }
        parcel.writeInt(1);
        // Flag 0 marks the value as an argument rather than a return value.
        value.writeToParcel(parcel, 0);
    }

    /**
     * Writes true as 1 and false as 0.
     */
    public static void writeBoolean(Parcel parcel, boolean value) {
        // The reader must take any int other than 0 as true.
        parcel.writeInt(value ? 1 : 0);
    }

    /**
     * Writes the interface's binder, or a null binder for a null interface.
     */
    public static void writeStrongInterface(Parcel parcel, IInterface value) {
        // A null interface arrives as a null binder on the other side.
        parcel.writeStrongBinder(value == null ? null : value.asBinder());
    }
}
