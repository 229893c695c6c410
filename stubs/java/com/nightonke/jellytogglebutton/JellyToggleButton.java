/*
 * Stand-in for the JellyToggleButton library, which no registry serves here: a plain Switch that
 * reports each change of its state to the OnStateChangeListener, LEFT_TO_RIGHT when it turns on and
 * RIGHT_TO_LEFT when it turns off. A tap toggles it while it is clickable.
 */
package com.nightonke.jellytogglebutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

public class JellyToggleButton extends Switch {

    private OnStateChangeListener listener;

    public interface OnStateChangeListener {
        void onStateChange(float process, State state, JellyToggleButton jtb);
    }

    public JellyToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }

    @Override
    public void setChecked(boolean checked) {
        boolean changed = checked != isChecked();
        super.setChecked(checked);
        if (changed && listener != null) {
            listener.onStateChange(checked ? 1 : 0, checked ? State.LEFT_TO_RIGHT : State.RIGHT_TO_LEFT, this);
        }
    }
}
