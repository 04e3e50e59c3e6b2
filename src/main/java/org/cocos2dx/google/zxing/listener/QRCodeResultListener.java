/*
 * Callback interface with one method, which receives a result as a string.
 */
package org.cocos2dx.google.zxing.listener;

public interface QRCodeResultListener {
    void getQrcodeResult(String result);
}
