/*
 * Static helpers decode, scale and crop images, encode a bitmap as PNG bytes, and cut a board
 * image into per-piece bitmaps. clipBitmap is the main path. For each PieceSplit it paints the
 * source through the outline from PiecePathUtil onto a full-size canvas and strokes a border. It
 * then crops the piece's bounding box, which the getBm* helpers widen by outer on some sides and
 * getClipWidth/getClipHeight round out to whole pixels. The crop's position is offset by the
 * margins, and getX, getY and getRotate add a scatter position and rotation, each taken from
 * MathUtil.getRandom with the piece index. Sampled decoding runs two passes around
 * calculateInSampleSize: bounds first, then pixels.
 */
package game.chen.piece.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;

import game.chen.piece.R;
import game.chen.piece.entity.PieceSplit;
import game.chen.piece.game.ClipPieceBitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class BitmapUtil {
    /**
     * reqWidth is used for both width and height, so sampling aims at a reqWidth square whatever
     * the image's aspect ratio.
     */
    public static Bitmap decodeSampledBitmapFromResource(byte[] images, int reqWidth) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(images,0,images.length, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqWidth);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeByteArray(images,0,images.length, options);
    }

    /**
     * Same two-pass sampled decode as the byte-array overload, reading the image from a file path
     * instead.
     */
    public static Bitmap decodeSampledBitmapFromResource(String file, int reqWidth) {
        // 第一次解析将inJustDecodeBounds设置为true，来获取图片大小
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, options);
        // 调用上面定义的方法计算inSampleSize值
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqWidth);
        // 使用获取到的inSampleSize值再次解析图片
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, options);
    }

    /**
     * Returns 1 when the image already fits on both sides, or when only one side exceeds the
     * request, because the loop then fails its first test. Otherwise it returns a power of two
     * that keeps both decoded sides at or above the request. Example: a 4000x3000 image with 500
     * requested has halves 2000 and 1500. The factor goes 1 -> 2 -> 4, then 1500/4=375 fails, so 4
     * is returned and the decode is 1000x750.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // 源图片的高度和宽度
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            // Testing the halves before doubling means the loop only doubles when the doubled
            // factor still leaves each side at or above the request.
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // 在保证解析出的bitmap宽高分别大于目标尺寸宽高的前提下，取可能的inSampleSize的最大值
            while ((halfHeight / inSampleSize) >= reqHeight
                    && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Stretches source to exactly width by height with independent x and y factors, so the aspect
     * ratio is not kept. The factors come from MathUtil.div with 6 as its last argument, and
     * passing true asks for filtered scaling.
     */
    public static Bitmap getBitmap(Bitmap source, int width, int height) {
        float scaleWidth = (float) MathUtil.div(width, source.getWidth(), 6);
        float scaleHeight = (float) MathUtil.div(height, source.getHeight(),6);
        Matrix matrix = new Matrix();   //创建操作图片用的Matrix对象
        matrix.postScale(scaleWidth, scaleHeight);         //设置缩放比例
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);   //创建并返回缩放后的新的Bitmap

    }

    /**
     * Decodes the bytes with getBitmap(byte[]) and then applies the same independent x and y
     * stretch as the Bitmap overload.
     */
    public static Bitmap getBitmap(byte[] images, int width, int height) {
        Bitmap source = getBitmap(images);
        float scaleWidth = (float) MathUtil.div(width, source.getWidth(), 6);
        float scaleHeight = (float) MathUtil.div(height, source.getHeight(),6);
        Matrix matrix = new Matrix();   //创建操作图片用的Matrix对象
        matrix.postScale(scaleWidth, scaleHeight);         //设置缩放比例
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);   //创建并返回缩放后的新的Bitmap

    }

    /**
     * Crops the centered square of the decoded image and scales it uniformly to width by width.
     * Example: an 800x600 image keeps the 600x600 square at x=100, y=0, since (800-600)/2=100.
     */
    public static Bitmap getBitmap(byte[] images, int width) {
        Bitmap source = getBitmap(images);
        int w, h;
        int x, y;
        // 裁剪出居中的正方形区域
        if (source.getWidth() > source.getHeight()) {
            h = source.getHeight();
            w = source.getHeight();
            x = (source.getWidth() - w) / 2;
            y = 0;
        } else {
            h = source.getWidth();
            w = source.getWidth();
            x = 0;
            y = (source.getHeight() - h) / 2;
        }
        // Integer halving puts an odd leftover pixel on the far side; for example, an 801-wide
        // image gives x=100 and leaves 101 columns on the right.
        Bitmap s = Bitmap.createBitmap(source, x, y, w, h);

        // One factor for both axes keeps the cropped square square after scaling.
        float scale = (float) MathUtil.div(width, s.getWidth(), 6);
        Matrix matrix = new Matrix();   //创建操作图片用的Matrix对象
        matrix.postScale(scale, scale);         //设置缩放比例
        return Bitmap.createBitmap(s, 0, 0, s.getWidth(), s.getHeight(), matrix, true);   //创建并返回缩放后的新的Bitmap
    }

    /**
     * Encodes as lossless PNG; the quality argument 100 is ignored for PNG, so the bytes keep
     * every pixel including alpha.
     */
    public static byte[] img(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * Decodes the whole array at full resolution with default options; the other byte-array
     * getBitmap overloads build on this.
     */
    public static Bitmap getBitmap(byte[] images) {
        return BitmapFactory.decodeByteArray(images, 0, images.length);
    }

    /**
     * Builds one ClipPieceBitmap per split, in list order. marginLeft and marginTop are bands
     * around the source inside the layout area. outer is added to the crop on each side whose Out
     * flag is set and whose Line flag is not. The split count is treated as a span*span grid with
     * span=(int)sqrt(num).
     */
    public static List<ClipPieceBitmap> clipBitmap(Context context, Bitmap source, List<PieceSplit> list, float marginLeft, float marginTop, float outer) {
        int width = source.getWidth();
        int height = source.getHeight();
        List<ClipPieceBitmap> outList = new ArrayList<>();
        int num = list.size();

        // The layout area is the source plus a margin on both sides; for example, a 600-wide
        // source with marginLeft 100 gives maxWidth 800. getX and getY place scatter positions
        // inside it.
        int maxWidth = (int) (width + marginLeft + marginLeft);
        int maxHeight = (int) (height + marginTop + marginTop);

        // Border width shrinks for denser grids. Under 49 pieces it keeps the dimension value,
        // from 49 to 63 it is halved, and from 64 on it is 1 pixel; the zero test only turns a
        // zero dimension into 1.
        float split_border_width = context.getResources().getDimension(R.dimen.pic_borden_width);
        if (num < 49) {

        } else if (num < 64) {
            if (split_border_width / 2f == 0) {
                split_border_width = 1;
            } else {
                split_border_width = split_border_width / 2f;
            }
        } else {
            split_border_width = 1;
        }

        // Both flags start true and are flipped before first use, so the first piece gets false,
        // the next true, and so on. They always hold the same value and make consecutive pieces
        // alternate sides in getX and getY.
        boolean isTop = true;
        boolean isLeft = true;
        for (PieceSplit split : list) {
            if (isTop == false) {
                isTop = true;
            } else {
                isTop = false;
            }
            if (isLeft == false) {
                isLeft = true;
            } else {
                isLeft = false;
            }

            ClipPieceBitmap clipPieceBitmap = new ClipPieceBitmap();
            // Each piece paints the whole source through its outline onto a fresh transparent
            // bitmap the size of the source. Pixels outside the path stay clear, and the outline
            // keeps its board coordinates for the crop below.
            Path path = PiecePathUtil.getPath(split);
            Bitmap bm = Bitmap.createBitmap(source, 0, 0, width, height);
            BitmapShader bitmapShader = new BitmapShader(bm, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Bitmap bitmapBig = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmapBig);
            Paint paint = new Paint();

            paint.setStyle(Paint.Style.FILL);
            paint.setAntiAlias(true);
            paint.setShader(bitmapShader);
            canvas.drawPath(path, paint);
            // The border is stroked after the fill on the same path, so it is drawn over the image
            // pixels along the outline.
            Paint paintBorder = new Paint();
            paintBorder.setColor(context.getResources().getColor(R.color.gray_white));
            paintBorder.setStyle(Paint.Style.STROKE);
            paintBorder.setAntiAlias(true);
            paintBorder.setStrokeWidth(split_border_width);
            canvas.drawPath(path, paintBorder);

            // The crop is the split's cell widened by outer on outward sides. x and y are
            // truncated to int, which moves a fractional edge left or up, and the clip helpers
            // round the size out to compensate.
            int bmClipX = (int) getBmX(split, outer);
            int bmClipY = (int) getBmY(split, outer);
            int bmClipWidth = getClipWidth(split, outer, num, width);
            int bmClipHeight = getClipHeight(split, outer, num, height);
            Bitmap bitmapOut = Bitmap.createBitmap(bitmapBig, bmClipX, bmClipY, bmClipWidth, bmClipHeight);
            clipPieceBitmap.setBitmap(bitmapOut);
            // The stored position is the crop origin plus the margins, which puts it in the same
            // layout coordinates as the getX and getY scatter positions.
            clipPieceBitmap.setX(bmClipX + marginLeft);
            clipPieceBitmap.setY(bmClipY + marginTop);
            clipPieceBitmap.setIndex(split.getIndex());

            // The margins are truncated to int before the placement helpers compare them with the
            // clip size.
            int x = getX(split, isLeft, maxWidth, bmClipWidth, (int) marginTop, bmClipHeight, (int) marginLeft);

            int y = getY(split, isTop, maxHeight, bmClipWidth, (int) marginTop, bmClipHeight, (int) marginLeft);

            clipPieceBitmap.setAnimX(x);
            clipPieceBitmap.setAnimY(y);
            clipPieceBitmap.setRotate(getRotate(split));

            outList.add(clipPieceBitmap);
        }
        return outList;
    }

    /**
     * Multiplies the value MathUtil.getRandom gives for index*2345 with bound 3 by 90, so the
     * rotation is a whole number of quarter turns.
     */
    private static int getRotate(PieceSplit split) {
        int rotate = MathUtil.getRandom(split.getIndex() * 2345, 3);
        return rotate * 90;
    }

    /**
     * Picks the scatter x in layout coordinates. Even indices go into a side band only when
     * marginTop exceeds the clip height and the clip width is under marginLeft. Every other case
     * draws x over the whole layout width minus the piece width.
     */
    private static int getX(PieceSplit split, boolean isLeft, int maxWidth, int bmClipWidth, int marginTop, int bmClipHeight,
                             int marginLeft) {
        int x = 0;
        if (marginTop == bmClipHeight) {
            x = MathUtil.getRandom(split.getIndex() * 2345, maxWidth - bmClipWidth);
        } else if (marginTop < bmClipHeight) {
            x = MathUtil.getRandom(split.getIndex() * 2345, maxWidth - bmClipWidth);
        } else {
            if (bmClipWidth == marginLeft) {
                x = MathUtil.getRandom(split.getIndex() * 2345, maxWidth - bmClipWidth);
            } else if (bmClipWidth < marginLeft) {
                if (split.getIndex() % 2 == 0) {

                    if (isLeft == true) {
                        x = MathUtil.getRandom(split.getIndex() * 2345, marginLeft - bmClipWidth);
                    } else {
                        // Example: maxWidth 800, marginLeft 100 and a 60-wide clip give x of 700
                        // plus a value bounded by 40, inside the right band.
                        x = maxWidth - marginLeft + MathUtil.getRandom(split.getIndex() * 2345, marginLeft - bmClipWidth);
                    }
                } else {
                    x = MathUtil.getRandom(split.getIndex() * 2345, maxWidth - bmClipWidth);
                }
            } else {
                x = MathUtil.getRandom(split.getIndex() * 2345, maxWidth - bmClipWidth);
            }
        }
        return x;
    }

    /**
     * Picks the scatter y in the top or bottom margin band, or in some cases anywhere in the
     * height. When the clip height equals marginTop, the piece fits the band exactly at 0 or
     * maxHeight - bmClipHeight.
     */
    private static int getY(PieceSplit split, boolean isTop, int maxHeight, int bmClipWidth, int marginTop, int bmClipHeight,
                            int marginLeft) {
        int y = 0;
        if (marginTop == bmClipHeight) {
            if (isTop == true) {
                y = 0;
            } else {
                y = maxHeight - bmClipHeight;
            }
        } else {
            // A piece taller than the band uses a negative y at the top so it sticks out above the
            // layout. At the bottom it starts at the band's edge. Example: marginTop 40, a 70-tall
            // clip and maxHeight 680 give minus a value bounded by 30, or 640 plus one bounded by
            // 30.
            if (marginTop < bmClipHeight) {
                if (isTop == true) {
                    y = -MathUtil.getRandom(split.getIndex() * 2345, bmClipHeight - marginTop);
                } else {
                    y = maxHeight - marginTop + MathUtil.getRandom(split.getIndex() * 2345, bmClipHeight - marginTop);
                }
            } else {
                // From here on marginTop is larger than the clip height.
                if (bmClipWidth == marginLeft) {
                    if (isTop == true) {
                        y = -MathUtil.getRandom(split.getIndex() * 2345, bmClipWidth - marginTop);
                    } else {
                        y = maxHeight - marginTop + MathUtil.getRandom(split.getIndex() * 2345, bmClipWidth - marginTop);
                    }
                } else {
                    // These conditions match getX's side-band branch. Indices that are multiples
                    // of 4 (all even) get a side-band x with y anywhere in the height. Other even
                    // indices get a side-band x with a top- or bottom-band y, and odd indices get
                    // a random x with a band y.
                    if (bmClipWidth < marginLeft) {
                        if (split.getIndex() % 4 == 0) {
                            y = MathUtil.getRandom(split.getIndex() * 2345, maxHeight - bmClipHeight);
                        } else {
                            if (isTop == true) {
                                // Bounding y by marginTop - bmClipHeight keeps the piece's lower
                                // edge within the top band.
                                y = MathUtil.getRandom(split.getIndex() * 2345, marginTop - bmClipHeight);
                            } else {
                                y = maxHeight - marginTop + MathUtil.getRandom(split.getIndex() * 2345, marginTop - bmClipHeight);
                            }
                        }
                    } else {
                        if (isTop == true) {
                            y = MathUtil.getRandom(split.getIndex() * 2345, marginTop - bmClipHeight);
                        } else {
                            y = maxHeight - marginTop + MathUtil.getRandom(split.getIndex() * 2345, marginTop - bmClipHeight);
                        }
                    }
                }
            }
        }
        return y;
    }

    /**
     * Cell width plus outer for each horizontal side that is out and not a line. Example: left
     * 100, right 200 and outer 20 with both sides out gives 140.
     */
    private static float getBmWidth(PieceSplit split, float outer) {
        float bmWidth = (split.getRight() - split.getLeft());
        if (!split.isLeftLine() && split.isLeftOut()) {
            bmWidth = bmWidth + outer;
        }
        if (!split.isRightLine() && split.isRightOut()) {
            bmWidth = bmWidth + outer;
        }
        return bmWidth;
    }

    /**
     * Same rule vertically: cell height plus outer for the top and bottom sides that are out and
     * not lines.
     */
    private static float getBmHeight(PieceSplit split, float outer) {
        float bmHeight = (split.getBottom() - split.getTop());

        if (!split.isTopLine() && split.isTopOut()) {
            bmHeight = bmHeight + outer;
        }
        if (!split.isBottomLine() && split.isBottomOut()) {
            bmHeight = bmHeight + outer;
        }
        return bmHeight;
    }

    /**
     * Moves the left edge out by outer under the same left-side condition as getBmWidth. For the
     * 100..200 example with outer 20, that gives x 80 and width 140, covering 80..220.
     */
    private static float getBmX(PieceSplit split, float outer) {
        float bmX = split.getLeft();
        if (!split.isLeftLine() && split.isLeftOut()) {
            bmX = bmX - outer;
        }
        return bmX;
    }

    /**
     * Moves the top edge up by outer under the top-side condition; the bottom extension is added
     * only in getBmHeight.
     */
    private static float getBmY(PieceSplit split, float outer) {
        float bmY = split.getTop();
        if (!split.isTopLine() && split.isTopOut()) {
            bmY = bmY - outer;
        }
        return bmY;
    }

    /**
     * Rounds a fractional height up by one pixel, and middle rows add one more for a fractional
     * top. Bottom-row pieces instead stretch to the bitmap bottom, so rows together cover the full
     * height despite truncation.
     */
    private static int getClipHeight(PieceSplit split , float outer, int num, int height) {
        // span is the truncated grid side; with num 16 it is 4, so indices 0..3 are the top row
        // and 12..15 the bottom row.
        int span = (int) Math.sqrt(num);

        float bmHeight = getBmHeight(split, outer);
        float bmY = getBmY(split, outer);
        int bmClipY = (int) bmY;
        int bmClipHeight = (int) bmHeight;
        // The top row rounds up only the height; the middle-row branch below also adds one when
        // truncating y dropped a fraction.
        if (split.getIndex() >= 0 && split.getIndex() <= (span - 1)) {
            if (MathUtil.compareTo(bmClipHeight, bmHeight) == false) {
                bmClipHeight = bmClipHeight + 1;
            }
        } else if ((split.getIndex() <= (num - 1) && split.getIndex() >= (num - span))) {
            // Example: height 800 and bmClipY 597 give 203, so the crop ends exactly at the
            // source's last row.
            bmClipHeight = height - bmClipY;
        } else {
            // Example: bmY 149.5 and bmHeight 50.5 truncate to 149 and 50. If both compareTo calls
            // return false, the height becomes 52 and covers rows 149 to 200.
            if (MathUtil.compareTo(bmClipHeight, bmHeight) == false) {
                bmClipHeight = bmClipHeight + 1;
            }
            if (MathUtil.compareTo(bmClipY, bmY) == false) {
                bmClipHeight = bmClipHeight + 1;
            }
        }
        return bmClipHeight;
    }

    /**
     * Applies the getClipHeight rounding to columns. The first column rounds up only the width,
     * the last column stretches to the source's right edge, and inner columns also add one for a
     * truncated x. The three outer branches split by row but repeat this column rule.
     */
    private static int getClipWidth(PieceSplit split, float outer, int num, int width) {
        float bmX = getBmX(split, outer);
        int bmClipX = (int) bmX;

        int span = (int) Math.sqrt(num);
        float bmWidth = getBmWidth(split, outer);
        int bmClipWidth = (int) bmWidth;
        if ((split.getIndex() >= 0 && split.getIndex() <= (span - 1))) {
            if (split.getIndex() == 0) {
                if (MathUtil.compareTo(bmClipWidth, bmWidth) == false) {
                    bmClipWidth = bmClipWidth + 1;
                }
            } else {
                if (split.getIndex() == (span - 1)) {
                    // Example: width 600 and bmClipX 452 give 148, so the crop ends at the last
                    // source column.
                    bmClipWidth = width - bmClipX;
                } else {
                    if (MathUtil.compareTo(bmClipX, bmX) == false) {
                        bmClipWidth = bmClipWidth + 1;
                    }
                    if (MathUtil.compareTo(bmClipWidth, bmWidth) == false) {
                        bmClipWidth = bmClipWidth + 1;
                    }
                }
            }
        } else {
            if (((split.getIndex() <= (num - 1) && split.getIndex() >= (num - span)))) {
                if (split.getIndex() == (num - span)) {
                    if (MathUtil.compareTo(bmClipWidth, bmWidth) == false) {
                        bmClipWidth = bmClipWidth + 1;
                    }
                } else {
                    if (split.getIndex() == (num - 1)) {
                        bmClipWidth = width - bmClipX;
                    } else {
                        if (MathUtil.compareTo(bmClipX, bmX) == false) {
                            bmClipWidth = bmClipWidth + 1;
                        }
                        if (MathUtil.compareTo(bmClipWidth, bmWidth) == false) {
                            bmClipWidth = bmClipWidth + 1;
                        }
                    }
                }
            } else {
                // Rows between top and bottom find their column with index % span. For span 4,
                // index 8 gives 8 % 4 == 0, the first column, and index 11 gives (11+1) % 4 == 0,
                // the last.
                if (split.getIndex() % span == 0) {
                    if (MathUtil.compareTo(bmClipWidth, bmWidth) == false) {
                        bmClipWidth = bmClipWidth + 1;
                    }
                } else {
                    if ((split.getIndex() + 1) % span == 0) {
                        bmClipWidth = width - bmClipX;
                    } else {
                        if (MathUtil.compareTo(bmClipX, bmX) == false) {
                            bmClipWidth = bmClipWidth + 1;
                        }
                        if (MathUtil.compareTo(bmClipWidth, bmWidth) == false) {
                            bmClipWidth = bmClipWidth + 1;
                        }
                    }
                }
            }
        }

        return bmClipWidth;
    }
}
