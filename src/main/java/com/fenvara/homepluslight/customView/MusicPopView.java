package com.fenvara.homepluslight.customView;

import android.content.Context;
import android.view.View;

/**
 * The music pages create one and never show or call it, so it is a plain view.
 */
public class MusicPopView extends View {

    public MusicPopView(Context context) {
        super(context);
    }
}
