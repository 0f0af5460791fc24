package com.dortarix.scanner.hardware.scanners;

/**
 * Checked exception carrying only a message.
 */
public final class Scanner$UnsupportedHardwareException extends Exception {
    public Scanner$UnsupportedHardwareException(String message) {
        super(message);
    }
}
