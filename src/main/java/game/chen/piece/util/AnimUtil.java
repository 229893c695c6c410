/*
 * Declares an empty public class that has no fields, methods or behaviour.
 */
package game.chen.piece.util;

public class AnimUtil {
}
