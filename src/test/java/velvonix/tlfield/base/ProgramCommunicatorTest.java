/*
 * Runs ProgramCommunicator on its own thread against small fields. Each test reads a Recorder's
 * log to check the order of callbacks, program swaps, constant runs, frame-based pacing and the
 * two kinds of pause. Tests wait with TestSupport.await, since callbacks arrive from another
 * thread.
 */
package velvonix.tlfield.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static velvonix.tlfield.base.TestSupport.await;
import static velvonix.tlfield.base.TestSupport.run;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Test;

import processing.core.PApplet;
import velvonix.tlfield.base.TestSupport.Recorder;

public class ProgramCommunicatorTest {

    @After
    public void quit() throws InterruptedException {
        TestSupport.quitAll();
    }

    @Test
    public void runLoadsWithStepOneAndCyclesThroughTheActions() throws InterruptedException {
        TL_Field field = new TL_Field(2, 2);
        // The field's own step is set to 30, yet the program reads 1 at load.
        field.rotationStep(30);
        Recorder program = new Recorder();
        run(field, program);
        // Six entries cover the load, one full cycle and the start of the next.
        await(() -> program.log.size() >= 6);

        assertEquals(1, program.stepAtLoad);
        assertEquals(Arrays.asList("load", "stateReady", "clearRequest", "clearReady", "stateRequest", "stateReady"),
                new ArrayList<String>(program.log).subList(0, 6));
    }

    @Test
    public void aCallbackMaySetTheNextActionItself() throws InterruptedException {
        Recorder program = new Recorder() {
            public void stateReady() {
                super.stateReady();
                // Replaces the clear steps that would follow stateReady, so the log alternates
                // stateReady and stateRequest.
                nextAction(ProgramCommunicator.Action.STATE_REQUEST);
            }
        };
        run(new TL_Field(1, 1), program);
        await(() -> program.log.size() >= 5);

        assertEquals(Arrays.asList("load", "stateReady", "stateRequest", "stateReady", "stateRequest"),
                new ArrayList<String>(program.log).subList(0, 5));
    }

    @Test
    public void aSecondProgramUnloadsTheFirstAndQuitEndsTheThread() throws InterruptedException {
        // Both recorders share one log, so the first program's unload can be ordered against the
        // second program's load.
        List<String> log = new CopyOnWriteArrayList<String>();
        ProgramCommunicator communicator = run(new TL_Field(1, 1), new Recorder(log));
        Recorder second = new Recorder(log);
        communicator.setCustomProgram(second);
        await(() -> Collections.frequency(log, "load") == 2);
        // The unload sits directly before the second load, so the old program is unloaded just
        // before the new one loads.
        assertEquals(log.lastIndexOf("load") - 1, log.indexOf("unload"));

        communicator.quit();
        communicator.join(2000);
        assertFalse(communicator.isAlive());
    }

    @Test
    public void constantRunRepeatsUntilTurnedOffThenResumesAtStateRequest() throws InterruptedException {
        Recorder program = new Recorder() {
            public void programLoad() {
                constantRun(true);
                super.programLoad();
            }
        };
        run(new TL_Field(1, 1), program);
        await(() -> Collections.frequency(program.log, "constantRun") >= 3);
        program.constantRun(false);
        // Waits until the cycle has left constantRun and logged a state callback, so an entry
        // exists after the last constantRun.
        await(() -> program.log.get(program.log.size() - 1).startsWith("state"));

        List<String> log = new ArrayList<String>(program.log);
        assertEquals("stateRequest", log.get(log.lastIndexOf("constantRun") + 1));
    }

    @Test
    public void frameBasedProgramsAdvanceOncePerFrameAndCanKeepTheFieldStill() throws InterruptedException {
        PApplet sketch = TestSupport.sketch();
        List<Integer> frames = new CopyOnWriteArrayList<Integer>();
        Recorder cycling = new Recorder() {
            public void stateReady() {
                frames.add(sketch.frameCount);
            }
        };
        cycling.frameBased(true);
        run(new TL_Field(1, 1), cycling);
        await(() -> frames.size() >= 3);
        // No frame number appears twice, so stateReady ran at most once per frame.
        assertEquals(frames.size(), new HashSet<Integer>(frames).size());

        TL_Field field = new TL_Field(1, 1);
        Recorder still = new Recorder() {
            public void programLoad() {
                frameBased(true);
                constantFieldUpdateForFrameBased(false);
                set(true);
                super.programLoad();
            }
        };
        int firstFrame = sketch.frameCount;
        run(field, still);
        Thread.sleep(200);
        // The cell must leave 180 toward its 360 target. With a step of 1, it may move at most one
        // degree per frame since firstFrame, plus one for the frame under way.
        int moved = field.currentState(0, 0) - 180;
        assertTrue(moved > 0);
        assertTrue(moved <= sketch.frameCount - firstFrame + 1);
    }

    @Test
    public void pauseStopsUpdatesAndCallbacksAProgramPauseOnlyCallbacks() throws InterruptedException {
        TL_Field field = new TL_Field(1, 1);
        Recorder program = new Recorder();
        ProgramCommunicator communicator = run(field, program);
        communicator.pause(true);
        Thread.sleep(20);
        int logged = program.log.size();
        program.set(true);
        Thread.sleep(100);
        assertEquals(logged, program.log.size());
        // The cell stays at 180 although its target is now 360, so a paused communicator stops
        // field updates as well as callbacks.
        assertEquals(180, field.currentState(0, 0));

        // The program's own pause keeps updates going but stops callbacks: the field reaches 360
        // while the log size stays unchanged.
        program.pause(true);
        communicator.pause(false);
        await(() -> field.currentState(0, 0) == 360);
        Thread.sleep(20);
        assertEquals(logged, program.log.size());
    }
}
