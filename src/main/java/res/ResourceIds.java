/*
 * Holds one view id from the app's resources, set once when the class loads.
 */
package res;

public abstract class ResourceIds {
	
	public static final int resId ;
	static{
		
		
		resId = jp.ne.tordavel.calpadc.R.id.updateInfo;
	};

}
