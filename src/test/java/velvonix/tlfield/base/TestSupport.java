/*
 * Starts one sketch for the whole run and joins the StateMethods singleton to it once frames are
 * being drawn. The run method starts a communicator on a field, hands it a program and waits for
 * the load. Each such communicator goes into a list that quitAll stops and empties. Recorder
 * writes callback names into a thread-safe list, which tests read while the communicator thread
 * writes.
 */
package velvonix.tlfield.base;

import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import processing.core.PApplet;

/**
 * One running sketch for the whole test run, joined to the library as a sketch joins it, and a
 * program that logs its callbacks.
 */
class TestSupport extends PApplet {

    private static TestSupport sketch;
    private static final List<ProgramCommunicator> started = new ArrayList<ProgramCommunicator>();

    public void setup() {
        size(100, 100);
    }

    public void draw() {
    }

    /**
     * Synchronized so that concurrent callers still start only one sketch.
     */
    static synchronized PApplet sketch() throws InterruptedException {
        if (sketch == null) {
            sketch = new TestSupport();
            PApplet.runSketch(new String[]{"TestSupport"}, sketch);
            // Waits for frames to be drawn before init, so StateMethods gets a sketch whose setup
            // has run.
            await(() -> sketch.frameCount > 1);
            StateMethods.getInstance().init(sketch);
        }
        return sketch;
    }

    /** Starts a communicator on the field, sets the program and waits until it is loaded. */
    static ProgramCommunicator run(TL_Field field, Recorder program) throws InterruptedException {
        ProgramCommunicator communicator = new ProgramCommunicator(field, 1, sketch());
        // Recorded before start, so quitAll still stops a communicator whose program never loads.
        started.add(communicator);
        communicator.start();
        communicator.setCustomProgram(program);
        await(() -> program.log.contains("load"));
        return communicator;
    }

    static void quitAll() throws InterruptedException {
        for (ProgramCommunicator communicator : started) {
            communicator.quit();
            communicator.join(2000);
        }
        started.clear();
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        // Polls every 2 ms for up to 5 s. The check below asserts once more, so a condition that
        // turns true at the deadline still passes.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end)
            Thread.sleep(2);
        assertTrue("timed out", condition.getAsBoolean());
    }

    static class Recorder extends ProgramBase implements CustomProgram {
        final List<String> log;
        /**
         * Volatile because programLoad writes it on the communicator thread while tests read it on
         * theirs.
         */
        volatile int stepAtLoad;

        Recorder(List<String> log) {
            super("recorder");
            this.log = log;
        }

        Recorder() {
            this(new CopyOnWriteArrayList<String>());
        }

        public void programLoad() {
            stepAtLoad = rotationStep();
            log.add("load");
        }

        public void programUnload() {
            log.add("unload");
        }

        public void stateRequest() {
            log.add("stateRequest");
        }

        public void stateReady() {
            log.add("stateReady");
        }

        public void clearRequest() {
            log.add("clearRequest");
        }

        public void clearReady() {
            log.add("clearReady");
        }

        public void constantRun() {
            log.add("constantRun");
        }
    }
}
