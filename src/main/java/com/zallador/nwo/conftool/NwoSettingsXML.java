package com.zallador.nwo.conftool;

import com.zallador.natural.unicode.config.NatPasswd;
import com.zallador.natural.unicode.logging.NatLogger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
 * Saves/loads sessions.xml file with connection configuration to the host
 */
public class NwoSettingsXML {

    /** Name of the settings file */
    private static final String sessionsFileName = "WEB-INF/sessions.xml";
    /**
     * Both collections always hold ArrayLists; the save methods cast to ArrayList. Every public
     * method reloads these fields from the session map first, so the map holds the state between
     * calls.
     */
    private Collection nwoSessions;    // Collection of NwoSessions to be read/stored
    private Collection nwoUsers;       // Collection of NwoUsers to be read/stored
    private NwoGlobal global;          // Global parameters
    private Document doc;              // JDOM document
    private static final NatLogger LOGGER = NatLogger.getLogger(NwoSettingsXML.class.getName()); // Logger

    /**
     * Reads XML file and puts collection of NwoSession objects to the session
     * bean.
     *
     * @param Map session
     */
    private void init(Map session) {
        nwoSessions = new ArrayList();
        nwoUsers = new ArrayList();

        SAXBuilder builder = new SAXBuilder();
        // One counter numbers users first and then sessions, so after a load the two sets never
        // overlap. For example, two users get 0 and 1 and the first session gets 2.
        long idNumber = 0;

        // Open the settings file, first relative, then with a leading slash
        InputStream xmlStream = null;
        ServletContext context = null;
	try {
	    context =
		(ServletContext)FacesContext.getCurrentInstance().getExternalContext().getContext();
	    xmlStream = context.getResourceAsStream(sessionsFileName);
	} catch (IllegalArgumentException e) {}
        // A path without a leading slash may be refused, either by throwing or by returning null.
        // Both cases fall through to the slash form.
        if (xmlStream == null) {
	    xmlStream = context.getResourceAsStream("/" + sessionsFileName);
        }

	// A global object already in this instance is reused, and only the settings present in the
	// file overwrite its fields. Without a readable file the global settings stay empty.
	if (global == null) {
	    global = new NwoGlobal();
	}

        try {
            // Parse XML file with settings
            doc = builder.build(xmlStream);
            if (doc != null) {
                Element xmlroot = doc.getRootElement();
                if (xmlroot != null) {
                    Element xmlglobal = xmlroot.getChild("global");
                    if (xmlglobal != null) {
			Element child = xmlglobal.getChild("last_activity_timeout");
			if (child != null) {
			    global.setLastActivityTimeout(child.getValue());
			}
			child = xmlglobal.getChild("trace_dir");
			if (child != null) {
			    global.setTraceDir(child.getValue());
			}
			child = xmlglobal.getChild("sso_login");
			if (child != null) {
			    global.setUseSSOLogin(Boolean.valueOf(child.getValue()));
			}
			child = xmlglobal.getChild("saml_login");
			if (child != null) {
			    global.setUseSamlLogin(Boolean.valueOf(child.getValue()));
			}
			child = xmlglobal.getChild("trustfile_name");
			if (child != null) {
			    global.setTrustFileName(child.getValue());
			}
			child = xmlglobal.getChild("trustfile_password");
			// The trust file password is always decrypted, with no encrypted flag. If decryption
			// throws, the text from the file is kept as it is.
			if (child != null) {
			    String val = child.getValue();
			    NatPasswd natPass = new NatPasswd();
			    try {
				if (val != null) {
				    val = natPass.decryptPasswordOS(val);
				}
			    } catch (Exception ex) {
				// the text is kept as it is
			    }
			    global.setTrustFilePassword(val);
			}
 		    }
		}

                Iterator iterator = null;
                Element usersEl = doc.getRootElement().getChild("users");
                if (usersEl != null) {
                    List usersElChildrenList = usersEl.getChildren("user");
                    if (usersElChildrenList != null) {
                        iterator = usersElChildrenList.iterator();
                    }
                }

                // For each user in the file, create NwoUser object 
                // and add it to the collection of users
                while (iterator != null && iterator.hasNext()) {
                    Element element = (Element) iterator.next();
                    NwoUser user = new NwoUser();

                    user.setIdNumber(idNumber++);
                    user.setUserName(element.getAttributeValue("id"));
                    user.setEncrypted(element.getAttributeValue("encrypted"));

		    String val = element.getAttributeValue("pwd");
                    // Only pwd values flagged encrypted="true" (any case) are decrypted; any other
                    // flag keeps the text as stored. If decryption throws, the stored text is
                    // kept.
                    if (val != null && user.getEncrypted() != null &&
                        user.getEncrypted().compareToIgnoreCase("true") == 0) {
                        NatPasswd natPass = new NatPasswd();
                        try {
                            if (val != null) {
                                val = natPass.decryptPasswordOS(val);
                            }
                        } catch (Exception ex) {
                            // the text is kept as it is
                        }
                    }
                    user.setPwd(val);
                    nwoUsers.add(user);
                }

                iterator = null;
                Element sessionsEl = doc.getRootElement().getChild("sessions");
                if (sessionsEl != null) {
                    List sessionsElChildrenList = sessionsEl.getChildren("session");
                    if (sessionsElChildrenList != null) {
                        iterator = sessionsElChildrenList.iterator();
                    }
                }

                // For each session in the file, create NwoSession object 
                // and add it to the collection of sessions
                while (iterator != null && iterator.hasNext()) {
                    Element element = (Element) iterator.next();
                    NwoSession sess = new NwoSession();

                    sess.setIdNumber(idNumber++);
                    sess.setId(element.getAttributeValue("id"));
                    sess.setType(element.getAttributeValue("type"));
                    sess.setTrace(element.getAttributeValue("trace"));
                    sess.setUseSSL(element.getAttributeValue("ssl"));
                    sess.setProtocol(element.getAttributeValue("protocol"));
                    sess.setSaveUserCredentials(element.getAttributeValue("savesessionuser"));
                    sess.setShareSessionUser(element.getAttributeValue("sharesessionuser"));
                    sess.setJavaEEAuthentication(Boolean.valueOf(element.getAttributeValue("javaEEAuthentication")));
                    sess.setWebServerAuthentication(Boolean.valueOf(element.getAttributeValue("webServerAuthentication")));

                    Element child = element.getChild("user");
                    if (child != null) {
                        sess.setUserId(child.getAttributeValue("id"));
                        sess.setEncrypted(child.getAttributeValue("encrypted"));

			String val = child.getAttributeValue("pwd");
			// Decrypt only when the session user is flagged encrypted="true", ignoring case. A
			// failed decryption leaves the stored text unchanged.
			if (val != null && sess.getEncrypted() != null &&
			    sess.getEncrypted().compareToIgnoreCase("true") == 0) {
			    NatPasswd natPass = new NatPasswd();
			    try {
                                if (val != null) {
                                    val = natPass.decryptPasswordOS(val);
    		                }
			    } catch (Exception ex) {
                                // the text is kept as it is
                            }
		        }
                        sess.setPwd(val);
                        sess.setUcase(Boolean.valueOf(child.getAttributeValue("ucase")));
                    }

                    child = element.getChild("natural_server");
                    if (child != null) {
                        sess.setServer(child.getValue());
                    }

                    child = element.getChild("natural_port");
                    if (child != null) {
                        sess.setPort(child.getValue());
                    }

                    child = element.getChild("natural_program");
                    if (child != null) {
                        sess.setNaturalProgram(child.getValue());
                    }

                    child = element.getChild("natural_parameter");
                    if (child != null) {
                        sess.setNaturalParameter(child.getValue());
                    }

                    child = element.getChild("language");
                    if (child != null) {
                        sess.setLanguage(child.getValue());
                    }

                    child = element.getChild("double_click");
                    if (child != null) {
                        sess.setDoubleClick(child.getValue());
                    }

                    child = element.getChild("pfkeys_display");
                    if (child != null) {
                        sess.setpfKeysDisplay(child.getValue());
                    }

                    child = element.getChild("disconnect_behavior");
                    if (child != null) {
                        sess.setDisconnectBehavior(child.getValue());
                    }

                    child = element.getChild("convert_from");
                    if (child != null) {
                        sess.setConvertFrom(child.getValue());
                    }

                    child = element.getChild("convert_to");
                    if (child != null) {
                        sess.setConvertTo(child.getValue());
                    }

                    child = element.getChild("nattimeout");
                    if (child != null) {
                        sess.setNatTimeout(child.getValue());
                    }

                    child = element.getChild("screen");
                    if (child != null) {
                        sess.setScreenRows(child.getAttributeValue("rows"));
                        sess.setScreenColumns(child.getAttributeValue("columns"));
                        sess.setShowFKeyNumbers(child.getAttributeValue("showfkeynumbers"));
			sess.setStyleselect(child.getAttributeValue("styleselect"));
			sess.setCheckNumFields(child.getAttributeValue("checknumfields"));
			sess.setAutoSkip(child.getAttributeValue("autoskip"));
                    }

                    child = element.getChild("style_sheet");
                    if (child != null) {
                        sess.setStylesheet(child.getValue());
                    }

		    child = element.getChild("filler_character");
                    if (child != null) {
                        sess.setFillerCharacter(child.getValue());
                    }

		    child = element.getChild("application_name");
                    if (child != null) {
                        sess.setApplicationName(child.getValue());
                    }

                    // add session to the collection 
                    nwoSessions.add(sess);
                }
            }
        }
        catch (JDOMException e) {
            System.out.println("sessions.xml is not well-formed.");
            System.out.println(e.getMessage());

        }
        catch (IOException e) {
            System.out.println(e);
        }

        // These keys are written even after a parse or I/O failure. The lists are then empty, so
        // loadData does not re-read them.
        session.put("nwoSessions", nwoSessions);
        session.put("nwoGlobal", global);
        session.put("nwoUsers", nwoUsers);
        session.put("nwoJDOMdoc", doc);
    }

    /**
     * Get global parameters
     * */
    public NwoGlobal getGlobal(Map session) {
	loadData(session);
	return global;
    }

    /**
     * Loads global and user info from session map
     * */
    private void loadData(Map session) {
	// Check whether nwoGlobal exists
	global = (NwoGlobal)session.get("nwoGlobal");
	// A missing key triggers a full re-read of the file, which overwrites all four session
	// entries.
	if (global == null) {
	    init(session);
	}

	// Check whether nwoSessions exists
	nwoSessions = (Collection) session.get("nwoSessions");
	if (nwoSessions == null) {
	    init(session);
	}

	// Check whether nwoUsers exists
	nwoUsers = (Collection) session.get("nwoUsers");
	if (nwoUsers == null) {
	    init(session);
	}
    }

    /**
     * Saves user info to session map
     */
    private void saveData(Map session) {
	session.put("nwoSessions", nwoSessions);
	session.put("nwoUsers", nwoUsers);
	session.put("nwoGlobal", global);
    }

    /**
     * Check if user id is already exists in the collection
     */
    public boolean checkUserID(NwoUser nwouser, Map user) {
	loadData(user);
	Iterator iter = nwoUsers.iterator();

	while (iter.hasNext()) {
	    NwoUser element = (NwoUser) iter.next();
	    // The entry being edited carries its own idNumber and is skipped, so saving an unchanged
	    // name passes. Names are compared case-sensitively; false means another user has the name.
	    if (element.getIdNumber() != nwouser.getIdNumber()
		&& element.getUserName().compareTo(nwouser.getUserName()) == 0) {
		return false;
	    }
	}
	return true;
    }

    /**
     * Check if session id is already exists in the collection
     */
    public boolean checkSessionID(NwoSession nwosession, Map session) {
        loadData(session);
        Iterator iter = nwoSessions.iterator();

        while (iter.hasNext()) {
            NwoSession element = (NwoSession) iter.next();
            // Skips the session with the caller's own idNumber, so a session never clashes with
            // itself. The id comparison is case-sensitive.
            if (element.getIdNumber() != nwosession.getIdNumber() &&
                element.getId().compareTo(nwosession.getId()) == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Saves user info to users collection
     */
    public long saveToUserCollection(NwoUser nwouser, Map user) {
	boolean bExist = false;

	// Check whether nwoUsers exists
	loadData(user);

	// Check whether nwoUser already exists in collection
	ArrayList nwoUsersNew = (ArrayList) nwoUsers;
	int index = 0;
	// New numbers are one above the highest number in this collection alone. Ids 0, 3 and 5 give
	// 6, and an empty list gives 1. A new user may therefore share a number with a session;
	// lookups search only their own collection.
	long idNumber = 0;
	Iterator iter = nwoUsers.iterator();
	while (iter.hasNext()) {
	    NwoUser element = (NwoUser) iter.next();
	    if (element.getIdNumber() == nwouser.getIdNumber()) {
		nwoUsersNew.set(index, nwouser);
		bExist = true;
		break;
	    }
	    index++;
	    if (idNumber < element.getIdNumber()) {
		idNumber = element.getIdNumber();
	    }
	}
	// Set new collection
	nwoUsers = nwoUsersNew;

	// New object so we need to calculate new idNumber
	if (!bExist) {
	    nwouser.setIdNumber(++idNumber);
	    nwoUsers.add(nwouser);
	}
	saveData(user);
        return(nwouser.getIdNumber());
    }

    /**
     * Saves session info to sessions collection
     */
    public long saveToCollection(NwoSession nwosession, Map session) {
        boolean bExist = false;

        // Check whether nwoSessions exists
        loadData(session);

        // Check whether nwoSession already exists in collection
        ArrayList nwoSessionsNew = (ArrayList) nwoSessions;
        int index = 0;
        // Same rule as for users: highest session number plus one, or 1 for an empty list. The
        // scan stops at a match, but a match means no new number is needed.
        long idNumber = 0;
        Iterator iter = nwoSessions.iterator();
        while (iter.hasNext()) {
            NwoSession element = (NwoSession) iter.next();
            if (element.getIdNumber() == nwosession.getIdNumber()) {
                nwoSessionsNew.set(index, nwosession);
                bExist = true;
                break;
            }
            index++;
            if (idNumber < element.getIdNumber()) {
                idNumber = element.getIdNumber();
            }
        }
        // Set new collection
        nwoSessions = nwoSessionsNew;

        // New object so we need to calculate new idNumber
        if (!bExist) {
            nwosession.setIdNumber(++idNumber);
            nwoSessions.add(nwosession);
        }
	saveData(session);
	return(nwosession.getIdNumber());
    }

    /**
     * Load user from users collection saved in XML file
     */
    public NwoUser loadUserById(long idNumber, Map user) {
	loadData(user);

	Iterator iter = nwoUsers.iterator();
	while (iter.hasNext()) {
	    NwoUser element = (NwoUser) iter.next();
	    if (element.getIdNumber() == idNumber) {
		return element;
	    }
	}
	return null;
    }

    /**
     * Delete NwoUser with particular id from XML collection
     */
    public void deleteUserById(long idNumber, Map user) {
	// Builds a fresh list without the entry instead of removing in place. An unknown idNumber
	// leaves the contents unchanged.
	loadData(user);

	Collection nwoUsersNew = new ArrayList();
	Iterator iter = nwoUsers.iterator();
	while (iter.hasNext()) {
	    NwoUser element = (NwoUser) iter.next();
	    if (element.getIdNumber() != idNumber) {
		nwoUsersNew.add(element);
	    }
	}
	// Set new collection
	nwoUsers = nwoUsersNew;
	saveData(user);
    }

    /**
     * Save a copy of NwoUser with particular id to XML collection
     */
    public void duplicateUserById(long idNumber, Map user) {
	loadData(user);

	Iterator iter = nwoUsers.iterator();
	while (iter.hasNext()) {
	    NwoUser element = (NwoUser) iter.next();
	    if (element.getIdNumber() == idNumber) {
		NwoUser newElement = element.getNwoUser();
		// An idNumber of -1 matches no stored entry, because ids start at 0 and only grow, so
		// saveToUserCollection treats the copy as new and gives it max+1.
		newElement.setIdNumber(-1);
		newElement.setUserName("Copy of " + element.getUserName());
		// saveToUserCollection appends to the same list this loop walks, so the break must follow
		// it at once; taking another step on the iterator after the add would throw
		// ConcurrentModificationException.
		saveToUserCollection(newElement, user);
		break;
	    }
	}
	saveData(user);
    }

    /**
     * Load session from sessions collection saved in XML file
     */
    public NwoSession loadSessionById(long idNumber, Map session) {
	loadData(session);

	Iterator iter = nwoSessions.iterator();
	while (iter.hasNext()) {
	    NwoSession element = (NwoSession) iter.next();
	    if (element.getIdNumber() == idNumber) {
		return element;
	    }
	}
	return null;
    }

    /**
     * Delete NwoSession with particular id from XML collection
     */
    public void deleteSessionById(long idNumber, Map session) {
	loadData(session);

	// A new list leaves out every session with this idNumber. An id that is not there changes
	// nothing.
	Collection nwoSessionsNew = new ArrayList();
	Iterator iter = nwoSessions.iterator();
	while (iter.hasNext()) {
	    NwoSession element = (NwoSession) iter.next();
	    if (element.getIdNumber() != idNumber) {
		nwoSessionsNew.add(element);
	    }
	}
	// Set new collection
	nwoSessions = nwoSessionsNew;
	saveData(session);
    }

    /**
     * Save a copy of NwoSession with particular id to XML collection
     */
    public void duplicateSessionById(long idNumber, Map session) {
	loadData(session);

	Iterator iter = nwoSessions.iterator();
	while (iter.hasNext()) {
	    NwoSession element = (NwoSession) iter.next();
	    if (element.getIdNumber() == idNumber) {
		NwoSession newElement = element.getNwoSession();
		// -1 matches no stored session, so saveToCollection appends the copy with a fresh number
		// instead of replacing the source.
		newElement.setIdNumber(-1);
		newElement.setId("Copy of " + element.getId());
		// saveToCollection appends to the list being iterated, so the loop has to end right here;
		// another iterator step after the add would throw ConcurrentModificationException.
		saveToCollection(newElement, session);
		break;
	    }
	}
	saveData(session);
    }

    /**
     * Get collection of users to be shown in the list
     */
    public Collection getAllNwoUsers(Map user) {
	loadData(user);
	return nwoUsers;
    }

    /**
     * Get collection of sessions to be shown in the list
     */
    public Collection getAllNwoSessions(Map session) {
	loadData(session);
        return nwoSessions;
    }

    /**
     * Saves sessions collection to the XML file
     * @param Map session
     */
    public void saveNwoSessions(Map session) {
	loadData(session);
	// Populate jdom document with sessions
        doc = (Document) session.get("nwoJDOMdoc");
	if (doc != null) {
	    // The cached document is emptied so that the rebuilt settings root becomes its only
	    // content.
	    doc.removeContent();
	} else {
	    // the file could not be read: the settings are written to a new document
	    doc = new Document();
	}

        Element xmlroot = new Element("settings");
	Element xmlglobal = new Element("global");
	Element child = new Element("last_activity_timeout");
	String val;

	// Null values are written as empty text, and addElement drops elements whose value is null or
	// empty. Such settings are absent from the file, and on reload their setters are not called.
	child.setText((val = global.getLastActivityTimeout()) != null ? val : "");
	addElement(xmlglobal, child, val, false);

	child = new Element("trace_dir");
	child.setText((val = global.getTraceDir()) != null ? val : "");
	addElement(xmlglobal, child, val, false);

	child = new Element("sso_login");
	// String.valueOf never yields null, so sso_login and saml_login are written on every save.
	child.setText((val = String.valueOf(global.getUseSSOLogin())) != null ? val : "");
	addElement(xmlglobal, child, val, false);

	child = new Element("saml_login");
	child.setText((val = String.valueOf(global.getUseSamlLogin())) != null ? val : "");
	addElement(xmlglobal, child, val, false);

	child = new Element("trustfile_name");
	child.setText((val = global.getTrustFileName()) != null ? val : "");
	addElement(xmlglobal, child, val, false);

	child = new Element("trustfile_password");
	try {
	    NatPasswd natPass = new NatPasswd();
	    val = global.getTrustFilePassword();
	    // Text is set only after encryption succeeds. Otherwise the element may be written empty.
	    if (val != null) {
		val = natPass.encrypPasswordOS(val);
		child.setText(val);
	    }
	} catch (Exception ex) {
	    // the password is not written
	}
	addElement(xmlglobal, child, val, false);
        xmlroot.addContent(xmlglobal);

	// users
        Element xmlusers = new Element("users");

	// Loop over collection and add each entity as an element
        Iterator iter = nwoUsers.iterator();
        while (iter.hasNext()) {
            NwoUser user = (NwoUser) iter.next();
            Element xmluser = new Element("user");
            xmluser.setAttribute("id", (val = user.getUserName()) != null ? val : "");
	    addAttribute(xmluser, user.getEncrypted(), "encrypted");

            try {
                NatPasswd natPass = new NatPasswd();
                val = user.getPwd();
                if (val != null) {
 		    // The user password is encrypted only when the user's flag is "true", ignoring case.
 		    // With any other flag it is written as plain text, matching what init expects.
 		    if (user.getEncrypted() != null && user.getEncrypted().compareToIgnoreCase("true") == 0)
			val = natPass.encrypPasswordOS(val);
		    xmluser.setAttribute("pwd", val);
                }
            } catch (Exception ex) {
                // the password is not written
            }
            xmlusers.addContent(xmluser);
        }
        xmlroot.addContent(xmlusers);

	// sessions
        Element xmlsessions = new Element("sessions");

	// Loop over collection and add each entity as an element
        Iterator iter1 = nwoSessions.iterator();
        while (iter1.hasNext()) {
            NwoSession sess = (NwoSession) iter1.next();
            Element xmlsess = new Element("session");
            xmlsess.setAttribute("id", (val = sess.getId()) != null ? val : "");
	    addAttribute(xmlsess, sess.getType(), "type");
	    addAttribute(xmlsess, sess.getTrace(), "trace");
	    addAttribute(xmlsess, sess.getUseSSL(), "ssl");
            addAttribute(xmlsess, sess.getProtocol(), "protocol");
            addAttribute(xmlsess, sess.getSaveUserCredentials(), "savesessionuser");
            addAttribute(xmlsess, sess.getShareSessionUser(), "sharesessionuser");
            addAttribute(xmlsess, String.valueOf(sess.getJavaEEAuthentication()), "javaEEAuthentication");
            addAttribute(xmlsess, String.valueOf(sess.getWebServerAuthentication()), "webServerAuthentication");

	    // The user element is always added (saveAlways is true), even with no id. encrypted and
	    // pwd are written only when a password is present.
	    Element elem = new Element("user");
	    if (sess.getUserId() != null && sess.getUserId().length() > 0)
		addAttribute(elem, sess.getUserId(), "id");
	    val = sess.getPwd();
	    if (val != null && val.length() > 0) {
		addAttribute(elem, sess.getEncrypted(), "encrypted");

		try {
		    NatPasswd natPass = new NatPasswd();
		    if (val != null) {
			if (sess.getEncrypted() != null && sess.getEncrypted().compareToIgnoreCase("true") == 0)
			    val = natPass.encrypPasswordOS(val);
			elem.setAttribute("pwd", val);
		    }
		} catch (Exception ex) {
		    // the password is not written
		}
	    }
	    // getUcase() must be non-null here; init fills it through Boolean.valueOf whenever a user
	    // element exists.
	    addAttribute(elem, Boolean.toString(sess.getUcase().booleanValue()), "ucase");
	    addElement(xmlsess, elem, sess.getUserId(), true);

	    elem = new Element("natural_server");
	    elem.setText((val = sess.getServer()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getServer(), false);

	    elem = new Element("natural_port");
	    elem.setText((val = sess.getPort()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getPort(), false);

	    elem = new Element("natural_program");
	    elem.setText((val = sess.getNaturalProgram()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getNaturalProgram(), false);

	            // TODO: is parameter not empty ?
	    elem = new Element("natural_parameter");
	    elem.setText((val = sess.getNaturalParameter()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getNaturalParameter(), false);

	    elem = new Element("language");
	    elem.setText((val = sess.getLanguage()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getLanguage(), false);

	    // TODO: is double_click not empty ?
	    elem = new Element("double_click");
	    elem.setText((val = sess.getDoubleClick()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getDoubleClick(), false);

	    elem = new Element("pfkeys_display");
	    elem.setText((val = sess.getpfKeysDisplay()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getpfKeysDisplay(), false);

	    elem = new Element("disconnect_behavior");
	    elem.setText((val = sess.getDisconnectBehavior()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getDisconnectBehavior(), false);
	            // TODO: is convert_from or convert_to not empty ?
	    elem = new Element("convert_from");
	    elem.setText((val = sess.getConvertFrom()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getConvertFrom(), false);

	    elem = new Element("convert_to");
	    elem.setText((val = sess.getConvertTo()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getConvertTo(), false);
	            // TODO: is nattimeout not empty ?
	    elem = new Element("nattimeout");
	    elem.setText((val = sess.getNatTimeout()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getNatTimeout(), false);

	    elem = new Element("screen");
	    addAttribute(elem, sess.getScreenRows(), "rows");
	    addAttribute(elem, sess.getScreenColumns(), "columns");
            addAttribute(elem, sess.getShowFKeyNumbers(), "showfkeynumbers");
	    addAttribute(elem, sess.getStyleselect(), "styleselect");
	    addAttribute(elem, sess.getCheckNumFields(), "checknumfields");
	    addAttribute(elem, sess.getAutoSkip(), "autoskip");
	    // The whole screen element, with all six attributes, is kept only when rows is non-empty.
	    addElement(xmlsess, elem, sess.getScreenRows(), false);

	    // style_sheet is optional
	    elem = new Element("style_sheet");
	    elem.setText((val = sess.getStylesheet()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getStylesheet(), false);

	    elem = new Element("filler_character");
	    elem.setText((val = sess.getFillerCharacter()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getFillerCharacter(), false);

	    elem = new Element("application_name");
	    elem.setText((val = sess.getApplicationName()) != null ? val : "");
	    addElement(xmlsess, elem, sess.getApplicationName(), false);

	    // add session
	    xmlsessions.addContent(xmlsess);
	}

	xmlroot.addContent(xmlsessions);
	doc.addContent(xmlroot);

	// Create an outputStream for the doc
	// inside try so we can repsond back to the client on problems
	// doing the save/write operation.
	FileOutputStream out = null;
	// The success text is added only in the finally block that closes an opened stream. A failure
	// to open reports through the catch instead.
	FacesContext facesContext = FacesContext.getCurrentInstance();
	FacesMessage message = new FacesMessage();
	message.setSeverity(FacesMessage.SEVERITY_INFO);
	String messageStr = "Configuration saved successfully";

	try {
	    // Create an XMLOutputter object that will serialize session
	    // that is part of the JDOM doc.
	    XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
	    // Associate an FileOutputstream to the serializer
	    // aiming at the sessions.xml file
	    ServletContext context =
		(ServletContext)FacesContext.getCurrentInstance().getExternalContext().getContext();
	    String fileName = context.getRealPath("/" + sessionsFileName);

	    out = new FileOutputStream(fileName);
	    serializer.output(doc, out);
	}
	catch (IOException e) {
	    System.out.println(e);
	    messageStr = "Failed to save configuration file: " + e.getMessage();
	    message.setSeverity(FacesMessage.SEVERITY_ERROR);
	    message.setDetail(messageStr);
	    message.setSummary(messageStr);
	    // This client id ties the message to the save control of the session list. An opened
	    // stream posts the message in the finally block that closes it.
	    if (out == null) {
		facesContext.addMessage("listSessions:saveConfiguration", message);
	    }
	
	}
	// Don't forget to close the out stream
	finally {
	    if (out != null) {
		try {
		    out.close();
		} catch (IOException ex) {
		    LOGGER.log(Level.SEVERE, null, ex);
		    messageStr = "Failed to save configuration file: " + ex.getMessage();
		    message.setSeverity(FacesMessage.SEVERITY_ERROR);
		} finally {
		    message.setDetail(messageStr);
		    message.setSummary(messageStr);
		    facesContext.addMessage("listSessions:saveConfiguration", message);
		}
	    }
	}
    }


    /**
     * Private method which adds attributes to JDOM elements
     */
    private void addAttribute(Element elem, String val, String attribute) {
	// A null value leaves the attribute out rather than writing an empty one.
	if (val != null)
	    elem.setAttribute(attribute, val);
    }

    /**
     * Adds contents to an Element
     */
    private void addElement(Element parent, Element child, String val, Boolean saveAlways) {
        // Children with a null or empty value are skipped unless saveAlways is set.
        if (saveAlways || (val != null && val.length() > 0))
	    parent.addContent(child);
    }
}
