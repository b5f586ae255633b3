package com.lanvebex.portalnative.proxy;

/**
 * The direct connection: a Proxy whose host is null, shared as Proxy.NOPROXY.
 */
class NoProxy extends Proxy {
    NoProxy() {
        super(null, -1);
    }

    public String toString() {
        return "Proxy [DIRECT]";
    }
}
