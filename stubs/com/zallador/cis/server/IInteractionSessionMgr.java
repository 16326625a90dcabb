package com.zallador.cis.server;

import com.zallador.cis.context.SessionContext;

/**
 * STAND-IN for the CIS interaction session manager.
 */
public interface IInteractionSessionMgr {

    /** Registers a new session. */
    SessionContext createSession(String sessionId);

    /** @return the session's context, or null for an unknown session */
    SessionContext findCISessionContext(String sessionId);

    /** @return the session's adapter of that class in that subsession, or null */
    Adapter findAdapterInSubsession(String sessionId, String subsessionId, String adapterClassName, String modelId,
            String pageApplication);

    void setLastActivityTime(String sessionId, long time);

    /** @return the last activity time in milliseconds since the epoch, 0 for none */
    long getLastActivityTime(String sessionId);
}
