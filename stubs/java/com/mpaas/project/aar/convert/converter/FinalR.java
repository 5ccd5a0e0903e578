// Stand-in for mPaaS's FinalR: resolves resource ids by type and name in the app's R class at run
// time, for the R copies of mPaaS components.
package com.mpaas.project.aar.convert.converter;

public final class FinalR {
    private static final String APP_R = "com.eltetor.build.R$";

    private FinalR() {
    }

    /** The id of R.type.name, 0 when the app has no such resource. */
    public static int invokeRInnerClassIntWithOutException(String type, String name) {
        try {
            return Class.forName(APP_R + type).getField(name).getInt(null);
        } catch (Throwable e) {
            return 0;
        }
    }

    /** The int[] of R.type.name (styleables), empty when absent. */
    public static int[] invokeRInnerClassArrayWithOutException(String type, String name) {
        try {
            return (int[]) Class.forName(APP_R + type).getField(name).get(null);
        } catch (Throwable e) {
            return new int[0];
        }
    }
}
