/*
 * Carries the app, user and certificate identifiers plus two certificate strings; toString renders
 * them as one JSON object, with each value placed between quotes unchanged.
 */
package com.quaralia.zb.model;

public class CertAddInfo {
  public String appID;
  public String userID;
  public String certID;
  public String signCertInfo;
  public String certInfo;

  @Override
  public String toString() {
    return "{\"appID\":\""
        + appID
        + "\",\"userID\":\""
        + userID
        + "\",\"certID\":\""
        + certID
        + "\",\"signCertInfo\":\""
        + signCertInfo
        + "\",\"certInfo\":\""
        + certInfo
        + "\"}";
  }
}
