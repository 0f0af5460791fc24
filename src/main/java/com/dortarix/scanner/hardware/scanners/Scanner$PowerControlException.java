package com.dortarix.scanner.hardware.scanners;

/**
 * Checked exception carrying a message and the underlying cause.
 */
public final class Scanner$PowerControlException extends Exception {
    public Scanner$PowerControlException(String message, Throwable cause) {
        super(message, cause);
    }
}
