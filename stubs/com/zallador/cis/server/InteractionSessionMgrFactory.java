package com.zallador.cis.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.zallador.cis.context.SessionContext;

/**
 * STAND-IN for the CIS session manager factory: one in-memory manager.
 */
public class InteractionSessionMgrFactory {

    private static final IInteractionSessionMgr MANAGER = new IInteractionSessionMgr() {
        private final Map<String, SessionContext> sessions = new ConcurrentHashMap<>();
        private final Map<String, Long> lastActivity = new ConcurrentHashMap<>();

        public SessionContext createSession(String sessionId) {
            SessionContext session = new SessionContext();
            sessions.put(sessionId, session);
            return session;
        }

        public SessionContext findCISessionContext(String sessionId) {
            return sessions.get(sessionId);
        }

        public Adapter findAdapterInSubsession(String sessionId, String subsessionId, String adapterClassName,
                String modelId, String pageApplication) {
            SessionContext session = sessions.get(sessionId);
            if (session != null) {
                for (Adapter adapter : session.getAdapters()) {
                    if (adapter.getSubsessionId().equals(subsessionId) && adapter.getClassName().equals(adapterClassName)) {
                        return adapter;
                    }
                }
            }
            return null;
        }

        public void setLastActivityTime(String sessionId, long time) {
            lastActivity.put(sessionId, time);
        }

        public long getLastActivityTime(String sessionId) {
            return lastActivity.getOrDefault(sessionId, 0L);
        }
    };

    public static IInteractionSessionMgr getInteractionSessionMgr() {
        return MANAGER;
    }
}
