package com.zallador.cis.context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.zallador.cis.server.Adapter;

/**
 * STAND-IN for the CIS session context: the session's named objects, its
 * subsession contexts, its adapters and the adapter that processes the current request.
 */
public class SessionContext implements ILookupContext {

    private final SessionContext parent;
    private final Map<String, Object> bound = new HashMap<>();
    private final Map<String, SessionContext> subsessions = new HashMap<>();
    private final List<Adapter> adapters = new ArrayList<>();
    private Adapter currentlyProcessedAdapter;

    public SessionContext() {
        this(null);
    }

    private SessionContext(SessionContext parent) {
        this.parent = parent;
    }

    public synchronized Object lookup(String name, boolean inherit) {
        Object value = bound.get(name);
        return value == null && inherit && parent != null ? parent.lookup(name, true) : value;
    }

    public synchronized void bind(String name, Object value) {
        bound.put(name, value);
    }

    /** @return the context of the subsession, made on first use */
    public synchronized SessionContext findSubsessionContext(String subsessionId) {
        return subsessions.computeIfAbsent(subsessionId, id -> new SessionContext(this));
    }

    public synchronized void addAdapter(Adapter adapter) {
        adapters.add(adapter);
    }

    public synchronized List<Adapter> getAdapters() {
        return new ArrayList<>(adapters);
    }

    public synchronized Adapter getCurrentlyProcessedAdapter() {
        return currentlyProcessedAdapter;
    }

    public synchronized void setCurrentlyProcessedAdapter(Adapter adapter) {
        currentlyProcessedAdapter = adapter;
    }
}
