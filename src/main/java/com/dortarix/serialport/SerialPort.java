/*
 * Opens a serial device through native code and switches the external serial hardware's power,
 * choosing a per-model method by comparing Build.MODEL to fixed strings. Callers normally power
 * the port with setDevicePower, get the device path from getSerialPath, construct a SerialPort,
 * use its two streams, and call close() when done. Power control goes by several routes: vendor
 * binder services found by reflecting on ServiceManager, a content-provider call, the platform
 * SerialManager, or native setPower/setControl calls. All state is static except the one file
 * descriptor, which the input and output streams share.
 */
package com.dortarix.serialport;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.hardware.SerialManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.SystemClock;
import android.util.Log;

import com.lovdream.ILovdreamDevice;
import com.weldazo.IMmiDevice;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.security.InvalidParameterException;

public class SerialPort {

    private static final String TAG = "serial_port";
    /**
     * Milliseconds to sleep after each broadcast in setNx2PowerState, so one power-on with the
     * broadcasts blocks the caller for about 1.2 seconds.
     */
    private static final int EMSH_REQUEST_DELAY = 600;
    /* Do not remove or rename the field mFd: it is used by native method close(); */
    private final FileDescriptor mFd;
    /**
     * Both streams wrap the same mFd, so closing the descriptor natively affects reading and
     * writing at once.
     */
    private final FileInputStream mFileInputStream;
    private final FileOutputStream mFileOutputStream;

    static {
        // Runs when the class is first used; every native method here (open, close, setPower,
        // setControl, native_set_rts) depends on this library having loaded.
        System.loadLibrary("serial_port");
    }

    public static void setDevicePower(Context context, boolean serialPowerState) throws IOException {
        // Defaults emshClose to true, so the broadcast step in setNx2PowerState runs whenever its
        // other conditions hold.
        setDevicePower(context, serialPowerState, true);
    }

    public static void setDevicePower(Context context, boolean serialPowerState, boolean emshClose) throws IOException {
        // Models that match no branch get a RuntimeException, while the no-op branch below is a
        // supported model that needs no switching.
        if ("NAUTIZ_X6".equals(Build.MODEL)) {
            setNx6PowerState(serialPowerState);
        } else if ("NAUTIZ_X6P".equals(Build.MODEL)) {
            setNx6pPowerState(serialPowerState);
        } else if ("ALGIZ_RT8".equals(Build.MODEL)) {
            setNx6pPowerState(serialPowerState);
        } else if ("NAUTIZ_X2".equals(Build.MODEL) || "Nautiz X2".equals(Build.MODEL)) {
            setNx2PowerState(context, serialPowerState, emshClose);
        } else if ("Nautiz X81".equals(Build.MODEL)) {
            setNx81PowerState(context, serialPowerState);
        } else if ("Nautiz X21".equals(Build.MODEL)) {
            // Nautiz X21: nothing to switch here
        } else if ("X6 Pro".equals(Build.MODEL)) {
            setX6ProPowerState(context, serialPowerState);
        } else {
            throw new RuntimeException("Library does not support device \"" + Build.MODEL + "\"");
        }
    }

    private static void setNx2PowerState(Context context, boolean state, boolean emshClose) {
        // The broadcast pair runs only when powering on with emshClose set and only for the
        // mixed-case spelling of the model name; the uppercase spelling routed here skips it.
        if (state && emshClose && Build.MODEL.equals("Nautiz X2")) {
            Log.i(TAG, "setNx2PowerState: EMSH-WO for " + Build.DISPLAY);
            // Sends arg1=1 then arg1=0 on the same action and command, sleeping after each
            // broadcast before the power calls below.
            Intent stopEmsh = new Intent("android.intent.extra.EMSH_REQUEST");
            stopEmsh.putExtra("cmd", "emsh.REQUEST_ENABLE_EMSH_SERVICE");
            stopEmsh.putExtra("arg1", 1);
            context.sendBroadcast(stopEmsh);
            SystemClock.sleep(EMSH_REQUEST_DELAY);

            Intent startEmsh = new Intent("android.intent.extra.EMSH_REQUEST");
            startEmsh.putExtra("cmd", "emsh.REQUEST_ENABLE_EMSH_SERVICE");
            startEmsh.putExtra("arg1", 0);
            context.sendBroadcast(startEmsh);
            SystemClock.sleep(EMSH_REQUEST_DELAY);
        }

        // Passes one mask when turning on and the other when off, then drives ports 2 and 3
        // through setPortPower.
        setPower(state ? 23 : 24);
        setPortPower(2, state);
        setPortPower(3, state);
    }

    private static void setX6ProPowerState(Context context, boolean serialPowerState) throws IOException {
        try {
            // Writes both nodes in order; if the first write throws, the second is not attempted.
            writeX6ProNode(context, "sys/devices/platform/soc/soc:pogo-gpios/ext_dev_5v_enable", serialPowerState);
            writeX6ProNode(context, "sys/devices/platform/soc/soc:pogo-gpios/ext_dev_vbat_enable", serialPowerState);
        } catch (Exception ex) {
            Log.e("WriteNode", ex.getMessage(), ex);
            // Any failure, including an error returned by the provider, reaches the caller only as
            // this IOException after being logged.
            throw new IOException("Failed to access control port");
        }

    }

    @SuppressLint("NewApi")
    private static void writeX6ProNode(Context context, String path, boolean high) throws Exception {
        Uri uri = Uri.parse("content://com.nordalp.devtools.device");
        String method = "setNodePower";

        Bundle params = new Bundle();
        params.putString("node", path);
        params.putBoolean("powerOn", high);

        // Calls the provider's setNodePower method with the node path and desired state in a
        // Bundle, passing no string argument.
        Bundle result = context.getContentResolver().call(uri, method, /*arg*/null, params);
        // A null result or one without an "error" entry counts as success; a non-null "error"
        // value is rethrown, and it must be an Exception or the cast fails.
        if (result != null) {
            if (result.containsKey("error")) {
                Serializable err = result.getSerializable("error");
                if (err != null) {
                    throw (Exception) err;
                }
            }
        }
    }

    /**
     * 上电函数
     */
    private static void setNx6PowerState(boolean serialPowerState) {
        ILovdreamDevice lovdreamDevice = null;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, "lovd_device");
            // With a local implementation the interface is used directly; otherwise a stub proxy
            // wraps the remote binder.
            if (binder != null) {
                IInterface localInterface = binder.queryLocalInterface("com.lovdream.ILovdreamDevice");
                if ((localInterface != null) && (localInterface instanceof ILovdreamDevice)) {
                    lovdreamDevice = (ILovdreamDevice) localInterface;
                } else {
                    ILovdreamDevice.Stub.Proxy proxy = new ILovdreamDevice.Stub.Proxy();
                    proxy.mRemote = binder;
                    lovdreamDevice = proxy;
                }
            }
            // If no binder was found, lovdreamDevice stays null, and the exception from this call
            // is caught and logged below, so the caller sees no error.
            lovdreamDevice.writeToFile("/sys/class/ext_dev/function/ext_dev_3v3_enable", serialPowerState ? "1" : "0");
            lovdreamDevice.writeToFile("/sys/class/ext_dev/function/ext_dev_5v_enable", serialPowerState ? "1" : "0");
        } catch (Exception e) {
            // Failures here are only logged and never thrown, so setDevicePower returns normally
            // even when power was not switched.
            e.printStackTrace();
            Log.e("IQUE", "can not get system service,is System ready?");
        }
    }

    /**
     * X6P 上电函数
     */
    private static void setNx6pPowerState(boolean serialPowerState) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, "mmi_device");
            // Enables the 5V node before the 3V3 node, the reverse of the order used by
            // setNx6PowerState.
            IMmiDevice mmiDevice = IMmiDevice.Stub.asInterface(binder);
            mmiDevice.writeForBackNode("/sys/class/ext_dev/function/ext_dev_5v_enable", serialPowerState ? "1" : "0");
            mmiDevice.writeForBackNode("/sys/class/ext_dev/function/ext_dev_3v3_enable", serialPowerState ? "1" : "0");
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IQUE", "can not get mmi_device service,is System ready?");
        }
    }

    public static String getSerialPath() {
        // Models not listed fall through to /dev/ttyS0, which is the path used by the two-spelling
        // model group and by any unknown model.
        if ("NAUTIZ_X6".equals(Build.MODEL) || "NAUTIZ_X6P".equals(Build.MODEL) || "ALGIZ_RT8".equals(Build.MODEL)) {
            return "/dev/ttyHSL1";
        } else if ("Nautiz X81".equals(Build.MODEL)) {
            return "/dev/ttyS1";
        } else if ("Nautiz X21".equals(Build.MODEL)) {
            return "/dev/ttyHS1";
        } else if ("X6 Pro".equals(Build.MODEL)) {
            return "/dev/ttyHS1";
        } else {
            return "/dev/ttyS0";
        }
    }


    /**
     * Fails before opening when the device file is missing (IOException) or not both readable and
     * writable (SecurityException).
     */
    public SerialPort(File device, int baudrate, int flags) throws IOException {
        /* Check access permission */
        if (!device.exists()) {
            throw new IOException(device + " not found");
        }
        if (!device.canRead() || !device.canWrite()) {
            throw new SecurityException("Can't access " + device);
        }

        // The native open configures the port with the given baudrate and flags; a null descriptor
        // is turned into an IOException so the final fields are never left with a null stream.
        mFd = open(device.getAbsolutePath(), baudrate, flags);
        if (mFd == null) {
            Log.e(TAG, "native open returns null");
            throw new IOException();
        }
        mFileInputStream = new FileInputStream(mFd);
        mFileOutputStream = new FileOutputStream(mFd);
    }

    // JNI
    public static native FileDescriptor open(String path, int baudrate, int flags);

    /**
     * Releases the native descriptor through mFd; the streams are not closed separately here.
     */
    public native void close();

    public static native void setPower(int mask);

    private static void setNx81PowerState(Context context, boolean serialPowerState) {
        try {
            SerialManager serialManager = (SerialManager) context.getSystemService(Context.SERIAL_SERVICE);
            // Power on selects RS232 mode for /dev/ttyS1 and power off selects the power-off mode;
            // exceptions are logged and swallowed.
            serialManager.setSerialMode("/dev/ttyS1", serialPowerState ? SerialManager.SERIAL_MODE.MODE_RS232 : SerialManager.SERIAL_MODE.MODE_POWER_OFF);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("IQUE", "can not get serial service,is System ready?");
        }
    }

    private static void setPortPower(int port, boolean enabled) {
        int command;
        int enablePMU;

        // Each supported port maps to a pair of enable codes, and any other port number throws
        // InvalidParameterException.
        switch (port) {
            case 2:
                command = IOCTL.IOCTL_EXT_UART2_ENABLE;
                enablePMU = IOCTL.IOCTL_EXT_UART2_PMU_ON;
                break;
            case 3:
                command = IOCTL.IOCTL_EXT_UART3_ENABLE;
                enablePMU = IOCTL.IOCTL_EXT_UART3_PMU_ON;
                break;
            default:
                throw new InvalidParameterException("Only port 2 or 3 can be controlled");
        }

        // The disable codes are the enable codes plus one; for example, port 3 disabled turns 0x30
        // into 0x31 and 0x32 into 0x33, matching the IOCTL constants.
        if (!enabled) { // Add one to the enabler command to get the respective disable command
            command += 1;
            enablePMU += 1;
        }

        Log.d(TAG, "setPortPower: ioctl(" + IOCTL.getName(command) + ", " + (enabled ? 1 : 0) + ")");
        // The port-enable control is sent before the PMU control, each with parameter 1 when
        // enabling and 0 when disabling.
        setControl(command, enabled ? 1 : 0);
        Log.d(TAG, "setPortPower: ioctl(" + IOCTL.getName(enablePMU) + ", " + (enabled ? 1 : 0) + ")");
        setControl(enablePMU, enabled ? 1 : 0);
    }

    /**
     * Sends a raw control code and parameter to the native layer; setPortPower supplies codes from
     * the IOCTL table.
     */
    public static native void setControl(int command, int param);

    // Getters and setters
    public InputStream getInputStream() {
        return mFileInputStream;
    }

    public OutputStream getOutputStream() {
        return mFileOutputStream;
    }

    /**
     * One model sets RTS through the native call, another writes the level as decimal text to a
     * sysfs file, and every other model throws RuntimeException.
     */
    public void setRTS(int level) {
        if ("Nautiz X81".equals(Build.MODEL)) {
            native_set_rts(level);
        } else if ("Nautiz X21".equals(Build.MODEL)) {
            try {
                BufferedWriter writer = new BufferedWriter(new FileWriter("/sys/class/extbd_ctrl/extbd_pwren"));
                writer.write(String.valueOf(level));
                writer.close();
            } catch (IOException e) {
                // Write failures are rethrown unchecked, so callers do not need to declare
                // IOException.
                throw new RuntimeException(e);
            }
        } else {
            throw new RuntimeException("Library does not support setRTS on device \"" + Build.MODEL + "\"");
        }
    }

    public native void native_set_rts(int level);

    /**
     * Reads a node through the same binder service as setNx6pPowerState, but unlike that method
     * any failure becomes an IOException instead of being swallowed.
     */
    public static String readNx6pBackNode(String path) throws IOException {
        String result = "";
        IBinder binder;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            binder = (IBinder) getService.invoke(null, "mmi_device");
            IMmiDevice mmiDevice = IMmiDevice.Stub.asInterface(binder);
            // The returned value is whatever the service reports; the empty initial value is never
            // returned because failures throw.
            result = mmiDevice.readBackNode(path);
        } catch (Exception e) {
            Log.e("IQUE", "can not get mmi_device service,is System ready?");
            throw new IOException("can not get mmi_device service,is System ready?");
        }
        return result;
    }

    /**
     * Any failure, including a missing service or a remote exception, is rethrown as the same
     * IOException, so callers cannot tell these causes apart.
     */
    public static void setNx6pBackNode(String path, String value) throws IOException {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Method getService = serviceManager.getMethod("getService", String.class);
            IBinder binder = (IBinder) getService.invoke(null, "mmi_device");
            IMmiDevice mmiDevice = IMmiDevice.Stub.asInterface(binder);
            mmiDevice.writeForBackNode(path, value);
        } catch (Exception e) {
            Log.e("IQUE", "can not get mmi_device service,is System ready?");
            throw new IOException("can not get mmi_device service,is System ready?");
        }
    }


    /**
     * Each ENABLE/PMU_ON code is one less than its DISABLE/PMU_OFF code, an order that
     * setPortPower depends on when computing off commands.
     */
    public static class IOCTL {

        public static final int IOCTL_EXT_UART2_ENABLE = 0x20;
        public static final int IOCTL_EXT_UART2_DISABLE = 0x21;
        public static final int IOCTL_EXT_UART2_PMU_ON = 0x22;
        public static final int IOCTL_EXT_UART2_PMU_OFF = 0x23;
        public static final int IOCTL_EXT_UART3_ENABLE = 0x30;
        public static final int IOCTL_EXT_UART3_DISABLE = 0x31;
        public static final int IOCTL_EXT_UART3_PMU_ON = 0x32;
        public static final int IOCTL_EXT_UART3_PMU_OFF = 0x33;

        /**
         * Gives readable names for log lines in setPortPower; codes outside the table return null,
         * which prints as "null".
         */
        public static String getName(int ioctl) {
            String name = null;
            switch (ioctl) {
                case IOCTL.IOCTL_EXT_UART2_ENABLE:
                    name = "IOCTL_EXT_UART2_ENABLE";
                    break;
                case IOCTL.IOCTL_EXT_UART2_DISABLE:
                    name = "IOCTL_EXT_UART2_DISABLE";
                    break;
                case IOCTL.IOCTL_EXT_UART2_PMU_ON:
                    name = "IOCTL_EXT_UART2_PMU_ON";
                    break;
                case IOCTL.IOCTL_EXT_UART2_PMU_OFF:
                    name = "IOCTL_EXT_UART2_PMU_OFF";
                    break;
                case IOCTL.IOCTL_EXT_UART3_ENABLE:
                    name = "IOCTL_EXT_UART3_ENABLE";
                    break;
                case IOCTL.IOCTL_EXT_UART3_DISABLE:
                    name = "IOCTL_EXT_UART3_DISABLE";
                    break;
                case IOCTL.IOCTL_EXT_UART3_PMU_ON:
                    name = "IOCTL_EXT_UART3_PMU_ON";
                    break;
                case IOCTL.IOCTL_EXT_UART3_PMU_OFF:
                    name = "IOCTL_EXT_UART3_PMU_OFF";
                    break;
            }
            return name;
        }
    }
}
