/*
 * Loads /WEB-INF/sessions.xml into two lists, users and sessions, which createSessionDetails
 * rebuilds on each call and the two lookup methods then read. Each users/user element becomes a
 * UserData, with its password decrypted when flagged encrypted. Each sessions/session element
 * becomes a SessionData through that class's package-private constructor. Lookups made before
 * createSessionDetails, or after the file was not found, find nothing and return null.
 */
package com.zallador.natural.unicode.config;

import com.zallador.natural.unicode.logging.NatLogger;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * The sessions and users of /WEB-INF/sessions.xml, the file the configuration tool writes.
 */
public class NUSessionDetails {

    private static final NatLogger LOGGER = NatLogger.getLogger(NUSessionDetails.class.getName());
    private static final String SESSIONS_FILE = "/WEB-INF/sessions.xml";

    private final ServletContext context;
    private final List<SessionData> sessions = new ArrayList<SessionData>();
    private final List<UserData> users = new ArrayList<UserData>();

    public NUSessionDetails(ServletContext context) {
        this.context = context;
    }

    /**
     * Reads the sessions and users; a missing or broken file leaves both lists empty.
     */
    public void createSessionDetails() {
        // Both lists are cleared first, so a missing file leaves them empty rather than holding
        // entries from an earlier call.
        sessions.clear();
        users.clear();
        try (InputStream in = context.getResourceAsStream(SESSIONS_FILE)) {
            if (in == null) {
                LOGGER.warning(SESSIONS_FILE + " not found");
                return;
            }
            SAXBuilder builder = new SAXBuilder();
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            Document doc = builder.build(in);
            Element root = doc.getRootElement();
            Element usersEl = root.getChild("users");
            if (usersEl != null) {
                for (Object o : usersEl.getChildren("user")) {
                    Element user = (Element) o;
                    String pwd = user.getAttributeValue("pwd");
                    // Only encrypted="true" in any case triggers decryption; decrypt returns
                    // undecryptable text unchanged.
                    if (pwd != null && "true".equalsIgnoreCase(user.getAttributeValue("encrypted"))) {
                        pwd = SessionData.decrypt(pwd);
                    }
                    users.add(new UserData(user.getAttributeValue("id"), pwd));
                }
            }
            Element sessionsEl = root.getChild("sessions");
            if (sessionsEl != null) {
                for (Object o : sessionsEl.getChildren("session")) {
                    sessions.add(new SessionData((Element) o));
                }
            }
        } catch (Exception ex) {
            // Any failure is logged and swallowed; entries added before it stay in the lists.
            LOGGER.logWarnException(getClass().getName(), "createSessionDetails", ex);
        }
    }

    /**
     * @return the session at this index of the file, or null
     */
    public SessionData getSessionArrayEntry(int index) {
        // The index counts sessions in file order; out-of-range values, negatives included, give
        // null instead of throwing.
        return index >= 0 && index < sessions.size() ? sessions.get(index) : null;
    }

    /**
     * @return the user with this ID, or null
     */
    public UserData getUserArrayEntryByName(String name) {
        for (UserData user : users) {
            // The match is exact and case-sensitive, users without an id never match, and with
            // duplicate ids the first in file order wins.
            if (user.getName() != null && user.getName().equals(name)) {
                return user;
            }
        }
        return null;
    }
}
