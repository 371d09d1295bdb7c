package app.dispatch;

/**
 * Adds nothing to Dispatcher and is not constructed anywhere in these files.
 */
public class DispatcherSubB extends Dispatcher {
}
