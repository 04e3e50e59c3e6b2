/*
 * Declares an empty public interface in the mesh package, with no methods.
 */
package org.cocos2dx.mesh;

public interface OTAListener {
}
