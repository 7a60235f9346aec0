/*
 * Marker interface: models implementing it are serialized to files by the core.
 */
package net.cytalia.mfw.interfaces;

import java.io.Serializable;

public interface IPersistent extends Serializable {

}
