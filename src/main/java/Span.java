public final class Span {
  /**
   * Slots this span starts and ends at.
   */
  public SpriteSlot node1;

  public SpriteSlot node2;
}
