/*
 * Keeps a HashMap from each key to its list node beside the LinkedMap list, so lookups, contains
 * and the duplicate check in put skip the linear scan while the list keeps insertion order. put
 * and remove update the index together with the list.
 */
package util.map;

import java.util.HashMap;
import java.util.Map.Entry;

public class HashedLinkedMap<K, V> extends LinkedMap<K, V> {

    private HashMap<K, Node<K, V>> index = new HashMap<>();

    @Override
    protected Node<K, V> findNode(K key) {
        return index.get(key);
    }

    public boolean contains(K key) {
        return index.containsKey(key);
    }

    @Override
    public V put(K key, V value) {
        Node<K, V> node = findNode(key);
        if (node != null)
            return node.value;
        node = appendNode(key, value);
        index.put(key, node);
        return null;
    }

    @Override
    public V remove(K key) {
        // super.remove finds the node through findNode, which reads this index, so the index entry
        // may only be dropped afterwards.
        V value = super.remove(key);
        index.remove(key);
        return value;
    }

    // Returns the entry placed before the given key, or null
    public Entry<K, V> getEntry(K key) {
        return contains(key)
                ? index.get(key).prev
                : null;
    }

}
