package com.zallador.cis.server;

import com.zallador.cis.context.ILookupContext;
import com.zallador.cis.context.SessionContext;

/**
 * STAND-IN for a CIS adapter: a page's adapter in one subsession of a
 * session. It registers itself with its session.
 */
public class Adapter {

    private final String adapterId;
    private final String className;
    private final String subsessionId;
    private final SessionContext session;

    public Adapter(String adapterId, String className, String subsessionId, SessionContext session) {
        this.adapterId = adapterId;
        this.className = className;
        this.subsessionId = subsessionId;
        this.session = session;
        session.addAdapter(this);
    }

    public ILookupContext findSessionContext() {
        return session;
    }

    public ILookupContext findSubSessionContext() {
        return session.findSubsessionContext(subsessionId);
    }

    public Object findAdapterId() {
        return adapterId;
    }

    public String getClassName() {
        return className;
    }

    public String getSubsessionId() {
        return subsessionId;
    }
}
