/**
 * Holds a start and an end sprite slot, with no behaviour.
 */
public final class Span {
  public SpriteSlot start;

  public SpriteSlot end;
}
