/*
 * A single callback that receives the name of one refused permission.
 */
package org.cocos2dx.cpp;

public interface permissionResultListener {
    void permissionRefuseResult(String permission);
}
