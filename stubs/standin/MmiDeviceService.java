package standin;

import com.weldazo.IMmiDevice;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the X6P's "mmi_device" system service (its firmware's node writer): it records the
 * value written to each node and reads it back.
 */
public class MmiDeviceService extends IMmiDevice.Stub {
    public final Map<String, String> nodes = new ConcurrentHashMap<>();

    @Override
    public String readBackNode(String path) {
        return nodes.get(path);
    }

    @Override
    public String readToFile(String path) {
        return nodes.get(path);
    }

    @Override
    public void writeForBackNode(String path, String value) {
        nodes.put(path, value);
    }

    @Override
    public void writeToFile(String path, String value) {
        nodes.put(path, value);
    }
}
