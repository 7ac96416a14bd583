/*
 * Marker interface with no methods, so any class can declare it.
 */
package terminal.core.interf;

public interface ITTViewBean {
}
