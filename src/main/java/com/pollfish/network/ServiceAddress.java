package com.pollfish.network;

/**
 * The one setting behind every address of the survey service: the system property
 * "survey.service.url", the service's base URL, by default a service on this machine.
 */
public final class ServiceAddress {

  static final String PROPERTY = "survey.service.url";

  static final String DEFAULT = "http://127.0.0.1:8086";

  // Read on every request, so a run may point the tasks elsewhere before any of them starts.
  public static String base() {
    // Paths are appended straight to this value, e.g. base() + "/v1/device/set/survey/closed", so
    // it must not end with "/".
    return System.getProperty(PROPERTY, DEFAULT);
  }
}
