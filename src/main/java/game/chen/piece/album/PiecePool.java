/*
 * A single process-wide pool of reusable PieceSplit and Path objects, sized from
 * R.integer.span_max_num. It holds that value squared in splits and four paths per split.
 * getInstance builds the pool on its first call. Callers fetch objects by index, and reset clears
 * every path but leaves the splits as they are.
 */
package game.chen.piece.album;

import android.graphics.Path;

import game.chen.piece.MyApplication;
import game.chen.piece.R;
import game.chen.piece.entity.PieceSplit;

public class PiecePool {

    private PieceSplit[] splits;
    private Path[] paths;
    private static PiecePool piecePool;


    private PiecePool() {
        int max_num = MyApplication.getContext().getResources().getInteger(R.integer.span_max_num);
        // With a maximum side of 10, this gives 100 splits and 400 paths. Indexes passed to the
        // getters must stay below these sizes.
        int max_spans = max_num * max_num;
        splits = new PieceSplit[max_spans];
        paths = new Path[max_spans * 4];
        for (int i = 0; i < max_spans; i++) {
            splits[i] = new PieceSplit();
        }
        for (int i = 0; i < max_spans * 4; i++) {
            paths[i] = new Path();
        }
    }

    public static PiecePool getInstance() {
        if (piecePool == null) {
            piecePool = new PiecePool();
        }
        return piecePool;
    }

    public PieceSplit getPieceSplit(int index) {
        return splits[index];
    }

    public Path getPath(int index) {
        return paths[index];
    }

    /**
     * Only the paths are cleared; the splits keep their values until callers overwrite them.
     */
    public void reset() {
        for (Path path : paths) {
            path.reset();
        }
    }
}
