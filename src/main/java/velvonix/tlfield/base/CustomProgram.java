package velvonix.tlfield.base;

/**
 * A program plugged into a ProgramCommunicator thread, which calls the lifecycle methods below
 * from its run loop; all callbacks run on that thread, never on the sketch thread.
 */
public interface CustomProgram {

    /**
     * This method is called by the Main programm thread exactly once when the Custom program is loaded into the TL_FIELD.
     * This method shall be used to initialize things, set the initial field state, interval, rotation steps, establish a frameGrabber connection etc.
     * It is best practice to always have a field configuration in this method as switching between programs should not leave the field in a state but rather set a new one.
     */
    public abstract void programLoad();


    /**
     * This method is called by the Main programm thread exactly once when the Custom program is unloaded from the TL_FIELD.
     */
    public abstract void programUnload();

    /**
     * Returns the next Action that will be performed after the pause of the current target state
     */
    public abstract Enum<ProgramCommunicator.Action> nextAction();

    /**
     * Sets the next action to perform for the program
     *
     * @param action
     */
    public abstract void nextAction(Enum<ProgramCommunicator.Action> action);

    /**
     * This method is called by the Main programm thread whenever the TL_FIELD is ready to receive a new FIELD state. Use this method to set a new state.
     * This method will only be called if the current state is STATE_REQUEST
     */
    public abstract void stateRequest();

    /**
     * This method is called by the Main programm thread while the TL_FIELD moves to the requested state
     * This method will only be called if the current state is STATE_READY
     */
    public abstract void stateReady();

    /**
     * This method is called by the Main programm thread whenever the TL_FIELD is ready to receive the CLEAR action. Nothing needs to be done.
     * This method will only be called if the current state is CLEAR_REQUEST
     */
    public abstract void clearRequest();

    /**
     * This method is called by the Main programm thread while the TL_FIELD prepares to be cleared.
     * This method will only be called if the current state is CLEAR_READY
     */
    public abstract void clearReady();

    /**
     * This method is called constantly by the Main programm thread. Nothing needs to be done.
     * This method will only be called if the current state is CONSTANT_RUN
     * If you need a autoclear in between trigger the clear manually by changing the state
     */
    public abstract void constantRun();

    /**
     * Set frame based operation
     * If this is set the thread will be executed every time a new processing frame is detected
     *
     * @param frameBased
     */
    public abstract void frameBased(boolean frameBased);

    /**
     * Returns if frame based operation is set
     * If this is set the thread will be executed every time a new processing frame is detected
     */
    public abstract boolean frameBased();

    /**
     * Returns if frames can be separated by updates of the existing field state
     * For parameter based programs especially it is unwanted to show the transition state of a drawn graphic
     * therefore the method can be set to false
     */
    public abstract boolean constantFieldUpdateForFrameBased();

    /**
     * This method shall never be called by user space.
     * This method connects the respective CustomProgram to the ProgramCommunicator of the respective TL_FIELD addressed
     *
     * @param communicator
     */
    public abstract void registerCommunicator(ProgramCommunicator communicator);

    /**
     * Returns the parameter interval of the Field
     */
    public abstract int interval();

    /**
     * sets the interval
     *
     * @param interval
     */
    public abstract void interval(int interval);

    /**
     * Returns the rotationStep of the Field
     */
    public abstract int rotationStep();

    /**
     * Sets the rotation step of the Field
     *
     * @param rotationStep
     */
    public abstract void rotationStep(int rotationStep);

    /**
     * Returns the pause state of the Field. No field update is performed but the client thread is still running
     */
    public abstract boolean pause();

    /**
     * Returns the name of the Program
     */
    public String programName();

}
