/*
 * Serializable base for SLF4J loggers identified by a name. It stores the name, and on
 * deserialization it swaps the read copy for the logger the factory returns for that name, so the
 * name is the only state that survives. Every org.slf4j.Logger method is redeclared abstract,
 * leaving the bodies to subclasses. Each of trace, debug, info, warn and error has plain,
 * one-argument, two-argument, array, throwable and marker variants.
 */
package org.slf4j.helpers;

import java.io.Serializable;

import org.slf4j.Marker;

abstract class NamedLoggerBase implements org.slf4j.Logger, Serializable {

	/**
	 * Kept fixed so serialized loggers stay readable; changing it makes existing streams fail with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 7535258609338176893L;
  
  /**
   * Never assigned here; a subclass sets it, and until then it is null, which readResolve would
   * pass to the factory as is.
   */
  protected String name;

  public String getName() {
    return name;
  }

  /**
   * Replaces the deserialized copy with the logger LoggerFactory.getLogger returns for the same name.
   */
  protected Object readResolve() {
    return org.slf4j.LoggerFactory.getLogger(getName());
  }
  
  /**
   * Trace group: isTraceEnabled guards the calls, and the format variants fill their {}
   * placeholders with the arguments in order.
   */
  public abstract boolean isTraceEnabled();
  public abstract void trace(String msg);
  public abstract void trace(String format, Object param1);
  public abstract void trace(String format, Object param1, Object param2);
  public abstract void trace(String format, Object[] argArray);
  public abstract void trace(String msg, Throwable t);
  /**
   * The marker variants take the same arguments after a leading Marker.
   */
  public abstract boolean isTraceEnabled(Marker marker);
  public abstract void trace(Marker marker, String msg);
  public abstract void trace(Marker marker, String format, Object arg);
  public abstract void trace(Marker marker, String format, Object arg1, Object arg2);
  public abstract void trace(Marker marker, String format, Object[] argArray);
  public abstract void trace(Marker marker, String msg, Throwable t);
  /**
   * Debug group, with the same shape as trace.
   */
  public abstract boolean isDebugEnabled();
  @Override public abstract void debug(String msg);
  @Override public abstract void debug(String format, Object param1);
  @Override public abstract void debug(String format, Object param1, Object param2);
  public abstract void debug(String format, Object[] argArray);
  @Override public abstract void debug(String msg, Throwable t);
  public abstract boolean isDebugEnabled(Marker marker);
  public abstract void debug(Marker marker, String msg);
  public abstract void debug(Marker marker, String format, Object arg);
  public abstract void debug(Marker marker, String format, Object arg1, Object arg2);
  public abstract void debug(Marker marker, String format, Object[] argArray);
  public abstract void debug(Marker marker, String msg, Throwable t);
  /**
   * Info group, with the same shape as trace.
   */
  public abstract boolean isInfoEnabled();
  @Override public abstract void info(String msg);
  @Override public abstract void info(String format, Object arg);
  public abstract void info(String format, Object arg1, Object arg2);
  public abstract void info(String format, Object[] argArray);
  public abstract void info(String msg, Throwable t);
  public abstract boolean isInfoEnabled(Marker marker);
  public abstract void info(Marker marker, String msg);
  public abstract void info(Marker marker, String format, Object arg);
  public abstract void info(Marker marker, String format, Object arg1, Object arg2);
  public abstract void info(Marker marker, String format, Object[] argArray);
  public abstract void info(Marker marker, String msg, Throwable t);
  /**
   * Warn group, with the same shape as trace.
   */
  public abstract boolean isWarnEnabled();
  @Override public abstract void warn(String msg);
  @Override public abstract void warn(String format, Object param1);
  public abstract void warn(String format, Object param1, Object param2);
  public abstract void warn(String format, Object[] argArray);
  @Override public abstract void warn(String msg, Throwable t);
  public abstract boolean isWarnEnabled(Marker marker);
  public abstract void warn(Marker marker, String msg);
  public abstract void warn(Marker marker, String format, Object arg);
  public abstract void warn(Marker marker, String format, Object arg1, Object arg2);
  public abstract void warn(Marker marker, String format, Object[] argArray);
  public abstract void warn(Marker marker, String msg, Throwable t);
  /**
   * Error group: the Throwable overloads carry the exception alongside the message rather than as
   * a format argument.
   */
  public abstract boolean isErrorEnabled();
  @Override public abstract void error(String msg);
  @Override public abstract void error(String format, Object arg);
  public abstract void error(String format, Object arg1, Object arg2);
  public abstract void error(String format, Object[] argArray);
  @Override public abstract void error(String msg, Throwable t);
  public abstract boolean isErrorEnabled(Marker marker);
  public abstract void error(Marker marker, String msg);
  public abstract void error(Marker marker, String format, Object arg);
  public abstract void error(Marker marker, String format, Object arg1, Object arg2);
  public abstract void error(Marker marker, String format, Object[] argArray);
  public abstract void error(Marker marker, String msg, Throwable t);
}
