/*
 * Holds one resource identifier, assigned once in the static initializer.
 */
package resources;

public abstract class ColorIds {
public static final int RESOURCE_ID;
static {
int[] data = new int[1];
int idx;
idx=0;
data[idx++]=(int)(2130968828l);
RESOURCE_ID = data[0];
}
}
