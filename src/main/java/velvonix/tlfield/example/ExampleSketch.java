package velvonix.tlfield.example;

import processing.core.PApplet;
import velvonix.tlfield.base.CustomProgram;
import velvonix.tlfield.base.ProgramBase;
import velvonix.tlfield.base.ProgramCommunicator;
import velvonix.tlfield.base.StateMethods;
import velvonix.tlfield.base.TL_Field;

/**
 * Example sketch: a field of 4 columns of 4 cells showing a pattern and its inverse in turn.
 */
public class ExampleSketch extends PApplet {

    TL_Field field;
    ProgramCommunicator communicator;

    public void setup() {
        size(200, 200);
        // draw asks the shared StateMethods for images, so it is given the sketch before the first
        // frame.
        StateMethods.getInstance().init(this);
        field = new TL_Field(4, 4);
        communicator = new ProgramCommunicator(field, 10, this);
        communicator.start();
        communicator.setCustomProgram(new InvertProgram());
    }

    public void draw() {
        // Angles of 360 read as true, 180 and 0 as false.
        boolean[][] state = StateMethods.getInstance().rotationsToState(field.currentState());
        image(StateMethods.getInstance().stateToPGraphics(state, width, height), 0, 0);
    }

    /**
     * Sets a checker pattern, then the inverse of the last state each time the field asks for one.
     */
    static class InvertProgram extends ProgramBase implements CustomProgram {

        InvertProgram() {
            super("invert");
        }

        public void programLoad() {
            // 10 divides 180, so a cell needs 18 updates to turn from one side to the other.
            rotationStep(10);
            set(StateMethods.getInstance().splitStringToState("1100;1100;0011;0011"));
        }

        public void stateRequest() {
            // invert flips the last targets, so requests alternate between the pattern and its
            // inverse.
            invert();
        }

        public void programUnload() {
        }

        public void stateReady() {
        }

        public void clearRequest() {
        }

        public void clearReady() {
        }

        public void constantRun() {
        }
    }

    public static void main(String[] args) {
        PApplet.main(ExampleSketch.class.getName());
    }
}
