/*
 * Rebuilds a RecordBatch from a safe-parcel Parcel by reading tagged fields until the end position
 * given by the object header. Field 1 supplies the version and field 2 the list of records,
 * decoded with Record.CREATOR. Any other field id is skipped.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class RecordBatchCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // If field 2 is absent, records stays null and the batch gets a null list; a missing field
        // 1 leaves the version at 0.
        ArrayList records = null;
        int version = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    version = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    records = SafeParcelReader.createTypedList(parcel, header, Record.CREATOR);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Fails with a parse exception unless reading stopped exactly at the end recorded in the
        // header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new RecordBatch(version, records);
    }

    @Override
    public final Object[] newArray(int i) {
        return new RecordBatch[i];
    }
}
