/*
 * Wraps a list of pieces so it can travel as one Serializable Intent extra; it stores the given
 * list itself.
 */
package game.chen.piece.entity;

import java.io.Serializable;
import java.util.List;

public class PieceSplitList implements Serializable{
    private List<PieceSplit> list;

    public PieceSplitList(List<PieceSplit> list) {
        this.list = list;
    }

    public void setList(List<PieceSplit> list) {
        this.list = list;
    }

    public List<PieceSplit> getList() {
        return list;
    }
}
