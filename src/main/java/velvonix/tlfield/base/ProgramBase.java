package velvonix.tlfield.base;

/**
 * CustomProgram base class. Users can extend this class to write their own programs
 */

public abstract class ProgramBase {

    private String programName;
    private ProgramCommunicator programCommunicator;

    /**
     * Starts at STATE_READY, so the first completed field update calls stateReady, not
     * stateRequest; the cycle then runs CLEAR_REQUEST, CLEAR_READY, STATE_REQUEST and back.
     */
    Enum<ProgramCommunicator.Action> nextAction = ProgramCommunicator.Action.STATE_READY;

    private boolean frameBased = false;
    private boolean constantFieldUpdateForFrameBased = true;
    private boolean pause = false;

    /**
     * This class does not implement CustomProgram itself; a subclass must declare it to be loaded
     * by ProgramCommunicator.
     */
    public ProgramBase(String name) {
        this.programName = name;
    }

    /**
     * Until this is called every setter below is a no-op and every getter returns null or -1, so a
     * program used before loading does nothing.
     */
    public void registerCommunicator(ProgramCommunicator communicator) {
        programCommunicator = communicator;
    }

    /**
     * Sets the next action that will be performed after the current target state is reached
     *
     * @param action
     */
    public void nextAction(Enum<ProgramCommunicator.Action> action) {
        nextAction = action;
    }

    /**
     * Returns the next action that will be performed after the current target state is reached
     */
    public Enum<ProgramCommunicator.Action> nextAction() {
        return nextAction;
    }

    /**
     * sets the custom rotation states of the Field
     */
    public void set(boolean[][] states) {
        if (programCommunicator != null)
            programCommunicator.set(states);
    }

    /**
     * sets the custom rotation states of one row of the Field
     */
    public void set(boolean[] states, int row) {
        if (programCommunicator != null)
            programCommunicator.set(states, row);
    }

    /**
     * sets the custom rotation state on all tiles to true or false
     */
    public void set(boolean state) {
        if (programCommunicator != null)
            programCommunicator.set(state);
    }

    /**
     * sets the custom rotation state on one specific tile to true or false
     */
    public void set(boolean state, int tile) {
        if (programCommunicator != null)
            programCommunicator.set(state, tile);
    }


    /**
     * sets the custom rotation state on one specific tile to true or false
     */
    public void set(boolean state, int x, int y) {
        if (programCommunicator != null)
            programCommunicator.set(state, x, y);
    }

    /**
     * Sets an integer array of custom rotations that are not circular interchangeable
     */
    public void setAngles(int[] states) {
        if (programCommunicator != null)
            programCommunicator.setAngles(states);
    }

    /**
     * Sets an angle for one row
     *
     * @param row
     * @param angle
     */
    public void setAngle(int row, int angle) {
        if (programCommunicator != null)
            programCommunicator.setAngle(row, angle);
    }

    /**
     * Sets an angle for all tiles at once
     *
     * @param angle
     */
    public void setAngle(int angle) {
        if (programCommunicator != null)
            programCommunicator.setAngle(angle);
    }

    /**
     * Returns the current FIELD state as int[][] where each integer contains the current angle of the respective rotation
     */
    public int[][] currentState() {
        if (programCommunicator != null)
            return programCommunicator.currentState();

        // Null here means no communicator is registered yet, not an empty field.
        return null;
    }

    /**
     * Returns the current FIELD state  of i'th row as int[] where each integer contains the current angle of the respective rotation
     *
     * @param row
     */
    public int[] currentState(int row) {
        if (programCommunicator != null)
            return programCommunicator.currentState(row);

        return null;
    }

    /**
     * Returns the current FIELD state state of a tile[x][y] where each integer contains the current angle of the respective rotation
     *
     * @param x
     * @param y
     */
    public int currentState(int x, int y) {
        if (programCommunicator != null)
            return programCommunicator.currentState(x, y);

        // -1 marks "no communicator"; it is never a valid angle.
        return -1;
    }

    /**
     * Returns the current FIELD state as int[][] defining the target states as an angle (0,90,180,270,360)
     */
    public int[][] targetRotations() {
        if (programCommunicator != null)
            return programCommunicator.targetRotations();

        return null;
    }

    /**
     * Returns the current FIELD state  of i'th row as int[] defining the target states as an angle (0,90,180,270,360)
     *
     * @param row
     */
    public int[] targetRotations(int row) {
        if (programCommunicator != null)
            return programCommunicator.targetRotations(row);

        return null;
    }

    /**
     * Returns the name of the Program
     */
    public String programName() {
        return programName;
    }

    /**
     * sets the rotation step increment/decrement of an individual tile in Degrees
     * The rotation step can be 1, 2, 3, 4, 5, 6, 9, 10, 12, 15, 18, 20, 30, 36, 45, 60, 90 or 180
     * This refers to all tiles simultaneously
     *
     * @param step
     */
    public void rotationStep(int step) {
        if (programCommunicator != null) {
            // Only divisors of 180 pass, so a whole number of steps reaches each 180 degree
            // position; e.g. 36 passes (180 % 36 == 0), 7 is rejected. The zero check must come
            // first or 180 % 0 throws ArithmeticException.
            if (step == 0 || 180 % step != 0) {
                System.out.println("ERROR: invalid rotation: " + step
                        + ", rotation should be 1, 2, 3, 4, 5, 6, 9, 10, 12, 15, 18, 20, 30, 36, 45, 60, 90 or 180");
                // An invalid step leaves the previous step in place instead of throwing.
                return;
            }
            programCommunicator.rotationStep(step);
        }
    }

    /**
     * Returns the rotation step increment/decrement of an individual tile in Degrees
     *
     * @return int
     */
    public int rotationStep() {
        if (programCommunicator != null)
            return programCommunicator.rotationStep();
        else
            return -1;
    }

    /**
     * sets the interval wait time between every loop of the field state, unless the interval is locked.
     * realtime/FPS etc. will still be a result of the rotation step which is set.
     *
     * @param interval
     */
    public void interval(int interval) {
        // When the communicator has locked the interval, a program's own request is dropped
        // without notice.
        if (programCommunicator != null)
            if (!programCommunicator.lockInterval)
                programCommunicator.interval(interval);
    }

    /**
     * interval wait time between every loop of the field state.
     * realtime/FPS etc. will still be a result of the rotation step which is set.
     */
    public int interval() {
        if (programCommunicator != null)
            return programCommunicator.interval();
        return -1;
    }

    /**
     * Clears the entire Field to black
     */
    public void clearBlack() {
        if (programCommunicator != null)
            programCommunicator.clearBlack();
    }

    /**
     * Clears the entire Field to white
     */
    public void clearWhite() {
        if (programCommunicator != null)
            programCommunicator.clearWhite();
    }

    /**
     * Inverts the current state
     */
    public void invert() {
        if (programCommunicator != null)
            programCommunicator.invert();
    }

    /**
     * Sets target CW Rotation step will overwrite CCW if set
     */
    public void targetDirectionCW(int times) {
        if (programCommunicator != null)
            programCommunicator.targetDirectionCW(times);
    }

    /**
     * Sets target CCW Rotation step will overwrite CW if set
     */
    public void targetDirectionCCW(int times) {
        if (programCommunicator != null)
            programCommunicator.targetDirectionCCW(times);
    }


    /**
     * Blocks until the field has reached its target state
     */
    public void waitToBeReady() {
        if (programCommunicator != null)
            programCommunicator.waitToBeReady();
    }

    /**
     * Sets constantRun on true or false
     */
    public void constantRun(boolean run) {
        // Turning constant run off resumes the cycle at STATE_REQUEST, so stateRequest is the next
        // callback after an update completes.
        if (run) {
            nextAction(ProgramCommunicator.Action.CONSTANT_RUN);
        } else {
            nextAction(ProgramCommunicator.Action.STATE_REQUEST);
        }

    }

    /**
     * Sets if the field is updated in between frameBased updates
     *
     * @param constantFieldUpdate
     */
    public void constantFieldUpdateForFrameBased(boolean constantFieldUpdate) {
        this.constantFieldUpdateForFrameBased = constantFieldUpdate;
    }

    /**
     * Returns if the field is updated in between frameBased updates
     * This should be set to false for program based programs to avoid intermediate states on the field
     */
    public boolean constantFieldUpdateForFrameBased() {
        return this.constantFieldUpdateForFrameBased;
    }

    /**
     * Set frame based operation
     * If this is set the thread will be executed every time a new processing frame is detected
     *
     * @param frameBased
     */
    public void frameBased(boolean frameBased) {
        this.frameBased = frameBased;
    }

    /**
     * Returns if frame based operation is set
     * If this is set the thread will be executed every time a new processing frame is detected
     */
    public boolean frameBased() {
        return this.frameBased;
    }

    /**
     * Returns the pause state of the program
     */
    public boolean pause() {
        return pause;
    }

    /**
     * Sets the pause state of the program
     */
    public void pause(boolean state) {
        pause = state;
    }

}
