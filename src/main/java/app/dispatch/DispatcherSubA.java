package app.dispatch;

/**
 * Adds nothing to Dispatcher; AdminPasswordFragment posts instances of it to the c_2 bus.
 */
public class DispatcherSubA extends Dispatcher {
}
