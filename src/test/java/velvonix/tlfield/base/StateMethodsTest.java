/*
 * Checks conversions between strings, images, pictures and angle arrays, using the shared sketch
 * to make images and colours. The image and picture traces show the outer index running across
 * columns and the inner one down rows.
 */
package velvonix.tlfield.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

public class StateMethodsTest {

    private static final StateMethods methods = StateMethods.getInstance();
    private static PApplet sketch;

    @BeforeClass
    public static void startSketch() throws InterruptedException {
        sketch = TestSupport.sketch();
    }

    @Test
    public void stateAndStringAreEachOthersInverse() {
        boolean[][] state = methods.splitStringToState("10;01;11");

        assertArrayEquals(new boolean[][]{{true, false}, {false, true}, {true, true}}, state);
        assertEquals("10;01;11", methods.getStateAsString(state));
    }

    @Test
    public void imageToStateComparesEachTilesAverageBrightnessWithTheThreshold() {
        PImage img = sketch.createImage(4, 2, PApplet.RGB);
        img.loadPixels();
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 4; x++)
                img.pixels[y * 4 + x] = x < 2 ? sketch.color(255) : sketch.color(x == 2 ? 0 : 200);
        img.updatePixels();

        // Two tiles across and one down. The left tile averages full brightness. The right one
        // averages (0 + 200) / 2 = 100, about 0.39 of 255, which is under 0.5 but over 0.3.
        assertArrayEquals(new boolean[][]{{true}, {false}}, methods.imageToState(img, 0.5f, 2, 1));
        assertArrayEquals(new boolean[][]{{true}, {true}}, methods.imageToState(img, 0.3f, 2, 1));
        assertArrayEquals(new boolean[][]{{true, true}, {true, true}, {true, true}, {false, false}, {false, false}},
                methods.imageToState(img, 0.9f, 5, 2));
    }

    @Test
    public void stateToPGraphicsDrawsWhiteTilesForTrueOnBlack() {
        PGraphics picture = methods.stateToPGraphics(new boolean[][]{{true, false}, {false, false}}, 20, 10);
        picture.loadPixels();

        // Tiles are 10 by 5 pixels. Pixel (2, 2) lies in tile [0][0], the only true one, while (2,
        // 7) lies in [0][1] and (12, 2) in [1][0].
        assertEquals(sketch.color(255), picture.pixels[2 * 20 + 2]);
        assertEquals(sketch.color(0), picture.pixels[7 * 20 + 2]);
        assertEquals(sketch.color(0), picture.pixels[2 * 20 + 12]);
    }

    @Test
    public void helpersConvertFlipCopyAndSpreadAngles() {
        assertArrayEquals(new boolean[][]{{true, false, false}}, methods.rotationsToState(new int[][]{{360, 180, 0}}));

        boolean[][] state = {{true, false, false}};
        boolean[][] copy = methods.copyState(state);
        copy[0][0] = false;
        assertArrayEquals(new boolean[][]{{false, false, true}}, methods.flipVertical(state));
        assertArrayEquals(new boolean[][]{{true, false, false}}, state);

        // Five angles from 180 to 360 in equal steps of 180 / 4 = 45.
        assertArrayEquals(new int[]{180, 225, 270, 315, 360}, methods.gradientAngles(5));
    }
}
