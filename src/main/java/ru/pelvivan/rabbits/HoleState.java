/*
 * Per-hole flags and counts, serializable so they are saved with GameState, which resets them in
 * initHoleState.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

public class HoleState implements Serializable {
    boolean isTrue; //верная ли?
    boolean isEnter; //вводится ли значение?
    boolean isEnterShow;
    boolean active;
    boolean isSelected;
    int grayRabbits;
    int whiteRabbits;
    int enteredGrayRabbits;
    int enteredWhiteRabbits;
    short ticks;
    short spriteIdx;
}
