/*
 * Pairs an episode number with the count of levels it holds.
 */
package ru.pelvivan.rabbits;

class Episode
{
	int num;
	int levels;
	
	public Episode(int num, int levels)
	{
		this.num = num;
		this.levels = levels;		
	}
}
