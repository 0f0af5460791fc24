package com.dortarix.scanner.hardware.devices;

import com.dortarix.scanner.hardware.scanners.Scanner;

public class Device {

    // Might be overridden by specialized classes extending this class
    @SuppressWarnings("EmptyMethod")
    public void setPower(boolean active) throws Scanner.PowerControlException {
    }

}
