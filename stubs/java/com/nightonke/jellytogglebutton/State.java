/*
 * Stand-in for the JellyToggleButton library's State, which no registry serves here: the direction
 * of a change, LEFT_TO_RIGHT turning the button on and RIGHT_TO_LEFT turning it off.
 */
package com.nightonke.jellytogglebutton;

public enum State {
    LEFT_TO_RIGHT,
    RIGHT_TO_LEFT
}
