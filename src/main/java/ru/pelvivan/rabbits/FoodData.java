/*
 * Serializable record of one food placement; its constructor leaves type at 0 and isDup false.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

class FoodData implements Serializable
{
	short idx;
	short type;
	int ticks;
	short rabbitId; //who collapse food	
	boolean isDup;
	   
	public FoodData(short idx, int ticks, short rabbitId)
	{
		this.idx = idx;
		this.ticks = ticks;
		this.rabbitId = rabbitId;
		this.isDup = false;
	}
	
	@Override
	public boolean equals(Object o)
	{		 
		if ( o == null || o.getClass() != this.getClass()) return false;
		
		FoodData fData = (FoodData) o;
		
		// Equality uses idx alone, and hashCode returns one constant, so hashed collections treat
		// entries with equal idx as duplicates.
		return (idx == fData.idx);
	}
	
	@Override
	public int hashCode()
	{
		return 22;
	}


}
