/*
 * Mutable pair of up and down vote counts, set together by the constructor and changeable one at a
 * time through setUp and setDown.
 */
package com.raltatia.wifi.models;

public class Votes
{
  // The number of up votes.
  private int up;
  // The number of down votes.
  private int down;

  public Votes(int up, int down)
  {
    this.up = up;
    this.down = down;
  }

  public int getUp()
  {
    return up;
  }

  public void setUp(int up)
  {
    this.up = up;
  }

  public int getDown()
  {
    return down;
  }

  public void setDown(int down)
  {
    this.down = down;
  }

  @Override
  public String toString()
  {
    return "Votes{"
            + "mUp=" + up
            + ", mDown=" + down
            + '}';
  }
}
