/*
 * Serializable per-trap state: Trap reads isOpen to pick its frame, alongside a change flag and
 * two tick counters.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

public class TrapState implements Serializable {
    boolean isOpen, needChange;
    short ticks, ticksToOpen;
}
