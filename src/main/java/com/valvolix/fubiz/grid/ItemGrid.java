package com.valvolix.fubiz.grid;

public class ItemGrid
{
	/**
	 * One of 'a' to 'd', picking the matching square_type size in Layout.
	 */
	public char squareType;
	public int ySquare;
	/**
	 * Negative values occur in Layout's pattern tables.
	 */
	public int colomn;
	/*
	 * Soit une partie seule
	 * ou
	 * 
	 * la partie obtenu apres une separation en 2.
	 * ex:
	 * |   a and b dessous a
	 * |		a
	 */
	
	public boolean isEnd;
	public boolean newColomn;
	public boolean isTopAndColomnFull;

	public ItemGrid(char squareType, int ySquare, int colomn, boolean isEnd, boolean newColomn, boolean isTopAndColomnFull)
	{
		this.squareType = squareType;
		this.ySquare = ySquare;
		this.colomn = colomn;
		this.isEnd = isEnd;
		this.newColomn = newColomn;
		this.isTopAndColomnFull = isTopAndColomnFull;
	}

}
