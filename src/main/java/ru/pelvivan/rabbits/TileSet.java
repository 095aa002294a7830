package ru.pelvivan.rabbits;

/**
 * Pairs a tile-set id with its drawable resource and the index that holeIdx names.
 */
class TileSet { //наборы текстур для сложных объектов
	short id, holeIdx;	
	int resourceId;
	
	public TileSet(short id, int resourceId, short holeIdx) {
		this.id = id;
		this.resourceId = resourceId;
		this.holeIdx = holeIdx;
	}
}
