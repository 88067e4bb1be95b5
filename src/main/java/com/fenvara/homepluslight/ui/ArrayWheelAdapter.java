package com.fenvara.homepluslight.ui;

import com.contrarywind.adapter.WheelAdapter;

import java.util.List;

/**
 * Shows the items of a List on a WheelView.
 */
public class ArrayWheelAdapter<T> implements WheelAdapter<T> {
    private List<T> items;

    public ArrayWheelAdapter(List<T> items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.size();
    }

    @Override
    public T getItem(int index) {
        return items.get(index);
    }
}
