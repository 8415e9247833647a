package com.torrobex.sdk.adapter;

import android.content.Context;

import com.torrobex.sdk.utility.Logger;

import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Set;

/**
 * A bridge to one ad object of the SDK patch (adImpl), calling its methods by reflection. Methods
 * that the loaded patch lacks are named in failedMethods, and calls to them are skipped.
 */
public abstract class AdAdapter extends BaseAdapter2 {

    protected Context context = null;
    protected String placement = null;
    protected Object adImpl = null;
    protected final Set<String> failedMethods = new HashSet<String>();

    private Method setPausedMethod = null;

    /** The method, or null (its name then added to failed) when the class lacks it. */
    protected static Method findMethodWithArgs(Set<String> failed, Class<?> implClass, String name, Class<?>... args) {
        try {
            return implClass.getMethod(name, args);
        } catch (NoSuchMethodException e) {
            failed.add(name);
            return null;
        }
    }

    /** Looks up the methods that every ad of the patch may have. */
    protected void loadAdMethods(Class<?> implClass) {
        setPausedMethod = findMethodWithArgs(failedMethods, implClass, "setPaused", boolean.class);
    }

    public synchronized void setPaused(boolean paused) {
        invokeMethodWithArgs(setPausedMethod, new Object[]{paused});
    }

    protected Object invokeMethodForResult(Method method, Object... args) {
        if (method != null && adImpl != null) {
            try {
                return method.invoke(adImpl, args);
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }

    protected void invokeMethodWithArgs(Method method, Object[] args) {
        invokeMethodForResult(method, args);
    }

    protected void invokeMethod(Method method) {
        invokeMethodForResult(method);
    }

    /** Drops the implementation: later calls reach nothing. */
    public synchronized void clearAdMethods() {
        adImpl = null;
        setPausedMethod = null;
    }
}
