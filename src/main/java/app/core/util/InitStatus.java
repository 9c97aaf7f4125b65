/*
 * Four named states. Nothing here orders them or moves between them.
 */
package app.core.util;

public enum InitStatus {
    UNKNOWN,
    HAS_PERMISSION,
    NO_PERMISSION,
    DONE
}
