import java.util.Vector;

public class Group extends Element {
  /**
   * When set, the group does not advance.
   */
  public boolean paused;

  /**
   * Time scale, 16.16 fixed point; 65536 is normal speed.
   */
  public int rate;

  /**
   * Remainder of rate computation.
   */
  public int fraction;

  /**
   * Accumulated time.
   */
  public int time;

  /**
   * Child animation nodes list
   */
  public Vector children;

  /**
   * A dirty flag which can be set to compact the list. All null entries will be removed from the
   * list if it is dirty.
   */
  public boolean dirty;

  public Group() {
    this.children = new Vector<>(0, 32);
    this.rate = 65536;
    this.fraction = 0;
  }

  public static int getRate(Group group) {
    return group.rate;
  }

  /**
   * Test if the group is paused or has a zero rate
   */
  public static boolean isIdle(Group group) {
    return group.paused || (group.rate == 0);
  }

  // Removes all children from animation.
  public static void removeAll(Group group) {
    // remove() only nulls each entry and sets dirty, so indexes stay valid during the loop.
    for (int i = 0; i<group.children.size(); i++) {
      if (group.children.elementAt(i) != null) {
        group.remove((Element) group.children.elementAt(i));
      }
    }
  }

  /**
   * Compacts the list of children, removing null values from it.
   */
  public void compact() {
    int i;

    if (dirty) {
      Vector list = children;

      // Each null is replaced by the last element, so child order is not kept after compaction.
      while ((i = list.indexOf(null)) != -1) {
        list.setElementAt(
                list.elementAt(list.size() - 1),
                i);
        list.removeElementAt(list.size() - 1);
      }
      dirty = false;
    }
  }

  /**
   * Notify animation children of passage of time. Children added during the notification
   * get a zero delta.
   *
   * @param time base time to compute from
   * @param delta time lapse to trigger
   */
  public void notifyChildren(int time, int delta) {
    Vector list = children;
    int limit;

    limit = list.size();
    // The bound is read each pass so children added during notification are also updated, with
    // delta 0.
    for (int i = 0; i < children.size(); i++) {
      Element timeNode = (Element) children.elementAt(i);
      if (timeNode != null) {
        int d = (i < limit) ? delta : 0;
        timeNode.update(time, d);
      }
    }
  }

  /**
   * Determine if this animation contains the passed animation node.
   */
  public static boolean contains(Element node, Group group) {
        return group.children.indexOf(node) >= 0;
  }

  /**
   * Add an animation child.
   */
  public void add(Element node) {
    // A node already present is not added twice.
    if (!contains(node, this)) {
      children.addElement(node);
    }
  }

  /**
   * Remove an animation child.
   */
  public void remove(Element child) {
    int i = children.indexOf(child);
    if (i >= 0) {
      // Entries are nulled rather than removed so iteration in notifyChildren stays valid; compact
      // removes them later.
      children.setElementAt(null, i);
      dirty = true;
    }
  }

  /**
   * Notify animation of passage of time.
   */
  public final void update(int timeTotal, int timeDelta) {
    if (!isIdle(this)) {
      // At normal rate the scaling step is skipped and the delta passes through.
      boolean normalRate = (rate == 65536);

      if (normalRate == false) {
          // 16.16 scaling with the remainder kept in fraction, so slow rates still advance; e.g.
          // rate 32768 and delta 3 gives 1 now and half a unit carried.
          int scaled = (int) ((long) (timeDelta << 16) * rate >> 16) + fraction;
          timeDelta = scaled >> 16;
          fraction = scaled - (timeDelta << 16);
      }
      time += timeDelta;
      notifyChildren(time, timeDelta);
    }
    compact();
  }

  /**
   * Load resource data; called during object creation to load instance data.
   *
   * @param resource data source
   */
  public void load(Bundle resource) {
    int childCount;
    int i;

    time = ResourceFile.readInt(resource.stream);
    paused = ResourceFile.readByte(resource.stream) != 0;
    rate = ResourceFile.readInt(resource.stream);

    /*
     * Load children
     */
    Vector list = children;
    childCount = ResourceFile.readInt(resource.stream);

    // Existing children are discarded before loading the stored ones.
    list.removeAllElements();
    list.ensureCapacity(childCount);
    for (i = 0; i < childCount; i++) {
      list.addElement((Element) Bundle.readObject((byte) -1, true, false, resource));
    }
    dirty = false;
  }
}
