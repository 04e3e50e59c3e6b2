/*
 * Declares an empty public class in the mesh package, with no members.
 */
package org.cocos2dx.mesh;

public class AiqiNativeMeshListenerMgr {
}
