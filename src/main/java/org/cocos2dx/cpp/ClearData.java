/*
 * Declares an empty class that has no fields or methods.
 */
package org.cocos2dx.cpp;

public class ClearData {
}
