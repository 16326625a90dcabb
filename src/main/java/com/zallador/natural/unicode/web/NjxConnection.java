package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.logging.NatLogger;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Date;
import java.util.logging.Level;

/**
 * This class provides a Natural connection from the Cross Context within CIS. If a Natural connection is returned
 * this indicates an association between the current CIS HTTP request and a Natural connection.
 */
public class NjxConnection {

    private static final NatLogger LOGGER = NatLogger.getLogger(NjxConnection.class.getName());
    /**
     * Shared by all callers and starts as "1010", the code for a request without a known session.
     * getNatConnection only sets it on its two failure paths and never resets it, so a successful
     * call leaves an earlier code in place.
     */
    private static String errorCode = "1010";

    /**
     * Get the workplace activity adapter
     */
    private static Object getWorkplaceAdapter(Object adapter, Object wp, String sessionID, String subSessionID,
            String modelID) throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException,
            IllegalArgumentException, InvocationTargetException {
        // Stays null when no current activity belongs to subSessionID.
        Object myIadapter = null;
        // The CIS types are resolved by name at run time, so this class compiles without them. A
        // missing type reaches the caller as ClassNotFoundException.
        Class<?> classIMFWorkplace = Class.forName("com.zallador.cis.workplace.IMFWorkplace");
        Class<?> classIMFWorkplaceActivity = Class.forName("com.zallador.cis.workplace.IMFWorkplaceActivity");
        Class<?> classInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
        Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
        // Throws the unchecked ClassCastException if wp is not an IMFWorkplace.
        Object workplace = classIMFWorkplace.cast(wp);

        // get the current WorkPlace activities
        Method findCurrActivMethod = classIMFWorkplace.getMethod("findCurrentActivities");
        Method getSubSessionIDMethod = classIMFWorkplaceActivity.getMethod("getSubsessionId");
        Method getAdapterClassNameMethod = classIMFWorkplaceActivity.getMethod("getAdapterClassName");
        Method getPageApplicationMethod = classIMFWorkplaceActivity.getMethod("getPageApplication");
        Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
        Method findAdapterInSubsessionMethod = classInteractionSessionMgr.getMethod("findAdapterInSubsession", String.class,
                String.class, String.class, String.class, String.class);

        Object[] activities = (Object[]) findCurrActivMethod.invoke(workplace);

        for (int i = 0; i < activities.length; i++) {
            Object activity = activities[i];
            String activitySubsessionId = (String) getSubSessionIDMethod.invoke(activity);
            String activityClassName = (String) getAdapterClassNameMethod.invoke(activity);
            String activityApplic = (String) getPageApplicationMethod.invoke(activity);

            // The first activity whose subsession id equals subSessionID wins. A null subSessionID
            // never matches, and an activity with a null id throws NullPointerException.
            if (activitySubsessionId.equals(subSessionID)) {

                // getInteractionSessionMgr is invoked with a null receiver, as for a static
                // factory method.
                Object sessMgr = getInteractionSessMgrMethod.invoke(null);
                myIadapter = findAdapterInSubsessionMethod.invoke(sessMgr, sessionID, subSessionID, activityClassName, modelID,
                        activityApplic);
                break;
            }
        }

        return myIadapter;
    }

    /**
     * Get the cis session context
     *
     * @param sessionID The CIS session ID.
     * @return The session context, otherwise null.
     */
    private static Object getCisSessionContext(String sessionID) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {

        Object cisSessContext = null;

        Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
        Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");

        Object sessMgr = getInteractionSessMgrMethod.invoke(null);

        Class<?> classInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
        Method findCISessionContextMethod = classInteractionSessionMgr.getMethod("findCISessionContext", String.class);

        // A null session ID skips the lookup and returns null, which getNatConnection reports as
        // "1010".
        if (sessionID != null) {
            cisSessContext = findCISessionContextMethod.invoke(sessMgr, sessionID);
        } else {
            LOGGER.log(Level.SEVERE, "Unexpected error: SessionID {0} not found", sessionID);
        }

        return cisSessContext;

    }

    /**
     * Get the currently processed adapter
     *
     * @param cisSessContext The CIS session context.
     * @return The currently processed adapter.
     */
    private static Object getCurrentlyProcessedAdapter(Object cisSessContext) throws ClassNotFoundException,
            NoSuchMethodException, IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> classSessionContext = Class.forName("com.zallador.cis.context.SessionContext");
        Method getCurrentlyProcessedAdapterMethod = classSessionContext.getMethod("getCurrentlyProcessedAdapter");
        return getCurrentlyProcessedAdapterMethod.invoke(cisSessContext);
    }

    /**
     * Find the session context
     *
     * @param adapter The adapter object.
     * @return The session context of the adapter.
     */
    private static Object findSessionContext(Object adapter) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> classAdapter = Class.forName("com.zallador.cis.server.Adapter");
        Method findSessionContextMethod = classAdapter.getMethod("findSessionContext");
        return findSessionContextMethod.invoke(adapter);
    }

    /**
     * Gets the Cross Context Workplace
     *
     * @param lookupMethod The lookup method of the lookup context.
     * @param lookupContext The adapters lookup context.
     * @return Workplace object.
     */
    private static Object getWorkplace(Method lookupMethod, Object lookupContext) throws ClassNotFoundException,
            NoSuchFieldException, IllegalArgumentException, IllegalAccessException, InvocationTargetException {
        Class<?> classIWorkplace = Class.forName("com.zallador.cis.workplace.IWorkplace");
        Field myField = classIWorkplace.getField("IWORKPLACE_LOOKUP");
        // Field.get ignores its argument when the field is static.
        return lookupMethod.invoke(lookupContext, myField.get(null), false);
    }

    /**
     * Gets the bound object from the Cross Context.
     *
     * @param lookupMethod The lookup method of the lookup context.
     * @param adapter object.
     * @return The bound object, otherwise null if it could not be found.
     */
    private static Object getAdapterBoundObject(Method lookupMethod, Object adapter) throws ClassNotFoundException, NoSuchMethodException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException {
        Class<?> classAdapter = Class.forName("com.zallador.cis.server.Adapter");
        Method findSubSessionContextMethod = classAdapter.getMethod("findSubSessionContext");
        Method findAdapterIdMethod = classAdapter.getMethod("findAdapterId");
        Object lookupContext = findSubSessionContextMethod.invoke(adapter);
        // find the adapter id for this adapter
        Object adapterId = findAdapterIdMethod.invoke(adapter);
        // The key is the fixed prefix plus the adapter id, so an id of 42 gives "natSJBRemote42".
        // A null id throws NullPointerException here.
        String lookupString = "natSJBRemote" + adapterId.toString();
        // do the lookup
        return lookupMethod.invoke(lookupContext, lookupString, false);
    }

    /**
     * Gets the Natural connection associated with the bound object.
     *
     * @param boundObject represents the bound object.
     * @return The Natural connection interface.
     */
    private static NatUnicodeConnectionInterface getBoundNatConnection(Object boundObject) {
        NatUnicodeConnectionInterface natConnection = null;
        if (boundObject != null) {
            // The bound object is matched by its simple class name only, so a class named
            // NatUniBean from any package qualifies and any other type yields null.
            if (boundObject.getClass().getSimpleName().equals("NatUniBean")) {
                natConnection = new NatUniBeanConnection(boundObject);
            }
        }
        return natConnection;
    }

    /**
     * Sets the last activity time of the CIS session to now.
     */
    private static void updateCISTimeout(String sessionId) throws ClassNotFoundException, NoSuchMethodException, SecurityException,
            IllegalAccessException, IllegalArgumentException, InvocationTargetException, NoSuchFieldException {
        Class<?> classIInteractionSessionMgr = Class.forName("com.zallador.cis.server.IInteractionSessionMgr");
        Class<?> classInteractionSessionMgrFactory = Class.forName("com.zallador.cis.server.InteractionSessionMgrFactory");
        Method getInteractionSessMgrMethod = classInteractionSessionMgrFactory.getMethod("getInteractionSessionMgr");
        Object interActionSessMgr = getInteractionSessMgrMethod.invoke(null);
        // Without a session manager, the activity time is left unchanged and no error is raised.
        if (interActionSessMgr != null) {
            Method setLastActiveMethod = classIInteractionSessionMgr.getMethod("setLastActivityTime", String.class, long.class);
            // The activity time is passed as milliseconds since the epoch.
            setLastActiveMethod.invoke(interActionSessMgr, sessionId, (new Date()).getTime());
        }
    }

    /**
     * Gets the Natural connection.
     *
     * @param sessionID The CIS session ID.
     * @param subSessionID The CIS subsession ID.
     * @param modelID The model ID of the adapter.
     *
     * @return The Natural connection, otherwise null if it could not be found.
     */
    public static NatUnicodeConnectionInterface getNatConnection(String sessionID, String subSessionID, String modelID)
            throws ClassNotFoundException, NoSuchMethodException, IllegalAccessException, IllegalArgumentException,
            InvocationTargetException, NoSuchFieldException, InstantiationException {
        NatUnicodeConnectionInterface natConnection = null;
        Object adapter = null;
        // The session's last activity time is set before any lookup, so it is refreshed even when
        // no connection is found.
        updateCISTimeout(sessionID);
        Object cisSessContext = getCisSessionContext(sessionID);

        if (cisSessContext != null) {
            adapter = getCurrentlyProcessedAdapter(cisSessContext);
            if (adapter != null) {
                Object lookupContext = findSessionContext(adapter);
                Class<?> iLookupContextClass = Class.forName("com.zallador.cis.context.ILookupContext");
                Method lookupMethod = iLookupContextClass.getMethod("lookup", String.class, boolean.class);
                Object iWorkplace = getWorkplace(lookupMethod, lookupContext);

                // When a workplace is bound, the adapter is replaced by the one in the matching
                // subsession. If no activity matches, adapter becomes null, null is returned and
                // errorCode stays unchanged.
                if (iWorkplace != null) {
                    adapter = getWorkplaceAdapter(adapter, iWorkplace, sessionID, subSessionID, modelID);
                }

                if (adapter != null) {
                    Object oSJBRemote = getAdapterBoundObject(lookupMethod, adapter);
                    if (oSJBRemote != null) {
                        natConnection = getBoundNatConnection(oSJBRemote);
                    } else {
                        natConnection = null;
                    }
                }

            } else {
                // The session context was found, but it has no currently processed adapter.
                errorCode = "1009";
            }
        } else {
            // No CIS session context exists for sessionID, or sessionID was null.
            errorCode = "1010";
        }
        return natConnection;
    }

    /**
     * @return The last error code.
     */
    public static String getErrorCode() {
        return errorCode;
    }

}
