/*
 * Holds the serializable runtime state of one level, built from a Level: state for each rabbit,
 * hole and trap, the countdown timer split into display digits, and food tracking. The constructor
 * only allocates. Hole, trap and food arrays span the whole sizeX*sizeY grid and are indexed by
 * cell, so cells without such an object stay null. reset() must run before play, because the
 * constructor leaves every entry at Java defaults. reset() sets the counters, recomputes the timer
 * digits and then reinitialises rabbits, holes and traps.
 */
package ru.pelvivan.rabbits;

import java.io.Serializable;

public class GameState implements Serializable {
    EnumState.State state;// текущее состояние уровня
    EnumState.State savedState;//сохраненное состояние

    float selectedX;
    float selectedY;
    int restTime; //оставшееся время
    int ticks;
    short[] timeDigits;// таймер

    short rabbitCount;// осталось кроликов
    boolean isArrowMovingUp; // куда двигается стрелка: вверх или вниз

    boolean isGrayPresent; // есть ли на поле серые кролики
    RabbitState[] rState;
    TrapState[] tState;
    short rabbitId; //номер кролика, игравшего звук
    short trapId; //номер клетки-ловушки, которая играет звук

    short resultActiveHole;
    HoleState[] hState;

    short[] foodResult;

    short foodResultIdx;
    short enteredFoodResultIdx;
    short[] enteredFoodResult;

    short trapTicks; // число тиков до следующей ловушки

    Level level;

    FoodState[] fState;

    public GameState(Level level)
    {
        this.level = level;
        // Parallel to level.rabbits: entry i belongs to the i-th rabbit in iteration order, which
        // initRabbitState relies on.
        rState = new RabbitState[level.rabbits.size()];
        // Sized to the full grid so a hole is looked up as hState[h.idx]; only cells listed in
        // level.holes get an object.
        hState = new HoleState[level.sizeX * level.sizeY];
        tState = new TrapState[level.sizeX * level.sizeY];
        int i = 0;

        for (Level.Rabbit r : level.rabbits)
        {
            rState[i++] = new RabbitState();
        }

        for (Level.Hole h : level.holes)
        {
            hState[h.idx] = new HoleState();
        }

        for (Level.Trap tr : level.traps)
        {
            tState[tr.idx] = new TrapState();
        }

        // Three slots: minutes, tens of seconds, units of seconds (see updateTimeDigits).
        timeDigits = new short[3];
        // Food arrays exist only when the level has food data; otherwise fState and foodResult
        // remain null.
        if (level.foodData != null)
        {
            fState = new FoodState[level.sizeX * level.sizeY];

            // Only the first realFoodCnt entries of foodData are used, each placed at its cell
            // index with its own tick count.
            for (i = 0; i < level.realFoodCnt; i++) {
                int sIdx = level.foodData[i].idx;
                fState[sIdx] = new FoodState(level.foodData[i].ticks);
            }

            foodResult = new short[level.realFoodCnt];
            foodResultIdx = 0;
        }

        // Fixed 32 slots, all set to -1 so an unfilled slot can be told apart from an entered
        // value.
        enteredFoodResult = new short[32];
        for (i = 0; i < enteredFoodResult.length; i++)
            enteredFoodResult[i] = -1;
    }

    public void reset() {
        // Current and saved state both restart at INIT.
        savedState = state = EnumState.State.INIT;
        restTime = level.timeSec;
        ticks = 0;
        timeDigits[2] = timeDigits[1] = timeDigits[0] = 0;
        rabbitCount = (short)level.rabbits.size();
        isGrayPresent = false;
        resultActiveHole = 0;
        enteredFoodResultIdx = 0;
        isArrowMovingUp = false;

        // Runs after restTime is reloaded, so the digits show the level's full time.
        updateTimeDigits();
        initRabbitState();
        initHoleState();
        initTrapState();
    }

    /**
     * Example: restTime 125 gives 2, 0, 5. Minutes are not capped at one digit, so 600 seconds
     * puts 10 in slot 0.
     */
    public void updateTimeDigits() {
        timeDigits[0] = (short)(restTime / 60);
        int seconds = restTime % 60;
        timeDigits[1] = (short)(seconds / 10);
        timeDigits[2] = (short)(seconds % 10);
    }

    /**
     * Every trap starts open with its counters cleared.
     */
    public void initTrapState() {
        for (Level.Trap lt : level.traps)
        {
            TrapState ts = tState[lt.idx];

            ts.isOpen = true;
            ts.ticksToOpen = 0;
            ts.ticks = 0;
        }
    }

    public void initHoleState() {
        for (Level.Hole lh : level.holes)
        {
            HoleState hs = hState[lh.idx];
            hs.isTrue = false;
            hs.isEnter = false;
            hs.isEnterShow = false;
            hs.active = false;
            hs.isSelected = false;
            hs.grayRabbits = 0;
            hs.whiteRabbits = 0;
            hs.ticks = 0;
            hs.spriteIdx = 3; //нейтральный значок
        }
    }

    public void initRabbitState() {
        int i = 0;

        for (Level.Rabbit lr : level.rabbits)
        {
            RabbitState rs = rState[i];
            rs.waitTicks = lr.initWait;
            // The starting sprite depends on the rabbit type, the first direction of its first
            // path segment and its initial wait. path[0].directions[0] must exist for every
            // rabbit.
            rs.spriteIdx = GameLogic.getSpriteIdx(lr.type, lr.path[0].directions[0], rs.waitTicks, 0);
            rs.dataIdx = 0;
            rs.pathIdx = 0;
            rs.walkedY = 0;
            rs.walkedX = 0;
            rs.moveTicks = 0;
            rs.rIdx = 0;
            rs.isFinished = false;
            rs.inHole = false;
            rs.alpha = 1.0f;
            rs.holeFlag = false;
            rs.curPosX = lr.initPosX;
            rs.curPosY = lr.initPosY;
            i++;
        }

    }
}
