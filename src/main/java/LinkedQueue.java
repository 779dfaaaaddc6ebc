// Doubly linked list of SceneNodes; children[0] links to the previous node, children[1] to the next.
public final class LinkedQueue {
    // Head of the list.
    public SceneNode head;

    // Tail of the list; insertion point for append().
    public SceneNode tail;

    // Number of nodes in the queue.
    public int size;

    // Appends `node` at the tail.
    public static void append(SceneNode node, LinkedQueue self)
    {
        // An empty queue has a null head; the first node becomes both head and tail.
        if(self.head == null)
        {
            self.head = node;
            self.tail = node;
        } else
        {
            self.tail.children[1] = node;
            node.children[0] = self.tail;
            self.tail = node;
        }
        self.size++;
    }

    // Unlinks the current tail; clears head when the queue becomes empty.
    public static void removeLast(LinkedQueue self)
    {
        SceneNode node = self.tail;
        if(node == null)
            return;

        // A single node empties the queue, so both ends go null.
        if(node == self.head)
        {
            self.tail = null;
            self.head = null;
        } else
        {
            // The previous node becomes the tail and both links to the removed node are cut.
            self.tail = node.children[0];
            node.children[0] = null;
            self.tail.children[1] = null;
        }
        self.size--;
    }
}
