/*
 * Holds three padding dimension resource identifiers, copied in declared order from an array when
 * the class is initialized.
 */
package resources;

public abstract class DimenIds {
public static final int PADDING_SMALL;
public static final int PADDING_MEDIUM;
public static final int PADDING_LARGE;
static {
int[] data = new int[3];
int idx;
idx=0;
data[idx++]=(int)(2131165285l);
data[idx++]=(int)(2131165286l);
data[idx++]=(int)(2131165287l);
PADDING_SMALL = data[0];
PADDING_MEDIUM = data[1];
PADDING_LARGE = data[2];
}
}
