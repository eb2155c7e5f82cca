/*
 * Stand-in for the licensing library's LicensingManager, which no registry serves.
 * Each member forwards to the platform call of the same name.
 */
package com.android.vending.licensing;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class LicensingManager {

    public static PackageInfo getPackageInfo(PackageManager manager, String packageName, int flags)
            throws NameNotFoundException {
        return manager.getPackageInfo(packageName, flags);
    }

    public static long length(File file) {
        return file.length();
    }

    public static long lastModified(File file) {
        return file.lastModified();
    }

    public static Object invokeHook(Method method, Object receiver, Object[] args)
            throws IllegalAccessException, InvocationTargetException {
        return method.invoke(receiver, args);
    }
}
