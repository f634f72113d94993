/*
 * Declares a final class with no fields, constructors or methods of its own.
 */
package app.map.team;

public final class EmptyHolder {
}
