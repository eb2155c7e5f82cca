/*
 * Stand-in for AndroidPit's licensing library (AndroidPitLicenseCheckCode), which no registry
 * serves. The callers name no constant; the stand-in checker never reports an error.
 */
package de.androidpit.licensing;

public enum AndroidPitLicenseCheckCode {
}
