/*
 * Declares showLogs, a flag that any class implementing this interface can read directly.
 */
package com.veltelix.menote;

public interface Const {
    public static final boolean showLogs=false;
}
