/*
 * Row action callback: the type text picks the action, and position indexes the adaptor's list.
 */
package interfaces;

/**
 * An action inside a row ("uninstall", "details", "install", "delete", ...) with the row's
 * position in the list the adaptor shows.
 */
public interface OnGetItemPosition {
    void getItemPosition(String type, Integer position);
}
