/*
 * Stand-in for the Xiaomi account SDK's pending sign-in, which no registry serves.
 */
package com.xiaomi.account.openauth;

public class XiaomiOAuthFuture<V> {
    private final V result;

    XiaomiOAuthFuture(V result) {
        this.result = result;
    }

    public V getResult() {
        return result;
    }
}
