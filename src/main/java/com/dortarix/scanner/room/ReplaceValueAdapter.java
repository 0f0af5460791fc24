/*
 * RecyclerView adapter that shows replacement rules as rows: search text, replacement, an active
 * switch, a regex marker and a delete button. Row clicks and delete presses go to the OnItemClick
 * listener with the row's position. getItemCount and onBindViewHolder read items directly, so both
 * fields must be set before the list is shown or used. SimpleItemTouchHelperCallback lets rows be
 * dragged up and down. It hands each move and the final release to an ItemMoveCallback and leaves
 * any change to items to that callback.
 */
package com.dortarix.scanner.room;

import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dortarix.scanner.R;
import com.dortarix.scanner.room.entities.ReplaceValue;

import java.util.ArrayList;

public final class ReplaceValueAdapter extends RecyclerView.Adapter {
    /**
     * Read on every count and bind; a null list makes getItemCount throw.
     */
    public ArrayList<ReplaceValue> items;
    public OnItemClick onItemClickListener;

    /**
     * The boolean returned by onItemMove goes straight back to ItemTouchHelper through onMove,
     * telling it whether the move was accepted.
     */
    public interface ItemMoveCallback {
        boolean onItemMove(int from, int to);

        void onItemReleased();
    }

    public static final class SimpleItemTouchHelperCallback extends ItemTouchHelper.Callback {
        public ItemMoveCallback callback;

        public SimpleItemTouchHelperCallback(ItemMoveCallback callback) {
            this.callback = callback;
        }

        /** Resets the dragged item's elevation, translation and alpha, then notifies the callback. */
        @Override
        public final void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            View view = viewHolder.itemView;
            // ItemTouchHelper saves the row's elevation under this tag while it lifts the row for
            // dragging. The value is restored only when it is a Float; otherwise the elevation is
            // left as it is.
            Object tag = view.getTag(R.id.item_touch_helper_previous_elevation);
            if (tag instanceof Float) {
                float floatValue = ((Float) tag).floatValue();
                ViewCompat.setElevation(view, floatValue);
            }
            view.setTag(R.id.item_touch_helper_previous_elevation, null);
            view.setTranslationX(0.0f);
            view.setTranslationY(0.0f);
            // Reset after every drag so a row left faded or shifted is not reused as it is;
            // onItemReleased runs last, once the view is back to normal.
            viewHolder.itemView.setAlpha(1.0f);
            this.callback.onItemReleased();
        }

        @Override
        public final int getMovementFlags(RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder) {
            // Up and down are drag flags and the swipe flags are 0, so rows can be reordered but
            // never swiped, and onSwiped is never reached.
            return ItemTouchHelper.Callback.makeMovementFlags(ItemTouchHelper.UP | ItemTouchHelper.DOWN, 0);
        }

        @Override
        public final boolean onMove(RecyclerView recyclerView,
                RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            // Both values are positions at the time of the move. For example, dragging row 2 over
            // row 1 calls onItemMove(2, 1).
            return this.callback.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }

        @Override
        public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    public static final class ViewHolder extends RecyclerView.ViewHolder {
        public final Button buttonDelete;
        public final View layout;
        public final SwitchCompat switchActive;
        public final TextView textFrom;
        public final TextView textRegex;
        public final TextView textTo;

        public ViewHolder(View view) {
            super(view);
            this.layout = view.findViewById(R.id.layout);
            this.textFrom = (TextView) view.findViewById(R.id.textFrom);
            this.textTo = (TextView) view.findViewById(R.id.textTo);
            this.switchActive = (SwitchCompat) view.findViewById(R.id.switchActive);
            this.buttonDelete = (Button) view.findViewById(R.id.buttonDelete);
            this.textRegex = (TextView) view.findViewById(R.id.textRegex);
        }
    }

    public interface OnItemClick {
        void onItemClicked(int position);

        void onDeleted(int position, View view);
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ViewHolder holder = (ViewHolder) viewHolder;
        ReplaceValue replaceValue = this.items.get(position);
        holder.textFrom.setText(replaceValue.fromValue);
        TextView textView = holder.textTo;
        String string = replaceValue.toValue;
        // TextUtils.isEmpty already covers null. A null or empty replacement is shown as the
        // replace_nothing string in italics instead of a blank field.
        if (string != null && !TextUtils.isEmpty(string)) {
            textView.setText(replaceValue.toValue);
        } else {
            textView.setText(Html.fromHtml("<i>" + textView.getContext().getString(R.string.replace_nothing) +"</i>", Html.FROM_HTML_MODE_COMPACT));
        }
        // No checked-change listener is attached, so flipping the switch changes only the view,
        // not the ReplaceValue or the listener.
        holder.switchActive.setChecked(replaceValue.active);
        holder.textRegex.setVisibility(replaceValue.regex ? View.VISIBLE : View.GONE);
        // The listeners report the row's current position, which moves when rows above it are
        // removed or inserted without a rebind.
        holder.layout.setOnClickListener(v -> onItemClickListener.onItemClicked(holder.getAdapterPosition()));
        holder.buttonDelete.setOnClickListener(v -> onItemClickListener.onDeleted(holder.getAdapterPosition(), v));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false so RecyclerView can add the row itself while the parent's layout
        // params still apply.
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_replace_value, viewGroup, false));
    }
}
