// Stand-in for the Android-PickerView (contrarywind) library: a small working replacement written from the app's calls.
package com.contrarywind.adapter;

/**
 * The items a WheelView shows.
 */
public interface WheelAdapter<T> {

    int getItemsCount();

    T getItem(int index);
}
