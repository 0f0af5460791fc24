/*
 * Inflates the symbology preference XML and checks SplitSwitchPreference, a preference that holds
 * child preferences and also shows its own on/off switch. After it is bound to the two-target
 * layout, flipping the switch passes the new value to the change listener. mChecked and the
 * summary change only when the listener accepts that value.
 */
package com.dortarix.scanner.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceViewHolder;

import com.dortarix.scanner.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplitSwitchPreferenceTest {

    @Test
    public void inflatesWithChildrenAndItsSwitchChangesTheValue() {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager manager = new PreferenceManager(context);
        PreferenceScreen root = manager.inflateFromResource(context, R.xml.preferences_symbology, null);
        // The ean8 entry has five children, with convert_to_ean13 last. Each child's parent is the
        // screen returned by ean8.getPreferenceScreen().
        SplitSwitchPreference ean8 = root.findPreference("ean8");
        assertEquals(5, ean8.getPreferenceCount());
        assertEquals("convert_to_ean13", ean8.getPreference(4).getKey());
        assertEquals(ean8.getPreferenceScreen(), ean8.getPreference(0).getParent());
        // It starts unchecked, and its summary-on text is "Enabled".
        assertTrue(ean8.mChecked == false && ean8.mSummaryOn.equals("Enabled"));

        View view = LayoutInflater.from(context).inflate(R.layout.preference_two_target, null);
        // createInstanceForTests wraps the inflated view without needing a RecyclerView.
        PreferenceViewHolder holder = PreferenceViewHolder.createInstanceForTests(view);
        List<Object> changes = new ArrayList<>();
        ean8.setOnPreferenceChangeListener((preference, value) -> changes.add(value));
        // Binding sets the summary to the off text, "Disabled", and leaves the row clickable.
        ean8.onBindViewHolder(holder);
        TextView summary = view.findViewById(android.R.id.summary);
        assertEquals("Disabled", summary.getText().toString());
        assertTrue(view.isClickable());

        ((Switch) view.findViewById(android.R.id.switch_widget)).setChecked(true);
        // Turning the switch on passes true to the listener once and sets mChecked. Binding again
        // shows "Enabled".
        assertEquals(List.of(true), changes);
        assertTrue(ean8.mChecked);
        ean8.onBindViewHolder(holder);
        assertEquals("Enabled", summary.getText().toString());

        // This listener returns false, so switching off is rejected: both mChecked and the switch
        // widget stay on.
        ean8.setOnPreferenceChangeListener((preference, value) -> false);
        ((Switch) view.findViewById(android.R.id.switch_widget)).setChecked(false);
        assertTrue(ean8.mChecked);
        assertTrue(((Switch) view.findViewById(android.R.id.switch_widget)).isChecked());
    }
}
