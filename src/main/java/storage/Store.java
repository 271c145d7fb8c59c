package storage;

/**
 * A storage handle that PageModel is built with.
 */
public class Store {
}
