package app.dispatch;

/**
 * A setting request from the settings list: the code names the setting, the object carries its
 * new value (null for a plain request).
 */
public class ValueDispatcher extends Dispatcher {
}
