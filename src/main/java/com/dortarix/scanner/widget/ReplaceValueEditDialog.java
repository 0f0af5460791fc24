/*
 * A dialog that fills four inputs from a ReplaceValue. OK writes the inputs back into that same
 * object and posts the result; Delete posts the unchanged object with the delete flag. Cancel
 * posts nothing, and the Delete button exists only for a rule that has a position.
 */
package com.dortarix.scanner.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.dortarix.scanner.R;
import com.dortarix.scanner.room.entities.ReplaceValue;

/**
 * Edits one replace rule; it answers with the fragment result "edit_dialog": the position (-1 for
 * a new rule), the edited item and whether it is to be deleted.
 */
public class ReplaceValueEditDialog extends DialogFragment {
    private final ReplaceValue item;
    private final int position;

    public ReplaceValueEditDialog(ReplaceValue item, int position) {
        this.item = item;
        this.position = position;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent, since the dialog builder adds the view itself.
        View view = requireActivity().getLayoutInflater().inflate(R.layout.dialog_replace_value, null);
        EditText editFrom = view.findViewById(R.id.editFrom);
        EditText editTo = view.findViewById(R.id.editTo);
        CheckBox checkRegex = view.findViewById(R.id.checkRegex);
        SwitchCompat switchActive = view.findViewById(R.id.switchActive);
        editFrom.setText(item.fromValue);
        editTo.setText(item.toValue);
        checkRegex.setChecked(item.regex);
        switchActive.setChecked(item.active);

        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext())
                .setTitle(position == -1 ? R.string.replace_add : R.string.replace_edit)
                .setView(view)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    // Changes the object passed to the constructor in place before answering, so
                    // the caller's reference sees the edits.
                    item.fromValue = editFrom.getText().toString();
                    item.toValue = editTo.getText().toString();
                    item.regex = checkRegex.isChecked();
                    item.active = switchActive.isChecked();
                    answer(false);
                })
                .setNegativeButton(android.R.string.cancel, null);
        // A new rule has nothing to delete, so it gets no Delete button.
        if (position != -1) {
            // Deleting skips copying the inputs, so the item keeps its values from before the
            // edit.
            builder.setNeutralButton(R.string.replace_delete, (dialog, which) -> answer(true));
        }
        return builder.create();
    }

    private void answer(boolean delete) {
        Bundle result = new Bundle();
        result.putInt("position", position);
        result.putSerializable("item", item);
        result.putBoolean("delete", delete);
        // Delivered to the listener registered under "edit_dialog" on the parent fragment manager;
        // Cancel never reaches this, so no result is posted.
        getParentFragmentManager().setFragmentResult("edit_dialog", result);
    }
}
