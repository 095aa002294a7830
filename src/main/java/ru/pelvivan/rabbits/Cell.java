package ru.pelvivan.rabbits;

import java.io.Serializable;

	/**
	 * A pair of short grid coordinates; Serializable so it can be written out with the rest of the
	 * game state.
	 */
	class Cell implements Serializable {
		short x;
		short y;
		
		public Cell(short newX, short newY) {
			x = newX;
			y = newY;
		}
	}
