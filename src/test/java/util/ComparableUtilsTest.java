/*
 * Checks ComparableUtils.compareNullable: null sorts before any value with exactly -1 or 1, two
 * nulls are equal, and non-null values compare by value, as two distinct equal strings show.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ComparableUtilsTest {
    @Test
    public void nullsComeFirstThenValuesCompare() {
        assertEquals(0, ComparableUtils.compareNullable(null, null));
        assertEquals(-1, ComparableUtils.compareNullable(null, "a"));
        assertEquals(1, ComparableUtils.compareNullable("a", null));
        assertTrue(ComparableUtils.compareNullable("a", "b") < 0);
        assertEquals(0, ComparableUtils.compareNullable(new String("a"), new String("a")));
    }
}
