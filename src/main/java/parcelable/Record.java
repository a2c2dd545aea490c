/*
 * Holds nine immutable values and writes them into a Parcel in the safe-parcel format: three ints,
 * two level ints, a start and end time, and two strings. Each value is tagged with a numbered
 * field id inside an object header. The CREATOR constant is what readers such as
 * RecordBatchCreator pass to rebuild records from a Parcel.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

public class Record extends AbstractSafeParcelable {
    public static final Parcelable.Creator<Record> CREATOR = new RecordParcelCreator();

    private final int levelA;
    private final int levelB;
    private final int valueA;
    private final int valueB;
    private final int valueC;
    private final long timeStart;
    private final long timeEnd;
    private final String title;
    private final String description;

    /**
     * The parameter order differs from the field id order: the two levels come last here and are
     * written as fields 8 and 9.
     */
    public Record(int valueA, int valueB, int valueC, long timeStart, long timeEnd, String title, String description, int levelA, int levelB) {
        this.valueA = valueA;
        this.valueB = valueB;
        this.valueC = valueC;
        this.timeStart = timeStart;
        this.timeEnd = timeEnd;
        this.title = title;
        this.description = description;
        this.levelA = levelA;
        this.levelB = levelB;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the position that finishObjectHeader needs to fill in the
        // object's total size, so every field write must sit between these two calls.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        // Field ids 1 to 9 must match the ids the reading creator switches on, or values land in
        // the wrong fields.
        SafeParcelWriter.writeInt(parcel, 1, this.valueA);
        SafeParcelWriter.writeInt(parcel, 2, this.valueB);
        SafeParcelWriter.writeInt(parcel, 3, valueC);
        SafeParcelWriter.writeLong(parcel, 4, timeStart);
        SafeParcelWriter.writeLong(parcel, 5, timeEnd);
        // With false as the last argument, a null title or description is left out of the parcel
        // rather than written as a null marker.
        SafeParcelWriter.writeString(parcel, 6, title, false);
        SafeParcelWriter.writeString(parcel, 7, description, false);
        SafeParcelWriter.writeInt(parcel, 8, levelA);
        SafeParcelWriter.writeInt(parcel, 9, levelB);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
