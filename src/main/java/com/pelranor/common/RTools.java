package com.pelranor.common;

/**
 * Resource ids by name, read from the generated R class.
 */
public class RTools {

	/**
	 * The drawable id named strName, or 0 when there is no such drawable.
	 */
	public static int getDrawable(String strName) {
		try {
			return R.drawable.class.getField(strName).getInt(null);
		} catch (Exception e) {
			System.out.println("RTools.getDrawable: no drawable " + strName);
			return 0;
		}
	}
}
