/*
 * Divides an image into a square grid of jigsaw pieces and draws the outline of each piece as an
 * Android Path. mathPath walks the grid row by row. It fills a pooled PieceSplit for each cell
 * with its bounds and, for each edge, whether it is a straight border and whether its knob bulges
 * out or cuts in. It reads earlier cells back from PiecePool by index so that two pieces sharing
 * an edge get opposite knobs. getPath then turns one filled PieceSplit into a clockwise outline.
 * Each call to getPath takes its Path object from PiecePool by the piece's index.
 */
package game.chen.piece.util;

import android.graphics.Path;

import game.chen.piece.album.PiecePool;
import game.chen.piece.entity.PieceSplit;

import java.util.ArrayList;
import java.util.List;

public class PiecePathUtil {

    /**
     * Edge identifiers with the distinct values 1 to 4.
     */
    public static final int TOP = 1;
    public static final int BOTTOM = 2;
    public static final int LEFT = 3;
    public static final int RIGHT = 4;

    /**
     * 画出piece的path
     * @param split piece分割数据
     * @return path
     */
    public static Path getPath(PieceSplit split) {
        float pieceLeft = split.getLeft();
        float pieceRight = split.getRight();
        float pieceTop = split.getTop();
        float pieceBottom = split.getBottom();

        // Each edge is split into thirds; the knob sits on the middle third and its size derives
        // from one third of the width. Example: width 90 gives pieceUnitWidth 30, unit 6, unitXY
        // 20, unitXY2 45. The left and right edges take their thirds and middle from the height.
        float pieceUnitWidth = (pieceRight - pieceLeft) / 3;
        float pieceUnitHeight = (pieceBottom - pieceTop) / 3;
        float unit = pieceUnitWidth / 5;
        float unitXY = pieceUnitWidth * 2 / 3;
        float unitXY2 = pieceUnitWidth * 3 / 2;
        // The offset from pieceTop to the vertical middle of the piece, where the side knobs peak.
        // Height 120 gives pieceUnitHeight 40 and unitY2 60, halfway down. Knob depth on the left
        // and right edges still comes from unit and unitXY, which are derived from the width.
        float unitY2 = pieceUnitHeight * 3 / 2;

        Path path = PiecePool.getInstance().getPath(split.getIndex()); // get from caches

        // The outline runs clockwise: top left to right, right side top to bottom, bottom right to
        // left, left side bottom to top. Each branch ends on the next corner, so the following
        // edge continues from there and the last edge returns to this start point.
        path.moveTo(pieceLeft, pieceTop);
        // A Line flag takes precedence over the Out flag, so Out has no effect on a border edge.
        if (split.isTopLine()) {
            path.lineTo(pieceRight, pieceTop);
        } else if (split.isTopOut()) {
            path.lineTo(pieceLeft + pieceUnitWidth, pieceTop); //A
            path.quadTo(pieceLeft + pieceUnitWidth + unit, pieceTop, pieceLeft + pieceUnitWidth,
                    pieceTop - unitXY); //b
            path.quadTo(pieceLeft + pieceUnitWidth,         //c
                    pieceTop - unitXY - unit,
                    pieceLeft + unitXY2,
                    pieceTop - unitXY - unit);                        //D

            path.quadTo(pieceRight - pieceUnitWidth,        //e
                    pieceTop - unitXY - unit,
                    pieceRight - pieceUnitWidth,
                    pieceTop - unitXY);                       //f

            path.quadTo(pieceRight - pieceUnitWidth - unit, //g
                    pieceTop,
                    pieceRight - pieceUnitWidth,
                    pieceTop);                                //B
            path.lineTo(pieceRight, pieceTop);
        } else {
            path.lineTo(pieceLeft + pieceUnitWidth, pieceTop); //A
            path.quadTo(pieceLeft + pieceUnitWidth + unit, pieceTop, pieceLeft + pieceUnitWidth,
                    pieceTop + unitXY); //b
            path.quadTo(pieceLeft + pieceUnitWidth,         //c
                    pieceTop + unitXY + unit,
                    pieceLeft + unitXY2,
                    pieceTop + unitXY + unit);                        //D

            path.quadTo(pieceRight - pieceUnitWidth,        //e
                    pieceTop + unitXY + unit,
                    pieceRight - pieceUnitWidth,
                    pieceTop + unitXY);                       //f

            path.quadTo(pieceRight - pieceUnitWidth - unit, //g
                    pieceTop,
                    pieceRight - pieceUnitWidth,
                    pieceTop);                                //B
            path.lineTo(pieceRight, pieceTop);
        }
        // Along this edge the neck positions use the height thirds and unitY2, and the depth uses
        // the width-based unitXY and unit. Example with width 90, height 120 at the origin,
        // bulging out: A (90,40), b (110,40), D (116,60), f (110,80), B (90,80).
        if (split.isRightLine()) {
            path.lineTo(pieceRight, pieceBottom);
        } else if (split.isRightOut()) {
            path.lineTo(pieceRight, pieceTop + pieceUnitHeight);    //A
            path.quadTo(pieceRight,
                    pieceTop + pieceUnitHeight + unit,
                    pieceRight + unitXY,
                    pieceTop + pieceUnitHeight);                           //b
            path.quadTo(pieceRight + unitXY + unit,               //c
                    pieceTop + pieceUnitHeight,
                    pieceRight + unitXY + unit,
                    pieceTop + unitY2);                              //D

            path.quadTo(pieceRight + unitXY + unit,              //e
                    pieceBottom - pieceUnitHeight,
                    pieceRight + unitXY,
                    pieceBottom - pieceUnitHeight);                       //f

            path.quadTo(pieceRight,                                 //g
                    pieceBottom - pieceUnitHeight - unit,
                    pieceRight,
                    pieceBottom - pieceUnitHeight);                                //B
            path.lineTo(pieceRight, pieceBottom);
        } else {
            path.lineTo(pieceRight, pieceTop + pieceUnitHeight);    //A
            path.quadTo(pieceRight, pieceTop + pieceUnitHeight + unit, pieceRight - unitXY,
                    pieceTop + pieceUnitHeight); //b
            path.quadTo(pieceRight - unitXY - unit, pieceTop + pieceUnitHeight,         //c
                    pieceRight - unitXY - unit, pieceTop + unitY2);                        //D

            path.quadTo(pieceRight - unitXY - unit, pieceBottom - pieceUnitHeight,        //e
                    pieceRight - unitXY, pieceBottom - pieceUnitHeight);                       //f

            path.quadTo(pieceRight,                                 //g
                    pieceBottom - pieceUnitHeight - unit,
                    pieceRight, pieceBottom - pieceUnitHeight);                                //B
            path.lineTo(pieceRight, pieceBottom);
        }
        // The bottom is drawn right to left, so the neck starts at pieceRight - pieceUnitWidth.
        // With width 90 and left 0: A (60,bottom), D (45,bottom+26) when out, B (30,bottom), then
        // the line to the bottom-left corner.
        if (split.isBottomLine()) {
            path.lineTo(pieceLeft, pieceBottom);
        } else if (split.isBottomOut()) {
            path.lineTo(pieceRight - pieceUnitWidth, pieceBottom); //A
            path.quadTo(
                    pieceRight - pieceUnitWidth - unit,
                    pieceBottom,
                    pieceRight - pieceUnitWidth,
                    pieceBottom + unitXY); //b

            path.quadTo(pieceRight - pieceUnitWidth,        //c
                    pieceBottom + unitXY + unit,
                    pieceLeft + unitXY2,
                    pieceBottom + unitXY + unit);                        //D

            path.quadTo(pieceLeft + pieceUnitWidth,        //e
                    pieceBottom + unitXY + unit,
                    pieceLeft + pieceUnitWidth,
                    pieceBottom + unitXY);                       //f

            path.quadTo(pieceLeft + pieceUnitWidth + unit,                                 //g
                    pieceBottom,
                    pieceLeft + pieceUnitWidth,
                    pieceBottom);                                //B
            path.lineTo(pieceLeft, pieceBottom);
        } else {
            path.lineTo(pieceRight - pieceUnitWidth, pieceBottom); //A
            path.quadTo(
                    pieceRight - pieceUnitWidth - unit,
                    pieceBottom,
                    pieceRight - pieceUnitWidth,
                    pieceBottom - unitXY); //b

            path.quadTo(pieceRight - pieceUnitWidth,        //c
                    pieceBottom - unitXY - unit,
                    pieceLeft + unitXY2,
                    pieceBottom - unitXY - unit);                        //D

            path.quadTo(pieceLeft + pieceUnitWidth,        //e
                    pieceBottom - unitXY - unit,
                    pieceLeft + pieceUnitWidth,
                    pieceBottom - unitXY);                       //f

            path.quadTo(pieceLeft + pieceUnitWidth + unit,                                 //g
                    pieceBottom,
                    pieceLeft + pieceUnitWidth,
                    pieceBottom);                                //B
            path.lineTo(pieceLeft, pieceBottom);
        }
        // The left side runs bottom to top, and its final lineTo lands on (pieceLeft, pieceTop),
        // the point where moveTo started.
        if (split.isLeftLine()) {
            path.lineTo(pieceLeft, pieceTop);
        } else if (split.isLeftOut()) {
            path.lineTo(pieceLeft, pieceBottom - pieceUnitHeight);  //A
            path.quadTo(pieceLeft,
                    pieceBottom - pieceUnitHeight - unit,
                    pieceLeft - unitXY,
                    pieceBottom - pieceUnitHeight);                         //a

            path.quadTo(pieceLeft - unitXY - unit,                   //b
                    pieceBottom - pieceUnitHeight,
                    pieceLeft - unitXY - unit,
                    pieceTop + unitY2);                             //c

            path.quadTo(pieceLeft - unitXY - unit, pieceTop + pieceUnitHeight, //D
                    pieceLeft - unitXY, pieceTop + pieceUnitHeight);           //e
            path.quadTo(pieceLeft, pieceTop + pieceUnitHeight + unit, //f
                    pieceLeft, pieceTop + pieceUnitHeight);           //B
            path.lineTo(pieceLeft, pieceTop);
        } else {
            path.lineTo(pieceLeft, pieceBottom - pieceUnitHeight);  //A
            path.quadTo(pieceLeft,
                    pieceBottom - pieceUnitHeight - unit,
                    pieceLeft + unitXY,
                    pieceBottom - pieceUnitHeight);                         //a

            path.quadTo(pieceLeft + unitXY + unit,                   //b
                    pieceBottom - pieceUnitHeight,
                    pieceLeft + unitXY + unit,
                    pieceTop + unitY2);                             //c

            path.quadTo(pieceLeft + unitXY + unit, pieceTop + pieceUnitHeight, //D
                    pieceLeft + unitXY, pieceTop + pieceUnitHeight);           //e
            path.quadTo(pieceLeft, pieceTop + pieceUnitHeight + unit, //f
                    pieceLeft, pieceTop + pieceUnitHeight);           //B
            path.lineTo(pieceLeft, pieceTop);
        }
        // The result is the pool's Path for this index with the four edges appended.
        return path;
    }


    /**
     * 将图片按照规则分割
     * @param imgW 图片宽度
     * @param imgH 图片高度
     * @param piecesNum 分割的块数
     * @return 分割后的piece列表
     */
    public static List<PieceSplit> mathPath(float imgW, float imgH, int piecesNum) {
        // The grid is square. piecesNum 9 gives 3 per side, and piecesNum 10 also gives 3, so only
        // 9 splits are produced. Any piecesNum below 1 gives 0, and the loops then return an empty
        // list.
        int span_num = (int) Math.sqrt(piecesNum);
        // Cell size in image units. imgW 300 with span_num 3 gives cells 100 wide, so column w
        // spans from 100*w to 100*(w+1).
        float pieceBlockX = imgW / span_num;
        float pieceBlockY = imgH / span_num;
        int count = 0;
        List<PieceSplit> splits = new ArrayList<>();
        // Rows form the outer loop and columns the inner loop, so count equals h * span_num + w.
        // The left neighbour is therefore count - 1 and the one above is count - span_num. Both
        // already have their flags set when the current cell is reached.
        for (int h = 0; h < span_num; h++) {
            for (int w = 0; w < span_num; w++) {
                float left = pieceBlockX * w;
                float right = pieceBlockX * (w + 1);
                float top = pieceBlockY * h;
                float bottom = pieceBlockY * (h + 1);

                // The pooled split for this index is reused and every bound and flag below is
                // overwritten.
                PieceSplit pieceSplit = PiecePool.getInstance().getPieceSplit(count);

                // Stores the requested piece count as given, not the per-side span_num.
                pieceSplit.setSpan_num(piecesNum);

                pieceSplit.setIndex(count);
                pieceSplit.setLeft(left);
                pieceSplit.setRight(right);
                pieceSplit.setTop(top);
                pieceSplit.setBottom(bottom);

                // First column: the left edge is always an image border. Its LeftOut of true is
                // ignored by getPath because LeftLine is checked first.
                if (w == 0) {
                    PieceSplit top_block = null;
                    // Top-left corner has no earlier neighbour, so only its right and bottom knobs
                    // are chosen, by MathUtil.getRandom(). With span_num 1 this branch also
                    // handles the single piece.
                    if (h == 0) {
                        // 第一排左上角的piece,需要def true
                        pieceSplit.setLeftLine(true);
                        pieceSplit.setRightLine(false);
                        pieceSplit.setTopLine(true);
                        pieceSplit.setBottomLine(false);

                        pieceSplit.setLeftOut(true);
                        pieceSplit.setRightOut(MathUtil.getRandom());
                        pieceSplit.setTopOut(true);
                        pieceSplit.setBottomOut(MathUtil.getRandom());
                    } else if (h == span_num - 1) {
                        // 左下角的piece
                        top_block = PiecePool.getInstance().getPieceSplit(count - span_num);
                        pieceSplit.setLeftLine(true);
                        pieceSplit.setRightLine(false);
                        pieceSplit.setTopLine(false);
                        pieceSplit.setBottomLine(true);

                        pieceSplit.setLeftOut(true);
                        pieceSplit.setRightOut(MathUtil.getRandom());
                        // The top knob is the inverse of the upper piece's bottom knob, so one
                        // bulges out and the other cuts in and the two interlock.
                        pieceSplit.setTopOut(!top_block.isBottomOut());
                        pieceSplit.setBottomOut(true);
                    } else {
                        // 左边线除开第一个和最后一个
                        top_block = PiecePool.getInstance().getPieceSplit(count - span_num);
                        pieceSplit.setLeftLine(true);
                        pieceSplit.setRightLine(false);
                        pieceSplit.setTopLine(false);
                        pieceSplit.setBottomLine(false);

                        pieceSplit.setLeftOut(true);
                        pieceSplit.setRightOut(MathUtil.getRandom());
                        pieceSplit.setTopOut(!top_block.isBottomOut());
                        pieceSplit.setBottomOut(MathUtil.getRandom());
                    }
                } else if (w == span_num - 1) {
                    PieceSplit left_block = null;
                    PieceSplit top_block = null;
                    if (h == 0) {
                        // 第一排右上角的块
                        left_block = PiecePool.getInstance().getPieceSplit(count - 1);
                        pieceSplit.setLeftLine(false);
                        pieceSplit.setRightLine(true);
                        pieceSplit.setTopLine(true);
                        pieceSplit.setBottomLine(false);

                        // Mirrors the left neighbour's right knob so the pair interlocks.
                        pieceSplit.setLeftOut(!left_block.isRightOut());
                        pieceSplit.setRightOut(true);
                        pieceSplit.setTopOut(true);
                        pieceSplit.setBottomOut(MathUtil.getRandom());
                    } else if (h == span_num - 1) {
                        // 最后一排右下角的块
                        top_block = PiecePool.getInstance().getPieceSplit(count - span_num);
                        left_block = PiecePool.getInstance().getPieceSplit(count - 1);
                        pieceSplit.setLeftLine(false);
                        pieceSplit.setRightLine(true);
                        pieceSplit.setTopLine(false);
                        pieceSplit.setBottomLine(true);

                        pieceSplit.setLeftOut(!left_block.isRightOut());
                        pieceSplit.setRightOut(true);
                        pieceSplit.setTopOut(!top_block.isBottomOut());
                        pieceSplit.setBottomOut(true);
                    } else {
                        // 除开第一排和最后一排的右边的块
                        top_block = PiecePool.getInstance().getPieceSplit(count - span_num);
                        left_block = PiecePool.getInstance().getPieceSplit(count - 1);
                        pieceSplit.setLeftLine(false);
                        pieceSplit.setRightLine(true);
                        pieceSplit.setTopLine(false);
                        pieceSplit.setBottomLine(false);

                        pieceSplit.setLeftOut(!left_block.isRightOut());
                        pieceSplit.setRightOut(true);
                        pieceSplit.setTopOut(!top_block.isBottomOut());
                        pieceSplit.setBottomOut(MathUtil.getRandom());
                    }
                } else {
                    // 除开左右两排的 set random
                    PieceSplit left_block = null;
                    PieceSplit top_block = null;
                    if (h == 0) {
                        // 第一排除开左右两块
                        left_block = PiecePool.getInstance().getPieceSplit(count - 1);
                        pieceSplit.setLeftLine(false);
                        pieceSplit.setRightLine(false);
                        pieceSplit.setTopLine(true);
                        pieceSplit.setBottomLine(false);

                        pieceSplit.setLeftOut(!left_block.isRightOut());
                        pieceSplit.setRightOut(MathUtil.getRandom());
                        pieceSplit.setTopOut(true);
                        pieceSplit.setBottomOut(MathUtil.getRandom());
                    } else if (h == span_num - 1) {
                        // 最后一排除开左右两块
                        top_block = PiecePool.getInstance().getPieceSplit(count - span_num);
                        left_block = PiecePool.getInstance().getPieceSplit(count - 1);
                        pieceSplit.setLeftLine(false);
                        pieceSplit.setRightLine(false);
                        pieceSplit.setTopLine(false);
                        pieceSplit.setBottomLine(true);

                        pieceSplit.setLeftOut(!left_block.isRightOut());
                        pieceSplit.setRightOut(MathUtil.getRandom());
                        pieceSplit.setTopOut(!top_block.isBottomOut());
                        pieceSplit.setBottomOut(true);
                    } else {
                        // 除开左右两排的 set random
                        top_block = PiecePool.getInstance().getPieceSplit(count - span_num);
                        left_block = PiecePool.getInstance().getPieceSplit(count - 1);
                        pieceSplit.setLeftLine(false);
                        pieceSplit.setRightLine(false);
                        pieceSplit.setTopLine(false);
                        pieceSplit.setBottomLine(false);

                        pieceSplit.setLeftOut(!left_block.isRightOut());
                        pieceSplit.setRightOut(MathUtil.getRandom());
                        pieceSplit.setTopOut(!top_block.isBottomOut());
                        pieceSplit.setBottomOut(MathUtil.getRandom());
                    }
                }
                // Incremented only after the flags are set, so count - 1 and count - span_num in
                // later cells point at completed splits.
                count++; // 记录pieces数目
                splits.add(pieceSplit);
            }
        }
        // The list holds span_num squared splits in row-major order, indexed 0 upward to match
        // their index fields.
        return splits;
    }
}
