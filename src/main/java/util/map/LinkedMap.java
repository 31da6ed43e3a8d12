/*
 * Insertion-ordered map built on a doubly linked list of immutable Node entries, found by a linear
 * scan from head unless a subclass overrides findNode. put keeps an existing entry and returns its
 * value rather than replacing it. Every iterator handed out is registered in a weak-keyed map, and
 * remove notifies each one before unlinking a node so it can step past it; the weak keys let
 * abandoned iterators be garbage-collected. Equality and hashing depend on the entries and their
 * order.
 */
package util.map;

import java.util.Iterator;
import java.util.Map.Entry;
import java.util.WeakHashMap;

public class LinkedMap<K, V> implements Iterable<Entry<K, V>> {

    Node<K, V> head;
    private Node<K, V> tail;

    /**
     * Live iterators, used only as keys; the Boolean values are placeholders.
     */
    private WeakHashMap<RemovalListener<K, V>, Boolean> iterators = new WeakHashMap<>();

    private int count = 0;

    public Iterator<Entry<K, V>> descendingIterator() {
        DescendingIterator<K, V> i = new DescendingIterator<>(tail, head);
        iterators.put(i, Boolean.FALSE);
        return i;
    }

    public Entry<K, V> firstEntry() {
        return head;
    }

    protected Node<K, V> findNode(K key) {
        Node<K, V> node = head;
        // Calls equals on each stored key, so a stored null key throws NullPointerException here;
        // returns null when the key is absent.
        while (node != null && !node.key.equals(key)) {
            node = node.next;
        }
        return node;
    }

    public ForwardIterator nodeIterator() {
        ForwardIterator i = new ForwardIterator();
        iterators.put(i, Boolean.FALSE);
        return i;
    }

    public Entry<K, V> lastEntry() {
        return tail;
    }

    protected Node<K, V> appendNode(K key, V value) {
        Node<K, V> node = new Node<K, V>(key, value);
        count++;
        if (tail == null)
            head = tail = node;
        else {
            tail.next = node;
            node.prev = tail;
            tail = node;
        }
        return node;
    }

    /**
     * Keeps the first value for a key: put("a", 1) then put("a", 2) returns 1 and the map still
     * holds a=1. A new key is appended at the tail and null is returned.
     */
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null) {
            return node.value;
        }

        appendNode(key, value);
        return null;
    }

    public V remove(K key) {
        final Node<K, V> node = findNode(key);
        if (node == null)
            return null;

        count--;
        // Listeners run before unlinking because iterators still need the node's prev and next
        // links to move off it.
        if (!iterators.isEmpty())
            for (RemovalListener<K, V> l : iterators.keySet())
                l.onNodeRemoved(node);

        if (node.prev != null)
            node.prev.next = node.next;
        else
            head = node.next;
        if (node.next != null)
            node.next.prev = node.prev;
        else
            tail = node.prev;

        // Clearing the removed node's links keeps it from pointing back into the list.
        node.next = node.prev = null;

        return node.value;
    }

    @Override
    public int hashCode() {
        int hashCode = 0;
        // Sum of entry hashes, each key ^ value, so a null key or value throws here.
        Iterator<Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            hashCode += it.next().hashCode();
        }
        return hashCode;
    }

    @Override
    public Iterator<Entry<K, V>> iterator() {
        AscendingIterator<K, V> i = new AscendingIterator<>(head, tail);
        iterators.put(i, Boolean.FALSE);
        return i;
    }

    public int size() {
        return count;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;

        // Order matters: [a=1, b=2] and [b=2, a=1] have equal sizes but differ at the first entry.
        if (!(o instanceof LinkedMap))
            return false;

        LinkedMap<?, ?> thatMap = (LinkedMap<?, ?>) o;
        if (this.size() != thatMap.size())
            return false;

        Iterator<Entry<K, V>> thisIterator = this.iterator();
        Iterator<?> thatIterator = thatMap.iterator();
        while (thisIterator.hasNext() && thatIterator.hasNext()) {
            Entry<K, V> thisEntry = thisIterator.next();
            Object thatEntry = thatIterator.next();
            if (thisEntry == null && thatEntry != null
                    || thisEntry != null && !thisEntry.equals(thatEntry)) {
                return false;
            }
        }

        // True only when both iterators ran out together.
        return !(thisIterator.hasNext() || thatIterator.hasNext());
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[");
        Iterator<Entry<K, V>> it = iterator();
        while (it.hasNext()) {
            sb.append(it.next().toString());
            if (it.hasNext())
                sb.append(", ");
        }
        sb.append("]");
        return sb.toString();
    }

    static class Node<K, V> implements Entry<K, V> {

        Node<K, V> next, prev;
        final K key;
        final V value;

        Node(K k, V v) {
            key = k;
            value = v;
        }

        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (!(o instanceof Node))
                return false;
            @SuppressWarnings("rawtypes")
            Node that = (Node) o;
            if (!this.key.equals(that.key) ||
                    !this.value.equals(that.value)) {
                return false;
            }
            return true;
        }

        @Override
        public K getKey() {
            return key;
        }

        @Override
        public V getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public V setValue(V value) {
            // Entries are immutable, since value is final.
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

    }

    interface RemovalListener<K, V> {
        void onNodeRemoved(Node<K, V> node);
    }

    // Walks forward from the head and also reaches entries appended after its creation
    private class ForwardIterator implements Iterator<Entry<K, V>>, RemovalListener<K, V> {

        private Node<K, V> current;
        private boolean atStart = true;

        ForwardIterator() {
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // Stepping back to the predecessor makes the next call return the removed node's
            // successor; if the removed node was the head, atStart is set again and iteration
            // restarts at the new head.
            if (node == current) {
                current = current.prev;
                atStart = current == null;
            }
        }

        @Override
        public Entry<K, V> next() {
            if (atStart) {
                atStart = false;
                current = head;
            } else {
                current = (current != null) ? current.next : null;
            }
            return current;
        }

        @Override
        public boolean hasNext() {
            // Before the first next call, true if the map has a head; afterwards, true if the
            // current node has a successor.
            return atStart
                    ? head != null
                    : current != null && current.next != null;
        }
    }

    /**
     * Walks tail to head: advancing follows prev and retreating follows next.
     */
    private static class DescendingIterator<K, V> extends BaseIterator<K, V> {
        DescendingIterator(Node<K, V> tail, Node<K, V> head) {
            super(tail, head);
        }

        Node<K, V> retreatFrom(Node<K, V> node) {
            return node.next;
        }

        Node<K, V> advanceFrom(Node<K, V> node) {
            return node.prev;
        }
    }

    static class AscendingIterator<K, V> extends BaseIterator<K, V> {
        AscendingIterator(Node<K, V> head, Node<K, V> tail) {
            super(head, tail);
        }

        Node<K, V> retreatFrom(Node<K, V> node) {
            return node.prev;
        }

        Node<K, V> advanceFrom(Node<K, V> node) {
            return node.next;
        }
    }

    private static abstract class BaseIterator<K, V> implements Iterator<Entry<K, V>>, RemovalListener<K, V> {
        /**
         * cursor is the node the next call returns; bound is the last node to return, fixed at
         * creation, so entries appended later are not visited.
         */
        Node<K, V> cursor, bound;

        BaseIterator(Node<K, V> first, Node<K, V> last) {
            this.bound = last;
            cursor = first;
        }

        private Node<K, V> advance() {
            // This stops after bound is returned, and stays stopped on a null cursor. An empty map
            // gives a null cursor and bound.
            return cursor == null || cursor == bound || bound == null
                    ? null
                    : advanceFrom(cursor);
        }

        @Override
        public void onNodeRemoved(Node<K, V> node) {
            // When the only node left to return is removed, iteration ends at once.
            if (bound == node && node==cursor) {
                bound = cursor = null;
            }
            // A removed bound moves one step back toward the start; for example, walking a, b, c
            // ascending with the cursor on b, removing c makes b the bound and iteration ends
            // after b.
            if (bound == node)
                bound = retreatFrom(node);
            // A removed cursor moves to its successor, which its links still reach because removal
            // notifies before unlinking.
            if (cursor == node)
                cursor = advance();
        }

        @Override
        public Entry<K, V> next() {
            Node<K, V> node = cursor;
            cursor = advance();
            return node;
        }

        @Override
        public boolean hasNext() {
            return cursor != null;
        }

        abstract Node<K, V> retreatFrom(Node<K, V> node);

        abstract Node<K, V> advanceFrom(Node<K, V> node);
    }
}
