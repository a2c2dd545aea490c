/*
 * Holds a version and a list of records and writes them as one SafeParcel object. It opens a
 * header, writes the version as field 1 and the records as a typed list in field 2, then closes
 * the header with the object's size.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * A version and a list of records, in the SafeParcel format: field 1 is the version, field 2 the
 * records.
 */
public class RecordBatch extends AbstractSafeParcelable {
    public static final Parcelable.Creator CREATOR = new RecordBatchCreator();

    private final int version;
    private final List<Record> records;

    public RecordBatch(int version, List<Record> records) {
        this.version = version;
        this.records = records;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int flags) {
        // beginObjectHeader returns the start position that finishObjectHeader needs to fill in
        // the size, so these two calls must bracket every field write.
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, version);
        // Because the last argument is false, a null records list writes no field 2 at all.
        SafeParcelWriter.writeTypedList(parcel, 2, records, false);
        SafeParcelWriter.finishObjectHeader(parcel, start);
    }
}
