/*
 * Checks the immutable map and set factories: lookups and sizes of the built collections, that
 * writes throw UnsupportedOperationException, and how mapOfArrays treats duplicate keys and arrays
 * of unequal length.
 */
package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Set;

import org.junit.Test;

public class ImmutableCollectionsTest {

    @Test
    public void readmeExample() {
        Map units = ImmutableCollections.mapOf("temp", "C", "wind", "km/h", "rain", "mm");
        Set days = ImmutableCollections.setOfArray("Mon", "Tue", "Wed", "Thu", "Fri");
        assertEquals("km/h", units.get("wind"));
        assertEquals(5, days.size());
        assertTrue(days.contains("Wed"));
        assertThrows(UnsupportedOperationException.class, () -> units.put("snow", "cm"));
        assertThrows(UnsupportedOperationException.class, () -> days.add("Sat"));
    }

    @Test
    public void mapOfArraysKeepsLastDuplicateAndRejectsMismatchedLengths() {
        // Keys "a", "b", "a" with values 1, 2, 3: the second "a" replaces the first, which leaves
        // two entries with "a" mapped to 3.
        Map map = ImmutableCollections.mapOfArrays(new Object[] {"a", "b", "a"}, new Object[] {1, 2, 3});
        assertEquals(2, map.size());
        assertEquals(3, map.get("a"));
        assertThrows(IllegalArgumentException.class,
                () -> ImmutableCollections.mapOfArrays(new Object[] {"a"}, new Object[] {1, 2}));
    }
}
