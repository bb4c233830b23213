/*
 * Check-box callback, sent after the row's model already holds the new state.
 */
package interfaces;

/**
 * A row's check box changed; the adaptor has already stored the new state on its model.
 */
public interface OnItemChecked {
    void onItemSelectedAtPosition(boolean isSelected, Integer position);
}
