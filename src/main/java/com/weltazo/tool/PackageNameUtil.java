/*
 * Returns the app's package name, or "0" when the context is null, getPackageName throws or the
 * name is empty.
 */
package com.weltazo.tool;

import android.content.Context;

public class PackageNameUtil {

    public static String getPackageName(Context mContext){
        if(mContext == null) {
            return "0";
        }
        String packageName;
        try{
            packageName = mContext.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            return "0";
        }
        if (packageName.equals("")) {
            return "0";
        } else {
            return packageName;
        }

    }


}
