/*
 * Checks the commands and getters that ProgramBase gives a program. Before a communicator
 * registers the program they do nothing; afterwards they write the field's targets and read back
 * its angles. In the traces below, true reads as 360 and false as 180.
 */
package velvonix.tlfield.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static velvonix.tlfield.base.TestSupport.await;
import static velvonix.tlfield.base.TestSupport.run;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

import velvonix.tlfield.base.TestSupport.Recorder;

public class ProgramBaseTest {

    @After
    public void quit() throws InterruptedException {
        TestSupport.quitAll();
    }

    @Test
    public void beforeRegistrationCommandsDoNothingAndGettersGiveNullOrMinusOne() {
        Recorder program = new Recorder();
        program.set(true);
        program.setAngle(0, 90);
        program.invert();

        // With no field joined, the three commands above leave nothing behind, so each array
        // getter gives null and each int getter gives -1.
        assertNull(program.currentState());
        assertNull(program.currentState(0));
        assertEquals(-1, program.currentState(0, 0));
        assertNull(program.targetRotations());
        assertNull(program.targetRotations(0));
        assertEquals(-1, program.rotationStep());
        assertEquals(-1, program.interval());
    }

    @Test
    public void commandsSetTheFieldTargets() throws InterruptedException {
        TL_Field field = new TL_Field(2, 2);
        Recorder program = new Recorder();
        ProgramCommunicator communicator = run(field, program);
        // Paused so the communicator's own cycle cannot change the targets between the commands
        // and the asserts.
        communicator.pause(true);

        program.set(true);
        program.set(false, 1);
        program.set(true, 1, 0);
        program.set(new boolean[]{false, true}, 0);
        // Trace on the 2 by 2 field: set(true) makes every cell 360, and set(false, 1) makes index
        // 1 all 180. Then set(true, 1, 0) turns cell [1][0] back to 360, and the array form
        // rewrites index 0 as 180, 360.
        assertArrayEquals(new int[][]{{180, 360}, {360, 180}}, program.targetRotations());
        program.set(new boolean[][]{{true, true}, {false, false}});
        program.invert();
        assertArrayEquals(new int[][]{{180, 180}, {360, 360}}, program.targetRotations());
        // One angle per first index: 90 for index 0 and 270 for index 1.
        program.setAngles(new int[]{90, 270});
        assertArrayEquals(new int[][]{{90, 90}, {270, 270}}, program.targetRotations());
        program.setAngle(30);
        assertArrayEquals(new int[]{30, 30}, program.targetRotations(1));
        program.clearWhite();
        assertArrayEquals(new int[][]{{360, 360}, {360, 360}}, program.targetRotations());
        program.clearBlack();
        assertArrayEquals(new int[][]{{180, 180}, {180, 180}}, program.targetRotations());
    }

    @Test
    public void setAngleTurnsOnlyThatRow() throws InterruptedException {
        TL_Field field = new TL_Field(4, 2);
        Recorder program = new Recorder();
        run(field, program);
        // ProgramBase takes the index first and the angle second, so index 1 gets 90 while the
        // other three keep 180.
        program.setAngle(1, 90);

        assertArrayEquals(new int[][]{{180, 180}, {90, 90}, {180, 180}, {180, 180}}, program.targetRotations());
        // Not paused, so the communicator itself drives the field until cell [1][1] reaches 90.
        await(() -> program.currentState(1, 1) == 90);
        assertArrayEquals(new int[][]{{180, 180}, {90, 90}, {180, 180}, {180, 180}}, program.currentState());
    }

    @Test
    public void targetDirectionChoosesTheWayARowTurns() throws InterruptedException {
        TL_Field field = new TL_Field(2, 1);
        Recorder program = new Recorder();
        ProgramCommunicator communicator = run(field, program);
        communicator.pause(true);
        // Gives the paused communicator time to stop before the test calls update itself.
        Thread.sleep(20);
        program.setAngle(90);
        program.targetDirectionCCW(1);
        // With the step of 1 that the program sees at load, one update moves row 0, still in its
        // default direction, from 180 up to 181. The CCW row moves down to 179.
        field.update();

        assertArrayEquals(new int[]{181}, program.currentState(0));
        assertArrayEquals(new int[]{179}, program.currentState(1));
        program.targetDirectionCW(1);
        field.update();
        assertEquals(180, program.currentState(1, 0));
    }

    @Test
    public void rotationStepTakesOnlyDivisorsOf180AndIntervalIsDroppedWhileLocked() throws InterruptedException {
        Recorder program = new Recorder();
        ProgramCommunicator communicator = run(new TL_Field(1, 1), program);
        program.rotationStep(36);
        // 7 does not divide 180 and 0 is no step, so both calls leave 36 in place.
        program.rotationStep(7);
        program.rotationStep(0);
        assertEquals(36, program.rotationStep());

        program.interval(5);
        communicator.lockInterval(true);
        program.interval(50);
        assertEquals(5, program.interval());
    }

    @Test
    public void waitToBeReadyBlocksUntilTheFieldReachesItsTargets() throws InterruptedException {
        TL_Field field = new TL_Field(2, 2);
        boolean[] reached = new boolean[1];
        Recorder program = new Recorder() {
            public void stateRequest() {
                set(true);
                // Blocks inside the callback until every cell has turned to 360; the deepEquals
                // below then compares angles with targets.
                waitToBeReady();
                reached[0] = Arrays.deepEquals(currentState(), targetRotations());
                super.stateRequest();
            }
        };
        run(field, program);
        await(() -> program.log.contains("stateRequest"));

        assertTrue(reached[0]);
    }
}
