package com.esri.arcgis.discovery.admin.rediscovery.actors;

/** State of the geoprocessing job executor, which runs for the life of the app server. */
public final class GPJobExecutorSingleton {

  private enum State { RUNNING, STOPPED }

  private static volatile State state = State.RUNNING;
  /** True only while the executor itself runs a job. */
  private static volatile boolean jobActive;

  private GPJobExecutorSingleton() {
  }

  public static boolean isRunning() {
    return state == State.RUNNING;
  }

  public static boolean isStopped() {
    return state == State.STOPPED;
  }

  public static boolean isActive() {
    return jobActive;
  }
}
