/*
 * Loads the logging settings from /WEB-INF/natlogger.xml into one field per setting, lets a JSF
 * page edit them, and writes them back. The no-argument constructor reads the file at once through
 * the current FacesContext, and if the file cannot be opened or parsed, the fields keep their
 * defaults. The getters and setters are bound to page controls, whose choices come from
 * getLevelList and getFileFormatterList. saveLogger rebuilds the whole file from the fields with
 * writeXML, posts a status message for the page, and then has NWOLogger reload. The fields are the
 * only state shared between reading, editing and writing.
 */
package com.zallador.nwo.conftool;

import com.zallador.natural.unicode.logging.NWOLogger;
import com.zallador.natural.unicode.logging.NatLogger;

import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.servlet.ServletContext;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.filter.ElementFilter;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

/**
* This class reads and writes the logging configuration file (natlogger.xml)
* via JDOM.
*/
public class NwoLoggerXML {
    /**
     * Path inside the web application. Reading opens it as a resource stream, and writing maps it
     * to a file system path with getRealPath, so both steps refer to this one path.
     */
    private static String configFileName = "/WEB-INF/natlogger.xml";
    /**
     * These defaults apply when the file cannot be read or has no filehandler element.
     * fileFormatter has no default and stays null, so writeXML omits its attribute until a value
     * is read or set.
     */
    private String filePattern = ConfDefs.DEF_LOG_PATTERN;
    private String fileEnabled = ConfDefs.DEF_TRUE;
    private String fileLimit = ConfDefs.DEF_LOG_LIMIT;
    private String fileCount = ConfDefs.DEF_LOG_COUNT;
    private String fileAppend = ConfDefs.DEF_FALSE;
    private String fileFormatter;
    /**
     * Each level field belongs to one logger name in ConfDefs and starts at INFO. readXML
     * overwrites a field only when it finds a logger element with that name.
     */
    private String communication = "INFO";
    private String resAdapter = "INFO";
    private String sessBeans = "INFO";
    private String connectModule = "INFO";
    private String msgBean = "INFO";
    private String confFile = "INFO";
    private String logging = "INFO";
    private String utilities = "INFO";
    private String webIOPages = "INFO";
    private String njxAdapter = "INFO";
    private String njxSDOGraph = "INFO";

    /**
     * Static logger that records the read and write failures this class catches rather than
     * throws.
     */
    private static final NatLogger LOGGER = NatLogger.getLogger(NwoLoggerXML.class.getName());

    /**
     * If the servlet context cannot be reached through FacesContext, readXML logs the failure and
     * the field defaults remain.
     */
    public NwoLoggerXML() {
        this.readXML();
    }

    /**
     * Builds a bean from the given values without touching the file. The parameter order differs
     * from the field order: msgBean follows sessBeans, and connectModule comes last, after
     * njxSDOGraph.
     */
    public NwoLoggerXML(final String filePattern, final String fileEnabled, final String fileLimit,
            final String fileCount, final String fileAppend, final String fileFormatter, final String communication,
            final String resAdapter, final String sessBeans, final String msgBean, final String confFile,
            final String logging, final String utilities, final String webIOPages, final String njxAdapter,
            final String njxSDOGraph, final String connectModule) {
        this.filePattern = filePattern;
        this.fileEnabled = fileEnabled;
        this.fileLimit = fileLimit;
        this.fileCount = fileCount;
        this.fileAppend = fileAppend;
        this.fileFormatter = fileFormatter;
        this.communication = communication;
        this.resAdapter = resAdapter;
        this.sessBeans = sessBeans;
        this.msgBean = msgBean;
        this.confFile = confFile;
        this.logging = logging;
        this.utilities = utilities;
        this.webIOPages = webIOPages;
        this.njxAdapter = njxAdapter;
        this.njxSDOGraph = njxSDOGraph;
        this.connectModule=connectModule;
    }

    /**
     * Builds a new list on each call with seven SelectItem choices, from SEVERE down to FINEST.
     * Value and label are the same level name, and the value is what ends up in a logger's level
     * attribute.
     */
    public List getLevelList() {
        final List levelList = new ArrayList();
        SelectItem item = new SelectItem(ConfDefs.DEF_LOG_LEVEL1_VAL, ConfDefs.DEF_LOG_LEVEL1_DES);
        levelList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_LEVEL2_VAL, ConfDefs.DEF_LOG_LEVEL2_DES);
        levelList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_LEVEL3_VAL, ConfDefs.DEF_LOG_LEVEL3_DES);
        levelList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_LEVEL4_VAL, ConfDefs.DEF_LOG_LEVEL4_DES);
        levelList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_LEVEL5_VAL, ConfDefs.DEF_LOG_LEVEL5_DES);
        levelList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_LEVEL6_VAL, ConfDefs.DEF_LOG_LEVEL6_DES);
        levelList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_LEVEL7_VAL, ConfDefs.DEF_LOG_LEVEL7_DES);
        levelList.add(item);
        return levelList;
    }

    /**
     * Two choices whose values are java.util.logging formatter class names and whose labels
     * describe the output. The chosen value is written as the formatter attribute.
     */
    public List getFileFormatterList() {
        final List fileFormatterList = new ArrayList();
        SelectItem item = new SelectItem(ConfDefs.DEF_LOG_FORMAT1_VAL, ConfDefs.DEF_LOG_FORMAT1_DES);
        fileFormatterList.add(item);
        item = new SelectItem(ConfDefs.DEF_LOG_FORMAT2_VAL, ConfDefs.DEF_LOG_FORMAT2_DES);
        fileFormatterList.add(item);
        return fileFormatterList;
    }

    /**
     * The getters and setters below hold plain text and check nothing, so writeXML writes any
     * string set here exactly as it is.
     */
    public String getFilePattern() {
        return this.filePattern;
    }

    public void setFilePattern(final String filePattern) {
        this.filePattern = filePattern;
    }

    public String getFileEnabled() {
        return this.fileEnabled;
    }

    public void setFileEnabled(final String fileEnabled) {
        this.fileEnabled = fileEnabled;
    }

    public String getFileLimit() {
        return this.fileLimit;
    }

    public void setFileLimit(final String fileLimit) {
        this.fileLimit = fileLimit;
    }

    public String getFileCount() {
        return this.fileCount;
    }

    public void setFileCount(final String fileCount) {
        this.fileCount = fileCount;
    }

    public String getFileAppend() {
        return this.fileAppend;
    }

    public void setFileAppend(final String fileAppend) {
        this.fileAppend = fileAppend;
    }

    public void changeFileFormatter(final ValueChangeEvent e) {
    }

    public String getFileFormatter() {
        return this.fileFormatter;
    }

    public void setFileFormatter(final String fileFormatter) {
        this.fileFormatter = fileFormatter;
    }

    public void changeCommunication(final ValueChangeEvent e) {
    }

    public String getCommunication() {
        return this.communication;
    }

    public void setCommunication(final String communication) {
        this.communication = communication;
    }

    public void changeResAdapter(final ValueChangeEvent e) {
    }

    public String getResAdapter() {
        return this.resAdapter;
    }

    public void setResAdapter(final String resAdapter) {
        this.resAdapter = resAdapter;
    }

    public void changeSessBeans(final ValueChangeEvent e) {
    }

    public String getSessBeans() {
        return this.sessBeans;
    }

    public void setSessBeans(final String sessBeans) {
        this.sessBeans = sessBeans;
    }

    public void changeConnectModule(final ValueChangeEvent e) {
    }

    public String getConnectModule() {
        return this.connectModule;
    }

    public void setConnectModule(String connectModule) {
        this.connectModule = connectModule;
    }

    public void changeMsgBean(final ValueChangeEvent e) {
    }

    public String getMsgBean() {
        return this.msgBean;
    }

    public void setMsgBean(final String msgBean) {
        this.msgBean = msgBean;
    }

    public void changeConfFile(final ValueChangeEvent e) {
    }

    public String getConfFile() {
        return this.confFile;
    }

    public void setConfFile(final String confFile) {
        this.confFile = confFile;
    }

    public void changeLogging(final ValueChangeEvent e) {
    }

    public String getLogging() {
        return this.logging;
    }

    public void setLogging(final String logging) {
        this.logging = logging;
    }

    public void changeUtilities(final ValueChangeEvent e) {
    }

    public String getUtilities() {
        return this.utilities;
    }

    public void setUtilities(final String utilities) {
        this.utilities = utilities;
    }

    public void changeWebIOPages(final ValueChangeEvent e) {
    }

    public String getWebIOPages() {
        return this.webIOPages;
    }

    public void setWebIOPages(final String webIOPages) {
        this.webIOPages = webIOPages;
    }

    public void changeNjxAdapter(final ValueChangeEvent e) {
    }

    public String getNjxAdapter() {
        return this.njxAdapter;
    }

    public void setNjxAdapter(final String njxAdapter) {
        this.njxAdapter = njxAdapter;
    }

    public void changeNjxSDOGraph(final ValueChangeEvent e) {
    }

    public String getNjxSDOGraph() {
        return this.njxSDOGraph;
    }

    public void setNjxSDOGraph(final String njxSDOGraph) {
        this.njxSDOGraph = njxSDOGraph;
    }

    /**
     * Fills the fields from the configuration file. I/O, parse and lookup failures are logged
     * rather than thrown, and any field not found in the file keeps its current value.
     */
    private void readXML() {
        final SAXBuilder builder = new SAXBuilder();
        // Do not resolve external entities in the configuration file
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        InputStream configFileInpStr = null;

        try {
            try {
                // Any failure to reach the servlet context or to open the resource is caught here.
                // The stream then stays null, so parsing is skipped.
                final ServletContext servletContext = (ServletContext) FacesContext.getCurrentInstance()
                        .getExternalContext().getContext();
                configFileInpStr = servletContext.getResourceAsStream(configFileName);
            } catch (Exception ex) {
                LOGGER.logWarnException(this.getClass().getName(),
                        "Exception occurred while trying to open logging configuration file: " + configFileName, ex);
            }

            // A null stream, whether from a failed lookup or a missing resource, skips parsing and
            // keeps the defaults.
            if (configFileInpStr != null) {
                Document doc = builder.build(configFileInpStr);

                if (doc != null) {
                    // The file handler values come only from the root's child, while loggers are
                    // searched across the whole document, so the logger loop still runs when the
                    // root has no filehandler.
                    Element xmlroot = doc.getRootElement();

                    if (xmlroot != null) {
                        final Element fileHandler = xmlroot.getChild("filehandler");

                        // Each absent attribute sets its field to null, and writeXML then leaves
                        // that attribute out rather than writing a default.
                        if (fileHandler != null) {
                            this.filePattern = fileHandler.getAttributeValue("pattern");
                            this.fileEnabled = fileHandler.getAttributeValue("enabled");
                            this.fileLimit = fileHandler.getAttributeValue("limit");
                            this.fileCount = fileHandler.getAttributeValue("count");
                            this.fileAppend = fileHandler.getAttributeValue("append");
                            this.fileFormatter = fileHandler.getAttributeValue("formatter");
                        }
                    }

                    // getDescendants finds logger elements at any depth, not only inside a loggers
                    // element. Names match without regard to case, unknown names are skipped, and
                    // when two elements share a name the later one wins. For example, a logger
                    // named DEF_LOG_RESADAPTER in upper case with level FINE sets resAdapter to
                    // FINE.
                    final Iterator iterator = doc.getDescendants(new ElementFilter("logger"));

                    while (iterator.hasNext()) {
                        final Element element = (Element) iterator.next();
                        // The matched logger's level attribute replaces its field, and an absent
                        // attribute gives null.
                        final String nameValue = element.getAttributeValue("name");

                        if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_COMMUNICATION)) {
                            this.communication = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_RESADAPTER)) {
                            this.resAdapter = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_SESSBEANS)) {
                            this.sessBeans = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_MSGBEAN)) {
                            this.msgBean = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_CONNECT_MOD)) {
                            this.connectModule = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_CONFFILE)) {
                            this.confFile = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_LOGGING)) {
                            this.logging = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_UTILITIES)) {
                            this.utilities = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_WEBIOPAGES)) {
                            this.webIOPages = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_NJXADAPTER)) {
                            this.njxAdapter = element.getAttributeValue("level");
                        } else if (nameValue.equalsIgnoreCase(ConfDefs.DEF_LOG_NJXSDOGRAPH)) {
                            this.njxSDOGraph = element.getAttributeValue("level");
                        }
                    }
                }
            }
        } catch (JDOMException e) {
            // A malformed file or a read error ends parsing early. Fields set before the failure
            // keep the values already read, and the rest keep their defaults.
            LOGGER.logWarnException(this.getClass().getName(), "natlogger.xml is not well-formed.", e);
        } catch (IOException e) {
            LOGGER.logWarnException(this.getClass().getName(), "IOException occurred: ", e);
        } finally {
            // The stream is closed here on every path, including after a parse error, and a
            // failure to close is only logged.
            if (configFileInpStr != null) {
                try {
                    configFileInpStr.close();
                } catch (Exception ex) {
                    LOGGER.warning("Error occurred when closeing input stream: " + ex.getMessage());
                }
            }
        }
    }

    /**
     * Writes the file first so that NWOLogger.reload, given the servlet context, finds the new
     * settings. writeXML reports a write failure as a page message instead of throwing, so the
     * reload still runs after a failed write.
     */
    public void saveLogger(final ActionEvent e) {
        this.writeXML();
        final ServletContext servletContext = (ServletContext) FacesContext.getCurrentInstance().getExternalContext()
                .getContext();
        NWOLogger.reload(servletContext);
    }

    /**
     * The whole document is rebuilt from the fields and replaces the file. Anything in the old
     * file that is not modelled here is not carried over. The element and logger order is fixed.
     * A field without a value, as read from a file that lacked its attribute, leaves it out.
     */
    public void writeXML() {
        Document doc = new Document();
        Element xmlroot = new Element("nwologging");
        Element xmllog;
        Element xmlfilehandler = new Element("filehandler");
        if (this.filePattern != null) xmlfilehandler.setAttribute("pattern", this.filePattern);
        if (this.fileEnabled != null) xmlfilehandler.setAttribute("enabled", this.fileEnabled);
        if (this.fileLimit != null) xmlfilehandler.setAttribute("limit", this.fileLimit);
        if (this.fileCount != null) xmlfilehandler.setAttribute("count", this.fileCount);
        if (this.fileAppend != null) xmlfilehandler.setAttribute("append", this.fileAppend);
        if (this.fileFormatter != null) xmlfilehandler.setAttribute("formatter", this.fileFormatter);
        xmlroot.addContent(xmlfilehandler);
        // Every logger element carries its name from ConfDefs, and only the level attribute
        // depends on the field, so a null level yields a logger with a name but no level.
        Element xmlloggers = new Element("loggers");
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_COMMUNICATION);
        if (this.communication != null) xmllog.setAttribute("level", this.communication);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_RESADAPTER);
        if (this.resAdapter != null) xmllog.setAttribute("level", this.resAdapter);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_SESSBEANS);
        if (this.sessBeans != null) xmllog.setAttribute("level", this.sessBeans);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_MSGBEAN);
        if (this.msgBean != null) xmllog.setAttribute("level", this.msgBean);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_CONNECT_MOD);
        if (this.connectModule != null) xmllog.setAttribute("level", this.connectModule);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_CONFFILE);
        if (this.confFile != null) xmllog.setAttribute("level", this.confFile);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_LOGGING);
        if (this.logging != null) xmllog.setAttribute("level", this.logging);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_UTILITIES);
        if (this.utilities != null) xmllog.setAttribute("level", this.utilities);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_WEBIOPAGES);
        if (this.webIOPages != null) xmllog.setAttribute("level", this.webIOPages);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_NJXADAPTER);
        if (this.njxAdapter != null) xmllog.setAttribute("level", this.njxAdapter);
        xmlloggers.addContent(xmllog);
        xmllog = new Element("logger");
        xmllog.setAttribute("name", ConfDefs.DEF_LOG_NJXSDOGRAPH);
        if (this.njxSDOGraph != null) xmllog.setAttribute("level", this.njxSDOGraph);
        xmlloggers.addContent(xmllog);
        xmlroot.addContent(xmlloggers);
        doc.addContent(xmlroot);
        FileWriter writer = null;
        // The message starts as the success text at INFO severity, and the catch below changes
        // both the text and the severity on failure.
        final FacesContext facesContext = FacesContext.getCurrentInstance();
        final FacesMessage message = new FacesMessage();
        message.setSeverity(FacesMessage.SEVERITY_INFO);
        String messageStr = "Configuration saved successfully";

        try {
            final XMLOutputter serializer = new XMLOutputter(Format.getPrettyFormat());
            final ServletContext servletContext = (ServletContext) FacesContext.getCurrentInstance()
                    .getExternalContext().getContext();
            // getRealPath turns the web path into a file system path, and FileWriter replaces any
            // existing content with the pretty-printed document.
            writer = new FileWriter(servletContext.getRealPath(configFileName));
            serializer.output(doc, writer);
            writer.flush();
            writer.close();
        } catch (IOException e) {
            LOGGER.logWarnException(this.getClass().getName(), "IOException occurred: ", e);
            messageStr = "Failed to save configuration file: " + e.getMessage();
            message.setSeverity(FacesMessage.SEVERITY_ERROR);
            // Returning here still runs the finally block, so the error text is the one posted.
            return;
        } finally {
            // Runs on success and on failure alike. It gives the summary and the detail the same
            // text and attaches the message to the loggingConf:saveConfiguration component for the
            // page to show.
            message.setDetail(messageStr);
            message.setSummary(messageStr);
            facesContext.addMessage("loggingConf:saveConfiguration", message);
        }
    }
}
