package parcelable;

import static org.junit.Assert.assertArrayEquals;

import android.os.Parcel;

import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordBatchTest {

    @Test
    public void readmeExample() {
        RecordBatch batch = new RecordBatch(2, Arrays.asList(
                new Record(1, 2, 3, 1000L, 2000L, "Rain", "Heavy rain expected", 4, 5),
                new Record(6, 7, 8, 3000L, 4000L, "Wind", null, 9, 10)));
        Parcel parcel = Parcel.obtain();
        batch.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        RecordBatch copy = (RecordBatch) RecordBatch.CREATOR.createFromParcel(parcel);
        // The copy writes the same bytes, so every field came back.
        Parcel again = Parcel.obtain();
        copy.writeToParcel(again, 0);
        assertArrayEquals(parcel.marshall(), again.marshall());
    }

    @Test
    public void recordReaderSkipsUnknownIdsAndDefaultsMissingOnes() {
        Parcel parcel = Parcel.obtain();
        int start = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeInt(parcel, 1, 7);
        SafeParcelWriter.writeString(parcel, 42, "field of a newer writer", false);
        SafeParcelWriter.writeLong(parcel, 5, 99L);
        SafeParcelWriter.writeInt(parcel, 9, 3);
        SafeParcelWriter.finishObjectHeader(parcel, start);
        parcel.setDataPosition(0);
        Record read = Record.CREATOR.createFromParcel(parcel);

        Parcel actual = Parcel.obtain();
        read.writeToParcel(actual, 0);
        Parcel expected = Parcel.obtain();
        new Record(7, 0, 0, 0L, 99L, null, null, 0, 3).writeToParcel(expected, 0);
        assertArrayEquals(expected.marshall(), actual.marshall());
    }
}
