package org.renreria.crash;

/**
 * Set on CrashConfig by the host app; the crash library calls no method on it.
 */
public interface HandleExceptionCallback {
}
