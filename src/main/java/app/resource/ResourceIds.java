/*
 * Holds a single integer resource identifier as a shared static constant.
 */
package app.resource;

public abstract class ResourceIds {
    // Resource id
    public static final int resourceId = 2131296616;
}
