/*
 * Describes one editable RendererTheme property: a display name, an editor type, the theme
 * instance and a property name. Every read and write reaches the theme through reflection,
 * building bean-style method names from the property name: "is" or "get" plus the capitalized name
 * for reading, and "set" plus it, with a primitive parameter, for writing. The caller must pick
 * the accessor that matches the property's Java type. A missing method, a wrong cast or an
 * exception in the invoked method is printed and rethrown as RuntimeException.
 */
package jp.ne.tordavel.calpadc.model;

import java.lang.reflect.Method;

import jp.ne.tordavel.calpadc.theme.RendererTheme;

public class EditThemeModel {
	public enum Type {
		FONT, FONT_SIZE, COLOR, CHECK
	}

	private Type type;
	private String name;
	private String property;
	private RendererTheme theme;

	public EditThemeModel(Type type, String name, RendererTheme theme, String property) {
		this.type = type;
		this.name = name;
		this.theme = theme;
		this.property = property;
	}

    /**
     * Upper-cases only the first character, e.g. "fontSize" gives "FontSize"; an empty string
     * comes back unchanged.
     */
    public String capitalize(final String line) {
    	if(line.length() == 0) {
    		return line;
    	}
    	
        return line.substring(0, 1).toUpperCase() + line.substring(1);
    }
    
    public boolean isBooleanProperty() {
    	try {
			// Looks up a public no-argument method on the theme's runtime class, e.g. property
			// "bold" needs isBold() returning boolean or Boolean.
			Method getterMethod = theme.getClass().getMethod("is" + capitalize(property));
			return ((Boolean)getterMethod.invoke(theme));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
    }

    public float getFloatProperty() {
    	try {
			Method getterMethod = theme.getClass().getMethod("get" + capitalize(property));
			// A getter returning anything but float or Float fails this cast and surfaces as
			// RuntimeException.
			return ((Float)getterMethod.invoke(theme));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
    }
    public int getIntProperty() {
    	try {
			Method getterMethod = theme.getClass().getMethod("get" + capitalize(property));
			return ((Integer)getterMethod.invoke(theme));
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
    }

    public String getName() {
		return name;
	}

	public Type getType() {
		return type;
	}

    public void setBooleanProperty(boolean value) {
    	try {
    		// The parameter must be exactly primitive boolean; a setter taking Boolean is not
    		// found and ends in RuntimeException.
    		Method setterMethod = theme.getClass().getMethod("set" + capitalize(property), boolean.class);
			setterMethod.invoke(theme, value);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
    }
    public void setFloatProperty(float value) {
    	try {
    		Method setterMethod = theme.getClass().getMethod("set" + capitalize(property), float.class);
			setterMethod.invoke(theme, value);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
    }
    public void setIntProperty(int value) {
    	try {
    		Method setterMethod = theme.getClass().getMethod("set" + capitalize(property), int.class);
			setterMethod.invoke(theme, value);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		} 
    }


	@Override
	public String toString() {
		return "EditThemeModel["
				+ theme.getClass().getSimpleName()
				+ "."
				+ property
				+ " "
				+ type
				+ " "
				+ "\"" + name + "\""
				+ "]";
	}
}
