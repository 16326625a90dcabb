package com.zallador.natural.unicode.web;

/**
 * Makes the connections to the Natural host.
 */
public class NatConnectionFactory {

    /**
     * @return a new, unconnected NatUniBean
     */
    public Object getNatConnection() {
        return new NatUniBean();
    }
}
