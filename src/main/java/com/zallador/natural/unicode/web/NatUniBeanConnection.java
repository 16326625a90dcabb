/*
 * Drives a connection object whose class this code never names, by finding and invoking its public
 * methods by name through reflection, so that an object from another class loader can serve as a
 * NatUnicodeConnectionInterface. Every interface method forwards to the call helper, which looks
 * up the method with exact parameter types and passes any failure on as an unchecked exception.
 * Methods that return a screen pass the result through screen. A foreign screen object is read
 * through four getters and rebuilt as this loader's NUScreenDefs. Boolean and integer results come
 * back boxed and are cast, so a null result from the bean would throw NullPointerException on
 * unboxing.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.utilities.NUScreenDefs;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * NatUnicodeConnectionInterface over a bean whose class is named NatUniBean. The bean may come
 * from another class loader (the CIS cross context), so each call goes by method name, and a
 * returned screen is copied into this loader's NUScreenDefs.
 */
public class NatUniBeanConnection implements NatUnicodeConnectionInterface {

    private final Object bean;

    public NatUniBeanConnection(Object bean) {
        this.bean = bean;
    }

    /**
     * getMethod finds only public methods, inherited ones included. A missing method or a refused
     * access becomes IllegalStateException. A failure inside the bean arrives wrapped in
     * InvocationTargetException: runtime exceptions are rethrown unchanged so callers see the
     * bean's own exception, while checked exceptions and errors are wrapped.
     */
    private Object call(String name, Class<?>[] types, Object... args) {
        try {
            Method method = bean.getClass().getMethod(name, types);
            return method.invoke(bean, args);
        } catch (InvocationTargetException ex) {
            Throwable cause = ex.getCause();
            throw cause instanceof RuntimeException ? (RuntimeException) cause : new IllegalStateException(cause);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    private Object call(String name) {
        return call(name, new Class<?>[0]);
    }

    private NUScreenDefs screen(Object screen) {
        // The instanceof test is against this loader's NUScreenDefs, so a class of the same name
        // loaded elsewhere fails it and is copied below; null passes through as null.
        if (screen == null || screen instanceof NUScreenDefs) {
            return (NUScreenDefs) screen;
        }
        // A second wrapper over the foreign screen reuses the same reflective call path for its
        // getters.
        NatUniBeanConnection other = new NatUniBeanConnection(screen);
        return new NUScreenDefs((Integer) other.call("getWindowID"), (Integer) other.call("getScreenRows"),
                (Integer) other.call("getScreenCols"), (String) other.call("getScreen"));
    }

    public void webIOScreenUpdateStart() {
        call("webIOScreenUpdateStart");
    }

    public void webIOScreenUpdateEnd() {
        call("webIOScreenUpdateEnd");
    }

    public int checkStatus(boolean block, int timeoutSeconds) {
        // getMethod matches declared parameter types exactly, so the primitive classes are needed;
        // Integer.class would not find a method declared with int.
        return (Integer) call("checkStatus", new Class<?>[] {boolean.class, int.class}, block, timeoutSeconds);
    }

    public NUScreenDefs getCurrentScreen() {
        return screen(call("getCurrentScreen"));
    }

    public NUScreenDefs getLastWebIOScreen() {
        return screen(call("getLastWebIOScreen"));
    }

    public boolean getAsynchModeFlag() {
        return (Boolean) call("getAsynchModeFlag");
    }

    public boolean getAsynchAck() {
        return (Boolean) call("getAsynchAck");
    }

    public void sendAsynchAckFlag() {
        call("sendAsynchAckFlag");
    }

    public boolean isRichScreen() {
        return (Boolean) call("isRichScreen");
    }

    public boolean getRTLFlag() {
        return (Boolean) call("getRTLFlag");
    }

    public String getDisconnectionMessage() {
        return (String) call("getDisconnectionMessage");
    }

    public void setDisconnectionMessage(String message) {
        call("setDisconnectionMessage", new Class<?>[] {String.class}, message);
    }

    public int getDisconnectCode() {
        return (Integer) call("getDisconnectCode");
    }

    public void disconnectFromHost() {
        call("disconnectFromHost");
    }

    public void remove() {
        call("remove");
    }

    public void screenInput(String inputXML) {
        call("screenInput", new Class<?>[] {String.class}, inputXML);
    }
}
