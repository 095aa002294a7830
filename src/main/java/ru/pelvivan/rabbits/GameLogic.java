/*
 * Runs one level of a grid game: it turns the loaded level into per-cell directions, screen
 * positions and random food placements, builds the drawable objects, advances everything once per
 * tick and answers touches according to the current State. Level geometry is shared through static
 * MyGL20Renderer fields (cellX, cellY, cell sizes), and all mutable progress lives in the
 * GameState gs, whose hState, tState and fState arrays are indexed by cell number. The expected
 * order is initState or setState, then updateSbg, then updateFrame on each frame: the INIT state
 * shows the splash and switches to LOADING, and the next frame runs initObjects. Cells below
 * OUTOFFSET are grid cells numbered y*cellX+x; cells at or above it form a ring just outside the
 * grid. updateState is the per-tick step; updateFrame draws the objects in layers and switches the
 * surface between continuous and on-demand rendering.
 */
package ru.pelvivan.rabbits;

import android.content.Context;
import android.opengl.GLSurfaceView;

import java.util.Random;

import ru.pelvivan.rabbits.EnumState.State;

public class GameLogic {	
	Context context;
	
	GameState gs;
	/**
	 * Compass codes ordered clockwise from NW=1 to W=8; 0 means no movement, and calcDirection,
	 * getSpriteIdx and isRabbitsNear all rely on these exact values.
	 */
	static final short DIR_E = 4;
	static final short DIR_N = 2;
	static final short DIR_NE = 3;
	static final short DIR_NW = 1;
	static final short DIR_S = 6;
	static final short DIR_SE = 5;
	static final short DIR_SW = 7;
	static final short DIR_W = 8;
	/**
	 * Caps for the select sliders and the entered-food row; MAX_RABBITS_PER_HOLE also sets how
	 * many slider units one rabbit occupies.
	 */
	static final short MAX_HOLES = 32;
	static final short MAX_RABBITS_PER_HOLE = 32;
	static final short MAX_FOOD_ENTERED = 32;
	
	/**
	 * Path segment kinds: a SPEED segment walks its cells at value speed, a WAIT segment keeps the
	 * rabbit still for value (converted to ticks by updateLevel).
	 */
	final short PATH_TYPE_SPEED = 0;
	final short PATH_TYPE_WAIT = 1;
	final short MAX_TILESET_ID = 16;
	/**
	 * Cell numbers at or above this value are not grid cells but positions on the ring just
	 * outside the grid; getXY decodes them.
	 */
	final short OUTOFFSET = 1000;
	/**
	 * Speed value that moves one cell in 50 ticks; getRelSpeedX/Y and the 250/speed tick estimate
	 * in updateLevel are both built on it.
	 */
	final int SPEED_VALUE_ONE_CELL_PER_SECOND = 5;
	
	Random random;
	/**
	 * Indexed by tileset id, so the array has MAX_TILESET_ID+1 slots.
	 */
	TileSet[] tileSets;
	Level level;
	boolean tileSetsInited;
	short treeSize;
	/**
	 * Screen size in pixels and the share of it the board covers; set by updateSbg and used by
	 * every touch hit test.
	 */
	int width,height;
	float scaleX,scaleY;
	short rabbitSize;
	short holeSize;
	short trapSize;
	short foodSize;
	Rabbit[] rabbits;
	Tree[] trees;
	Hole[] holes;
	Trap[] traps;
	Food[] food;
	Efood[] enteredFood;
	int levelId;
	
	/**
	 * Cover opacities: the lighter one for the answer-entry screens, the darker one behind result
	 * and confirm dialogs.
	 */
	final float enterAlpha = 0.4f;
	final float hideAlpha = 0.8f;
	MyGLSurfaceView mSurfaceView;
	
	Texture titleTexture;
	
	BackGround bg;
	SuperBackGround splash;
	SuperBackGround[] sbg;
	CountDown[] countDown;
	Title title;
	Cover cover;
	
	RestartDialog dialog;
	DeadDialog deadDialog;
	SureDialog sureDialog;
	WinDialog winDialog;	
	FailDialog failDialog;	
	
	Select select;	
	FinishButton finishButton;
	SelectFood selectFood;
	
	Tip foodTip;
	Tip tip;
	
	/**
	 * Only stores references; nothing is loaded until initState or setState.
	 */
	public GameLogic(Context context, MyGLSurfaceView mSurfaceView) {
		this.context = context;
		this.mSurfaceView = mSurfaceView;
		tileSetsInited = false;
	}
	
	/**
	 * Builds the single tileset the game uses, with id 0.
	 */
	public static TileSet initTileSet(){
		return new TileSet((short)0,R.drawable.tiles1,((short)7));
	}
	
	/**
	 * Stores the tileset at the slot of its own id and marks tilesets ready only when that id fits
	 * the array.
	 */
	public void initTileSets(){
		tileSets = new TileSet[MAX_TILESET_ID+1];
		TileSet ts = initTileSet();
		if ((ts.id <= MAX_TILESET_ID)) {
			tileSets[ts.id] = ts;		
			tileSetsInited= true;
		}
	}
	
	/**
	 * False only for the two terminal results, WIN and FAILED.
	 */
	public boolean goodState(GameState gs){
		return !(gs.state==State.WIN || gs.state==State.FAILED);
	}
	
	/**
	 * Adopts a saved GameState: its state is remembered in savedState and replaced by INIT, so the
	 * next frame goes through splash and loading, after which initObjects restores the saved
	 * state.
	 */
	public void setState(GameState gs){
		this.gs = gs;
		this.gs.savedState = gs.state;
		this.gs.state = State.INIT;
	}
	
	/**
	 * Rebuilds the level from scratch, so every call loses the previous progress and gets a fresh
	 * GameState.
	 */
	public void initState(int levelId){
		initTileSets();
			
		level = new Level(context,tileSets);
		level.load(levelId);

		// The renderer statics must be set before updateLevel, because getXY, calcDirection and
		// the speed helpers read them. GL coordinates span -1 to 1, so one cell is 2/size; with 8
		// columns relCellSizeX is 0.25.
		MyGL20Renderer.cpx = level.cellSizePx;
		MyGL20Renderer.cellX = level.sizeX;
		MyGL20Renderer.cellY = level.sizeY;
		MyGL20Renderer.relCellSizeX = 2.0f/level.sizeX;
		MyGL20Renderer.relCellSizeY = 2.0f/level.sizeY;
		
		updateLevel();

		// The GameState is created after updateLevel so it sees the finished food data.
		gs = new GameState(level);
		gs.reset();

	}
	
	/**
	 * True for ring cells outside the grid; those can never hold food.
	 */
	public boolean cellIsEdge(int idx){
		return (idx >= OUTOFFSET);
	}
	
	/**
	 * Trees shade food-blocking cells listed by the level; with no list nothing is shaded.
	 */
	public boolean isShadowedByTrees(short idx){
		if (level.blockFoodIdxs == null) {
			return false;
		}
		for (int i=0;i< level.blockFoodIdxs.length;i++){
			if ((short)level.blockFoodIdxs[i] == idx) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Linear search over the level's holes by cell number.
	 */
	public boolean isHole(short idx){
		for(Level.Hole lHole : level.holes){
			if ((lHole.idx == idx)) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Prepares each rabbit path in place and then places food at random. For every cell it stores
	 * the direction to the next distinct cell and its grid coordinates, and while walking the path
	 * it estimates the tick at which the rabbit reaches each cell. Wait values are multiplied by
	 * 50 in place, so this must run once per freshly loaded Level, as initState does.
	 */
	public void updateLevel(){
		// One candidate slot per grid cell is the most that can be needed, since a cell is taken
		// as a candidate at most once.
		short fsize = (short)(MyGL20Renderer.cellX*MyGL20Renderer.cellY);
		FoodData[] tmpFoodData = new FoodData[fsize];
		int foodIdx = 0;
		int ticks;
		int speed;

		// ticks restarts for each rabbit, so every candidate time is measured from that rabbit's
		// own start.
		for(Level.Rabbit lr : level.rabbits){
			
			ticks = 0;
			
			for(int j=0;j < lr.pathSize;j++){
				short dataSize = lr.path[j].dataSize;
				
				// A SPEED segment's per-tick step depends only on its value; example, value 5
				// gives 0.02 of a cell per tick, one cell every 50 ticks.
				if (lr.path[j].type == PATH_TYPE_SPEED) {
					speed = (int)lr.path[j].value;
					lr.path[j].relSpeedX = getRelSpeedX(speed);
					lr.path[j].relSpeedY = getRelSpeedY(speed);
				} else 
					if (lr.path[j].type == PATH_TYPE_WAIT) {
						// speed is set to 10 for non-SPEED segments, but add below only uses it
						// for SPEED segments.
						speed = 10;
						// Converts the wait length to ticks by multiplying by 50; 3 becomes 150.
						lr.path[j].value =(short)(lr.path[j].value * 50);
						// A path that starts with a wait keeps that length in initWait for its
						// start.
						if (j == 0) { //wait first
								lr.initWait = lr.path[j].value;
						}
				} else {
					speed = 10;						
				}

				// First pass over the segment's cells: food candidates, direction and coordinates
				// for each cell.
				for(int k=0;k < dataSize;k++){
					short current = lr.path[j].data[k];
					// The very first and very last cell of the whole path never get food, and no
					// time is counted for them.
					boolean isLast = (k == dataSize-1) && (j == lr.pathSize-1); 
					boolean isFirst = (k == 0) && (j == 0);
					// Ticks spent on this cell: 250/speed for walking (speed 10 gives 25 ticks per
					// cell) or the whole wait length in ticks.
					int add = (lr.path[j].type == PATH_TYPE_SPEED) ? 250 / speed : lr.path[j].value;

					//////////////////// Food data creation. /////////////////////////////
					if (!isLast && !isFirst && foodIdx < fsize)
					{//not last and not first
						// A cell qualifies only after more than 50 ticks on the path, so food
						// never has to appear right at the start, and only on grid cells that are
						// neither holes nor shaded.
						boolean ok = !cellIsEdge(current) && //not edge, trees, hole
								(ticks > 50) && 
								!isHole(current) && 
								!isShadowedByTrees(current); 
						
						// A cell already taken by an earlier rabbit or an earlier visit is not
						// added again; instead its time is raised to this later visit minus 50
						// when that is larger.
						for(int e=0; e < foodIdx; e++){ //cell already taken
							FoodData eFood = tmpFoodData[e];
							if ((eFood.idx == current)) {
								ok = false;
								if ((ticks - 50 > eFood.ticks)) {
									eFood.ticks = ticks-50;
								}
							}
						}
						// Stored time is the arrival tick minus 50; since ticks exceeds 50 here,
						// the stored value is at least 1, which the random pick below needs.
						if (ok) {
							tmpFoodData[foodIdx++] = new FoodData(current,ticks - 50, lr.id); //no imediate food
						};
						// Time advances only for cells in the middle of the path.
						ticks += add;
					}
					// A leading wait still delays all later cells, even though the first cell
					// itself is skipped above.
					if (isFirst && (lr.path[j].type == PATH_TYPE_WAIT)) {
						ticks += add;
					}
					//////////////////////////////////////////////////////////////////
					
					short direction = 0; 
					// Direction points to the next cell that differs from this one; repeated cells
					// (direction 0) look one cell further or into the following segment.
					if (k!=dataSize-1)//not last 
					{
						direction = calcDirection(current, lr.path[j].data[k+1]);
						if (direction == 0) {
							if (k!=dataSize-2){
								direction = calcDirection(current, lr.path[j].data[k+2]);
							}
							else {
								//not last part of path is not finished - may be goto other part (wait)
								if (j!=lr.pathSize-1) {
									// The segment's second-to-last cell repeats its last cell, so
									// the direction comes from the first cell of the next segment.
									direction = calcDirection(current, lr.path[j+1].data[0]);
								}
							} 
						}
					} else {
						// At a segment's last cell the direction comes from the next segment; if
						// that starts on the same cell, its second cell is used, or for a one-cell
						// next segment the first cell of the segment after it. The last cell of
						// the whole path keeps direction 0.
						if (j!=lr.pathSize-1) { //	for an each part of last path
							direction = calcDirection(current, lr.path[j+1].data[0]);
							if (direction == 0) {
								if (lr.path[j+1].dataSize > 1){
									direction = calcDirection(current, lr.path[j+1].data[1]);
								}
								else {
									//may be goto other part (wait)
									if (j!=lr.pathSize-2){ 
										direction = calcDirection(current, lr.path[j+2].data[0]);
									} 
								} 
							}
						}
					}
					// updateRabbit and isRabbitsNear read these directions per cell every tick.
					lr.path[j].directions[k] = direction;
					
					short [] cell = getXY(lr.path[j].data[k]);
					lr.path[j].cellData[k] = new Cell(cell[0],cell[1]);
				}//for k
			} //for j
			// Start position in GL coordinates; rabbits are drawn relative to it, so setXY offsets
			// are measured from here.
			lr.initPosX = getRelX(lr.path[0].cellData[0].x);
			lr.initPosY = getRelY(lr.path[0].cellData[0].y);
			
		}//rabbit
		
		// Without any candidate the level has no food at all, and getFood, initObjects and
		// updateFrame all test foodData for null.
		if (foodIdx==0) {
			level.foodCnt = 0;
			level.foodData = null;
		}
		//////////////////////// Generate posible food data by random //////////////
		if (level.foodCnt > 0) {
			// One random number picks both the cell and the food type. Example: 3 types and 5
			// candidates give range 0..14; 11 means candidate 3, type 2.
			int value = level.foodTypes*foodIdx;
			Random rnd = new Random();
			int j;
			int k=0;
			for(int i=0; i < level.foodCnt; i++){
				// Each of foodCnt draws places at most one food, so fewer may be placed when
				// candidates run out.
				int number = rnd.nextInt(value);
				int where = number/level.foodTypes;
				int type = number%level.foodTypes;				

				boolean isDup = false;
				// Checks whether the picked cell already got food in an earlier draw.
				for (j=0;j<k;j++) {
					if ((level.foodData[j].idx == tmpFoodData[where].idx)) {
						isDup = true;
						break;
					} 
				}
				// On a repeat the first candidate not yet used is taken instead; if all are used
				// the draw is skipped.
				if (isDup) {
					boolean found = false;
					boolean superFound = false;
					for (int d=0; d< foodIdx;d++){
						for (j=0;j<k;j++) {
							if ((tmpFoodData[d].idx == level.foodData[j].idx)) {
								found = true;
								break;
							} 
						}
						if (!found) {
							superFound =true;
							where = d;
							break;
						}
						found = false;
					}
					if ( !superFound) {
						continue;
					}
				}
				// The food appears at a random tick from 1 up to the candidate's time, always at
				// least 50 ticks before the rabbit passes; nextInt needs a positive bound, which
				// the candidate rule guarantees.
				int maxTicks = tmpFoodData[where].ticks;
				int newTicks = rnd.nextInt(maxTicks);
				if (newTicks == 0){
					newTicks = 1;
				}
				tmpFoodData[where].ticks = newTicks;
				tmpFoodData[where].type = (short)type;
				// The candidate object itself is stored, so the type and ticks written above are
				// what the level keeps.
				level.foodData[k++] = tmpFoodData[where];
			}
			// Number of food items actually placed; initObjects sizes the food array from it, not
			// from foodCnt.
			level.realFoodCnt = k;
		}
	}
	
	/**
	 * Maps a rabbit type to its sprite sheet resource, or 0 for an unknown type.
	 */
	public int getRabbitTexId(short type){
		int resId = 0;
		switch (type){
		case Rabbit.TYPE_WHITE : 
			resId = R.drawable.tilerabbitwhite;
			break;
		case Rabbit.TYPE_GRAY: 
			resId = R.drawable.tilerabbitgray;
			break;
		case Rabbit.TYPE_3WHITE : 
			resId = R.drawable.tilerabbitwhitesmall;
			break;
		case Rabbit.TYPE_3GRAY: 
			resId = R.drawable.tilerabbitgraysmall;
			break;
		default:
			resId = 0;
		}
		return resId;
	}	

	/**
	 * Picks a frame from the rabbit sheet. While waiting there is one still frame per direction, 0
	 * to 7. While walking the frame is a per-direction base minus the animation step rIdx (0..7);
	 * example, walking east with rIdx 3 gives 79-3 = 76.
	 */
	public static short getSpriteIdx(short type,short direction,int waitTicks, int rIdx){
		// unknown direction falls back to the bare frame offset
		short spriteIdx = (short)(-rIdx);
		if (waitTicks != 0) {
			switch (direction) {
			case (DIR_NE): spriteIdx = 2; break;
			case (DIR_N): spriteIdx = 3; break;
			case (DIR_NW): spriteIdx = 4; break;
			case (DIR_W): spriteIdx = 5; break;
			case (DIR_SW): spriteIdx = 6; break;
			case (DIR_S): spriteIdx = 7; break;
			case (DIR_SE): spriteIdx = 0; break;
			case (DIR_E): spriteIdx = 1; break;
			default:
				break;
			}
		} else {
			switch (direction) {
			case (DIR_NE): spriteIdx = (short)(61-rIdx); break;
			case (DIR_N): spriteIdx = (short)(70-rIdx); break;
			case (DIR_NW): spriteIdx = (short)(52-rIdx); break;
			case (DIR_W): spriteIdx = (short)(16-rIdx); break;
			case (DIR_SW): spriteIdx = (short)(25-rIdx); break;
			case (DIR_S): spriteIdx = (short)(43-rIdx); break;
			case (DIR_SE): spriteIdx = (short)(34-rIdx); break;
			case (DIR_E): spriteIdx = (short)(79-rIdx); break;
			default:
				break;
			}
		}
		return (spriteIdx);
		
	}
	
	/**
	 * Creates all drawable objects for the level and the GameState. Select, SelectFood, the finish
	 * button and titleTexture must exist before realUpdateSbg, which positions them. Each rabbit,
	 * hole, trap and food gets its state object from gs, so drawing and logic share the same
	 * state. Ends by restoring the saved state or starting PLAY and switching to continuous
	 * rendering.
	 */
	public void initObjects(){ 
		if (!tileSetsInited) {
			initTileSets();
		}
		if (level == null) {
			level = gs.level;
		}
		
		random = new Random();
		// The level's tileSetId is 1-based, so it is shifted down by one to index the tileset
		// array.
		int resourceId = tileSets[level.tileSetId-1].resourceId;
		rabbitSize = (short) level.rabbits.size();
		rabbits = new Rabbit[rabbitSize];
		int i=0;
		//////////////////////////// create rabbits ////////////////////////////////////////
		Texture []rTexs = new Texture[4];

		// One texture per rabbit type is created on first use and shared; the array has four
		// slots, one per type code.
		for(Level.Rabbit lr : level.rabbits){
			
			// Any gray type switches on the second slider row and the gray buttons.
			if (rTexs[lr.type] == null) {
				rTexs[lr.type] = new Texture(context,getRabbitTexId(lr.type));
			}
			if (lr.type == Rabbit.TYPE_GRAY || lr.type == Rabbit.TYPE_3GRAY) {
				gs.isGrayPresent = true;
			}
					
			// Rabbit states in gs are taken in the same order as the level's rabbit list.
			rabbits[i] = new Rabbit(context,lr,gs.rState[i++],rTexs[lr.type]);
		}
		//////////////////////////// create titlePos ////////////////////////////////////////
		titleTexture = new Texture(context,R.drawable.title0);
		////////////////////////////////////////  create Select ///////////////////////////////
		Texture texture = new Texture(context,R.drawable.finishbg);
		select = new Select(context,texture,gs.isGrayPresent);
		Texture foodTexture = null;
		// The food selector and food texture exist only when the level placed food.
		if (level.foodData != null) {
			selectFood = new SelectFood(context,texture);
			foodTexture = new Texture(context,R.drawable.food); 
			selectFood.setFoodTexture(foodTexture);
		}
		
		//////////////////////////// create finishButton ///////////////////////////////
		texture = new Texture(context,R.drawable.finishbutton);
		// Picks the button variant by Game.isRus.
		finishButton = new FinishButton(context,texture,(Game.isRus) ? 1 : 0);
		
		// Needs select, finishButton and selectFood from above and the scale from updateSbg.
		realUpdateSbg(); 
		//////////////////////////// create bg////////////////////////////////////////
		bg = new BackGround(context,resourceId,level.tiles);
		
		///////////////////////////////// create trees ///////////////////////////////////
		treeSize = (short) level.trees.size();
		trees = new Tree[treeSize];
		i=0;
		texture = new Texture(context,R.drawable.tree);
		for (tCell tc : level.trees) {
			trees[i++] = new Tree(context,tc.treeNum,tc.x,tc.y,texture);
		}
		
		///////////////////////////////// create holes ///////////////////////////////////
		holeSize = (short) level.holes.size();
		holes = new Hole[holeSize];
		
		i=0;
		texture = new Texture(context,R.drawable.hole);
		Texture holeStatusTexture = new Texture(context,R.drawable.okbad);
		for(Level.Hole lHole : level.holes){
			// Hole states are looked up by the hole's cell number, the same index getHole uses.
			holes[i] = new Hole(context,lHole,
					gs.hState[lHole.idx],
					texture,gs.isGrayPresent);
			holes[i].setDigitTexture(titleTexture);
			holes[i].setHoleStatusTexture(holeStatusTexture);
			i++;
		}
		
		///////////////////////////////// create traps ///////////////////////////////////
		trapSize = (short) level.traps.size();
		traps = new Trap[trapSize];
		
		i=0;
		texture = new Texture(context,R.drawable.trap);
		for(Level.Trap lTrap : level.traps){
			traps[i] = new Trap(context,lTrap,gs.tState[lTrap.idx],texture);
			i++;
		}
		///////////////////////////////////// create food tile ///////////////////////////
		if (level.foodData != null) {
			// Sized by realFoodCnt, so food[i] matches level.foodData[i].
			foodSize = (short) level.realFoodCnt; 
			food = new Food[foodSize];
			
			// All entry slots are created up front; empty ones are drawn with texture -1 as set by
			// delEnteredFood.
			enteredFood = new Efood[MAX_FOOD_ENTERED];
			for (i=0; i < MAX_FOOD_ENTERED; i++) {
				enteredFood[i] = new Efood(context, foodTexture,(short)i);
			}
			
			for (i=0; i < foodSize; i++) {
				int sIdx = level.foodData[i].idx;
				food[i] = new Food(context,level.foodData[i],gs.fState[sIdx],foodTexture);
				food[i].setDigitTexture(titleTexture);
			}
		}

		///////////////////////////////////////// create dialog cover2 /////////////
		cover = new Cover(context);
		///////////////////////////////////////// create dialog /////////////
		dialog = new RestartDialog(context,false);
		winDialog = new WinDialog(context);
		
		// INIT as saved state means the level has not been played yet; otherwise the state held
		// before setState is resumed.
		if (gs.savedState == State.INIT) {
			gs.state = State.PLAY;
		} else {
			gs.state = gs.savedState;
		}
		
		continueDraw();	
	}
	
	/**
	 * Only stores screen size and board scale; they take effect in realUpdateSbg and in the touch
	 * hit tests, so this must be called before initObjects.
	 */
	public void updateSbg(float scaleX, float scaleY, int width, int height){
		this.width = width;
		this.height = height;
		this.scaleX = scaleX; 
		this.scaleY = scaleY;
	}

	/**
	 * Builds the title, the four countdown slots and the two borders that fill the space above and
	 * below the board, and sizes the select panels. Texture coordinates are multiplied so the
	 * border texture tiles once per cell.
	 */
	public void realUpdateSbg(){
		int levelId = level.id; 
		
		// Level ids carry an episode offset; subtracting it repeatedly leaves the number within
		// the episode for the title.
		while (levelId >= SelectLevel.EPISODE_OFFSET) {
			levelId -= SelectLevel.EPISODE_OFFSET ;
		}
		////////////////////////////// create title ////////////////////////////////////
		title = new Title(context,R.drawable.title0, level.difficultyLevel, levelId);
		////////////////////////////////// create countdown ////////////////////////
		Texture cTexture = new Texture(context,R.drawable.countdown);
		//SuperBackGround
		Texture texture = new Texture(context,R.drawable.superbg);
		countDown = new CountDown[4];
		sbg = new SuperBackGround[2];

		// Height of each border band in cells. Example: scaleY 0.8 and 10 rows give relCellSizeY
		// 0.2, so (0.2)/(0.2*0.8) = 1.25 cells.
		float cellCount = (1-scaleY)/(MyGL20Renderer.relCellSizeY*scaleY);
		// With a full-height board the band is zero cells; 1 keeps the texture scale from
		// collapsing to zero.
		if (cellCount == 0) {
			cellCount = 1;
		}

		// sbg[0] is the band above the board: its lower edge is moved to scaleY.
		sbg[0] = new SuperBackGround(context,texture);		
		sbg[0].squareCoords[4] = scaleY;
		sbg[0].squareCoords[7] = scaleY;
			
		sbg[0].cubeTextureCoordinateData[4]*=MyGL20Renderer.cellX;
		sbg[0].cubeTextureCoordinateData[6]*=MyGL20Renderer.cellX;
		sbg[0].cubeTextureCoordinateData[3]*=cellCount;
		sbg[0].cubeTextureCoordinateData[5]*=cellCount;
		sbg[0].bindBuffers();
		
		// sbg[1] is the band below the board: its upper edge is moved to -scaleY.
		sbg[1] = new SuperBackGround(context,texture);		

		sbg[1].squareCoords[1] = -scaleY;
		sbg[1].squareCoords[10] = -scaleY;
		sbg[1].cubeTextureCoordinateData[4]*=MyGL20Renderer.cellX;
		sbg[1].cubeTextureCoordinateData[6]*=MyGL20Renderer.cellX;
		sbg[1].cubeTextureCoordinateData[3]*=cellCount;
		sbg[1].cubeTextureCoordinateData[5]*=cellCount;		
		sbg[1].bindBuffers();				
		// The title strip's lower edge sits one scaled cell below the top of the screen.
		title.squareCoords[4] = 1.0f-MyGL20Renderer.relCellSizeY*scaleY;
		title.squareCoords[7] = 1.0f-MyGL20Renderer.relCellSizeY*scaleY;

		title.bindBuffers();
		
		// Four slots laid out right to left from the right edge, each cdCpX wide, with a
		// quarter-slot margin; slot 0 starts at 1 - 4*cdCpX - cdCpX/4. updateFrame draws slot 1 as
		// a separator and the digits in the others.
		for(int i=0;i<4;i++){
			countDown[i] = new CountDown(context,cTexture);

			float cdCpX = countDown[i].cdCpX;
			float cdCpY = countDown[i].cdCpY;
			float marginRight = cdCpX/4;
			countDown[i].squareCoords[0] = 1.0f - (4-i)*cdCpX - marginRight;
			countDown[i].squareCoords[3] = 1.0f - (4-i)*cdCpX - marginRight;
			countDown[i].squareCoords[4] = 1.0f - scaleY*cdCpY;
			countDown[i].squareCoords[6] = 1.0f - (4-i-1)*cdCpX - marginRight;
			countDown[i].squareCoords[7] = 1.0f - scaleY*cdCpY;
			countDown[i].squareCoords[9] = 1.0f - (4-i-1)*cdCpX - marginRight;

			countDown[i].bindBuffers();
		}
		//select
		int rows = (gs.isGrayPresent) ? 2 : 1;
		
		// The select panel is one cell tall, or two when gray rabbits exist, measured up from the
		// screen bottom.
		select.squareCoords[1] = -1.0f+rows*MyGL20Renderer.relCellSizeY;
		select.squareCoords[10] = -1.0f+rows*MyGL20Renderer.relCellSizeY;
		select.cubeTextureCoordinateData[4]*=MyGL20Renderer.cellX;
		select.cubeTextureCoordinateData[6]*=MyGL20Renderer.cellX;
		select.setScale(1,scaleY);
		
		select.bindBuffers();			
		select.setDigitTexture(titleTexture);
		select.initSliders();
		
		finishButton.setScale(1,scaleY);
		finishButton.bindBuffers();
		
		// The food selector is always one cell tall and exists only for levels with food.
		if (level.foodData != null) {
			selectFood.squareCoords[1] = -1.0f+MyGL20Renderer.relCellSizeY;
			selectFood.squareCoords[10] = -1.0f+MyGL20Renderer.relCellSizeY;
			selectFood.cubeTextureCoordinateData[4]*=MyGL20Renderer.cellX;
			selectFood.cubeTextureCoordinateData[6]*=MyGL20Renderer.cellX;
				
			selectFood.setScale(1,scaleY);			
			
			selectFood.bindBuffers();
			selectFood.initFoodLine();
		}
		
	}
	/**
	 * Decodes a cell number to x,y with y growing downwards. Grid cells use y*cellX+x. Ring cells
	 * go clockwise around the outside: top row at y=-1, right column at x=cellX, bottom row right
	 * to left at y=cellY, left column bottom to top at x=-1. Example with 8 by 6: 1003 is (3,-1),
	 * 1010 is (8,2), 1016 is (5,6), 1024 is (-1,3).
	 */
	private short[] getXY(short cell){
		short []xy = new short[2];
		short x = 0;
		short y = 0;
		if (cell >= OUTOFFSET) {
			x = (short) (cell-OUTOFFSET);
			if (x<MyGL20Renderer.cellX) {
				y = -1;
			} else {
				y = (short) (x - MyGL20Renderer.cellX);
				if (y < MyGL20Renderer.cellY){
					x = (short)MyGL20Renderer.cellX;
				} else {
					short s = (short) (y - MyGL20Renderer.cellY);
					if (s>=MyGL20Renderer.cellX){
						short s1 = (short) (s - MyGL20Renderer.cellX);
						x = -1;
						y = (short) (MyGL20Renderer.cellY - s1 -1);
					} else {
						y = (short)MyGL20Renderer.cellY;
						x = (short) (MyGL20Renderer.cellX - s -1);
					}
				}
			}
		} else {
			x = (short) (cell%MyGL20Renderer.cellX);
			y = (short) (cell/MyGL20Renderer.cellX);
		}
		xy[0] = x;
		xy[1] = y;
		return xy;
	}
	
	/**
	 * Compares the two decoded positions; since y grows downwards, a smaller y means north.
	 * Returns 0 when both cells have the same position.
	 */
	private short calcDirection(short fromCell, short toCell){
		int direction;
		short [] xy0 = getXY(fromCell);
		short [] xy1 = getXY(toCell);
		
		short x0 = xy0[0]; short y0 = xy0[1];
		short x1 = xy1[0]; short y1 = xy1[1];

		direction = -1; 
		if (x0>x1) {
			if (y0>y1) { direction = DIR_NW;}
			else {
				if (y0<y1) { direction = DIR_SW;}
				else {
					if (y0==y1) { direction = DIR_W;}
				}
			}
		} else {
			if (x0<x1) {
				if (y0>y1) { direction = DIR_NE;}
				else {
					if (y0<y1) { direction = DIR_SE;}
					else {
						if (y0==y1) { 
							direction = DIR_E;
						}
					} 		 		
				}
			} else {
				if (x0==x1) {
					if (y0>y1) { direction = DIR_N;}
					else {
						if (y0<y1) { direction = DIR_S;}
						else {
							if (y0==y1) { 
								direction = 0;
							} 
						}
					}		 		
				}
			}
		}
		return (short) (direction);
	}
	
	/**
	 * Per-tick step in GL units: speed/5 cells per 50 ticks. Example, speed 10 over 8 columns
	 * gives 10*0.25/5*0.02 = 0.01 per tick, one cell in 25 ticks.
	 */
	private float getRelSpeedX(int speed){
		return ((float)speed*MyGL20Renderer.relCellSizeX/SPEED_VALUE_ONE_CELL_PER_SECOND*0.02f);
	}
	
	private float getRelSpeedY(int speed){
		return ((float)speed*MyGL20Renderer.relCellSizeY/SPEED_VALUE_ONE_CELL_PER_SECOND*0.02f);
	}

	/**
	 * Shows the select panel for the first active hole and moves both slider pointers to its
	 * entered counts, one unit of slider length per rabbit.
	 */
	public void updateSelect(){
		int i;
		boolean found = false;
		for (i=0;i< holeSize; i++){
			if ((holes[i].sh.active)) {
				found = true;
				break;
			}
		}
		if (found) {
			select.isActive = true;
			select.setHole(holes[i].sh);
			float unit = select.sliders[0].getRelLength()/MAX_RABBITS_PER_HOLE;
			float rabbitsWhite = holes[i].sh.enteredWhiteRabbits*unit;
			float rabbitsGray = holes[i].sh.enteredGrayRabbits*unit;
			
			select.sliderPointers[0].setXY(rabbitsWhite, 0.0f);
			select.sliderPointers[1].setXY(rabbitsGray, 0.0f);
		}
	}
	/**
	 * Food life cycle per tick. Before appearing, ticks counts down; at 0 the food becomes active
	 * unless a rabbit is on or about to step onto the cell, in which case it retries after 5
	 * ticks. Once eaten (isFinished) ticks counts up to 50 while the digits rise by one cell in
	 * total, then the food is ended.
	 */
	public void updateFood(Food food){
		FoodData fd = food.fd;
		FoodState fs = food.fs; 
		
		if (!fs.isEnd) {
			if (fs.isFinished ) { 
				fs.ticks++;
				food.setDigitsXY(0.0f,fs.ticks*(MyGL20Renderer.relCellSizeY/50));
				if ((fs.ticks >= 50)) {
					fs.isEnd = true;
					fs.isFinished = false;
				} 
			} else {
				// An active, uneaten food keeps growing every tick.
				if (fs.isActive) {
					food.incScale();
				}
				fs.ticks--;
				if (fs.ticks == 0) { //time for be food
					if (!isRabbitsNear(fd.idx)){
						playSound(MainActivity.sIdFoodSelect);
						fs.isActive = true;
						food.incScale();
					} else {
						fs.ticks = 5;
					}
				}
			}
		}
	}
	
	/**
	 * True when an unfinished rabbit is waiting on the cell, or is walking on a neighbouring cell
	 * with its direction pointing at this cell. Neighbour slots 0 to 7 are NW, N, NE, E, SE, S,
	 * SW, W, and -1 marks a slot with no neighbour.
	 */
	public boolean isRabbitsNear(int idx){
		int x,y;
		int []neigh = new int[8];
		for(int i=0;i<8;i++) {
			neigh[i] = -1;
		}
		// Only grid cells are passed in, so the plain row/column decoding applies.
		x = idx%MyGL20Renderer.cellX;
		y = idx/MyGL20Renderer.cellX;

		//find in-matrix neigh 
		if (x!=0) { //W  idx-1
			neigh[7] = y*MyGL20Renderer.cellX+x-1;
			if (y!=0) { //NW idx-MyGL20Renderer.cellX-1
				neigh[0] = (y-1)*MyGL20Renderer.cellX+x-1;
				neigh[1] = (y-1)*MyGL20Renderer.cellX+x;
				//N idx-MyGL20Renderer.cellX
			} 
			if (y!=MyGL20Renderer.cellY-1){ //SW idx+MyGL20Renderer.cellX-1
				neigh[5] = (y+1)*MyGL20Renderer.cellX+x;
				neigh[6] = (y+1)*MyGL20Renderer.cellX+x-1;
				//S idx+MyGL20Renderer.cellX
			}
		} 
		// Slot N is set in both column branches so it is filled for any column.
		if (x!=MyGL20Renderer.cellX-1){ //E idx+1
			neigh[3] = y*MyGL20Renderer.cellX+x+1;
			if (y!=0) { //NE idx-MyGL20Renderer.cellX+1
				neigh[1] = (y-1)*MyGL20Renderer.cellX+x;
				neigh[2] = (y-1)*MyGL20Renderer.cellX+x+1;
				//N idx-MyGL20Renderer.cellX
			} 
			if (y!=MyGL20Renderer.cellY-1){ //SE idx+MyGL20Renderer.cellX+1
				neigh[4] = (y+1)*MyGL20Renderer.cellX+x+1;
				neigh[5] = (y+1)*MyGL20Renderer.cellX+x;
				//S idx+MyGL20Renderer.cellX
			}
		}

		//find out of matrix neigh
		if (x==0) { //idx-1-OUTOFFSET
			// For cells on the grid border the missing neighbours get ring numbers at or above
			// OUTOFFSET, so rabbits still outside the grid are found too.
			neigh[7] = OUTOFFSET + 2*MyGL20Renderer.cellX +MyGL20Renderer.cellY+MyGL20Renderer.cellY-y-1;
			if (y==0){
				neigh[1] = OUTOFFSET;
				neigh[2] = OUTOFFSET+1;
				//N - OUTOFFSET
				neigh[6] = OUTOFFSET+2*MyGL20Renderer.cellX+MyGL20Renderer.cellY+(MyGL20Renderer.cellY-2);
			} else {
				if (y==MyGL20Renderer.cellY-1){
					neigh[0] = OUTOFFSET+2*MyGL20Renderer.cellX+MyGL20Renderer.cellY+1;
					neigh[4] = OUTOFFSET+MyGL20Renderer.cellX+MyGL20Renderer.cellY+(MyGL20Renderer.cellX-2);
					neigh[5] = OUTOFFSET+MyGL20Renderer.cellX+MyGL20Renderer.cellY+(MyGL20Renderer.cellX-1);
				} else {
					neigh[0] = OUTOFFSET+2*MyGL20Renderer.cellX+MyGL20Renderer.cellY+(MyGL20Renderer.cellY-y);
					neigh[6] = OUTOFFSET+2*MyGL20Renderer.cellX+MyGL20Renderer.cellY+(MyGL20Renderer.cellY-y-2);
				}
			}
		} else { // x!=0
			if ( x==MyGL20Renderer.cellX-1) { //idx+1 +OUTOFFSET
				neigh[3] = MyGL20Renderer.cellX+OUTOFFSET+y;
				if (y==0){
					neigh[0] = MyGL20Renderer.cellX+OUTOFFSET-2;
					neigh[1] = MyGL20Renderer.cellX+OUTOFFSET-1;
					neigh[4] = MyGL20Renderer.cellX+OUTOFFSET+y+1;
				} else {
					if (y==MyGL20Renderer.cellY-1){
						neigh[2] = MyGL20Renderer.cellX+OUTOFFSET+MyGL20Renderer.cellY-2;
						neigh[5] = MyGL20Renderer.cellX+OUTOFFSET+MyGL20Renderer.cellY;
						neigh[6] = MyGL20Renderer.cellX+OUTOFFSET+MyGL20Renderer.cellY+1;
					} else {
						neigh[2] = (MyGL20Renderer.cellX+OUTOFFSET+y-1);
						neigh[4] = (MyGL20Renderer.cellX+OUTOFFSET+y+1);
					}
				}
			} else {
				if ( y == 0){ //idx-MyGL20Renderer.cellX + OUTOFFSET
					neigh[0] = x + OUTOFFSET -1; //NW
					neigh[1] = x + OUTOFFSET;
					neigh[2] = x + OUTOFFSET+1; //NE
				} else {
					if (y==MyGL20Renderer.cellY-1) {
						neigh[4] = MyGL20Renderer.cellX+OUTOFFSET+MyGL20Renderer.cellY+(MyGL20Renderer.cellX-x-2);
						neigh[5] = MyGL20Renderer.cellX+OUTOFFSET+MyGL20Renderer.cellY+(MyGL20Renderer.cellX-x-1);
						neigh[6] = MyGL20Renderer.cellX+OUTOFFSET+MyGL20Renderer.cellY+(MyGL20Renderer.cellX-x);
					}
				}
			}
		}
		for(int i=0;i <8; i++)
		{
		}
		
		for(int i = 0; i < rabbitSize; i++){
			RabbitState rs = rabbits[i].rs;
			Level.Rabbit lr = rabbits[i].lr;
			
			if (rs.isFinished) {continue;};
			short curDirection = lr.path[rs.pathIdx].directions[rs.dataIdx];
			short cellIdx = lr.path[rs.pathIdx].data[rs.dataIdx];
			
			// A waiting rabbit only blocks its own cell.
			if (lr.path[rs.pathIdx].type == PATH_TYPE_WAIT) {
				if (idx == cellIdx) {
					return true;
				}
			} else {
				for(int j=0;j<8;j++){
					if (neigh[j]!= -1) {
						if (neigh[j] == cellIdx) {
							int tDir;
							// The direction that leads from slot j back to the centre: slot j<4
							// maps to j+5, the rest to j-3. Example, slot 0 (NW neighbour) needs
							// DIR_SE 5, slot 7 (W neighbour) needs DIR_E 4.
							if (j<4) tDir = j+5; else tDir = j-3;
							if (tDir==curDirection) {
								return true;
							}
						}
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * Bobs the arrow of the first active hole. The hole's ticks run 0 to 50 and flip
	 * gs.isArrowMovingUp, so the offset goes up and down between 0 and a quarter of a cell (f/50/4
	 * cells); hArrow.isUp sets its sign.
	 */
	public void updateArrow(){
		int i;
		boolean found = false;
		for (i=0;i< holeSize; i++){
			if ((holes[i].sh.active)) {
				found = true;
				break;
			}
		}
		if (found) {
			HoleState hState = holes[i].sh;
			hState.ticks++;
			if ((hState.ticks > 50)) {
				hState.ticks = 0;
				gs.isArrowMovingUp =  (gs.isArrowMovingUp) ? false : true;
			}
			float f = (gs.isArrowMovingUp) ?  (50 - hState.ticks) : (float)hState.ticks;
			HoleArrow hArrow = holes[i].holeArrow;
			float inc = ((!hArrow.isUp) ? (f)*-1 : f)/50/4*MyGL20Renderer.relCellSizeY;
			hArrow.setXY(0, inc);			
		}
	}
	
	/**
	 * The food hint is created only once, and only for level 11.
	 */
	public void initFoodTip(){
		if (level.id ==11){
			if (foodTip == null) {
				int resId = (Game.isRus) ? R.drawable.tipfoodru : R.drawable.tipfooden;
				Texture texture = new Texture(context,resId);
				foodTip = new Tip(context, texture);
			}
		}
	}
	
	/**
	 * The first-level hint, created once and kept.
	 */
	public void initTip(){
		if (level.id ==1){
			if (tip == null) {
				int resId = (Game.isRus) ? R.drawable.tipru : R.drawable.tipen;
				Texture texture = new Texture(context,resId);
				tip = new Tip(context, texture);
			}
		}
	}
	
	/**
	 * random is created by initObjects; before that no chirp plays.
	 */
	public void playChirk(){
		if (random == null) {
			return;
		}
		int val = random.nextInt(MainActivity.totalChirks);
		playSound(MainActivity.sIdBirds[val]);
	}
	
	/**
	 * Frame counter for the background chirps.
	 */
	int sTicks;
	final int SECONDS_TO_CHIRK = 3; 
	/**
	 * One game tick. A chirp plays every SECONDS_TO_CHIRK*50 ticks, then the current state is
	 * advanced: PLAY moves every object and ends the round; the result states grade holes or food;
	 * the finish states keep their panels updated.
	 */
	public void updateState(){
		
		sTicks++;
		
		if ((sTicks % (SECONDS_TO_CHIRK*50)) == 0) {
			playChirk();
			sTicks = 0;
		}
		
		// Holes are revealed one at a time. gs.ticks stays 0 while holes are correct and starts
		// counting only after a wrong one, which turns into FAILED 25 ticks later.
		if (gs.state == State.SHOW_RESULT) {
			if (gs.ticks > 0) {
				gs.ticks++;
				if (gs.ticks > 25) {
					gs.state = State.FAILED;
					MainActivity.playSoundM(MainActivity.sIdLose, false, 0.4f);
					cover.setAlpha(hideAlpha);
				}
			}
			else {
				// Passing the last hole index means every hole was correct.
				if (gs.resultActiveHole >= holeSize) {
					gs.state = State.WIN;
					playSound(MainActivity.sIdWin);
					cover.setAlpha(hideAlpha);
					SelectLevel.levelCompleted(level.id);
				} else {
					Hole activeHole = holes[gs.resultActiveHole];
					// The sound plays on the second tick of the hole, since ticks is raised below.
					if (activeHole.sh.ticks == 1) {
						MainActivity.playSoundM((activeHole.sh.isTrue) ? MainActivity.sIdFood : MainActivity.sIdError,true,1.0f);
					}
					activeHole.sh.ticks++;
					// The hole grows every second tick until scaleOk, then the next hole starts or
					// the failure countdown begins.
					if (activeHole.sh.ticks % 2 == 0) {
						activeHole.incScale();
						if (activeHole.scaleOk()) {
							if (!activeHole.sh.isTrue) {
								gs.ticks++;
							} else {
								gs.resultActiveHole++;
							}
						}
					}
				}
			}
		} else {
			// Food passes only if the entries match the eaten foods in count and in order.
			if (gs.state == State.FINISH_FOOD_SHOW_RESULT) {
				if (gs.foodResultIdx != gs.enteredFoodResultIdx) {
					MainActivity.playSoundM(MainActivity.sIdLose, false, 0.4f);
					gs.state = State.FAILED;
				}
				else {
					for (int i=0; i < gs.foodResultIdx; i++) {
						if ((gs.enteredFoodResult[i] == -1) || (gs.foodResult[i] != gs.enteredFoodResult[i])) {
							MainActivity.playSoundM(MainActivity.sIdLose, false, 0.4f);
							gs.state = State.FAILED;
							return;
						}
					}
					gs.state = State.FOOD_WIN;
					playSound(MainActivity.sIdWin2);
				}
			} else {
				if (gs.state == State.FINISH) { 
					cover.setAlpha(enterAlpha);
					initTip();
				}
				if (gs.state == State.FINISH_SELECT) {
					cover.setAlpha(enterAlpha);
					initTip();
					updateSelect();
					updateArrow();
				}
				// gs.ticks counts 50 ticks per unit of restTime; the displayed digits are
				// refreshed on each change.
				if (gs.state == State.PLAY) { //////////////////////////////// play
					gs.ticks++;
					if (gs.ticks % 50 == 0) {
						gs.restTime--;
						gs.ticks = 0;
						gs.updateTimeDigits();
					}
					for(int i = 0; i < rabbitSize; i++){
						updateRabbit(rabbits[i]);
					}
					for(int i = 0; i < holeSize; i++){
						updateHole(holes[i]);
					}
					for(int i = 0; i < trapSize; i++){
						updateTrap(traps[i]);
					}
					if (level.foodData != null) {
						for(int i = 0; i < foodSize; i++){
							updateFood(food[i]);						
						}
					}
					// The round ends when every rabbit has finished or time runs out; holes switch
					// to answer entry and lose their highlight. Levels that placed food ask for
					// the food order first.
					if ((gs.rabbitCount == 0) || (gs.restTime == 0)) {
						for(int i = 0; i < holeSize; i++){
							holes[i].sh.isEnter = true;
							holes[i].sh.active = false;
						}
						if ((level.foodData != null) && level.realFoodCnt > 0){
							gs.state = State.FINISH_FOOD;
							initFoodTip();
						} else {
							gs.state = State.FINISH;
							cover.setAlpha(enterAlpha);
							initTip();
						}
					}
				}
			}
		}
	}
	/**
	 * Left edge of column x in GL units: column 0 is -1.0; with 8 columns column 3 is -0.25.
	 */
	private float getRelX(short x){
		return MyGL20Renderer.relCellSizeX*x-1.0f;
	}
	/**
	 * Top edge of row y in GL units: row 0 is 1.0 and rows go downwards.
	 */
	private float getRelY(short y){
		return 1.0f-MyGL20Renderer.relCellSizeY*y;
	}
	
	/**
	 * Advances the walking frame every fChange ticks, with fChange = 30/speed clamped to 1..4
	 * (speed 10 gives 3, speed 5 gives 4, speed 40 gives 1); rIdx cycles 0..7. Wait segments never
	 * animate.
	 */
	public void updateRidx(RabbitState rs, short speed, short type){
		if (type != PATH_TYPE_WAIT) {
			short fChange = (short) (30/speed);
			if (fChange == 0) {
				fChange = 1;
			}
			if (fChange > 4) {
				fChange = 4;
			}
			if (rs.moveTicks % fChange == 0) {
				rs.rIdx++;
				if (rs.rIdx > 7) {
					rs.rIdx = 0;
				}
			}
		}
	}
	
	/**
	 * Trap cycle: once closed it counts ticks until ticksToOpen, then opens unless some unfinished
	 * rabbit is on the trap cell or any of its eight neighbours, which postpones opening by 150
	 * ticks.
	 */
	public void updateTrap(Trap trap){
		TrapState ts = trap.ts;
		Level.Trap lt = trap.lt;
		
		// Set by closeTrap so the closed texture is applied on the next tick.
		if (ts.needChange) {
			trap.setTexture(0);
			ts.needChange = false;
		}
		
		if (!ts.isOpen) {
			ts.ticks++;
			if (ts.ticks >= ts.ticksToOpen) {
				ts.ticks = 0;
				for(int i = 0; i < rabbitSize; i++){
					RabbitState rs = rabbits[i].rs;
					Level.Rabbit lr = rabbits[i].lr;
					
					if (rs.isFinished) {continue;};
					int idx = lr.path[rs.pathIdx].data[rs.dataIdx];
									
					// Rabbits outside the grid cannot be near a trap.
					if (idx >= OUTOFFSET) {
						continue;
					}
					if (idx == lt.idx) {
						ts.ticksToOpen = 150;
						return;
					}
					
					// Adjacency by comparing column and row of rabbit and trap.
					short xS = (short) (idx%MyGL20Renderer.cellX);
					short yS = (short) (idx/MyGL20Renderer.cellX);
					short xT = (short) (lt.idx%MyGL20Renderer.cellX);
					short yT = (short) (lt.idx/MyGL20Renderer.cellX);
					if (xS == xT-1) { 
						if ((yS == yT-1) 
						||	(yS == yT+1) 
						||  (yS == yT)) {
							ts.ticksToOpen = 150;
							return;
						}
					} else if (xS == xT+1) {
						if ((yS == yT-1) 
						||	(yS == yT+1) 
						||  (yS == yT)) {
							ts.ticksToOpen = 150;
							return;
						}
					} else 
						if (xS == xT) {
							if ((yS == yT-1) 
							||	(yS == yT+1)) {
								ts.ticksToOpen = 150;
								return;
							} 
					}
				}
				// No rabbit close by, so the trap opens.
				playSound(MainActivity.sIdTrapOpen);
				ts.isOpen = true;
				trap.setTexture(1);
			}
		}
	}
	
	/**
	 * Short blink of a freshly entered hole: at tick 2 the sprite steps down, at tick 4 back up,
	 * and after tick 6 it returns to sprite 3 and the hole goes inactive.
	 */
	public void updateHole(Hole hole){
		HoleState hs = hole.sh;
		if (hs.active) {
			hs.ticks++;
			if (hs.ticks % 2 == 0) {
				if (hs.ticks > 2) {
					if (hs.ticks > 4)  {
						hs.spriteIdx = 3;						
						hs.active = false;
						hs.ticks = 0;
					} else {
						hs.spriteIdx++;
					}
				} else {
					hs.spriteIdx--;
				}
			}
		}
	} 
	
	/**
	 * Triple rabbit types count as three rabbits in the hole totals.
	 */
	public void incRabbits(HoleState hs, short type){
		switch (type) {
		case Rabbit.TYPE_WHITE: hs.whiteRabbits++; break;
		case Rabbit.TYPE_GRAY: hs.grayRabbits++; break;
		case Rabbit.TYPE_3WHITE: hs.whiteRabbits += 3; break;
		case Rabbit.TYPE_3GRAY: hs.grayRabbits += 3; break;
		default:
			break;
		}
	}
	
	/**
	 * Mirror of incRabbits, used when a rabbit leaves a hole.
	 */
	public void decRabbits(HoleState hs, short type){
		switch (type) {
		case Rabbit.TYPE_WHITE: hs.whiteRabbits--; break;
		case Rabbit.TYPE_GRAY: hs.grayRabbits--; break;
		case Rabbit.TYPE_3WHITE: hs.whiteRabbits -=3; break;
		case Rabbit.TYPE_3GRAY: hs.grayRabbits -=3; break;
		default:
			break;
		}
	}
	
	/**
	 * Moves one rabbit for one tick. A waiting rabbit only counts down. A walking rabbit adds its
	 * per-tick step to walkedX/walkedY and is drawn that far from its current cell's corner in its
	 * direction. Once a full cell is walked (or a wait segment has ended) it advances to the next
	 * cell, updates hole counts, traps and food, and may start a wait or finish.
	 */
	public void updateRabbit(Rabbit rabbit){
		RabbitState rs = rabbit.rs;
		Level.Rabbit lr = rabbit.lr;
		
		if (rs.isFinished) {return;};
		
		// Position stays fixed while waiting; setXY offsets are always measured from the start
		// position.
		if (rs.waitTicks > 0) {
			rs.waitTicks--;
			rabbit.setXY(rs.curPosX-lr.initPosX, rs.curPosY-lr.initPosY);
		} else {
			// curDirection is read before the index changes, so it belongs to the cell just being
			// left.
			short curDirection = lr.path[rs.pathIdx].directions[rs.dataIdx];

			updateRidx(rs,lr.path[rs.pathIdx].value,lr.path[rs.pathIdx].type);
			rs.spriteIdx = getSpriteIdx(lr.type,curDirection,rs.waitTicks,rs.rIdx);
					
			float relSpeedX = lr.path[rs.pathIdx].relSpeedX;
			float relSpeedY = lr.path[rs.pathIdx].relSpeedY;
			
			// Movement starts from the corner of the cell being left.
			short cellIdx = lr.path[rs.pathIdx].data[rs.dataIdx];
			short [] xy = getXY(cellIdx);
			float xf = getRelX(xy[0]);
			float yf = getRelY(xy[1]);
			switch (curDirection) {
			case (DIR_NE): 
				rs.walkedX += relSpeedX;
				rs.walkedY += relSpeedY;
				xf += rs.walkedX;
				yf += rs.walkedY;
				break;
			case (DIR_N): 
				rs.walkedY += relSpeedY;
				yf += rs.walkedY;
				break;
			case (DIR_NW): 
				rs.walkedX += relSpeedX;
				rs.walkedY += relSpeedY;
				xf -= rs.walkedX;
				yf += rs.walkedY;
				break;
			case (DIR_W): 
				rs.walkedX += relSpeedX;
				xf -= rs.walkedX;
				break;
			case (DIR_SW):
				rs.walkedX += relSpeedX;
				rs.walkedY += relSpeedY;
				xf -= rs.walkedX;
				yf -= rs.walkedY;
				break;
			case (DIR_S): 
				rs.walkedY += relSpeedY;
				yf -= rs.walkedY;
				break;
			case (DIR_SE): 
				rs.walkedX += relSpeedX;
				rs.walkedY += relSpeedY;
				xf += rs.walkedX;
				yf -= rs.walkedY;
				break;
			case (DIR_E): 
				rs.walkedX += relSpeedX;
				xf += rs.walkedX;
				break;
			default: 
				break;
			}
			// Also counts ticks for the frame timing in updateRidx.
			rs.moveTicks++;
			
			// A wait segment steps on right away once its wait is over, without walking any
			// distance.
			if (
					(rs.walkedX >= MyGL20Renderer.relCellSizeX) || 
					(rs.walkedY >= MyGL20Renderer.relCellSizeY) || 
					(lr.path[rs.pathIdx].type == PATH_TYPE_WAIT && (rs.waitTicks==0))
				){
				boolean isWait = (lr.path[rs.pathIdx].type == PATH_TYPE_WAIT) ? true : false;
				// Leaving a hole cell removes the rabbit from that hole's count.
				if (cellIdx< OUTOFFSET) 
				{
					// rabbit going out of hole
					HoleState hs = getHole(cellIdx);
					if (hs != null) {
						// Leaving from a wait inside a hole sets holeFlag, so the next step
						// neither counts the hole again nor enters it twice.
						if (isWait) {
							rs.holeFlag = true;
							playSound(MainActivity.sIdHoleOut);
							decRabbits(hs,lr.type);
							rs.inHole = false;
						} else if (rs.holeFlag){
							// Second step after a wait in a hole: the hole was already left, so
							// only the flag is cleared.
							rs.holeFlag = false;
						} else {
							decRabbits(hs,lr.type);
							rs.inHole = false;

						}
					}
				}
				// Next cell of the segment, else the first cell of the next segment, else the path
				// is complete and the rabbit leaves the live count.
				if (rs.dataIdx != lr.path[rs.pathIdx].dataSize-1){ 
					rs.dataIdx++; 
				} else { 
					if ( rs.pathIdx != lr.pathSize-1){ 
						rs.pathIdx++;
						rs.dataIdx = 0;
					}else {
						rs.isFinished = true;
						gs.rabbitCount--;
					}
				}
				// Reaching the final cell already finishes the rabbit, so the last cell is never
				// walked.
				if (!rs.isFinished && (rs.dataIdx == lr.path[rs.pathIdx].dataSize-1) &&
						(rs.pathIdx == lr.pathSize-1) ) {
					rs.isFinished = true;
					gs.rabbitCount--;
				}
				// idx is the cell just reached.
				int idx = lr.path[rs.pathIdx].data[rs.dataIdx];
				if (idx < OUTOFFSET) { // rabbit came to the hole
					HoleState hs = getHole((short)idx);
					// holeFlag blocks counting the hole the rabbit just came out of.
					if (hs != null && !rs.holeFlag) {
						playSound(MainActivity.sIdHoleIn);
						incRabbits(hs,lr.type);
						hs.active = true;
						// Only a wait that begins inside a newly reached hole hides the rabbit.
						if ((lr.path[rs.pathIdx].type == PATH_TYPE_WAIT) && (idx != cellIdx)){ //case: play from hole
							rs.inHole = true;
						}
					} else {
						TrapState ts = getTrap((short)idx);
						if (ts != null) {
							if (ts.isOpen) {
								playSound(MainActivity.sIdTrapped);
								// updateFrame looks up the trapped rabbit by this id in the
								// rabbits array.
								gs.state = State.RABBIT_TRAP;
								gs.rabbitId = lr.id;
								rs.spriteIdx = getSpriteIdx(lr.type, curDirection, 1, 0);
							} else {
								checkFood((short)idx);
							}
						} else {
							checkFood((short)idx);
						}
					}
				}

				// Arriving at a wait segment starts its wait and shows the still frame.
				if (lr.path[rs.pathIdx].type == PATH_TYPE_WAIT) {
					rs.waitTicks = (int) lr.path[rs.pathIdx].value;
					updateRidx(rs,lr.path[rs.pathIdx].value,lr.path[rs.pathIdx].type);
					rs.spriteIdx = getSpriteIdx(lr.type,curDirection,rs.waitTicks,rs.rIdx);

				} 

				for(Hole hole : holes){
				} 
			}

			// Takes one cell off the walked distance but keeps the remainder, so speed stays exact
			// across cells; diagonal moves take one cell off both axes.
			if (rs.walkedX >= MyGL20Renderer.relCellSizeX || rs.walkedY >= MyGL20Renderer.relCellSizeY) {
				rs.moveTicks = 0;
				switch (curDirection) {
				case (DIR_NE): 
				case (DIR_NW): 
				case (DIR_SW):
				case (DIR_SE): 
					rs.walkedX -= MyGL20Renderer.relCellSizeX;
					rs.walkedY -= MyGL20Renderer.relCellSizeY;
					break;
				case (DIR_N):
				case (DIR_S):
					rs.walkedY -= MyGL20Renderer.relCellSizeY;
					break;
				case (DIR_W):
				case (DIR_E):
					rs.walkedX -= MyGL20Renderer.relCellSizeX;
					break;
				default: 
					break;
				}
			}
			
			// Fades near holes before the position is stored.
			updateAlpha(rs,lr);
			
			float diffx = xf - lr.initPosX;
			float diffy = yf - lr.initPosY;
			rs.curPosX = xf;
			rs.curPosY = yf;
			rabbit.setXY(diffx ,diffy);
		}
	}
	/**
	 * A rabbit reaching an active food eats it; the eating order is kept in gs.foodResult for
	 * grading.
	 */
	public void checkFood(short idx){
		FoodState fs = getFood(idx);
		if (fs!=null) {
			if (fs.isActive && !fs.isFinished && !fs.isEnd) { //food is eaten
				MainActivity.playSoundM(MainActivity.sIdFood, true, 1.0f);
				addFood(idx);
				fs.isFinished = true;
				fs.ticks = 0;
				// The food's position in the eating order.
				fs.collapseIdx = gs.foodResultIdx;
			}
		}
	}
	/**
	 * Appends the type of the food on this cell to the eaten list.
	 */
	public void addFood(short idx){
		for(int i=0; i<level.realFoodCnt; i++){
			if (level.foodData[i].idx == idx) {
				gs.foodResult[gs.foodResultIdx++] = level.foodData[i].type;
				break;
			} 
		}
	}
	
	/**
	 * A finished or hidden rabbit is invisible; otherwise it fades near holes and alpha is clamped
	 * to 0..1.
	 */
	public void updateAlpha(RabbitState rs, 
							Level.Rabbit lr){
		if (rs.isFinished || rs.inHole) {
			rs.alpha = 0.0f;
		} else {
			updateAlphaIn(rs,lr);
			updateAlphaOut(rs,lr);
			if (rs.alpha < 0.0f) {
				rs.alpha = 0.0f;
			}
			if (rs.alpha > 1.0f) {
				rs.alpha = 1.0f;
			}
		} 
	}
	
	/**
	 * While on a hole cell and still in the first half of the step, the rabbit fades in. The rate
	 * makes a full fade over half a cell; relSpeed divided by half a cell equals speed*0.008 on
	 * either axis, so speed 5 adds 0.04 per tick.
	 */
	private void updateAlphaOut(RabbitState rs, 
			Level.Rabbit lr){
		short idx = lr.path[rs.pathIdx].data[rs.dataIdx];		
		if (idx < OUTOFFSET) {
			HoleState hs = getHole(idx);
			if (hs != null) {
				if ((rs.walkedX > MyGL20Renderer.relCellSizeX/2.0f) 
				||  (rs.walkedY > MyGL20Renderer.relCellSizeY/2.0f)){
					return;
				} 
				float delta;
				if (rs.walkedX <= MyGL20Renderer.relCellSizeX/2.0f)
					delta= (lr.path[rs.pathIdx].relSpeedX/(MyGL20Renderer.relCellSizeX/2.0f));
				else
					delta = (lr.path[rs.pathIdx].relSpeedY/(MyGL20Renderer.relCellSizeY/2.0f));
				rs.alpha += delta; 
			}
		}
	}

	/**
	 * When the next cell is a hole and the second half of the step has begun, the rabbit fades out
	 * at the same rate. The last cell of the path has no next cell, so nothing changes there.
	 */
	private void updateAlphaIn(RabbitState rs, 
			Level.Rabbit lr){
		short idx;
		if (rs.dataIdx != lr.path[rs.pathIdx].dataSize-1){
			idx = lr.path[rs.pathIdx].data[rs.dataIdx+1];
		}
		else {
			if (rs.pathIdx != lr.pathSize-1)
				idx = lr.path[rs.pathIdx+1].data[0];
			else
				return;
		}
		if (idx < OUTOFFSET) {
			HoleState hs = getHole(idx);
			if (hs != null) {
				if ((rs.walkedX <= MyGL20Renderer.relCellSizeX/2.0f) 
				&&  (rs.walkedY <= MyGL20Renderer.relCellSizeY/2.0f)){
					return;
				}
				float delta;
				if (rs.walkedX > MyGL20Renderer.relCellSizeX/2.0f) 
					delta = (lr.path[rs.pathIdx].relSpeedX/(MyGL20Renderer.relCellSizeX/2.0f)); 
				else
					delta = (lr.path[rs.pathIdx].relSpeedY/(MyGL20Renderer.relCellSizeY/2.0f));
				rs.alpha -= delta;    
			}
		}
	}

	/**
	 * Converts a touch in pixels to a grid cell number, or -1 outside the board. The board is
	 * centred, so the margin is half the unused size. Example: width 800, scaleX 0.9, 8 columns
	 * give 90 px per cell and a 40 px margin; x=300 is column 2.
	 */
	public short getClickedCell(float x, float y){
		short s = -1; 
		
		float xpx = width*scaleX/MyGL20Renderer.cellX;
		float ypx = height*scaleY/MyGL20Renderer.cellY;
		float offsetX = (width*(1-scaleX)/2);
		float offsetY = (height*(1-scaleY)/2);

		if ((x < offsetX) || (y < offsetY))
			return s;
		short xCell = (short)((x - offsetX)/xpx);
		short yCell = (short)((y - offsetY)/ypx);
		if (xCell < 0 || xCell > MyGL20Renderer.cellX-1 
		||	yCell < 0 || yCell > MyGL20Renderer.cellY-1)
			return s;
		s = (short) (yCell*MyGL20Renderer.cellX+xCell);
		return s;
	}
	
	/**
	 * Turns pointer offsets into rabbit counts, one slider unit per rabbit, capped at
	 * MAX_RABBITS_PER_HOLE.
	 */
	public void setEnteredRabbits(){
		float x0 = select.sliderPointers[0].getX();
		float x1 = select.sliderPointers[1].getX();
		float unit = select.sliders[0].getRelLength()/MAX_RABBITS_PER_HOLE;
		int rabbitsWhite = (int) (x0/unit);
		int rabbitsGray = (int) (x1/unit);
		if (rabbitsWhite > MAX_RABBITS_PER_HOLE) {
			rabbitsWhite = MAX_RABBITS_PER_HOLE; 
		}
		if (rabbitsGray > MAX_RABBITS_PER_HOLE) {
			rabbitsGray = MAX_RABBITS_PER_HOLE; 
		}
		select.hs.enteredWhiteRabbits = rabbitsWhite;
		select.hs.enteredGrayRabbits = rabbitsGray;
	}
	
	/**
	 * Drags the selected slider pointer. gs.selectedX is the gap between touch and pointer saved
	 * in processClick, so the pointer offset is xRel minus that gap, kept between 0 and the
	 * slider's right edge.
	 */
	public void processMove(float x, float y){
		switch (gs.state) {
		case FINISH_SELECT :
			{
				float x0 = select.sliderPointers[0].getX();
				float x1 = select.sliderPointers[1].getX();
				float x0start = gs.selectedX;
				float x1start = gs.selectedX;
				float f = x0+x0start;
				float f1= x1+x1start;
				float rightEdge = select.sliders[0].getRightEdge();
				float xRel = -1.0f+2*x/width;
				if (xRel < gs.selectedX) {
					xRel = gs.selectedX;
				}
				if (select.sliderPointers[0].isSelected) {
					if (xRel > gs.selectedX-select.pointer0InitPosX+rightEdge) {
						xRel = rightEdge+(gs.selectedX-select.pointer0InitPosX);
					}
					select.sliderPointers[0].setXY(xRel-x0start, 0.0f);
					setEnteredRabbits();
				} else {
					if (select.sliderPointers[1].isSelected) {
						if (xRel > gs.selectedX-select.pointer1InitPosX+rightEdge) {
							xRel = rightEdge+(gs.selectedX-select.pointer1InitPosX);
						}
						select.sliderPointers[1].setXY(xRel-x1start, 0.0f);
						setEnteredRabbits();
					} 
				}
			}
			break;
		}
	}
	
	/**
	 * On release the pointers snap to whole rabbit counts, both are deselected and a frame is
	 * requested.
	 */
	public void processUp(){
		switch (gs.state) {
		case FINISH_SELECT :
			{
				float unit = select.sliders[0].getRelLength()/MAX_RABBITS_PER_HOLE;
				
				if (select.sliderPointers[0].isSelected ||
					select.sliderPointers[1].isSelected) {
					
					float x0 = select.sliderPointers[0].getX();
					float x1 = select.sliderPointers[1].getX();
					int rabbitsWhite = (int) (x0/unit);
					int rabbitsGray = (int) (x1/unit);
					select.sliderPointers[0].setXY(rabbitsWhite*unit, 0.0f);
					select.sliderPointers[1].setXY(rabbitsGray*unit, 0.0f);
				}
				select.sliderPointers[0].setSelected(false);
				select.sliderPointers[1].setSelected(false);	
			}
			break;
		}
		mSurfaceView.requestRender();
	}
	
	/**
	 * Removes the last entry and empties its slot; does nothing when the row is empty.
	 */
	public void delEnteredFood(){
		if (gs.enteredFoodResultIdx>0){
			gs.enteredFoodResultIdx--;
			gs.enteredFoodResult[gs.enteredFoodResultIdx] = -1;
			enteredFood[gs.enteredFoodResultIdx].setTexture(-1);
		}
	}
	
	/**
	 * Appends a food type to the answer row while slots remain.
	 */
	public void addEnteredFood(short type){
		if (gs.enteredFoodResultIdx < MAX_FOOD_ENTERED) {
			gs.enteredFoodResult[gs.enteredFoodResultIdx] = type;
			enteredFood[gs.enteredFoodResultIdx].setTexture(type);
			gs.enteredFoodResultIdx++;
		}
	}
	
	/**
	 * Only the win dialog counts as a final click.
	 */
	public boolean isFinalClick(float x,float y){
		boolean b = false;
		if (gs.state == State.WIN) {
			b = processOne(x,y,winDialog);
		}
		return b;
	}
	
	
	/**
	 * Handles a tap in screen pixels according to the current state. GL x maps to pixels as
	 * (1+x)*width/2 and GL y as (1-y)*height/2, since pixel y grows downwards; hit boxes are
	 * widened by a fixed margin.
	 */
	public void processClick(float x,float y){
		switch (gs.state) {
		case FINISH_SELECT :
			{   
				// Extra pixels around each hit box.
				float helper = 16;
				float buttonSizeX = width*scaleX*select.sliderPointers[0].getRelSizeX()/2;
				float buttonSizeY = height*scaleY*select.sliderPointers[0].getRelSizeY()/2;
				
				float x0 = select.sliderPointers[0].getX(); 
				float x1 = select.sliderPointers[1].getX(); 
				
				float x0start = select.pointer0InitPosX;
				float y0start = select.pointer0InitPosY;
				float x1start = select.pointer1InitPosX;
				float y1start = select.pointer1InitPosY;
				
				x0start += x0;
				x1start += x1;
				// Box around slider pointer 0 at its current place.
				float h0 = (1.0f+(x0start))*width/2 - helper;
				float h1 = h0 + buttonSizeX+helper+helper;
				float v0 = (1.0f-(y0start))*height/2 - helper;
				float v1 = v0+buttonSizeY+helper+helper;
				
				if ((x >= h0) &&
					(x <= h1) &&
				    (y >= v0) &&
				    (y <= v1)
				) { //pointer 0
					select.sliderPointers[0].setSelected(true);
					// Gap between touch and pointer, kept for processMove.
					gs.selectedX = (-1.0f+2*x/width) -select.sliderPointers[0].getX();
					return;
				}
				h0 = (1.0f+(x1start))*width/2 - helper;
				h1 = h0 + buttonSizeX+helper+helper;
				v0 = (1.0f-(y1start))*height/2 - helper;
				v1 = v0+buttonSizeY+helper+helper;
				
				if ((x >= h0) &&
					(x <= h1) &&
				    (y >= v0) &&
				    (y <= v1)
				) { //pointer 1
					select.sliderPointers[1].setSelected(true);
					gs.selectedX = (-1.0f+2*x/width) -select.sliderPointers[1].getX();
					return;
				}
				// Taps below this pixel line fall on the select panel, above it on the board and
				// finish button.
				float stopY = (-select.squareCoords[1] - select.hideButton.getRelSizeY()/2 + scaleY)*height/2;
				if (y > stopY) {

					// Gray rows add two more digit buttons: 0 and 1 change white, 2 and 3 change
					// gray.
					int buttonsCnt = (gs.isGrayPresent) ? 4 : 2;
					for(int i=0;i<buttonsCnt;i++){
						if (processButton(x,y,i)) {
							return;
						}
					} 
					if (processHideButton(x,y)) {
						return;
					} else {
						// A tap on the slider track jumps the pointer to the tap.
						x0start = select.pointer0InitPosX;
						x1start = select.pointer1InitPosX;
						buttonSizeX = select.sliders[0].getRelLength();
						h0 = (1.0f+(x0start))*width/2 - helper;
						h1 = ((1.0f+(x0start+buttonSizeX))*width/2) + helper;
						v0 = (1.0f-(y0start))*height/2 - helper;
						v1 = v0+buttonSizeY+helper+helper;
						
						float xRel = -1.0f+2*x/width;
						float rightEdge = select.sliders[0].getRightEdge();
						if (xRel < x0start) {
							xRel = x0start;
						}
						if (xRel > rightEdge) {
							xRel = rightEdge;
						}
						if ((x >= h0) &&
							(x <= h1) &&
						    (y >= v0) &&
						    (y <= v1)
						) { //pointer 0
							select.sliderPointers[0].setXY(xRel-x0start, 0.0f);
							setEnteredRabbits();
							mSurfaceView.requestRender();
							return;
						} else {
							if (gs.isGrayPresent) {							
								v0 = (1.0f-(y1start))*height/2 - helper;
								v1 = v0+buttonSizeY+helper+helper;
								if ((x >= h0) &&
									(x <= h1) &&
								    (y >= v0) &&
								    (y <= v1)
								) { //pointer 1
									select.sliderPointers[1].setXY(xRel-x0start, 0.0f);
									
									setEnteredRabbits();
									mSurfaceView.requestRender();
									return;													
								}
							} 
						}
					}
				} else {
					// Above the panel: the finish button, else choose another hole.
					if (processFinish(x,y)){
						return;
					} else {
						processHoles(x,y);
					}
				}
				
			}
			break;
		case PLAY  :  
				// Tapping an open trap closes it.
				if (trapSize > 0) {
					short idx = getClickedCell(x, y);
					if (idx >= 0) {
						TrapState ts = getTrap(idx);
						if (ts != null) {
							if (ts.isOpen) {
								closeTrap(ts);
							}
						}
					}
				}
				
				// The restart button sits in the top-left corner of the title strip.
				float buttonSizeX = width*scaleX*title.getRelButtonSizeX()/2;
				float buttonSizeY = height*scaleY*title.getRelButtonSizeY()/2;
				float helper = 8;  
				if ( (x < buttonSizeX+helper)  
				&&	(y > buttonSizeY/2 -helper) &&
					(y < buttonSizeY/2+buttonSizeY) ) { //pressed button restart
					playSound(MainActivity.sIdButton);
					requestRestart();
				}
				break;
		case RESTART_DIALOG:
			// 1 is the left button, 2 the right one, 0 a miss.
			int rv = processOkCancel(x,y);
			if ( rv == 1) { ///resume
				gs.state = State.PLAY;
				continueDraw();
			} else {
				if (rv == 2) { ///restart
					// Restarting reloads the level and drops all progress.
					initState(level.id);
					continueDraw();
				}
			}
			break;
		case DEAD_DIALOG: {
			if (processOne(x,y,deadDialog)) {
				initState(level.id);
				continueDraw();
			}
			break;
		}		
		case FAILED: {
			if (processOne(x,y,failDialog)) {
				initState(level.id);
				continueDraw();
			}
			break;
			}		
		case FOOD_WIN: { 
			// After the food answer passes, a level with holes still goes on to the hole answers;
			// without holes the level is won at once.
			if (processOne(x,y,winDialog)){
				if (holeSize > 0) {
					gs.state = State.FINISH;
				}
				else {
					gs.state = State.WIN;
					SelectLevel.levelCompleted(level.id);
				}
			} 
			break;
			}		
		case FINISH: {
			if (processFinish(x,y)){
				return;
			} else {
				processHoles(x,y);
			}
			break;
		}		
		case FINISH_FOOD: {
			// processFinish sets FINISH_ENTERED, which is overwritten here, so food answers go
			// straight to grading.
			if (processFinish(x, y)) {
				gs.state = State.FINISH_FOOD_SHOW_RESULT;
				updateState();
			}
			else {
				// Taps in the food row give a column number; the last column is the delete button.
				int foodId = getFoodId(x,y);
				if (foodId != -1) {
					if (foodId == MyGL20Renderer.cellX-1) { //delete
						playSound(MainActivity.sIdHit2);
						delEnteredFood(); 
					} else {
						playSound(MainActivity.sIdFoodSelect);
						addEnteredFood((short) foodId);
					}
					mSurfaceView.requestRender();
				}
			}
			break;
			}		
		case FINISH_FOOD_ENTERED: {
				// Any tap here goes to grading.
				gs.state = State.FINISH_FOOD_SHOW_RESULT;
				updateState();
				break;
			}		
		case FINISH_ENTERED: {
			// Confirmation dialog: NO returns to choosing holes, YES starts grading.
			int rv2 = processOkCancel(x,y);
			if ( rv2 == 1) { ///NO
				gs.state = State.FINISH;
				selectHole(null);
				mSurfaceView.requestRender();
			} else {
				if (rv2 == 2) { ///YES
					gs.state = State.SHOW_RESULT;
					selectHole(null);
					// Grades every hole before the reveal begins.
					zeroHoles();
					// SHOW_RESULT treats a positive gs.ticks as a failure countdown, so it must
					// start at 0.
					gs.ticks = 0;
					updateState();
					cover.setAlpha(enterAlpha);
					continueDraw();

				}
			}
			break;
			}		
		default: 
			break;
		}
	}
	
	/**
	 * Returns the column tapped in the food row, from the row's top minus the margin down to the
	 * screen bottom, or -1. food[0] supplies the size; this is reached only in FINISH_FOOD, which
	 * requires at least one placed food.
	 */
	public short getFoodId(float x, float y){
		float buttonSizeX = width*scaleX*food[0].getRelSizeX()/2;
		float buttonSizeY = height*scaleY*food[0].getRelSizeY()/2;
		float offsetY = (height*(1-scaleY*selectFood.getOffsetY())/2);
		float helper = 16;
		
		float h0 = 0;
		float h1 = width;
		float v0 = height;
		float v1 = offsetY - helper;

		if (x > h0 && x < h1 &&
			y < v0 && y > v1) {
			short id = (short)(x/buttonSizeX);
			return id;
		} else 
			return -1;
	}
	
	/**
	 * Hit test for a single centred dialog button; a hit plays a sound and presses it.
	 */
	public boolean processOne(float x,float y,OneButtonDialog dialog){
		float buttonSizeX = width*scaleX*dialog.btRestart.getRelSizeX()/2;
		float buttonSizeY = height*scaleY*dialog.btRestart.getRelSizeY()/2;
		float offsetY = (height*(1-scaleY*dialog.btRestart.getOffsetY())/2);
		
		float h0 = width/2 - buttonSizeX/2;
		float h1 = width/2 + buttonSizeX/2;
		float v0 = offsetY+buttonSizeY;
		float v1 = offsetY;
		boolean b = false;
		
		if (x > h0 && x < h1 &&
			y < v0 && y > v1) {
			playSound(MainActivity.sIdHit2);
			dialog.btRestart.press();
			b = true;
		}
		return b;
	}
	
	/**
	 * A hole is correct when both entered counts equal the counts actually inside it; the status
	 * icon is set to match.
	 */
	public void zeroHoles(){
		for(int i=0;i<holeSize;i++){
			HoleState hs = holes[i].sh;
			hs.ticks = 0;
			if (hs.enteredWhiteRabbits == hs.whiteRabbits && 
				hs.enteredGrayRabbits == hs.grayRabbits) {
				hs.isTrue = true;
				holes[i].holeStatus.setOk();
			} else {
				hs.isTrue = false;
				holes[i].holeStatus.setBad();
			}
		}
		
	}
	
	/**
	 * Hit test for the two buttons left and right of the centre, each trimmed by 0.175 of the
	 * button width; the geometry comes from the restart dialog's buttons.
	 */
	public int processOkCancel(float x, float y){
		float buttonSizeX = width*scaleX*dialog.btOk.getRelSizeX()/2;
		float buttonSizeY = height*scaleY*dialog.btOk.getRelSizeY()/2;
		float offsetY = (height*(1-scaleY*dialog.btOk.getOffsetY())/2);
		
		float marginX = (float) 0.35*buttonSizeX/2;  
		float h0 = width/2 - buttonSizeX + marginX;
		float h1 = width/2 - marginX;
		float v0 = offsetY+buttonSizeY;
		float v1 = offsetY;
		int b = 0;
		
		if (x > h0 && x < h1 &&
			y < v0 && y > v1) {
			playSound(MainActivity.sIdHit2);
			b = 1;
		} else {
			h0 = width/2 + marginX;
			h1 = width/2 + buttonSizeX - marginX;
			v0 = offsetY+buttonSizeY;
			v1 = offsetY;
			if (x > h0 && x < h1 &&
				y < v0 && y > v1) {
				playSound(MainActivity.sIdHit2);
				b = 2;
			}
		}
		return b;
	}

	/**
	 * The finish button area runs from its left offset to the right screen edge and from the top
	 * down past the button; a hit opens the confirmation dialog.
	 */
	public boolean processFinish(float x, float y){
		float buttonSizeX = width*scaleX*finishButton.getRelSizeX()/2;
		float buttonSizeY = height*scaleY*finishButton.getRelSizeY()/2;
		float offsetX = (width*(1+scaleX*finishButton.getOffsetX())/2);
		float offsetY = (height*scaleY*finishButton.getOffsetY()/2);
		
		float h0 = offsetX;
		float h1 = width;
		float v0 = 0;
		float v1 = v0 + buttonSizeY+offsetY;
		
		boolean b = false;
		if (x >= h0 && x <= h1 &&
			y >= v0 && y <= v1	) {
			gs.state = State.FINISH_ENTERED;
			cover.setAlpha(hideAlpha);
			mSurfaceView.requestRender();
			playSound(MainActivity.sIdHit);
			b =  true;
		}
		return b;
	}
	
	/**
	 * Closing the select panel returns to FINISH with no hole chosen.
	 */
	public boolean processHideButton(float x, float y){
		float buttonSizeX = width*scaleX*select.hideButton.getRelSizeX()/2;
		float buttonSizeY = height*scaleY*select.hideButton.getRelSizeY()/2;
		float offsetX = (width*(1+scaleX*select.hideButton.getOffsetX())/2);
		float offsetY = (height*(1-scaleY*(select.hideButton.getOffsetY()))/2);
		float helper = 16;
		
		float h0 = offsetX;
		float h1 = h0 + buttonSizeX+helper;
		float v0 = offsetY - helper;
		float v1 = v0 + buttonSizeY+helper+helper;
		
		boolean b = false;
		if (x >= h0 && x <= h1 &&
			y >= v0 && y <= v1	) {
			selectHole(null);
			gs.state = State.FINISH;
			mSurfaceView.requestRender();
			playSound(MainActivity.sIdButton);
			b = true;
		}
		return b;
	}
	
	/**
	 * Digit buttons change the entered counts by one, kept between 0 and MAX_RABBITS_PER_HOLE; any
	 * hit inside the box is consumed even at a limit.
	 */
	public boolean processButton(float x, float y,int num){
		float buttonSizeX = width*scaleX*select.digitButtons[num].getRelSizeX()/2;
		float buttonSizeY = height*scaleY*select.digitButtons[num].getRelSizeY()/2;
		float offsetX = (width*(1+scaleX*select.digitButtons[num].getOffsetX())/2);
		float offsetY = (height*(1-scaleY*select.digitButtons[num].getOffsetY())/2);
		float helper = 16;
		
		float h0 = offsetX - helper;
		float h1 = h0 + buttonSizeX+helper+helper;
		float v0 = offsetY - helper;
		float v1 = v0 + buttonSizeY+helper+helper;
		boolean b = false;
		if (x >= h0 && x <= h1 &&
			y >= v0 && y <= v1	) {
			
			switch (num) {
			
			case 0: {
				if (select.hs.enteredWhiteRabbits > 0) {
					select.hs.enteredWhiteRabbits--;
				}
				playSound(MainActivity.sIdHit);
				break;
			}
			case 1: {
				if (select.hs.enteredWhiteRabbits<MAX_RABBITS_PER_HOLE){
					select.hs.enteredWhiteRabbits++;
				}
				playSound(MainActivity.sIdHit2);
				break;
				}
				
			case 2: {
				if (select.hs.enteredGrayRabbits > 0) {
					select.hs.enteredGrayRabbits--;
				}
				playSound(MainActivity.sIdHit);
				break;
			}
			case 3: {
				if (select.hs.enteredGrayRabbits<MAX_RABBITS_PER_HOLE){
					select.hs.enteredGrayRabbits++;
				}
				playSound(MainActivity.sIdHit2);
				break;
			}
			default:
				break;
			}

			b = true;
		}
		return b;
	}
	
	/**
	 * A tap on a hole cell selects that hole and opens its select panel.
	 */
	public void processHoles(float x, float y){
		short idx = getClickedCell(x,y);
		if (idx >= 0 ) {					
			HoleState hs = getHole(idx);
			if (hs != null) {
				playSound(MainActivity.sIdButton);
				selectHole(hs);
				gs.state = State.FINISH_SELECT;
				continueDraw();
			}
		}
	}
	
	/**
	 * Leaves at most one hole active: all are reset to sprite 3, the chosen one gets sprite 2 and
	 * restarts its ticks.
	 */
	public void selectHole(HoleState tHs){
		for(int i=0;i<holeSize;i++){
			holes[i].sh.spriteIdx = 3;
			holes[i].sh.active = false;
		}
		if (tHs != null) {
			tHs.spriteIdx = 2;
			tHs.active = true;
			tHs.ticks = 0;
		}
	}
	
	/**
	 * Closed traps reopen after a random 3 to 10 units of 50 ticks: nextInt(8) gives 0..7, plus 3,
	 * times 50 is 150 to 500 ticks.
	 */
	public void closeTrap(TrapState ts){
		playSound(MainActivity.sIdTrapClose);
		ts.isOpen = false;
		int seconds = random.nextInt(maxTrapWaitSeconds-minTrapWaitSeconds+1);
		ts.ticksToOpen = (short) ((minTrapWaitSeconds+seconds)*50); 
		ts.needChange = true;
	}
	
	final int minTrapWaitSeconds = 3;
	final int maxTrapWaitSeconds = 10;
	
	/**
	 * Per-cell state lookups: a null entry means that cell has no trap, hole or food.
	 */
	public TrapState getTrap(short idx){
		return (gs.tState[idx]);
	}
	
	public HoleState getHole(short idx){
		return gs.hState[idx];
	}
	
	/**
	 * Levels without food have no food states to read.
	 */
	public FoodState getFood(short idx){
		return (level.foodData == null ? null : gs.fState[idx]);
	}
	
	public void playSound(int id) {
		MainActivity.playSound(id);
	}
	
	/**
	 * Draws a tiled background and the loading text, then sets LOADING and asks for a frame so the
	 * next updateFrame runs initObjects.
	 */
	public void showSplash(float[] mMVPMatrix){
		Texture texture = new Texture(context,R.drawable.superbg);
		splash = new SuperBackGround(context,texture);

		// The tiling count covers the board plus the empty bands, on whichever axis is
		// letterboxed.
		if (scaleY < 1.0f) {
			int cellCount = (int) ((1 - scaleY)/(MyGL20Renderer.relCellSizeY*scaleY))+MyGL20Renderer.cellY;
			splash.cubeTextureCoordinateData[4]*=MyGL20Renderer.cellX;
			splash.cubeTextureCoordinateData[6]*=MyGL20Renderer.cellX;
			splash.cubeTextureCoordinateData[3]*=(cellCount/scaleY);
			splash.cubeTextureCoordinateData[5]*=(cellCount/scaleY);
			splash.bindBuffers();
		} else {
			if (scaleX < 1.0f) {
				int cellCount = (int) ((1 - scaleX)/(MyGL20Renderer.relCellSizeX*scaleX))+MyGL20Renderer.cellX;
				splash.cubeTextureCoordinateData[4]*=cellCount;
				splash.cubeTextureCoordinateData[6]*=cellCount;
				splash.cubeTextureCoordinateData[3]*=MyGL20Renderer.cellX;
				splash.cubeTextureCoordinateData[5]*=MyGL20Renderer.cellX;
				splash.bindBuffers();
			}
		}
		
		int resId = (Game.isRus) ? R.drawable.loadingru : R.drawable.loadingen;
		Texture texture1 = new Texture(context,resId);
		DialogText	dt = new DialogText(context,texture1,0.0f);
		splash.draw(null);
		dt.draw(mMVPMatrix);
		// Must follow drawing: the next frame's LOADING branch builds the objects.
		gs.state = State.LOADING; 
		mSurfaceView.requestRender();

	}
	
	/**
	 * True outside the end-of-round entry and grading phases; only then are the title, clock and
	 * food digits drawn.
	 */
	public boolean notFinishedState(){
		return !(gs.state == State.FINISH ||
				gs.state == State.FINISH_SELECT ||
				gs.state == State.FINISH_ENTERED ||
				gs.state == State.FINISH_FOOD ||
				gs.state == State.FINISH_FOOD_ENTERED ||
				gs.state == State.FINISH_FOOD_SHOW_RESULT);
	}
	
	/**
	 * Draws one frame; drawing order sets layering. Board, traps, holes, food and rabbits go
	 * first, then the borders and trees on top, then the cover, hole entries, heads-up display and
	 * the dialog for the current state. At the end, continuous rendering stops except in the
	 * states that animate.
	 */
	public void updateFrame(float[] mMVPMatrix){
		

		// INIT and LOADING frames only prepare; nothing of the level is drawn yet.
		if (gs.state == State.LOADING) {
			initObjects();
		} else {
			if (gs.state == State.INIT) {
				showSplash(mMVPMatrix);
			} else {
				bg.draw(mMVPMatrix); 

				for(int i = 0; i < trapSize; i++){
					traps[i].draw(mMVPMatrix);
				}
				for(int i = 0; i < holeSize; i++){
					holes[i].draw(mMVPMatrix);
				}
				if (level.foodData != null) {
					for(int i = 0; i < foodSize; i++){
						food[i].draw(mMVPMatrix);
					}
				}
				for(int i = 0; i < rabbitSize; i++){
					rabbits[i].draw(mMVPMatrix);
				}
				// Borders are drawn over the rabbits so rabbits walking off the board are hidden.
				if (sbg != null) {
					if (sbg[0] != null && sbg[1] != null){
						sbg[0].draw(mMVPMatrix);
						sbg[1].draw(mMVPMatrix);
					}
				}
				// Trees are drawn after rabbits and so cover them.
				for(int i = 0; i < treeSize; i++){
					trees[i].draw(mMVPMatrix);
				}
				if (gs.state == State.FINISH || 
					gs.state == State.FINISH_SELECT || 
					gs.state == State.SHOW_RESULT) {
					
					cover.draw(mMVPMatrix);
				}
				
				for(int i = 0; i < holeSize; i++){
					holes[i].drawEnter(mMVPMatrix);
				}
				
				// Countdown slot 1 is a separator; the other slots take gs.timeDigits in order.
				if (notFinishedState()) {
					if (title != null) {
						title.draw(mMVPMatrix);
					} 
					if (countDown != null) {
						short j = 0;
						for(int i=0;i<4;i++){
							short digit;
							if (i == 1 ) {
								digit = -1;
							}
							else {
								digit = gs.timeDigits[j++];
							}
							countDown[i].draw(mMVPMatrix,digit);						
						}
					}
					if (level.foodData != null) {
						if (gs.state == State.PLAY){
							for(int i = 0; i < foodSize; i++){
								food[i].drawDigits(mMVPMatrix);
							}
						}
					}
				}
				if (gs.state == State.RESTART_DIALOG) {
					cover.draw(mMVPMatrix);
					dialog.draw(mMVPMatrix);
				}
				// The trapped rabbit is drawn again above the cover; after 50 such frames the dead
				// dialog follows.
				if (gs.state == State.RABBIT_TRAP) {
					cover.draw(mMVPMatrix);
					rabbits[gs.rabbitId].draw(mMVPMatrix);
					gs.trapTicks++;
					if (gs.trapTicks % 50 == 0){
						gs.state = State.DEAD_DIALOG;
					}
					mSurfaceView.requestRender();
				}
				if (gs.state == State.DEAD_DIALOG) {
					// Dialogs are created on first use.
					if (deadDialog == null) {
						deadDialog = new DeadDialog(context);
					}
					cover.draw(mMVPMatrix);
					deadDialog.draw(mMVPMatrix);
				}
				if (gs.state == State.FINISH) {
					finishButton.draw(mMVPMatrix);
					if (tip != null) {
						tip.draw(mMVPMatrix);
					}
				}
				if (gs.state == State.FINISH_SELECT) {
					select.draw(mMVPMatrix);
					finishButton.draw(mMVPMatrix);
					if (tip != null) {
						tip.draw(mMVPMatrix);
					}
				}

				if (gs.state == State.FINISH_FOOD) {
					cover.draw(mMVPMatrix);
					
					for(int i=0; i<MAX_FOOD_ENTERED; i++){
						enteredFood[i].draw(mMVPMatrix);
					}
					finishButton.draw(mMVPMatrix);
					selectFood.draw(mMVPMatrix);
					if (foodTip != null) {
						foodTip.draw(mMVPMatrix);
					}
					
				}
				
				if (gs.state == State.FINISH_ENTERED) {
					cover.draw(mMVPMatrix);
					if (sureDialog == null) {
						sureDialog = new SureDialog(context);
					};
					sureDialog.draw(mMVPMatrix);
				}
				if (gs.state == State.SHOW_RESULT) {
					for(int i = 0; i < holeSize; i++){
						holes[i].drawStatus(mMVPMatrix);
					}
				}
				if (gs.state == State.FAILED) {
					for(int i = 0; i < holeSize; i++){
						holes[i].drawStatus(mMVPMatrix);
					}
					if (failDialog == null) {
						failDialog = new FailDialog(context);
					}
					cover.draw(mMVPMatrix);
					failDialog.draw(mMVPMatrix);
				}
				if (gs.state == State.WIN) {
					for(int i = 0; i < holeSize; i++){
						holes[i].drawStatus(mMVPMatrix);
					}
					cover.draw(mMVPMatrix);
					winDialog.draw(mMVPMatrix);
				}
				
				if (gs.state == State.FOOD_WIN) {
					cover.draw(mMVPMatrix);
					winDialog.draw(mMVPMatrix);
					
				}
				
				// Only these states change on their own, so the others are redrawn only on
				// request.
				if (gs.state != State.PLAY &&
					gs.state != State.RABBIT_TRAP &&
					gs.state != State.SHOW_RESULT &&
					gs.state != State.FINISH_SELECT) {
					stopDraw();
				}
			}
		}
	}
	
	/**
	 * Redraws every frame, which also drives updateState ticks through the renderer.
	 */
	public void continueDraw(){
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY );
	}
	
	/**
	 * Redraws only when requestRender is called.
	 */
	public void stopDraw(){
		mSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
	}
	
	/**
	 * The dialog appears on the next frame drawn; processClick handles its buttons.
	 */
	public void requestRestart(){
		gs.state = State.RESTART_DIALOG;
	}
	
}
