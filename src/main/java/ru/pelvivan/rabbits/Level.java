/*
 * Loads one level from the asset "data/<id>.data" as JSON. It first checks the text against an MD5
 * value in key "q", then reads eight integer settings from single-letter keys. It then builds the
 * tile grid, holes, trees, rabbits with their paths, traps and blocked-food indexes. The class is
 * Serializable, but context and tileSets are transient and are null after deserialization. Both
 * constructors call initP2, which load needs first because hashSuffix goes into the hash key.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class Level implements Serializable {
	
	transient Context context;
	
	int id;
	
	// params count = 8
	int tileSetId;
	int sizeX;
	int sizeY;
	
	int difficultyLevel;
	int foodCnt;
	int timeSec;
	int cellSizePx;
	int foodTypes;
	private String hashSuffix;
	
	// archives
	int[] tiles;
	int tilesLength;
	ArrayList<tCell> trees;
	int[] blockFoodIdxs;
	
	ArrayList<Rabbit> rabbits;
	ArrayList<Hole> holes;
	ArrayList<Trap> traps;	
	
	/**
	 * Transient; when null, fillJsonArrayTiles uses 0 as the hole tile value.
	 */
	transient TileSet[] tileSets;
	FoodData[] foodData;
	
	int realFoodCnt;
	
	static final String HASH_PREFIX = "IhiiPLsz";
	
	public Level(Context context, TileSet[] tileSets) {
		this.context = context;
		this.tileSets = tileSets;
		initP2();
	}
	
	public Level(Context context, TileSet tileSet) {
		this.context = context;
		tileSets = new TileSet[1];
		tileSets[0] = tileSet;
		initP2();
	}
	
	/**
	 * Keeps characters 1 to 3 of the literal, which load then appends to its hash key.
	 */
	public void initP2() {
		hashSuffix = "krwoPzs";
		hashSuffix = hashSuffix.substring(1, 4);
	}
	
	/**
	 * Returns false when the hash differs, the JSON is bad or closing fails. A read error is
	 * swallowed, so an unreadable file leaves an empty string that fails to parse. Fields set
	 * before a failure keep their new values, and id changes only on success.
	 */
	public boolean load(int id) {
		StringBuilder ReturnString = new StringBuilder();        

		InputStream  fIn = null;
		InputStreamReader isr = null;
		BufferedReader input = null;

		try {
			String file = "data/" + Integer.toString(id) + ".data";
			AssetManager assetMan = context.getResources().getAssets();
			
	        fIn =  assetMan.open(file, 1);
	        isr = new InputStreamReader(fIn);
	        input = new BufferedReader(isr);
	        String line = "";
	        // readLine drops line breaks, so the hashed text is the file's lines joined together.
	        while ((line = input.readLine()) != null) {
	            ReturnString.append(line);	            
	        }
		} catch (Exception e) { } finally {      	 
			try {
				 if (isr  != null)   isr.close();
		         if (fIn  != null)   fIn.close();
		         if (input != null)  input.close();
			} catch (Exception e2) { return false; }
		}
		
		String jsonStr = ReturnString.toString();		
		String hashAdd = "IhiiPLsz4LoPzf8i"+hashSuffix; 
		hashAdd = hashAdd.replace("i", "b");
		
		
		try {
			JSONObject jsonObject = new JSONObject(jsonStr);

			int addh = 42;
			// Takes the last 42 characters to be the hash entry and closing brace, and rebuilds
			// the object without them. For example, a 142-character text gives its first 100
			// characters plus "}". Text shorter than 42 characters throws here and load returns
			// false.
			String pureJson = jsonStr.substring(0, jsonStr.length()-addh);
			pureJson = pureJson+"}";			
						
			String md5hash = Game.md5(pureJson, hashAdd);
			String hash = jsonObject.getString("q");
			if(!hash.equals(md5hash)) throw new Exception();
						
			// sizeX and tileSetId must be set before the helpers run, because the tree and tile
			// parsers read them.
			tileSetId = jsonObject.getInt("m");
			sizeX = jsonObject.getInt("e");
			sizeY = jsonObject.getInt("c");
			difficultyLevel = jsonObject.getInt("y");
			foodCnt = jsonObject.getInt("t");
			foodTypes = jsonObject.getInt("v");
			timeSec = jsonObject.getInt("o");
			cellSizePx = jsonObject.getInt("x");
	
			// Each helper catches its own errors and returns null, so load can still return true
			// with a null collection.
			tiles = fillJsonArrayTiles(jsonObject);
			trees = fillJsonArrayTrees(jsonObject);
			rabbits = fillJsonArrayRabbits(jsonObject);
			traps = fillJsonArrayTraps(jsonObject);
			blockFoodIdxs = fillJsonArrayBlockFood(jsonObject);
			// The array is left full of nulls here, and stays unallocated when foodCnt is zero or
			// negative.
			if(foodCnt>0) foodData = new FoodData[foodCnt];
						
		} catch (Exception e) { e.printStackTrace(); return false; }
		
        this.id = id;
		return true;
	}

	private int[] fillJsonArrayTiles(JSONObject jsonObject) {
		int[] result = null;
		try {	

			JSONArray jsonArray = jsonObject.getJSONArray("l");
			int length = jsonArray.length();
			
			result = new int[length];
			holes = new ArrayList<Hole>();
			
			// tileSetId is 1-based. Each tile equal to the hole value becomes a Hole with a
			// running id and its tile index; tiles [3,5,3] with hole value 3 give Hole(0,0) and
			// Hole(1,2).
			int holeIdx = (tileSets!=null)?tileSets[tileSetId-1].holeIdx:0;
			
			int holeIdx2 = 0;
			for(int i=0; i<length; i++) {	
				result[i] = jsonArray.getInt(i);
				if(result[i]==holeIdx) { holes.add(new Hole((short)holeIdx2, (short)i)); holeIdx2++; }
			}	
			tilesLength = length;
		} catch (Exception e) { e.printStackTrace(); result = null; }
		return result;
	}
	
	private int[] fillJsonArrayBlockFood(JSONObject jsonObject) {
		int[] result = null;
		try {	
			JSONArray jsonArray = jsonObject.getJSONArray("b");
			int length = jsonArray.length();
			result = new int[length];
			for(int i=0; i<length; i++) {	
				int v = jsonArray.getInt(i);
				result[i] = v;
			}	
		} catch (Exception e) { e.printStackTrace(); result = null; }
		
		return result;
	}
	
	/**
	 * Each "u" entry gives a type ("i"), an id ("d") and path variants ("y"). When there are
	 * several variants, one is picked at random and only that one is parsed into Path objects from
	 * "i", "k" and "q". directions and cellData get the same length but are not filled here.
	 */
	private ArrayList<Rabbit> fillJsonArrayRabbits(JSONObject jsonObject) {

		Random random = new Random();
		
		ArrayList<Rabbit> result = null;
		try {	

			JSONArray jsonArray = jsonObject.getJSONArray("u");
			int length = jsonArray.length();
			
			result = new ArrayList<Rabbit>();
						
			for(int i=0; i<length; i++) {	
				JSONObject rObject = jsonArray.getJSONObject(i);
				short pType = (short)rObject.getInt("i");
				short pValue = (short)rObject.getInt("d");
				Rabbit r = new Rabbit(pValue, pType);		
				
				JSONArray pathArray = rObject.getJSONArray("y");
				int vSize = pathArray.length();
				int variant = 0;
				if(vSize>1) variant = random.nextInt(vSize);
				r.variant = variant;
				
				for(int k=0; k<vSize; k++)
				{
					if(k!=variant) continue;
					JSONArray localPathArray = pathArray.getJSONArray(k);
					int lpSize = localPathArray.length();
					r.pathSize = lpSize;
					r.path = new Path[lpSize];
					
					for(int l=0; l<lpSize; l++) {
						JSONObject lpObject = localPathArray.getJSONObject(l);
						pType = (short)lpObject.getInt("i");
						pValue = (short)lpObject.getInt("k");
						Path path = new Path(pType, pValue);
						JSONArray pathData = lpObject.getJSONArray("q");
						int pdSize = pathData.length();
						path.dataSize = (short)pdSize;
						path.data = new short[pdSize];
						path.directions = new short[pdSize];
						path.cellData = new Cell[pdSize];
						for(int m=0; m<pdSize; m++) {
							path.data[m] = (short)pathData.getInt(m);
						}
						r.path[l] = path;
					}	
					break;
				}
				
				result.add(r);				
			}	
		} catch (Exception e) { e.printStackTrace(); result = null; }
		return result;
	}
	
	/**
	 * "j" has one entry per cell, and each positive entry becomes a Trap with a running id and
	 * that cell index.
	 */
	private ArrayList<Trap> fillJsonArrayTraps(JSONObject jsonObject) {
		ArrayList<Trap> result = new ArrayList<Trap>();
		try {	

			JSONArray jsonArray = jsonObject.getJSONArray("j");
			int length = jsonArray.length();
			
			result = new ArrayList<Trap>();
					
			int holeIdx2 = 0;
			for(int i=0; i<length; i++) {	
				int v = jsonArray.getInt(i);
				if(v>0) {
					Trap trap = new Trap((short)holeIdx2, (short)i);
					holeIdx2++;
					result.add(trap);
				} 
			}	
		} catch (Exception e) { e.printStackTrace(); result = null; }
		return result;
	}
	
	/**
	 * "p" has one entry per cell, and a negative entry means no tree. The index becomes x=i%sizeX
	 * and y=i/sizeX, so sizeX 8 and i=19 give (3,2). A sizeX of 0 throws there and the method
	 * returns null.
	 */
	private ArrayList<tCell> fillJsonArrayTrees(JSONObject jsonObject) {
		ArrayList<tCell> result = null;
		try {	
			JSONArray jsonArray = jsonObject.getJSONArray("p");
			int length = jsonArray.length();
			
			result = new ArrayList<tCell>();
						
			for(int i=0; i<length; i++) {	
				int v = jsonArray.getInt(i);
				if(v>=0) {
					short x = (short)(i%sizeX);
					short y = (short)(i/sizeX);
					tCell tree = new tCell(x, y, (short)v);
					result.add(tree);
				}
			}	
		} catch (Exception e) { e.printStackTrace(); result = null; }
			
		return result;
	}
	
	/**
	 * These inner classes are not static, so serializing one also carries its enclosing Level.
	 */
	class Trap implements Serializable {
		short id;
		short idx;
		
		public Trap(short id, short idx) {
			this.id = id;
			this.idx = idx;
		}
	}
	
	class Hole implements Serializable {
		short id;
		short idx;
		
		public Hole(short id, short idx) {
			this.id = id;
			this.idx = idx;
		}
	}
	
	class Rabbit implements Serializable {
		
		short id;
		short type;
		
		int initWait;
		float initPosX;
		float initPosY;
		
		int pathSize;
		Path path[];
		int variant;
		
		public Rabbit(short id, short type) {
			this.id = id;
			this.type = type;
		}
		
	}
	
	class Path implements Serializable {
		
		short type;
		short value;
		
		short dataSize;
		short[] data;
		Cell[] cellData;
		
		float relSpeedX;
		float relSpeedY;
		
		short[] directions;
		
		public Path(short type, short value) {
			this.type = type;
			this.value = value;
		}
	}
}
