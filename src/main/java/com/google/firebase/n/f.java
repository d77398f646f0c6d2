package com.google.firebase.n;

public interface f {

  public enum a_2 {
    NONE(0),
    SDK(1),
    /**
     * COMBINED's code 3 equals SDK's 1 plus GLOBAL's 2.
     */
    GLOBAL(2),
    COMBINED(3);

    private final int c;

    a_2(int c) {
      this.c = c;
    }

    /**
     * This returns the numeric code, not the ordinal.
     */
    public int c() {
      return c;
    }
  }

  /**
   * Tells which kinds of heart beat are due for the given tag.
   */
  a_2 a(String heartBeatPromptString);
}
