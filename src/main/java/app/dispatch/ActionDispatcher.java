package app.dispatch;

/**
 * Adds nothing to Dispatcher; the settings list posts instances of it for a tapped item, with
 * only a code.
 */
public class ActionDispatcher extends Dispatcher {
}
