package unnamed;

/**
 * Marks a user of NokiaAccountConnection, which keeps its users in a list.
 */
public interface AccountLink {
}
