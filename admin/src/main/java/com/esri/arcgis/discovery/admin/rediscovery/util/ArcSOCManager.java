package com.esri.arcgis.discovery.admin.rediscovery.util;

import com.esri.arcgis.soc.ArcSOC;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.URISyntaxException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/** Starts, tracks and kills the service container processes. */
public class ArcSOCManager {

  /** Main class of the service container. */
  private static final String CONTAINER_CLASS = ArcSOC.class.getName();
  /** Every container process started and not yet killed. */
  private static final Set<Process> PROCESSES = ConcurrentHashMap.newKeySet();

  public ArcSOCManager() {
  }

  /** Starts a container process for the service; requests go to its stdin, answers come from its stdout. */
  public Process startInstance(String fqsn) throws IOException {
    String java = new File(new File(System.getProperty("java.home"), "bin"), "java").getPath();
    Process process = new ProcessBuilder(java, "-cp", containerClassPath(), CONTAINER_CLASS, fqsn)
        .redirectError(Redirect.INHERIT).start();
    PROCESSES.add(process);
    return process;
  }

  /** Kills one container process. */
  public void kill(Process process) {
    process.destroy();
    PROCESSES.remove(process);
  }

  /** Kills every container process and waits at most timeoutSeconds for them to end. */
  public void killArcSOCProcesses(int timeoutSeconds) throws InterruptedException {
    long deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds);
    for (Process process : PROCESSES) {
      process.destroy();
    }
    for (Process process : PROCESSES) {
      if (process.waitFor(Math.max(0, deadline - System.nanoTime()), TimeUnit.NANOSECONDS)) {
        PROCESSES.remove(process);
      }
    }
  }

  private static String containerClassPath() throws IOException {
    try {
      return new File(ArcSOC.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
    } catch (URISyntaxException e) {
      throw new IOException(e);
    }
  }
}
