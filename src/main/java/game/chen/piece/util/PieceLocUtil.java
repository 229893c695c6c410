/*
 * Classifies a piece index in a row-major square grid of num pieces whose side is span = (int)
 * Math.sqrt(num), and computes neighbour indices. Corner tests match one index each, edge tests
 * exclude the corners, and isMiddle is true only when no other test holds. Example with num 16:
 * corners 0, 3, 12, 15; top 1, 2; bottom 13, 14; left 4, 8; right 7, 11; middle 5, 6, 9, 10.
 */
package game.chen.piece.util;

public class PieceLocUtil {

    public static boolean isLeftTop(int index) {
        if (index == 0) {
            return true;
        } else {
            return false;
        }
    }


    public static boolean isLeftBottom(int index, int num) {
        int span = (int) Math.sqrt(num);
        if (index == num - span) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRightTop(int index, int num) {
        int span = (int) Math.sqrt(num);
        if (index == span - 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRightBottom(int index, int num) {
        if (index == num - 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isTop(int index, int num) {
        int span = (int) Math.sqrt(num);
        if (index > 0 && index < span - 1) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isBottom(int index, int num) {
        int span = (int) Math.sqrt(num);
        if (index < num - 1 && index > num - span) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isLeft(int index, int num) {
        int span = (int) Math.sqrt(num);
        if (index % span == 0 && !isLeftTop(index) && !isLeftBottom(index, num)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isRight(int index, int num) {
        int span = (int) Math.sqrt(num);
        if ((index + 1) % span == 0 && !isRightTop(index, num) && !isRightBottom(index, num)) {
            return true;
        } else {
            return false;
        }
    }

    public static boolean isMiddle(int index, int num) {
        if (isLeftTop(index) || isRightTop(index, num) || isLeftBottom(index, num) || isRightBottom(index, num)
                || isLeft(index, num) || isRight(index, num) || isTop(index, num) || isBottom(index, num)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * The neighbour helpers only add or subtract span or 1, with no range check, so callers must
     * first rule out the matching edge. On the top row getTopIndex is negative, and getLeftIndex
     * on a left-column piece returns the previous row's last piece.
     */
    public static int getTopIndex(int index, int num) {
        int span = (int) Math.sqrt(num);
        return index - span;
    }

    public static int getBottomIndex(int index, int num) {
        int span = (int) Math.sqrt(num);
        return index + span;
    }

    public static int getLeftIndex(int index) {
        return index - 1;
    }

    public static int getRightIndex(int index) {
        return index + 1;
    }

}
