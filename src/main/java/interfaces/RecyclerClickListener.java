/*
 * Single-method tap callback for screens that host a list.
 */
package interfaces;

/**
 * A tap on a list row, reported with the row's position in the list the adaptor shows.
 */
public interface RecyclerClickListener {
    void onClickItem(int position);
}
