public final class LoopDriver {
    public LinkedQueue queue = new LinkedQueue();
    
    
    /**
     * Removes states from the queue until the current state has the given state id
     * or the queue is empty. At least one state is always removed.
     * 
     * @param stateId The target state id
     * @param self The driver to operate on
     */
    public static void popUntilState(int stateId, LoopDriver self) {
        do {
            LinkedQueue.removeLast(self.queue);
        } while (currentState(self) != null && currentState(self).stateId != stateId);
    }
    
    /**
     * Returns the current state.
     * 
     * @param self The driver to read from
     * @return The state at the tail of the queue
     */
    public static SceneNode currentState(LoopDriver self) {
        return self.queue.tail;
    }
}
