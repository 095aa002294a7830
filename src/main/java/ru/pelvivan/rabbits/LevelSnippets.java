/*
 * Holds progress records for one episode of 40 levels, used as a two-dimensional array. Each
 * record holds a stars value and one of four states, and every record starts CLOSED. The
 * constructor stores the given version code and builds the table. The class is Serializable, so a
 * saved copy keeps that code alongside the records.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

class LevelSnippets implements Serializable {
	
	int versionCode;
	
	/**
	 * Values for LevelSnippet.state; only CLOSED is assigned here.
	 */
	final static int CLOSED = 0;
	final static int OPEN = 1;
	final static int COMPLETED = 2;
	final static int NOTFREE = 3;
	
	public LevelSnippets(int vc) {
		versionCode = vc;
		initLevelSnippets();
	}
	
	/**
	 * The stars argument comes from the fixed table in initLevelSnippets, and state always starts
	 * as CLOSED.
	 */
	class LevelSnippet implements Serializable {
		int stars;
		int state;
		
		public LevelSnippet(int stars) {
			this.stars = stars;
			state = CLOSED;
		}
	}
	
	LevelSnippet[][] episodes;	
	
	/**
	 * Builds a fresh table and replaces any existing one, so calling this again discards every
	 * stored state. Only episode 0 exists, with indexes 0 to 39 and stars values from 0 to 5.
	 */
	public void initLevelSnippets() {	
		episodes = new LevelSnippet[1][];
		
		episodes[0] = new LevelSnippet[40];
		episodes[0][0] = new LevelSnippet(0); 
		episodes[0][1] = new LevelSnippet(0);
		episodes[0][2] = new LevelSnippet(0);
		episodes[0][3] = new LevelSnippet(0);	
		episodes[0][4] = new LevelSnippet(0);	
		episodes[0][5] = new LevelSnippet(1);
		episodes[0][6] = new LevelSnippet(1);
		episodes[0][7] = new LevelSnippet(1);
		episodes[0][8] = new LevelSnippet(1);
		episodes[0][9] = new LevelSnippet(1);
		episodes[0][10] = new LevelSnippet(0); 
		episodes[0][11] = new LevelSnippet(1); 
		episodes[0][12] = new LevelSnippet(1); 
		episodes[0][13] = new LevelSnippet(1);
		episodes[0][14] = new LevelSnippet(0); 
		episodes[0][15] = new LevelSnippet(1); 
		episodes[0][16] = new LevelSnippet(1);
		episodes[0][17] = new LevelSnippet(2); 
		episodes[0][18] = new LevelSnippet(2);
		episodes[0][19] = new LevelSnippet(0);
		episodes[0][20] = new LevelSnippet(2);
		episodes[0][21] = new LevelSnippet(2);		
		episodes[0][22] = new LevelSnippet(2);
		episodes[0][23] = new LevelSnippet(2);
		episodes[0][24] = new LevelSnippet(2);
		episodes[0][25] = new LevelSnippet(2);
		episodes[0][26] = new LevelSnippet(2);	
		episodes[0][27] = new LevelSnippet(2);
		episodes[0][28] = new LevelSnippet(2);
		episodes[0][29] = new LevelSnippet(2);
		episodes[0][30] = new LevelSnippet(3);
		episodes[0][31] = new LevelSnippet(3);
		episodes[0][32] = new LevelSnippet(3);
		episodes[0][33] = new LevelSnippet(3);
		episodes[0][34] = new LevelSnippet(3);
		episodes[0][35] = new LevelSnippet(3);
		episodes[0][36] = new LevelSnippet(3);
		episodes[0][37] = new LevelSnippet(4);
		episodes[0][38] = new LevelSnippet(4);
		episodes[0][39] = new LevelSnippet(5);
	}		
}
