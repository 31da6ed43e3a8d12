package util.map;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map.Entry;
import org.junit.Test;

public class LinkedMapTest {

    /** Puts each letter of keys in order, valued by its place in the alphabet (a=1, b=2, ...). */
    private static <M extends LinkedMap<String, Integer>> M fill(M map, String keys) {
        for (char c : keys.toCharArray())
            map.put(String.valueOf(c), c - 'a' + 1);
        return map;
    }

    /** Drains an iterator into the string of its keys. */
    private static String rest(Iterator<Entry<String, Integer>> it) {
        StringBuilder sb = new StringBuilder();
        while (it.hasNext())
            sb.append(it.next().getKey());
        return sb.toString();
    }

    @Test
    public void hashedMapSupportsEveryOperation() {
        HashedLinkedMap<String, Integer> map = fill(new HashedLinkedMap<>(), "abcd");
        assertEquals(Integer.valueOf(1), map.put("a", 99));
        assertEquals(Integer.valueOf(2), map.remove("b"));
        assertEquals("a", map.getEntry("c").getKey());
        assertEquals("a", map.firstEntry().getKey());
        assertEquals("d", map.lastEntry().getKey());
        assertEquals("[a=1, c=3, d=4]", map.toString());
        assertEquals("acd", rest(map.iterator()));
        assertEquals("dca", rest(map.descendingIterator()));
        Iterator<Entry<String, Integer>> it = map.nodeIterator();
        assertEquals("a", it.next().getKey());
        map.remove("c");
        map.put("e", 5);
        assertEquals("de", rest(it));
        assertEquals(fill(new LinkedMap<>(), "ade"), map);
    }

    @Test
    public void putNeverReplacesAndKeepsOrder() {
        for (LinkedMap<String, Integer> map : Arrays.asList(fill(new LinkedMap<>(), "abc"),
                fill(new HashedLinkedMap<>(), "abc"))) {
            assertEquals(Integer.valueOf(2), map.put("b", 42));
            assertEquals("[a=1, b=2, c=3]", map.toString());
            assertEquals(3, map.size());
        }
    }

    @Test
    public void removeRelinksHeadAndTail() {
        LinkedMap<String, Integer> map = fill(new LinkedMap<>(), "abc");
        assertNull(map.remove("x"));
        assertEquals(Integer.valueOf(1), map.remove("a"));
        assertEquals(Integer.valueOf(3), map.remove("c"));
        assertSame(map.firstEntry(), map.lastEntry());
        assertEquals("b", rest(map.descendingIterator()));
        map.remove("b");
        assertNull(map.firstEntry());
        assertNull(map.lastEntry());
        assertEquals(0, map.size());
        map.put("z", 26);
        assertEquals("[z=26]", map.toString());
    }

    @Test
    public void hashedIndexFollowsRemoval() {
        HashedLinkedMap<String, Integer> map = fill(new HashedLinkedMap<>(), "abc");
        map.remove("b");
        assertFalse(map.contains("b"));
        assertNull(map.remove("b"));
        assertNull(map.put("b", 7)); // a stale index entry would make this return 2
        assertEquals("[a=1, c=3, b=7]", map.toString());
        assertEquals("c", map.getEntry("b").getKey());
    }

    @Test
    public void getEntryGivesEntryBeforeKey() {
        HashedLinkedMap<String, Integer> map = fill(new HashedLinkedMap<>(), "abc");
        assertEquals("b=2", map.getEntry("c").toString());
        assertNull(map.getEntry("a")); // first key
        assertNull(map.getEntry("x")); // absent key
        map.remove("a");
        assertNull(map.getEntry("b")); // new first key
    }

    @Test
    public void equalMapsHaveEqualHashCodes() {
        LinkedMap<String, Integer> plain = fill(new LinkedMap<>(), "abc");
        HashedLinkedMap<String, Integer> hashed = fill(new HashedLinkedMap<>(), "axbc");
        hashed.remove("x");
        assertTrue(plain.equals(hashed) && hashed.equals(plain));
        assertEquals(plain.hashCode(), hashed.hashCode());
        assertNotEquals(plain, fill(new LinkedMap<>(), "acb")); // same entries, other order
        LinkedMap<String, Integer> otherValue = fill(new LinkedMap<>(), "ab");
        otherValue.put("c", 4);
        assertNotEquals(plain, otherValue);
        assertNotEquals(plain, fill(new LinkedMap<>(), "ab"));
    }

    @Test
    public void forwardIteratorSurvivesRemovalAndReachesAppended() {
        LinkedMap<String, Integer> map = fill(new LinkedMap<>(), "abcde");
        Iterator<Entry<String, Integer>> it = map.nodeIterator();
        assertEquals("a", it.next().getKey());
        map.remove("a"); // the entry it is on, at the head: restarts at the new head
        assertEquals("b", it.next().getKey());
        map.remove("c"); // the next one
        assertEquals("d", it.next().getKey());
        map.remove("d"); // the entry it is on, in the middle
        assertEquals("e", it.next().getKey());
        assertFalse(it.hasNext());
        map.remove("e"); // the entry it is on, at the tail
        map.put("f", 6);
        assertTrue(it.hasNext());
        assertEquals("f", rest(it));
    }

    @Test
    public void ascendingIteratorSurvivesRemovalAndStopsAtItsEnd() {
        LinkedMap<String, Integer> map = fill(new LinkedMap<>(), "abcde");
        Iterator<Entry<String, Integer>> it = map.iterator();
        assertEquals("a", it.next().getKey());
        map.remove("a"); // the entry it is on
        map.remove("b"); // the next one
        map.remove("e"); // its last entry: it ends one earlier
        map.put("f", 6); // appended later: not reached
        assertEquals("cd", rest(it));
        assertNull(it.next()); // exhausted

        it = map.iterator(); // over c, d, f
        assertEquals("cd", it.next().getKey() + it.next().getKey());
        map.put("g", 7);
        map.remove("f"); // the next one, which is also its last: it ends, g is not reached
        assertFalse(it.hasNext());
    }

    @Test
    public void descendingIteratorSurvivesRemoval() {
        LinkedMap<String, Integer> map = fill(new LinkedMap<>(), "abcde");
        Iterator<Entry<String, Integer>> it = map.descendingIterator();
        assertEquals("e", it.next().getKey());
        map.remove("e"); // the entry it is on
        map.remove("d"); // the next one
        map.remove("a"); // its last entry
        assertEquals("cb", rest(it));
    }
}
