package ru.pelvivan.rabbits;

import java.io.Serializable;

public class FoodState implements Serializable
{	
	//true when game started
	boolean isActive;

	//true when active and (success collapsed or rabbit is dead)
	//true when icon position and size is set as needed  
	boolean isFinished;
	
	//true something, like rabbit loose, when active && !finished
	boolean isEnd;
	
	//index when collapsed
	short collapseIdx;
	
	/**
	 * Total ticks for this food; ticksElapsed is a short, so it wraps past 32767.
	 */
	int ticks;
	short ticksElapsed;	   
	
	public FoodState(int ticks)
	{		
		this.ticks = ticks;
		ticksElapsed = 0;
		isActive = false;
		isFinished = false;
		isEnd = false;		
		collapseIdx = 0;
	}
}
