/**
 * Fixed table of 28 interval buffers, all null at first; TimedState reads entry 16.
 */
public final class SlotTable {
    public IntervalBuffer[] slots = null;

    public SlotTable() {
        slots = new IntervalBuffer[28];
    }
}
