package standin;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the X6 Pro's power control (the content://com.nordalp.devtools.device provider of
 * its firmware): setNodePower records which node was switched on or off.
 */
public class NodePowerProvider extends ContentProvider {
    public static final Map<String, Boolean> nodes = new ConcurrentHashMap<>();

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if ("setNodePower".equals(method)) {
            nodes.put(extras.getString("node"), extras.getBoolean("powerOn"));
        }
        return new Bundle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
