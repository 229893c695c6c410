/*
 * Adds nothing to the support library's DividerItemDecoration: it draws that class's default
 * divider for the given orientation.
 */
package game.chen.piece.setting;

import android.content.Context;
import android.support.v7.widget.DividerItemDecoration;

/**
 * Divider lines between the interval rows.
 */
public class MyDividerItemDecoration extends DividerItemDecoration {

    public MyDividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
