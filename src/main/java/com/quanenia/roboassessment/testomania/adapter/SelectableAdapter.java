package com.quanenia.roboassessment.testomania.adapter;

import android.support.v7.widget.RecyclerView;
import android.util.SparseBooleanArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Selection is keyed by adapter position, not by item, so positions must stay stable while
 * anything is selected.
 */
public abstract class SelectableAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    private static final String TAG = "c";

    /**
     * Sparse array to keep track of selected items
     */
    private SparseBooleanArray selectedItems;

    public SelectableAdapter() {
        selectedItems = new SparseBooleanArray();
    }

    /**
     * Check if an item at a given position is selected
     * @param position the adapter position to be checked
     * @return true if selected, otherwise false
     */
    public boolean isSelected(int position) {
        return getSelectedItems().contains(position);
    }

    /**
     * Clear all selected items from the adapter
     */
    public void clearSelections() {
        // The positions are copied before clear(); iterating afterwards would otherwise see an
        // empty selection.
        List<Integer> selection = getSelectedItems();
        selectedItems.clear();
        for (Integer i : selection) {
            notifyItemChanged(i);
        }
    }

    /**
     * Toggle the selected status of a given position.
     * @param position position to be toggled.
     */
    public void toggleSelection(int position) {
        // Unknown positions count as unselected. Deselecting deletes the key rather than storing
        // false, so size() and keyAt() only ever see selected positions.
        if (selectedItems.get(position, false)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemChanged(position);
    }

    /**
     * Returns the items currently selected in the adapter.
     * @return List with adapter positions of the currently selected views
     */
    public List<Integer> getSelectedItems() {
        // SparseBooleanArray keeps keys sorted, so positions come back in ascending order. The
        // list is empty when nothing is selected.
        List<Integer> items = new ArrayList<>(selectedItems.size());
        for (int i = 0; i < selectedItems.size(); i++) {
            items.add(selectedItems.keyAt(i));
        }
        return items;
    }
}
