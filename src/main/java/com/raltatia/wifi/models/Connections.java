package com.raltatia.wifi.models;

/**
 * Counts of successful and failed connections made with a shared password.
 */
public class Connections
{
  private int successes;
  private int failures;

  public Connections(int successes, int failures)
  {
    this.successes = successes;
    this.failures = failures;
  }

  public int getSuccesses()
  {
    return successes;
  }

  public int getFailures()
  {
    return failures;
  }

  @Override
  public String toString()
  {
    return "Connections{"
            + "mSuccesses=" + successes
            + ", mFailures=" + failures
            + '}';
  }
}
