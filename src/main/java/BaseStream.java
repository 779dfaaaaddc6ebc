/**
 * An abstract base type with no fields or methods, so subclasses inherit only Object's behaviour.
 */
public abstract class BaseStream {
}
