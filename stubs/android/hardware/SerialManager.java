package android.hardware;

/**
 * Stand-in for the serial mode API of a handheld's firmware (the X81's SerialManager), only as far
 * as the build needs: no machine here has that firmware, so setting a mode does nothing.
 */
public class SerialManager {

    public enum SERIAL_MODE { MODE_RS232, MODE_POWER_OFF }

    public void setSerialMode(String path, SERIAL_MODE mode) {
    }
}
