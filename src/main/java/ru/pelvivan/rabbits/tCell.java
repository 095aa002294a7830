/*
 * A Cell that also stores a tree number beside its coordinates, serializable like its parent.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

class tCell extends Cell implements Serializable {
    short treeNum;

    public tCell(short x, short y, short num) {
        super(x, y);

        treeNum = num;
    }
}
