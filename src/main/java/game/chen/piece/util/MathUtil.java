package game.chen.piece.util;

import java.math.BigDecimal;
import java.util.Random;

public class MathUtil {

    private static final Random RANDOM = new Random();

    /**
     * a / b rounded half up to scale decimals.
     */
    public static double div(double a, double b, int scale) {
        return new BigDecimal(Double.toString(a))
                .divide(new BigDecimal(Double.toString(b)), scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }

    /**
     * A random tab direction.
     */
    public static boolean getRandom() {
        return RANDOM.nextBoolean();
    }

    /**
     * The same value for the same seed, from 0 to bound, both ends included (bound may be
     * negative: then from bound to 0).
     */
    public static int getRandom(int seed, int bound) {
        int value = new Random(seed).nextInt(Math.abs(bound) + 1);
        return bound < 0 ? -value : value;
    }

    /**
     * True when the truncated value equals the exact one.
     */
    public static boolean compareTo(int a, float b) {
        return a == b;
    }
}
