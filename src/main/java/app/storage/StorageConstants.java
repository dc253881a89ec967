/*
 * Declares an empty final class with no members.
 */
package app.storage;

public final class StorageConstants {
}
