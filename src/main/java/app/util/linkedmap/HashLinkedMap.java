/*
 * Adds a hash index from key to list node on top of LinkedMap. Lookups no longer walk the list,
 * while iteration keeps insertion order.
 */
package app.util.linkedmap;

import java.util.HashMap;
import java.util.Map;

public class HashLinkedMap extends LinkedMap {

    private final HashMap index = new HashMap();

    @Override
    protected Node findNode(Object key) {
        return (Node) index.get(key);
    }

    public boolean contains(Object key) {
        return index.containsKey(key);
    }

    @Override
    public Object putIfAbsent(Object key, Object value) {
        final Node node = findNode(key);
        if (node != null) // Present
            return node.value;

        // The new node must enter the index, because findNode now reads only the index.
        index.put(key, addNode(key, value));
        return null;
    }

    @Override
    public Object remove(Object key) {
        // The base removal finds the node through the index, so the key can leave the index only
        // afterwards.
        Object removedValue = super.remove(key);
        index.remove(key);
        return removedValue;
    }

    /**
     * Get the previous entry to the entry of the given key in linked map
     */
    public Map.Entry getPreviousEntry(Object key) {
        if (contains(key)) {
            Node hlmNode = (Node) index.get(key);
            return hlmNode.prev;
        } else
            return null;
    }

}
