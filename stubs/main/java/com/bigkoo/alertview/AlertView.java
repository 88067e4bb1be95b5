// Stand-in for the AlertView (bigkoo) library: a small working replacement written from the app's calls.
package com.bigkoo.alertview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Shows a title, a message and buttons on an AlertDialog. The cancel text becomes the negative
 * button; the destructive and other texts, in that order, take the positive and neutral buttons
 * (an AlertDialog has no more). The listener is told the button's place in that order, or -1 for
 * cancel; every button closes the dialog.
 */
public class AlertView {

    public enum Style {
        Alert
    }

    public interface OnItemClickListener {
        void onItemClick(Object o, int position);
    }

    private final AlertDialog dialog;

    public AlertView(String title, String msg, String cancel, String[] destructive, String[] others,
                     Context context, Style style, final OnItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setMessage(msg);
        if (cancel != null) {
            builder.setNegativeButton(cancel, click(listener, -1));
        }
        int position = 0;
        for (String[] texts : new String[][]{destructive, others}) {
            if (texts == null) {
                continue;
            }
            for (String text : texts) {
                if (position == 0) {
                    builder.setPositiveButton(text, click(listener, position));
                } else if (position == 1) {
                    builder.setNeutralButton(text, click(listener, position));
                }
                position++;
            }
        }
        dialog = builder.create();
    }

    private DialogInterface.OnClickListener click(final OnItemClickListener listener, final int position) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                if (listener != null) {
                    listener.onItemClick(AlertView.this, position);
                }
            }
        };
    }

    public void show() {
        dialog.show();
    }
}
