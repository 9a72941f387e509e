package velvonix.tlfield.base;

import processing.core.PApplet;

/**
 * Class that manages the programs running on the FIELD.
 * This abstraction is needed to allow user to avoid manipulating the CustomProgram objects directly
 * therefore having a central point of settings getting and setter structure.
 */
public class ProgramCommunicator extends Thread {

    /**
     * Fields are read by the run thread and written from other threads without synchronization or
     * volatile, so changes may be seen late; only loadNewProgram is volatile, so the run thread
     * that sees it set also sees the nextProgram stored before it.
     */
    private boolean running = false;
    private int interval;
    protected boolean lockInterval = false;
    private boolean pause = false;

    private PApplet p;
    private int lastFrameCount;

    public TL_Field field;

    private CustomProgram customProgram;
    private CustomProgram nextProgram;

    volatile boolean loadNewProgram = false;

    public ProgramCommunicator(TL_Field field, int interval, PApplet p) {
        this.field = field;
        this.interval = interval;
        this.p = p;
    }

    /**
     * Sets a new program to the FIELD; it is loaded by the run thread
     *
     * @param program
     */
    public void setCustomProgram(CustomProgram program) {
        System.out.println("setCustomProgram: " + program.programName());
        // The swap happens on the run thread at the top of its next loop; a second call before
        // then replaces nextProgram, so only the last program set is loaded.
        this.nextProgram = program;
        this.loadNewProgram = true;
    }

    /**
     * Returns the current program that is set
     */
    public CustomProgram customProgram() {
        return customProgram;
    }

    /**
     * starts the run thread of the current program
     */
    public void start() {
        running = true;
        // running must be true before the thread starts, otherwise run would exit immediately.
        super.start();
    }

    /**
     * This thread keeps the FIELD running until quit is called
     */
    public void run() {
        while (running) {
            // While paused, only the outer loop runs, sleeping one interval per pass; no program
            // swap or field update happens.
            while (!pause && running) {

                if (loadNewProgram) {
                    // The old program is unloaded before the new one is loaded, on this thread, so
                    // the two never overlap.
                    if (customProgram != null) customProgram.programUnload();
                    loadNextProgram();
                }

                boolean updated = false;
                // Frame-based programs advance only once per new sketch frame; between frames the
                // field is still animated unless the program turned
                // constantFieldUpdateForFrameBased off, but that update never advances the state
                // cycle.
                if (customProgram != null && customProgram.frameBased() == true) {
                    if (lastFrameCount != p.frameCount) {
                        lastFrameCount = p.frameCount;
                        if (customProgram.nextAction() == Action.CONSTANT_RUN && customProgram.pause() == false) {
                            customProgram.constantRun();
                        }
                        updated = field.update();
                    } else if (customProgram.constantFieldUpdateForFrameBased() == true) {
                        field.update();
                    }
                } else {
                    updated = field.update();
                }

                // A program's own pause stops callbacks but not field updates above.
                if (customProgram != null && customProgram.pause() == false) {
                    // Frame-based constant run is handled once per frame above, so it is excluded
                    // here to avoid a second call.
                    if (customProgram.nextAction() == Action.CONSTANT_RUN && customProgram.frameBased() == false) {
                        customProgram.constantRun();
                    } else if (updated) {

                        // The next action is advanced before the callback so a callback can
                        // override it by calling nextAction itself.
                        if (customProgram.nextAction() == Action.STATE_READY) {

                            customProgram.nextAction(Action.CLEAR_REQUEST);
                            customProgram.stateReady();

                        } else if (customProgram.nextAction() == Action.CLEAR_REQUEST) {

                            customProgram.nextAction(Action.CLEAR_READY);
                            customProgram.clearRequest();

                        } else if (customProgram.nextAction() == Action.CLEAR_READY) {

                            customProgram.nextAction(Action.STATE_REQUEST);
                            customProgram.clearReady();

                        } else if (customProgram.nextAction() == Action.STATE_REQUEST) {

                            customProgram.nextAction(Action.STATE_READY);
                            customProgram.stateRequest();

                        }
                    }
                }
                try {
                    // The interval is the sleep between loop passes in milliseconds, so it bounds
                    // how often the field updates.
                    sleep(interval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            try {
                sleep(interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    private void loadNextProgram() {
        // Every new program starts with a rotation step of 1, so programLoad must set its own step
        // if it wants another.
        rotationStep(1);
        loadNewProgram = false;
        customProgram = nextProgram;
        customProgram.registerCommunicator(this);
        customProgram.programLoad();
    }

    /**
     * quit the entire program
     */
    public void quit() {
        running = false;
        // interrupt wakes a sleeping run loop; the interruption is caught and printed, then both
        // loops see running false and end.
        interrupt();
    }

    /**
     * sets the pause state of the current program
     */
    public void pause(boolean state) {
        pause = state;
    }

    /**
     * Returns the pause state of the current program
     */
    public boolean pause() {
        return pause;
    }

    /**
     * waits until the current FIELD state is ready
     */
    protected void waitToBeReady() {
        // Busy-waits on the calling thread, driving field.update itself; it never returns while
        // paused or if the target is never reached.
        boolean ready = false;
        while (!ready) {
            if (!pause) {
                // Frame-based waiting polls without sleeping, spinning until the sketch frame
                // count changes.
                if (customProgram.frameBased() == true) {  //for frameBased operation
                    if (lastFrameCount != p.frameCount) {
                        lastFrameCount = p.frameCount;
                        ready = field.update();
                    }
                } else {
                    ready = field.update(); //for non frameBased operation
                    try {
                        sleep(interval);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else { //if the field is paused just make sure that the thread does nothing
                try {
                    sleep(interval);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * sets a copy of the custom rotation states on the Field
     */
    public void set(boolean[][] states) {
        // Rows are assumed to be as long as the first one; a shorter later row throws, a longer
        // one is cut.
        boolean[][] copy = new boolean[states.length][states[0].length];
        for (int x = 0; x < states.length; x++)
            for (int y = 0; y < states[0].length; y++)
                copy[x][y] = states[x][y];
        field.set(copy);
    }

    /**
     * sets the custom rotation states of one row of the Field
     */
    public void set(boolean[] states, int row) {
        field.set(states, row);
    }

    /**
     * sets the custom rotation state on all tiles to true or false
     */
    public void set(boolean state) {
        field.set(state);
    }

    /**
     * sets the custom rotation state on one specific tile to true or false
     */
    public void set(boolean state, int tile) {
        field.set(state, tile);
    }


    /**
     * sets the custom rotation state on one specific tile to true or false
     */
    public void set(boolean state, int x, int y) {
        field.set(state, x, y);
    }

    /**
     * Sets an integer array of custom rotations that are not circular interchangeable
     *
     * @param angle
     */
    public void setAngles(int[] angle) {
        field.setAngles(angle);
    }

    /**
     * Sets an angle for one row
     *
     * @param row
     * @param angle
     */
    public void setAngle(int row, int angle) {
        field.setAngle(angle, row);
    }

    /**
     * Sets an angle for all tiles at once
     *
     * @param angle
     */
    public void setAngle(int angle) {
        // Forwards to setAngles with a single int.
        field.setAngles(angle);
    }

    /**
     * Returns the current FIELD state as int[][] where each integer contains the current angle of the respective rotation
     */
    public int[][] currentState() {
        return field.currentState();
    }

    /**
     * Returns the current FIELD state  of i'th row as int[] where each integer contains the current angle of the respective rotation
     *
     * @param row
     */
    public int[] currentState(int row) {
        return field.currentState(row);
    }

    /**
     * Returns the current FIELD state state of a tile[x][y] where each integer contains the current angle of the respective rotation
     *
     * @param x
     * @param y
     */
    public int currentState(int x, int y) {
        return field.currentState(x, y);
    }

    /**
     * Returns the current FIELD state as int[][] defining the target states as an angle (0,90,180,270,360)
     */
    public int[][] targetRotations() {
        return field.targetRotations();
    }

    /**
     * Returns the current FIELD state  of i'th row as int[] defining the target states as an angle (0,90,180,270,360)
     *
     * @param row
     */
    public int[] targetRotations(int row) {
        return field.targetRotations(row);
    }

    /**
     * Clears the entire Field to black
     */
    public void clearBlack() {
        field.clearBlack();
    }

    /**
     * Clears the entire Field to white
     */
    public void clearWhite() {
        field.clearWhite();
    }

    /**
     * Inverts the current state
     */
    public void invert() {
        field.invert();
    }

    /**
     * Sets target CW Rotation step will overwrite CCW if set
     */
    public void targetDirectionCW(int times) {
        field.targetDirectionCW(times);
    }

    /**
     * Sets target CCW Rotation step will overwrite CW if set
     */
    public void targetDirectionCCW(int times) {
        field.targetDirectionCCW(times);
    }

    /**
     * sets the rotation step increment/decrement of an individual tile in Degrees
     * The rotation step can be 1, 2, 3, 4, 5, 6, 9, 10, 12, 15, 18, 20, 30, 36, 45, 60, 90 or 180
     * This refers to all tiles simultaneously
     *
     * @param step
     */
    public void rotationStep(int step) {
        field.rotationStep(step);
    }

    /**
     * Returns the rotation step increment/decrement of an individual tile in Degrees
     *
     * @return int
     */
    public int rotationStep() {
        return field.rotationStep;
    }

    /**
     * sets the interval wait time between every loop of the field state.
     * realtime/FPS etc. will still be a result of the rotation step which is set.
     *
     * @param time
     */
    public void interval(int time) {
        interval = time;
    }

    /**
     * interval wait time between every loop of the field state.
     * realtime/FPS etc. will still be a result of the rotation step which is set.
     */
    public int interval() {
        return interval;
    }

    /**
     * set if interval is set manually or can be overwritten by the client/user
     */
    public void lockInterval(boolean state) {
        lockInterval = state;
    }

    public boolean lockInterval() {
        return lockInterval;
    }


    /**
     * Order matters only by name; the run loop compares these values directly.
     */
    public enum Action {STATE_REQUEST, STATE_READY, CLEAR_REQUEST, CLEAR_READY, CONSTANT_RUN}

}
