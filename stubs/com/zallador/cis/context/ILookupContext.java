package com.zallador.cis.context;

/**
 * STAND-IN for the CIS lookup context: named objects of a session or
 * subsession, held in memory.
 */
public interface ILookupContext {

    /**
     * @param inherit also look in the parent context when the name is not bound here
     * @return the bound object, or null
     */
    Object lookup(String name, boolean inherit);

    void bind(String name, Object value);
}
