/*
 * Serializable wrapper around the nested State enum, whose sixteen constants name the states the
 * game can take.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

class EnumState implements Serializable
{
	public enum State
	{
		INIT,
		LOADING,
		PLAY,
		RESTART_DIALOG,
		RABBIT_TRAP,
		DEAD_DIALOG,
		FINISH,
		FINISH_SELECT,
		FINISH_ENTERED,
		FINISH_FOOD,
		FINISH_FOOD_ENTERED,
		FINISH_FOOD_SHOW_RESULT,
		FOOD_WIN,
		SHOW_RESULT,
		FAILED,
		WIN,
	};
}
