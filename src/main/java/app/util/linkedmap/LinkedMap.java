/*
 * Keeps key-value entries in a doubly linked list in insertion order; a stored value cannot be
 * replaced. Every iterator handed out is recorded in a weak map. remove notifies each recorded
 * iterator before unlinking, so iterators step past deleted entries instead of following stale
 * links. Lookup here walks the list from the head, and subclasses may replace findNode. Equality
 * compares entries pairwise in order, while the hash is an order-independent sum of entry hashes.
 */
package app.util.linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class LinkedMap implements Iterable<Map.Entry> {

    Node head;
    /**
     * Weak keys stop an iterator that is no longer referenced from being kept alive and notified.
     * The Boolean values are only markers.
     */
    private final WeakHashMap iterators = new WeakHashMap();
    private int count = 0;
    private Node tail;

    public Map.Entry firstEntry() {
        return head;
    }

    protected Node findNode(Object key) {
        for (Node node = head; node != null; node = node.next)
            if (node.key.equals(key))
                return node;
        return null;
    }

    public ForwardIterator forwardIterator() {
        final ForwardIterator it = new ForwardIterator();
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    public Map.Entry lastEntry() {
        return tail;
    }

    public Iterator descendingIterator() {
        final Iterator it = new DescendingIterator(this.tail, this.head);
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    /**
     * Appends at the tail and returns the node so subclasses can index it. The first node becomes
     * both head and tail.
     */
    Node addNode(Object key, Object value) {
        final Node added = new Node(key, value);
        count++;

        final Node tail = this.tail;
        if (tail == null) {
            this.head = added;
            this.tail = added;
            return added;
        }
        tail.next = added;
        added.prev = tail;
        this.tail = added;
        return added;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;

        if (!(obj instanceof LinkedMap))
            return false;

        final LinkedMap that = (LinkedMap) obj;
        if (this.size() != that.size())
            return false;

        final Iterator a = this.iterator();
        final Iterator b = that.iterator();

        while (a.hasNext() && b.hasNext()) {
            final Map.Entry entryA = (Map.Entry) a.next();
            final Object entryB = b.next();

            if (entryA == null && entryB != null || entryA != null && !entryA.equals(entryB))
                return false;
        }

        // equal only when both iterators are exhausted
        return !a.hasNext() && !b.hasNext();
    }

    public Object putIfAbsent(Object key, Object value) {
        // An existing key keeps its value: the old value is returned and nothing is stored. A null
        // result means the pair was added.
        final Node node = findNode(key);
        if (node != null) // Present
            return node.value;

        addNode(key, value);
        return null;
    }

    public Object remove(Object key) {
        final Node node = findNode(key);
        if (node == null) // Absent
            return null;

        count--;
        // The hooks run while the node is still linked, so iterators can still read its neighbours
        // to move off it.
        if (!iterators.isEmpty()) {
            for (Object obj : iterators.keySet())
                ((RemovalHook) obj).onRemove(node);
        }

        // head part
        final Node prev = node.prev;
        // Example: removing B from A, B, C links A to C. Removing the head makes its successor the
        // new head.
        if (prev != null)
            prev.next = node.next;
        else
            this.head = node.next;

        // tail part
        final Node next = node.next;
        if (next != null)
            next.prev = prev;
        else
            this.tail = prev;

        // clear dangling links
        node.next = null;
        node.prev = null;

        return node.value;
    }

    @Override
    public int hashCode() {
        int result = 0;
        for (Map.Entry entry : this)
            result += entry.hashCode();
        return result;
    }

    @Override
    public Iterator iterator() {
        final Iterator it = new AscendingIterator(this.head, this.tail);
        iterators.put(it, Boolean.FALSE);
        return it;
    }

    public int size() {
        return count;
    }

    @Override
    public String toString() {
        final StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (Iterator it = iterator(); it.hasNext(); ) {
            final Map.Entry entry = (Map.Entry) it.next();
            builder.append(entry.toString());
            // append commas only if a list has further elements
            if (it.hasNext())
                builder.append(", ");
        }
        builder.append("]");
        return builder.toString();
    }

    /**
     * An entry whose key and value are fixed at creation; setValue always throws.
     */
    static class Node implements Map.Entry {

        final Object key;
        final Object value;

        Node next;
        Node prev;

        Node(Object k, Object v) {
            key = k;
            value = v;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this)
                return true;

            if (!(obj instanceof Node))
                return false;

            final Node that = (Node) obj;
            // Two nodes are equal when their keys and their values are equal, wherever they sit in
            // the list.
            return this.key.equals(that.key) && this.value.equals(that.value);
        }

        @Override
        public Object getKey() {
            return key;
        }

        @Override
        public Object getValue() {
            return value;
        }

        @Override
        public int hashCode() {
            return key.hashCode() ^ value.hashCode();
        }

        @Override
        public Object setValue(Object newValue) {
            throw new UnsupportedOperationException("An entry modification is not supported");
        }

        @Override
        public String toString() {
            return key + "=" + value;
        }

    }

    static class AscendingIterator extends NodeIterator {

        AscendingIterator(final Node start, final Node end) {
            super(start, end);
        }

        @Override
        Node getPrevNode(Node node) {
            return node.prev;
        }

        @Override
        Node getNextNode(Node node) {
            return node.next;
        }

    }

    /**
     * Walks from tail to head by swapping the roles of next and prev.
     */
    private static class DescendingIterator extends NodeIterator {

        DescendingIterator(final Node start, final Node end) {
            super(start, end);
        }

        @Override
        Node getPrevNode(Node node) {
            return node.next;
        }

        @Override
        Node getNextNode(Node node) {
            return node.prev;
        }

    }

    public abstract static class RemovalHook {
        abstract void onRemove(Node o);
    }

    /**
     * pending is the node next() returns. lastNode is the last node to visit, fixed at creation,
     * so an ascending iterator stops at the tail as it was then and never reaches entries appended
     * later.
     */
    private static abstract class NodeIterator
            extends RemovalHook implements Iterator {

        Node lastNode;
        Node pending;

        NodeIterator(final Node start, final Node end) {
            this.lastNode = end;
            this.pending = start;
        }

        private Node advance() {
            // Stops once the fixed last node has been returned, or at once when the list was empty
            // at creation. Example: with A, B, C ascending, next returns A, then B, then C, and
            // after C pending becomes null.
            if (pending == lastNode || lastNode == null)
                return null;
            return getNextNode(pending);
        }

        @Override
        public void onRemove(Node node) {
            // Removing the only node left to visit ends the iteration.
            if (lastNode == node && node == pending) {
                pending = null;
                lastNode = null;
            }
            // The end moves one step back so the removed node is never returned. This runs before
            // the pending check, so advance sees the new end.
            if (lastNode == node)
                lastNode = getPrevNode(lastNode);
            if (pending == node)
                pending = advance();
        }

        @Override
        public Map.Entry next() {
            final Node current = pending;
            pending = advance();
            return current;
        }

        @Override
        public boolean hasNext() {
            return pending != null;
        }

        abstract Node getPrevNode(Node node);

        abstract Node getNextNode(Node node);

    }

    /**
     * Unlike the node iterators, it reads head only when first advanced and follows live next
     * links. Entries appended after its creation are therefore still visited.
     */
    public class ForwardIterator extends RemovalHook implements Iterator {

        private Node current;
        private boolean fresh = true;

        ForwardIterator() {
        }

        @Override
        void onRemove(Node obj) {
            // Stepping back to the predecessor makes the next call follow that node's updated next
            // link to the removed node's successor. Without a predecessor, the iterator restarts
            // from head.
            if (obj == current) {
                current = current.prev;
                fresh = current == null;
            }
        }

        @Override
        public Map.Entry next() {
            if (fresh) {
                current = LinkedMap.this.head;
                fresh = false;
            } else
                current = current != null ? current.next : null;
            return current;
        }

        @Override
        public boolean hasNext() {
            if (fresh)
                return LinkedMap.this.head != null;
            else
                return current != null && current.next != null;
        }

    }

}
