package ru.pelvivan.rabbits;

import java.io.Serializable;

/**
 * Per-rabbit mutable progress, kept separate from Rabbit so it can be serialized without GL
 * objects.
 */
public class RabbitState implements Serializable {
	boolean isFinished;   // true if rabbit is finished maze or interrupted movement
	int pathIdx;		  // path index
	int dataIdx;          // index in current PosIdx sequence
	/**
	 * Used together with spriteIdx to pick this rabbit's cell in the texture.
	 */
	int rIdx;             // index for finding current rabbit in Tx buffer

	boolean holeFlag;     // true if rabbit dropped in hole
	boolean inHole;

	float walkedX;
	float walkedY;

	float curPosX;		  // current rabbit  position: top-left corner in relative coordinates
	float curPosY;

	int moveTicks;		  // movement speed control, in ticks
	int waitTicks;		  // wait ticks before switching to next path

	float alpha; 		  // transparency
	short spriteIdx; 	  // animation texture index
}
