/*
 * Rebuilds a Record from a SafeParcel. It validates the object header to get the end position,
 * then reads one field header at a time and dispatches on its id to fill nine locals. Ids 1 to 9
 * map in order to the Record constructor's arguments. Once every field is read, it checks that
 * reading stopped exactly at the end before building the Record.
 */
package parcelable;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads back the fields Record.writeToParcel writes, by id, until the end position from the
 * object header. Any other id is skipped.
 */
public final class RecordParcelCreator implements Parcelable.Creator<Record> {
    @Override
    public final Record createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Fields that are absent keep these defaults.
        int valueA = 0;
        int valueB = 0;
        int valueC = 0;
        long timeStart = 0;
        long timeEnd = 0;
        String title = null;
        String description = null;
        int levelA = 0;
        int levelB = 0;
        // Fields may arrive in any order because each header carries its own id and size, and a
        // repeated id overwrites the earlier value.
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    valueA = SafeParcelReader.readInt(parcel, header);
                    break;
                case 2:
                    valueB = SafeParcelReader.readInt(parcel, header);
                    break;
                case 3:
                    valueC = SafeParcelReader.readInt(parcel, header);
                    break;
                case 4:
                    timeStart = SafeParcelReader.readLong(parcel, header);
                    break;
                case 5:
                    timeEnd = SafeParcelReader.readLong(parcel, header);
                    break;
                case 6:
                    title = SafeParcelReader.createString(parcel, header);
                    break;
                case 7:
                    description = SafeParcelReader.createString(parcel, header);
                    break;
                case 8:
                    levelA = SafeParcelReader.readInt(parcel, header);
                    break;
                case 9:
                    levelB = SafeParcelReader.readInt(parcel, header);
                    break;
                default:
                    // Skipping by the size in the header keeps the position aligned on the next
                    // field, so a parcel with extra ids still reads.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if reading did not land exactly on the end position, for example when a field
        // size runs past the object.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new Record(valueA, valueB, valueC, timeStart, timeEnd, title, description, levelA, levelB);
    }

    @Override
    public final Record[] newArray(int i) {
        // Required by Parcelable.Creator to build arrays of records, whose elements start as null.
        return new Record[i];
    }
}
