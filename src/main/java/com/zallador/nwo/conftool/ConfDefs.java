/*
 * Holds string constants that give the configuration tool its defaults and its choice lists. Every
 * value is a String, even numbers and flags, so beans can keep them as text fields and write them
 * into configuration files unchanged. Paired _VAL and _DES constants give a stored value and the
 * label shown for it, and NwoLoggerXML turns the level and formatter pairs into SelectItem
 * options.
 */
package com.zallador.nwo.conftool;

/**
* This class contains constants representing the default values etc.
* used by the configuration tool.
*/
public class ConfDefs
{
    /**
     * Starting value for NwoGlobal.lastActivityTimeout, kept as text like every other default
     * here.
     */
    public static final String DEF_LAST_ACTIVITY_TIMEOUT = "3600";

    /**
     * Text forms of the two flags. NwoLoggerXML starts fileEnabled at DEF_TRUE and fileAppend at
     * DEF_FALSE and writes them as attribute values.
     */
    public static final String DEF_FALSE = "false";
    public static final String DEF_TRUE = "true";
    public static final String DEF_NAT_TIMEOUT = "60";
    public static final String DEF_ROWS= "24";
    public static final String DEF_COLUMNS = "80";
    public static final String DEF_STYLESHEET = "natural.css";
    /**
     * Protocol choices come as value and label pairs: the VAL string is what gets stored, and the
     * DES string is what a user reads.
     */
    public static final String DEF_PROTOCOL2_VAL = "2";
    public static final String DEF_PROTOCOL2_DES = "Protocol Version 2";
    public static final String DEF_PROTOCOL3_VAL = "3";
    public static final String DEF_PROTOCOL3_DES = "Protocol Version 3";
    public static final String DEF_PROTOCOL4_VAL = "4";
    public static final String DEF_PROTOCOL4_DES = "Protocol Version 4";
    public static final String DEF_PROTOCOL5_VAL = "5";
    public static final String DEF_PROTOCOL5_DES = "Protocol Version 5";

    public static final String DEF_PLAT_UNDEFINED_VAL = "";
    public static final String DEF_PLAT_UNDEFINED_DES = "Undefined";
    /**
     * Platform choices follow the same value and label pairing as the protocol choices above.
     */
    public static final String DEF_PLAT_MF_VAL = "MF";
    public static final String DEF_PLAT_MF_DES = "Natural for Mainframes";
    public static final String DEF_PLAT_MFNSC_VAL = "MF-NSC";
    public static final String DEF_PLAT_MFNSC_DES = "Natural for Mainframes with Natural Security";
    public static final String DEF_PLAT_OS_VAL = "OS";
    public static final String DEF_PLAT_OS_DES = "Natural for UNIX, Windows or OpenVMS";

    /**
     * In java.util.logging file patterns %h is the user's home directory. A limit of 0 means no
     * size limit, and a count of 1 means a single file.
     */
    public static final String DEF_LOG_PATTERN = "%h/nwolog.log";
    public static final String DEF_LOG_LIMIT = "0";
    public static final String DEF_LOG_COUNT = "1";
    /**
     * The logger names NwoLoggerXML reads and writes. On reading, the names are compared without
     * regard to case.
     */
    public static final String DEF_LOG_COMMUNICATION = "com.zallador.natural.natcomms";
    public static final String DEF_LOG_RESADAPTER = "com.zallador.natural.uconnect.ra";
    public static final String DEF_LOG_SESSBEANS = "com.zallador.natural.uconnect.sjb";
    public static final String DEF_LOG_MSGBEAN = "com.zallador.natural.uconnect.mjb";
    public static final String DEF_LOG_CONNECT_MOD = "com.zallador.natural.natuniconnect";
    public static final String DEF_LOG_CONFFILE = "com.zallador.natural.unicode.config";
    public static final String DEF_LOG_LOGGING = "com.zallador.natural.unicode.logging";
    public static final String DEF_LOG_UTILITIES = "com.zallador.natural.unicode.utilities";
    public static final String DEF_LOG_WEBIOPAGES = "com.zallador.natural.unicode.web";
    public static final String DEF_LOG_NJXADAPTER = "com.zallador.natural.njx";
    public static final String DEF_LOG_NJXSDOGRAPH = "com.zallador.natural.NatInvoker";
    /**
     * Level values are java.util.logging level names, listed from most to least severe.
     * NwoLoggerXML offers them in this order, and each label equals its value.
     */
    public static final String DEF_LOG_LEVEL1_VAL = "SEVERE";
    public static final String DEF_LOG_LEVEL1_DES = "SEVERE";
    public static final String DEF_LOG_LEVEL2_VAL = "WARNING";
    public static final String DEF_LOG_LEVEL2_DES = "WARNING";
    public static final String DEF_LOG_LEVEL3_VAL = "INFO";
    public static final String DEF_LOG_LEVEL3_DES = "INFO";
    public static final String DEF_LOG_LEVEL4_VAL = "CONFIG";
    public static final String DEF_LOG_LEVEL4_DES = "CONFIG";
    public static final String DEF_LOG_LEVEL5_VAL = "FINE";
    public static final String DEF_LOG_LEVEL5_DES = "FINE";
    public static final String DEF_LOG_LEVEL6_VAL = "FINER";
    public static final String DEF_LOG_LEVEL6_DES = "FINER";
    public static final String DEF_LOG_LEVEL7_VAL = "FINEST";
    public static final String DEF_LOG_LEVEL7_DES = "FINEST";
    /**
     * Formatter values are fully qualified java.util.logging formatter class names and are stored
     * as the filehandler formatter attribute. The labels name the output style.
     */
    public static final String DEF_LOG_FORMAT1_VAL = "java.util.logging.SimpleFormatter";
    public static final String DEF_LOG_FORMAT1_DES = "Text format";
    public static final String DEF_LOG_FORMAT2_VAL = "java.util.logging.XMLFormatter";
    public static final String DEF_LOG_FORMAT2_DES = "XML format";
}
