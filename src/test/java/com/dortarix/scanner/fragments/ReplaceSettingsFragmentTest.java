/*
 * Opens the replace-characters screen on MainActivity over a Room table seeded with two rules and
 * checks how the RecyclerView, its edit dialog and the DAO stay in step. Rows are added, edited,
 * deleted, restored with undo and reordered by drag, and one test scans data to show the active
 * rules rewriting the output copied to the clipboard. Row views exist only after the list is
 * measured and laid out, so each action is followed by layout(). List removals show at once, but
 * the stored rows are checked only after the main looper is advanced five seconds.
 */
package com.dortarix.scanner.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortarix.scanner.AppHost;
import com.dortarix.scanner.MainActivity;
import com.dortarix.scanner.R;
import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.helpers.PreferenceHelper;
import com.dortarix.scanner.room.AppDatabaseTest;
import com.dortarix.scanner.room.ReplaceDao;
import com.dortarix.scanner.room.entities.ReplaceValue;
import com.dortarix.scanner.services.ScannerService;
import com.hsm.barcode.DecodeResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReplaceSettingsFragmentTest {
    private final ScannerApplication app = (ScannerApplication) RuntimeEnvironment.getApplication();
    private ScannerService service;
    private MainActivity activity;
    private ReplaceSettingsFragment screen;
    private ReplaceDao dao;

    /**
     * The rules are seeded before the activity is built so that the screen loads them. As the row
     * checks show, the arguments are from, to, active, regex and position: row 0 is active and not
     * a regex, row 1 is a regex and inactive.
     */
    @Before
    public void openTheScreen() {
        service = AppHost.start("Pixel 8", false);
        dao = app.appDatabase.replaceDao();
        dao.insert(AppDatabaseTest.rule("[0x1D]", "", true, false, 0));
        dao.insert(AppDatabaseTest.rule("^0+", "x", false, true, 1));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppHost.await(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) != null);
        ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content))
                .getPreferenceScreen().getPreference(8).performClick();
        AppHost.await(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ReplaceSettingsFragment);
        screen = (ReplaceSettingsFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        layout();
    }

    /**
     * A fixed 480 × 800 measure and layout makes the RecyclerView bind its view holders; without
     * it findViewHolderForAdapterPosition returns null and row() throws.
     */
    private void layout() {
        AppHost.await(() -> true);
        screen.list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.list.layout(0, 0, 480, 800);
    }

    private View row(int position) {
        return screen.list.findViewHolderForAdapterPosition(position).itemView;
    }

    private AlertDialog dialog() {
        // Waits for the newest dialog to be showing, so a dialog left over from earlier must be
        // cleared with ShadowDialog.reset before a second wait.
        AppHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Relays out after the button so rows reflect the adapter's update.
     */
    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        layout();
    }

    @Test
    public void listsTheStoredRules() {
        assertEquals("Replace characters", activity.getTitle().toString());
        assertEquals(2, screen.list.getAdapter().getItemCount());
        TextView to = row(0).findViewById(R.id.textTo);
        assertEquals("replace nothing", to.getText().toString());
        // An empty to-value is shown as the 15-character "replace nothing" carrying one StyleSpan.
        assertEquals(1, ((Spanned) to.getText()).getSpans(0, 15, StyleSpan.class).length);
        assertEquals(View.GONE, row(0).findViewById(R.id.textRegex).getVisibility());
        assertTrue(((SwitchCompat) row(0).findViewById(R.id.switchActive)).isChecked());
        assertEquals("^0+", ((TextView) row(1).findViewById(R.id.textFrom)).getText().toString());
        assertEquals(View.VISIBLE, row(1).findViewById(R.id.textRegex).getVisibility());
        assertFalse(((SwitchCompat) row(1).findViewById(R.id.switchActive)).isChecked());
    }

    @Test
    public void addedRuleIsStoredShownAndChangesTheNextScan() {
        screen.requireView().findViewById(R.id.floating_action_button).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editFrom)).setText("[0-9]{3}");
        ((EditText) dialog.findViewById(R.id.editTo)).setText("#");
        ((CheckBox) dialog.findViewById(R.id.checkRegex)).setChecked(true);
        // A one-element array lets the anonymous observer record the insert position.
        int[] inserted = {-1};
        screen.list.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
            }
        });
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(3, screen.list.getAdapter().getItemCount());
        // The new rule is appended after the two seeded ones, at position 2, and stored with
        // positon 2, active and marked as regex.
        assertEquals(2, inserted[0]);
        assertEquals("[0-9]{3}", ((TextView) row(2).findViewById(R.id.textFrom)).getText().toString());
        ReplaceValue stored = dao.getAll().get(2);
        assertTrue(stored.regex && stored.active);
        assertEquals(2, stored.positon);

        PreferenceHelper.put(app, "clipboard", "general.output");
        DecodeResult result = new DecodeResult();
        result.codeId = 'j';
        // Worked scan: the active "[0x1D]" rule removes the GS to give "0012345", the inactive
        // "^0+" rule is skipped, and "[0-9]{3}" → "#" turns "001" and "234" into "#", leaving
        // "##5".
        result.barcodeData = "0012\u001d345";
        service.onScanResult(result);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        AppHost.await(clipboard::hasPrimaryClip);
        assertEquals("##5", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void tappedRuleIsEditedOrDeletedThroughTheDialog() {
        // The id is captured so that the edited row can be reloaded and shown to be updated in
        // place, not added.
        int id = dao.getAll().get(1).id;
        row(1).findViewById(R.id.layout).performClick();
        AlertDialog dialog = dialog();
        assertEquals("^0+", ((EditText) dialog.findViewById(R.id.editFrom)).getText().toString());
        ((EditText) dialog.findViewById(R.id.editTo)).setText("y");
        ((SwitchCompat) dialog.findViewById(R.id.switchActive)).setChecked(true);
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        ReplaceValue edited = dao.getReplaceValueById(id);
        assertEquals("y", edited.toValue);
        assertTrue(edited.active && edited.regex);
        assertEquals(2, dao.getAll().size());
        assertEquals("y", ((TextView) row(1).findViewById(R.id.textTo)).getText().toString());

        // Clears the old dialog so dialog() waits for the newly opened one.
        ShadowDialog.reset();
        row(1).findViewById(R.id.layout).performClick();
        // The neutral button deletes: the list drops the row at once, and the stored row is gone
        // only after the looper is advanced.
        press(dialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(1, screen.list.getAdapter().getItemCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("[0x1D]"), dao.getAll().stream().map(value -> value.fromValue).toList());
    }

    @Test
    public void deleteCanBeUndone() {
        row(0).findViewById(R.id.buttonDelete).performClick();
        layout();
        assertEquals(1, screen.list.getAdapter().getItemCount());
        // The snackbar's undo action puts the rule back at its old position 0, both in the list
        // and in the table.
        activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        layout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, screen.list.getAdapter().getItemCount());
        assertEquals(2, dao.getAll().size());
        assertEquals("[0x1D]", ((TextView) row(0).findViewById(R.id.textFrom)).getText().toString());

        // Without undo, the deletion reaches the table after the five-second advance.
        row(1).findViewById(R.id.buttonDelete).performClick();
        layout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of("[0x1D]"), dao.getAll().stream().map(value -> value.fromValue).toList());
    }

    @Test
    public void twoDeletesInARowDeleteBothRules() {
        row(0).findViewById(R.id.buttonDelete).performClick();
        layout();
        // A second delete while the first is still pending removes both stored rules.
        row(0).findViewById(R.id.buttonDelete).performClick();
        layout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(List.of(), dao.getAll());
    }

    @Test
    public void ruleAddedOnThisVisitCanBeDeleted() {
        screen.requireView().findViewById(R.id.floating_action_button).performClick();
        AlertDialog dialog = dialog();
        ((EditText) dialog.findViewById(R.id.editFrom)).setText("new");
        press(dialog, DialogInterface.BUTTON_POSITIVE);
        // A rule inserted during this visit can be deleted too, leaving the two seeded rules.
        row(2).findViewById(R.id.buttonDelete).performClick();
        layout();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(2, dao.getAll().size());
    }

    @Test
    public void draggingStoresTheNewOrder() throws Exception {
        // Decoration index 1 is the ItemTouchHelper, and its callback is read through the private
        // mCallback field by reflection.
        ItemTouchHelper helper = (ItemTouchHelper) screen.list.getItemDecorationAt(1);
        Field field = ItemTouchHelper.class.getDeclaredField("mCallback");
        field.setAccessible(true);
        ItemTouchHelper.Callback callback = (ItemTouchHelper.Callback) field.get(helper);
        RecyclerView.ViewHolder first = screen.list.findViewHolderForAdapterPosition(0);
        assertTrue(callback.onMove(screen.list, first, screen.list.findViewHolderForAdapterPosition(1)));
        // clearView ends the drag, and only then are the new positions stored: after moving row 0
        // onto row 1, "^0+" is first with positon 0 and the other rule has 1.
        callback.clearView(screen.list, first);
        List<ReplaceValue> stored = dao.getAll();
        assertEquals("^0+", stored.get(0).fromValue);
        assertEquals(0, stored.get(0).positon);
        assertEquals(1, stored.get(1).positon);
    }
}
