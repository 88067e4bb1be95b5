// Stand-in for the Android-PickerView (contrarywind) library: a small working replacement written from the app's calls.
package com.contrarywind.listener;

/**
 * Told the index of the item that settles in the centre of a WheelView.
 */
public interface OnItemSelectedListener {

    void onItemSelected(int index);
}
