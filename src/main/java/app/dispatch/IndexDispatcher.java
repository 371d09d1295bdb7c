package app.dispatch;

/**
 * Adds nothing to Dispatcher; AdminPasswordFragment posts instances of it to the bus.
 */
public class IndexDispatcher extends Dispatcher {
}
