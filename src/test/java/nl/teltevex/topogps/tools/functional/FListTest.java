/*
 * Checks the FList helpers on a list that holds a null: mapping that drops or keeps nulls,
 * filtering, end access, reversed copy, bounded get, move to front and joining to text, plus the
 * null results an empty list gives.
 */
package nl.teltevex.topogps.tools.functional;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class FListTest {

    @Test
    public void functionalHelpers() {
        FList<String> list = new FList<>(Arrays.asList("b", null, "a", "c"));
        // compactMap drops elements mapped to null, while map keeps all four.
        assertEquals(Arrays.asList("B", "A", "C"), list.compactMap(s -> s == null ? null : s.toUpperCase()));
        assertEquals(4, list.map(s -> s).size());
        assertEquals(Arrays.asList("a", "c"), list.filter(s -> s != null && !s.equals("b")));
        assertEquals("c", list.getLast());
        assertEquals("c", list.reversedShallowCopy().getFirst());
        // Index 4 is past the end, so getSafe returns null instead of throwing.
        assertNull(list.getSafe(4));
        list.moveToFrontIfExists("a");
        // "a" moves to the front while the others keep their order, and collapse writes the null
        // element as "null".
        assertEquals("a, b, null, c", list.collapse(", "));

        FList<String> empty = new FList<>();
        assertNull(empty.getFirst());
        assertNull(empty.getLast());
        // With no elements there is nothing to minimise, so null is returned.
        assertNull(empty.minimizeDoubleWithElement(s -> 0));
    }
}
