/**
 * An empty type with no members, used as the type of hrcc's profile field.
 */
public final class Profile {
}
