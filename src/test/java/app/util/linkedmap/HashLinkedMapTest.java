/*
 * Exercises HashLinkedMap's insertion order, its reverse iteration, and a live iterator while an
 * entry is removed. putIfAbsent gives null for a new key and the old value for a present one,
 * which stays in place, so the size stays 3 after the repeated key.
 */
package app.util.linkedmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class HashLinkedMapTest {

	private static List<Object> keys(Iterator it) {
		List<Object> keys = new ArrayList<>();
		while (it.hasNext()) {
			keys.add(((Map.Entry) it.next()).getKey());
		}
		return keys;
	}

	@Test
	public void keepsInsertionOrderBothWaysAndSurvivesRemovalDuringIteration() {
		HashLinkedMap map = new HashLinkedMap();
		assertNull(map.putIfAbsent("a", 1));
		assertNull(map.putIfAbsent("b", 2));
		assertNull(map.putIfAbsent("c", 3));
		assertEquals(1, map.putIfAbsent("a", 9));
		assertEquals(3, map.size());

		assertEquals(List.of("a", "b", "c"), keys(map.iterator()));
		assertEquals(List.of("c", "b", "a"), keys(map.descendingIterator()));

		Iterator it = map.iterator();
		assertEquals("a", ((Map.Entry) it.next()).getKey());
		// Removing the entry the open iterator would visit next must not break it: it skips b and
		// goes on to c.
		assertEquals(2, map.remove("b"));
		assertEquals(List.of("c"), keys(it));
		assertFalse(map.contains("b"));
		assertEquals(List.of("a", "c"), keys(map.iterator()));
	}
}
