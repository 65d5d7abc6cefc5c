/*
 * A holder for one public, mutable static string, mProject, that cannot be instantiated.
 */
package com.lenovo.appfeatrue;

public class LenovoAppFeatrue {
	public static String mProject = "";

    private LenovoAppFeatrue() {
    }
}
