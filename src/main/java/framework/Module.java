/*
 * init hands the module the Core it belongs to; start and stop take no arguments.
 */
package framework;

import core.Core;

/**
 * A part of the core: init when registered, start on resume, stop on pause.
 */
public interface Module {
	void init(Core core);
	void start();
	void stop();
}
