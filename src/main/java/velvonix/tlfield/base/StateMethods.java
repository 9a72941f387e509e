package velvonix.tlfield.base;

import processing.core.PApplet;
import processing.core.PGraphics;
import processing.core.PImage;

/**
 * The class StateMethods holds a list of methods that can be used as functions moreover, this structure of the methods
 * is intended to be access via the static getInstance method in order to facilitate a central point of execution for data transformation
 * methods.
 */
public enum StateMethods {
  /**
   * Single instance; init must be called with the sketch before imageToState, getColor or
   * stateToPGraphics are used, or p is null.
   */
  INSTANCE;
  PApplet p;

  public static StateMethods getInstance() {
    return INSTANCE;
  }

  /**
   * enum class must be initialized with the PApplet
   * @param p
   */
  public void init(PApplet p) {
    this.p = p;
  }

  /**
   * Converts a string representation of a state into a 2 dimensional array
   * @param data
   * @return
   */
  public boolean[][] splitStringToState(String data) {

    String[] rows = PApplet.split(data, ";");

    // Row width comes from the first row; a longer later row throws. Any character other than '1'
    // reads as false, e.g. "10;01" gives {{true,false},{false,true}}.
    boolean[][] state = new boolean[rows.length][rows[0].length()];

    for (int i = 0; i < rows.length; i++) {
      for (int j = 0; j < rows[i].length(); j++) {
        state[i][j] = rows[i].charAt(j) == '1';
      }
    }

    return state;
  }

  /**
   * Converts a state into its string representation: rows of '1' and '0' separated by ';'
   * @param s
   * @return
   */
  public String getStateAsString(boolean[][] s) {
    String res = "";
    int x = s.length;
    for (int i = 0; i < x; i++) {
      for (int j = 0; j < s[0].length; j++) {
        res += s[i][j] ? "1" : "0";
      }
      if (i != x - 1) res += ";";
    }
    return res;
  }

  /**
   * returns a binary representation of a state by converting the 360 degree angle into a true statement
   * @param rotations
   * @return
   */
  public boolean[][] rotationsToState(int[][] rotations) {
    int x = rotations.length;
    int y = rotations[0].length;

    boolean[][] state = new boolean[x][y];
    for (int i = 0; i < x; i++) {
      for (int j = 0; j < y; j++) {
        // Only exactly 360 counts as true; 0 and every other angle are false.
        if (rotations[i][j] == 360) state[i][j] = true;
      }
    }
    return state;
  }

  /**
   * converts a pImage into a boolean 2 dimensional array by using the p.brightness method
   * @param img
   * @param threshold
   * @param x
   * @param y
   * @return
   */
  public boolean[][] imageToState(PImage img, float threshold, int x, int y) {

    float stepX = (float) img.width / x;
    float stepY = (float) img.height / y;
    boolean[][] state = new boolean[x][y];
    // Threshold is a fraction 0..1 of the brightness range, e.g. 0.5 with colour mode max 255
    // compares against 127.5.
    float brightness = threshold * p.g.colorModeZ;
    for (int i = 0; i < x; i++) {
      for (int j = 0; j < y; j++) {
        // Each tile samples a floor(stepX) by floor(stepY) block; e.g. a 100 px wide image over 3
        // tiles uses 33 px blocks starting at 0, 33, 66, so a few edge pixels are skipped. Images
        // smaller than the grid give 1 px blocks, so neighbouring tiles may share a pixel.
        int c = getColor(img.get((int) Math.floor(i * stepX), (int) Math.floor(j * stepY), Math.max(1, (int) Math.floor(stepX)), Math.max(1, (int) Math.floor(stepY))));
        if (p.brightness(c) > brightness) {
          state[i][j] = true;
        } else {
          state[i][j] = false;
        }
      }
    }
    return state;
  }

  /**
   * mirror state along the vertical axis
   * @param vState
   */
  public boolean[][] flipVertical(boolean[][] vState) {
    boolean[][] vNewState = copyState(vState);
    int vAmountOfTilesX = vNewState.length;
    int vAmountOfTilesY = vNewState[0].length;
    // The first index is treated as the row, so this reverses each inner array in place of the
    // copy; the input is left unchanged.
    for (int y = 0; y < vAmountOfTilesX; y++) {
      for (int x = 0; x < vAmountOfTilesY / 2; x++) {
        boolean vTemp1 = vNewState[y][x];
        boolean vTemp2 = vNewState[y][vAmountOfTilesY - 1 - x];
        vNewState[y][x] = vTemp2;
        vNewState[y][vAmountOfTilesY - 1 - x] = vTemp1;
      }
    }
    return vNewState;
  }

  /**
   * create a deep copy of the state
   * @param orgState
   * @return
   */
  public boolean[][] copyState(boolean orgState[][]) {
    boolean newState[][] = new boolean[orgState.length][orgState[0].length];
    for (int y = 0; y < orgState.length; y++)
      for (int x = 0; x < orgState[0].length; x++) newState[y][x] = orgState[y][x];
    return newState;
  }

  /**
   * creates a gradient effect by using values between 180 and 360 degrees. Since the field is not used as a full circle, only PI is used
   * @param vNumberOfTiles
   */
  public int[] gradientAngles(int vNumberOfTiles) {
    int[] vAngles = new int[vNumberOfTiles];
    for (int i = 0; i < vNumberOfTiles; i++) {
      // Spreads angles evenly from 180 to 360, e.g. 5 tiles give 180, 225, 270, 315, 360.
      vAngles[i] = (int) PApplet.map(i, 0, Math.max(1, vNumberOfTiles - 1), 180, 360);
    }
    return vAngles;
  }

  // average colour of all pixels of the image, scaled to the current colour mode
  private int getColor(PImage img) {
    int col = 0;
    int R = 0, G = 0, B = 0, A = 0;
    // Channel sums are int, and the unsigned alpha shift keeps alpha non-negative through the 0xFF
    // mask.
    for (int i = 0; i < img.pixels.length; i++) {
      col = img.pixels[i];
      R += (col >> 16) & 0xFF;
      G += (col >> 8) & 0xFF;
      B += col & 0xFF;
      A += (col >> 24) & 0xFF;
    }
    R = R / img.pixels.length;
    G = G / img.pixels.length;
    B = B / img.pixels.length;
    A = A / img.pixels.length;
    return p.color((R / 255f) * p.g.colorModeX, (G / 255f) * p.g.colorModeY, (B / 255f) * p.g.colorModeZ, (A / 255f) * p.g.colorModeA);
  }

  /**
   * creates a pgraphics object containing a picture that represents the current state of the field. Use this in order to extend application logic by creating
   * series of dynamic pictures
   * @param state
   * @return
   */
  public PGraphics stateToPGraphics(boolean[][] state, int x, int y) {
    PGraphics buffer = p.createGraphics(x, y, PApplet.JAVA2D);
    int stepsX = state.length;
    int stepsY = state[0].length;
    float amountX = (float) x / stepsX;
    float amountY = (float) y / stepsY;

    buffer.beginDraw();
    buffer.background(0);
    buffer.rectMode(PApplet.CORNERS);
    buffer.smooth();
    buffer.noStroke();
    buffer.fill(255);
    for (int i = 0; i < stepsX; i++) {
      for (int j = 0; j < stepsY; j++) {
        if (state[i][j]) {
          // CORNERS mode takes the opposite corner, so each tile covers exactly one cell of size
          // amountX by amountY.
          buffer.rect(i * amountX, j * amountY, i * amountX + amountX, j * amountY + amountY);
        }
      }
    }
    buffer.endDraw();
    return buffer;
  }
}
