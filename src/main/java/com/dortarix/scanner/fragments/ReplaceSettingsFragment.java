/*
 * Shows the stored replace rules in a reorderable list and keeps that list and the database in
 * step. Rules are loaded once from the DAO into the adapter's items. Taps and the floating button
 * open an edit dialog whose result comes back under the "edit_dialog" key and is applied both in
 * memory and through the DAO. Dragging swaps items in memory and writes every position back on
 * release. Deleting removes the item from the list at once, but the row is deleted only when the
 * snackbar closes without Undo, so Undo just reinserts the in-memory item.
 */
package com.dortarix.scanner.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.dortarix.scanner.R;
import com.dortarix.scanner.ScannerApplication;
import com.dortarix.scanner.room.ReplaceDao;
import com.dortarix.scanner.room.ReplaceValueAdapter;
import com.dortarix.scanner.room.entities.ReplaceValue;
import com.dortarix.scanner.widget.ReplaceValueEditDialog;

import java.util.ArrayList;
import java.util.Collections;

public class ReplaceSettingsFragment extends Fragment implements FragmentWithHelp {
    ReplaceDao replaceDao;
    ReplaceValueAdapter adapter;
    RecyclerView list;

    /**
     * Holds the most recent deletion for Undo; each snackbar deletes the rule that it was shown
     * for.
     */
    ReplaceValue recentlyRemovedItem;
    /**
     * Index the removed item had, so undoDelete can put it back in place; deleting index 1 of
     * [A,B,C] leaves [A,C], and Undo restores [A,B,C].
     */
    int recentlyRemoveIndex;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_replace, container, false);

        // The DAO comes from the database held by the application object; the getAll call below
        // reads it on the calling thread before the list is shown.
        replaceDao = ((ScannerApplication) requireContext().getApplicationContext()).appDatabase.replaceDao();

        adapter = new ReplaceValueAdapter();
        // Starts empty and is filled once the listeners are set up; every handler below reads and
        // edits this one list by index.
        adapter.items = new ArrayList<>();

        adapter.onItemClickListener = new ReplaceValueAdapter.OnItemClick() {
            @Override
            public void onDeleted(int position, View view) {
                deleteItem(position, view);
            }

            @Override
            public void onItemClicked(int position) {
                ReplaceValue item = adapter.items.get(position);

                FragmentManager fragmentManager = requireActivity()
                        .getSupportFragmentManager();
                // The dialog gets the current index so its result can replace this exact entry.
                ReplaceValueEditDialog dialog = new ReplaceValueEditDialog(item,
                        position);
                dialog.show(fragmentManager, "edit_dialog");
            }
        };
        adapter.items.addAll(replaceDao.getAll());

        list = view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(requireContext()));
        list.addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));

        list.setAdapter(adapter);
        ItemTouchHelper.Callback callback = new ReplaceValueAdapter.SimpleItemTouchHelperCallback(
                new ReplaceValueAdapter.ItemMoveCallback() {
                    @Override
                    public boolean onItemMove(int fromPosition, int toPosition) {
                        // Only the in-memory order changes while dragging; the database sees the
                        // new order in onItemReleased.
                        Collections.swap(adapter.items, fromPosition, toPosition);
                        adapter.notifyItemMoved(fromPosition, toPosition);
                        return true;
                    }

                    @Override
                    public void onItemReleased() {
                        // Persist the new order once dragging has finished
                        for (int i = 0; i < adapter.items.size(); i++) {
                            adapter.items.get(i).positon = i;
                            replaceDao.update(adapter.items.get(i));
                            adapter.notifyItemChanged(i);
                        }
                    }
                });
        ItemTouchHelper touchHelper = new ItemTouchHelper(callback);
        touchHelper.attachToRecyclerView(list);

        ExtendedFloatingActionButton fab = view.findViewById(R.id.floating_action_button);
        fab.setOnClickListener((button) -> {
            ReplaceValue item = new ReplaceValue();
            item.active = true;
            FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
            // Index -1 marks a new rule, which handleEditDialogResult inserts instead of updating.
            ReplaceValueEditDialog dialog = new ReplaceValueEditDialog(item, -1);
            dialog.show(fragmentManager, "edit_dialog");
        });

        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        // Bound to this fragment's lifecycle, so results are delivered only while it is at least
        // started.
        fragmentManager.setFragmentResultListener("edit_dialog", this, (requestKey, result) -> {
            handleEditDialogResult(requestKey, result);
        });

        return view;
    }

    @SuppressLint("NotifyDataSetChanged")
    private void deleteItem(int position, View view) {
        ReplaceValue removedItem = recentlyRemovedItem = adapter.items.get(position);
        recentlyRemoveIndex = position;
        adapter.items.remove(position);
        // Posting the refresh to the list runs it after the current swipe or dialog callback
        // returns, not inside it.
        list.post(() -> {
            adapter.notifyDataSetChanged();
        });

        Snackbar snackbar = Snackbar.make(view,
                "Item was deleted!",
                Snackbar.LENGTH_LONG);
        snackbar.setAction("Undo", (button) -> {
            undoDelete();
        });
        snackbar.addCallback(new Snackbar.Callback() {
            @Override
            public void onDismissed(Snackbar transientBottomBar, int event) {
                super.onDismissed(transientBottomBar, event);
                // Detaching the callback makes this handler run once per snackbar.
                transientBottomBar.removeCallback(this);
                // Only remove from the database if the user did not undo
                if (event != DISMISS_EVENT_ACTION) {
                    replaceDao.delete(removedItem);
                }
            }
        });
        snackbar.show();
    }

    private void notifyItemChangedAt(int position) {
        adapter.notifyItemChanged(position);
    }

    /**
     * Applies the edit dialog's bundle. Position -1 appends and inserts; otherwise the delete flag
     * chooses between deleteItem and replacing the entry in place. A missing position key reads as
     * 0.
     */
    private void handleEditDialogResult(String requestKey, Bundle bundle) {
        int position = bundle.getInt("position");
        boolean delete = bundle.getBoolean("delete", false);
        ReplaceValue changedItem = (ReplaceValue) bundle.getSerializable("item");
        if (position == -1) {
            // New rules go last: with three rules, the new one gets positon 3 and, after the add,
            // is announced at index 4 - 1 = 3.
            changedItem.positon = adapter.items.size();
            adapter.items.add(changedItem);
            // insert returns the row id as a long, which is narrowed to int for the id field.
            changedItem.id = (int) replaceDao.insert(changedItem);
            list.post(() -> {
                int idx = adapter.items.size() - 1;
                adapter.notifyItemInserted(idx);
            });
        } else {
            if (delete) {
                // The list view serves as the snackbar's anchor view.
                deleteItem(position, requireView().findViewById(R.id.list));
            } else {
                adapter.items.set(position, changedItem);
                replaceDao.update(changedItem);
                list.post(() -> notifyItemChangedAt(position));
            }
        }
    }

    /**
     * Only the in-memory list is restored; the row still exists because a dismissal with
     * DISMISS_EVENT_ACTION skips replaceDao.delete.
     */
    private void undoDelete() {
        adapter.items.add(recentlyRemoveIndex, recentlyRemovedItem);
        list.post(() -> adapter.notifyItemInserted(recentlyRemoveIndex));
    }

    @Override
    public String getTitle() {
        return getString(R.string.fragment_title_replace_characters);
    }

    @Override
    public boolean hasHelp() {
        return true;
    }

    @Override
    public String getHelpPath() {
        return "replace.html";
    }
}
