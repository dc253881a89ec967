package app.dialog;

/**
 * Callback that receives the position of a chosen item.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position);
}
