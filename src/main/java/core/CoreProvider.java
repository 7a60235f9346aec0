/*
 * The single accessor through which callers reach the application's Core.
 */
package core;

/**
 * Implemented by the application, which hands out the core.
 */
public interface CoreProvider {
	Core getCore();
}
