/*
 * Backing bean that holds one Natural for Web session definition as mostly string-valued fields
 * and supplies the option lists for its edit form. An action loads a stored session into this bean
 * by the number carried in an "editId" parameter, copying it field by field with setNwoSession.
 * The form then edits the fields through the setters. saveNwoSession checks the values, takes a
 * copy with getNwoSession and hands it to NwoSettingsXML together with the HTTP session map.
 * Loading, saving, deleting and duplicating all go through NwoSettingsXML and that shared session
 * map. initNwoSession resets the bean to the no-argument constructor's defaults for a new entry.
 */
package com.zallador.nwo.conftool;

import com.zallador.natural.unicode.config.StyleSheetData;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.servlet.ServletContext;

// JavaBean class that represents a single Natural for Web Options XML-based session

public class NwoSession implements Serializable {

// Global members

private long idNumber;
/**
 * Starts as an empty string in the no-argument constructor, and its setter stores nulls as given.
 */
private String defSession;
private String id;
private String type;
/**
 * Flags such as this one are kept as strings holding ConfDefs.DEF_TRUE or ConfDefs.DEF_FALSE, not
 * as Booleans; ucase and the two authentication fields are the only Boolean fields.
 */
private String trace;
private String protocol;
private String userId;
private String pwd;
/**
 * Defaults to ConfDefs.DEF_TRUE, unlike the other flag strings such as trace and useSSL, which
 * default to ConfDefs.DEF_FALSE.
 */
private String encrypted;
/**
 * A Boolean object rather than a primitive, so setUcase can store null and callers reading it must
 * allow for that.
 */
private Boolean ucase;
private String server;
private String port;
private String useSSL;
private Boolean webServerAuthentication;
private Boolean javaEEAuthentication;
private String naturalProgram;
private String naturalParameter;
/**
 * Kept as text, with ConfDefs.DEF_NAT_TIMEOUT as the starting value; no numeric parsing happens in
 * this class.
 */
private String natTimeout;
private String screenRows;
private String screenColumns;
private String stylesheet;
private String language;
/**
 * Holds one value from getDoubleClickList ("50", "1" to "12" or "disabled"); the default ""
 * matches none of those entries.
 */
private String doubleClick;
private String showFKeyNumbers;
private String saveUserCredentials;
private String shareSessionUser;
private String styleselect;
/**
 * Holds "0" to "4" from getPfKeysDisplayList; "0" is both the default and the first list entry.
 */
private String pfKeysDisplay;
/**
 * Holds "0", "1" or "2" from getDisconnectBehaviorList, with "0" as the default.
 */
private String disconnectBehavior;
private String checkNumFields;
private String autoSkip;

/**
 * This field, convertTo, fillerCharacter and applicationName start as "" and have setters that
 * store nulls unchanged.
 */
private String convertFrom;
private String convertTo;

private String fillerCharacter;
private String applicationName;

/**
 * Builds a blank session for new entries. The fields it does not touch keep null: id, type,
 * protocol, userId, pwd, server, port, naturalProgram and naturalParameter.
 */
public NwoSession() {
   defSession = "";
   trace = ConfDefs.DEF_FALSE;
   encrypted = ConfDefs.DEF_TRUE;
   ucase = Boolean.FALSE;
   useSSL = ConfDefs.DEF_FALSE;
   webServerAuthentication = Boolean.FALSE;
   javaEEAuthentication = Boolean.FALSE;
   natTimeout = ConfDefs.DEF_NAT_TIMEOUT;
   screenRows = ConfDefs.DEF_ROWS;
   screenColumns = ConfDefs.DEF_COLUMNS;
   stylesheet = "";
   language = "";
   doubleClick = "";
   showFKeyNumbers = ConfDefs.DEF_FALSE;
   saveUserCredentials = ConfDefs.DEF_TRUE;
   shareSessionUser = ConfDefs.DEF_FALSE;
   styleselect = ConfDefs.DEF_TRUE;
   pfKeysDisplay = "0";
   disconnectBehavior = "0";
   checkNumFields = ConfDefs.DEF_TRUE;
   autoSkip = ConfDefs.DEF_FALSE;
   
   convertFrom = "";
   convertTo = "";
   fillerCharacter = "";
   applicationName = "";
   
   // A fresh bean carries -1 as its number; initNwoSession copies this into the form bean.
   idNumber = -1;
}

/**
 * Stores every argument as given, with no null checks, so nulls reach the fields directly. That
 * differs from the guarded setters. The parameter order differs from the field order, so a caller
 * such as getNwoSession must pass values in exactly this positional order or values land in the
 * wrong fields.
 */
public NwoSession(long idNumber, String id, String defSession, String type, 
                  String trace, String protocol, String userId, String pwd, 
                  String encrypted, Boolean ucase, String server, String port, 
                  String naturalProgram, String naturalParameter, 
                  String natTimeout, String screenRows, String screenColumns, 
                  String stylesheet, String language, String showFKeyNumbers, 
                  String saveUserCredentials, String styleselect, 
                  String shareSessionUser, String useSSL, String doubleClick, 
                  String pfKeysDisplay, Boolean webServerAuthentication, 
                  Boolean javaEEAuthentication, String disconnectBehavior, 
                  String checkNumFields, String autoSkip, String convertFrom, 
                  String convertTo, String fillerCharacter, String applicationName) {
   this.idNumber = idNumber;
   this.id = id;
   this.defSession = defSession;
   this.type = type;
   this.trace = trace;
   this.protocol = protocol;
   this.userId = userId;
   this.pwd = pwd;
   this.encrypted = encrypted; 
   this.ucase = ucase;
   this.server = server;
   this.port = port;
   this.naturalProgram = naturalProgram;
   this.naturalParameter = naturalParameter;
   this.natTimeout = natTimeout;
   this.screenRows = screenRows;
   this.screenColumns = screenColumns;
   this.stylesheet = stylesheet;
   this.language = language;
   this.showFKeyNumbers = showFKeyNumbers;
   this.saveUserCredentials = saveUserCredentials; 
   this.styleselect = styleselect;   
   this.shareSessionUser = shareSessionUser;
   this.useSSL =  useSSL;
   this.doubleClick = doubleClick;
   this.pfKeysDisplay = pfKeysDisplay;
   this.webServerAuthentication = webServerAuthentication;   
   this.javaEEAuthentication = javaEEAuthentication;     
   this.disconnectBehavior = disconnectBehavior;
   this.checkNumFields = checkNumFields;
   this.autoSkip = autoSkip;   
      
   this.convertFrom = convertFrom;
   this.convertTo = convertTo;
   this.fillerCharacter = fillerCharacter;
   this.applicationName = applicationName;
}   // NwoSession()

// Methods for the section drop-down Lists

public List getProtocolList() {
   // Returns a new list on each call with three protocol choices; both values and labels come from
   // ConfDefs.
   List protocolList = new ArrayList();
   SelectItem item = new SelectItem(ConfDefs.DEF_PROTOCOL2_VAL, ConfDefs.DEF_PROTOCOL2_DES);  protocolList.add(item);
   item = new SelectItem(ConfDefs.DEF_PROTOCOL3_VAL, ConfDefs.DEF_PROTOCOL3_DES);             protocolList.add(item);	
   item = new SelectItem(ConfDefs.DEF_PROTOCOL4_VAL, ConfDefs.DEF_PROTOCOL4_DES);             protocolList.add(item);	
   return protocolList;
}   // getProtocolList()
   
// Method to handle the 'Change' event of the "Protocol" drop-down list
   
public void changeProtocol(ValueChangeEvent event) {
}   // changeProtocol()

/**
 * The MF and MF-NSC values listed here are the ones that trigger the 8-character user ID and
 * password check in saveNwoSession.
 */
public List getTypeList() {
   List typeList = new ArrayList();
   SelectItem item = new SelectItem(ConfDefs.DEF_PLAT_UNDEFINED_VAL, ConfDefs.DEF_PLAT_UNDEFINED_DES); typeList.add(item);
   item = new SelectItem(ConfDefs.DEF_PLAT_MF_VAL, ConfDefs.DEF_PLAT_MF_DES); typeList.add(item);
   item = new SelectItem(ConfDefs.DEF_PLAT_MFNSC_VAL, ConfDefs.DEF_PLAT_MFNSC_DES); typeList.add(item);
   item = new SelectItem(ConfDefs.DEF_PLAT_OS_VAL, ConfDefs.DEF_PLAT_OS_DES); typeList.add(item);
   return typeList;
}   // getTypeList()

// Method to handle the 'Change' event of the "Type" drop-down list
   
public void changeType(ValueChangeEvent event) {
}   // changeType()

public List getDisconnectBehaviorList() {
   List disconnectBehaviorList = new ArrayList();
   // Option values are the strings stored in disconnectBehavior; the labels are only what the
   // drop-down shows.
   SelectItem item = new SelectItem("0" ,      "Display disconnect page" );  disconnectBehaviorList.add(item);
   item = new SelectItem("1" ,                 "Always close browser" );     disconnectBehaviorList.add(item);
   item = new SelectItem("2" ,                 "Close browser, but display disconnect page on error" );  
                                                                             disconnectBehaviorList.add(item);
   return disconnectBehaviorList;
}   // getDisconnectBehaviorList()

// Method to handle the 'Change' event of the "DisconnectBehavior" drop-down list
   
public void changeDisconnectBehavior(ValueChangeEvent event) {
}   // changeDisconnectBehavior()

public List getPfKeysDisplayList() {
   List pfKeysDisplayList = new ArrayList();
   // Values "0" to "4" map to labels showing none, 12, 24, 36 or 48 PF keys.
   SelectItem item = new SelectItem("0" ,      "Display named PF keys only" );       pfKeysDisplayList.add(item);
   item = new SelectItem("1" ,                 "Always display all PF keys 1-12" ); pfKeysDisplayList.add(item);
   item = new SelectItem("2" ,                 "Always display all PF keys 1-24" ); pfKeysDisplayList.add(item);
   item = new SelectItem("3" ,                 "Always display all PF keys 1-36" ); pfKeysDisplayList.add(item);
   item = new SelectItem("4" ,                 "Always display all PF keys 1-48" ); pfKeysDisplayList.add(item);
   return pfKeysDisplayList;
}   // getPfKeysDisplayList()

// Method to handle the 'Change' event of the "pfKeysDisplay" drop-down list
   
public void changePfKeysDisplay(ValueChangeEvent event) {
}   // changePfKeysDisplay()

public List getDoubleClickList() {
   List doubleClickList = new ArrayList();
   // "Enter" is stored as "50"; the loop then adds twelve PF entries and "disabled" comes last,
   // giving 14 items in total.
   SelectItem item = new SelectItem("50" ,     "Enter" ); doubleClickList.add(item);
   // The bound i<13 gives i = 1 to 12, so for example i = 5 adds value "5" with label "PF 5".
   for (int i=1; i<13; i++) {
   	  item = new SelectItem(String.valueOf(i),        "PF "+i );    
   	  doubleClickList.add(item);
   }
   item = new SelectItem("disabled" ,"Disabled");                         doubleClickList.add(item);
   return doubleClickList;
}   // getDoubleClickList()

// Method to handle the 'Change' event of the "DoubleClick" drop-down list
   
public void changeDoubleClick(ValueChangeEvent event) {
}   // changeDoubleClick()

public List getLanguageList() {
   List languageList = new ArrayList();
   // The empty value lines up with the constructor's default language of "". "Workplace" is the
   // only non-numeric value, and the rest run from "1" to "34".
   SelectItem item = new SelectItem("" ,         "Undefined" );               languageList.add(item);
   item = new SelectItem("Workplace" ,           "Set in workplace" );        languageList.add(item);
   item = new SelectItem("1" ,                   "English" );                 languageList.add(item);
   item = new SelectItem("2" ,                   "German" );                  languageList.add(item);
   item = new SelectItem("3" ,                   "French" );                  languageList.add(item);
   item = new SelectItem("4" ,                   "Spanish" );                 languageList.add(item);
   item = new SelectItem("5" ,                   "Italian" );                 languageList.add(item);
   item = new SelectItem("6" ,                   "Dutch" );                   languageList.add(item);
   item = new SelectItem("7" ,                   "Turkish" );                 languageList.add(item);
   item = new SelectItem("8" ,                   "Danish" );                  languageList.add(item);
   item = new SelectItem("9" ,                   "Norwegian" );               languageList.add(item);
   item = new SelectItem("10" ,                  "Albanian" );                languageList.add(item);
   item = new SelectItem("11" ,                  "Portuguese" );              languageList.add(item);   
   item = new SelectItem("12" ,                  "Chinese Latin (Taiwan)");   languageList.add(item);
   item = new SelectItem("13" ,                  "Czech" );                   languageList.add(item);
   item = new SelectItem("14" ,                  "Slovak" );                  languageList.add(item);
   item = new SelectItem("15" ,                  "Finnish" );                 languageList.add(item);
   item = new SelectItem("16" ,                  "Hungarian" );               languageList.add(item);
   item = new SelectItem("17" ,                  "Icelandic" );               languageList.add(item);
   item = new SelectItem("18" ,                  "Korean" );                  languageList.add(item);
   item = new SelectItem("19" ,                  "Polish" );                  languageList.add(item);
   item = new SelectItem("20" ,                  "Romanian" );                languageList.add(item);
   item = new SelectItem("21" ,                  "Swedish" );                 languageList.add(item);
   item = new SelectItem("22" ,                  "Croatian" );                languageList.add(item);
   item = new SelectItem("23" ,                  "Catalan" );                 languageList.add(item);
   item = new SelectItem("24" ,                  "Basque" );                  languageList.add(item);
   item = new SelectItem("25" ,                  "Afrikaans" );               languageList.add(item);
   item = new SelectItem("26" ,                  "Bulgarian" );               languageList.add(item);
   item = new SelectItem("27" ,                  "Greek" );                   languageList.add(item);
   item = new SelectItem("28" ,                  "Japanese (Katakana)" );     languageList.add(item);
   item = new SelectItem("29" ,                  "Russian" );                 languageList.add(item);
   item = new SelectItem("30" ,                  "Serbian" );                 languageList.add(item);
   item = new SelectItem("31" ,                  "Arabic" );                  languageList.add(item);
   item = new SelectItem("32" ,                  "Farsi" );                   languageList.add(item);
   item = new SelectItem("33" ,                  "Hebrew" );                  languageList.add(item);
   item = new SelectItem("34" ,                  "Urdu (Pakistan)" );         languageList.add(item);
   return languageList;
}   // getLanguageList()

// Method to handle the 'Change' event of the "Language" drop-down list
   
public void changeLanguage(ValueChangeEvent event) {
}   // changeLanguage()

// Get/set methods for global members                    

public long getIdNumber() {
   return idNumber;
}   // getIdNumber()

public void setIdNumber(long idNumber) {
   this.idNumber = idNumber;
}   // setIdNumber()

public String getId() {
   return id;
}	// getId()

public void setId(String id) {
   this.id = id;
}	// setId()

public String getDefSession() {
   return defSession;
}   // getDefSession()

public void setDefSession(String defSession) {
   this.defSession = defSession;
}   // setDefSession()

public String getType() {
   return type;
}   // getType()

public void setType(String type) {
   this.type = type;
}   // setType()

public String getTrace() {
   return trace;
}   // getTrace()

public void setTrace(String trace) {
   // A null argument is ignored and the previous value stays. Because of this, setNwoSession
   // leaves trace unchanged when the source's trace is null, and initNwoSession always sets it to
   // DEF_FALSE.
   if (trace != null) {
      this.trace = trace;
   }   // if
}   // setTrace()

public String getProtocol() {
   return protocol;
}   // getProtocol()

public void setProtocol(String protocol) {
   this.protocol = protocol;
}   // setProtocol()

public String getUserId() {
   return userId;
}   // getUserId()

public void setUserId(String userId) {
   // Unlike the flag setters, this one stores null, so copying or resetting can clear userId.
   this.userId = userId;
}   // setUserId()

public String getPwd() {
   return pwd;
}   // getPwd()

public void setPwd(String pwd) {
   // Also stores null without a check; initNwoSession therefore clears any password held in the
   // bean.
   this.pwd = pwd;
}   // setPwd()

public String getEncrypted() {
   return encrypted;
}   // getEncrypted()

public void setEncrypted(String encrypted) {
   // Null is ignored, so the DEF_TRUE default survives a null from the form or from a copied
   // session.
   if (encrypted != null) {
      this.encrypted = encrypted;
   }   // if
}   // setEncrypted()

public Boolean getUcase() {
   return ucase;
}   // getUcase()

public void setUcase(Boolean ucase) {
   // Stores null as given, so getUcase can return null after a copy from a session whose ucase is
   // null.
   this.ucase = ucase;
}   // setUcase()

public String getServer() {
   return server;
}   // getServer()

public void setServer(String server) {
   this.server = server;
}   // setServer()

public String getPort() {
   return port;
}   // getPort()

public void setPort(String port) {
   this.port = port;
}   // setPort()

public String getUseSSL() {
   return useSSL;
}   // getUseSSL()

public void setUseSSL(String useSSL) {
   // Null keeps the current value, which starts as DEF_FALSE.
   if(useSSL != null) {
      this.useSSL = useSSL;
   }   // if
}   // setUseSSL()

public Boolean getJavaEEAuthentication() {
   return javaEEAuthentication;
}   // getJavaEEAuthentication()

public void setJavaEEAuthentication(Boolean javaEEAuthentication) {
   this.javaEEAuthentication = javaEEAuthentication;
}   // setJavaEEAuthentication()

public Boolean getWebServerAuthentication() {
   return webServerAuthentication;
}	// getWebServerAuthentication()

public void setWebServerAuthentication(Boolean webServerAuthentication) {
   this.webServerAuthentication = webServerAuthentication;
}	// setWebServerAuthentication()

public String getNaturalProgram() {
   return naturalProgram;
}   // getNaturalProgram()

public void setNaturalProgram(String naturalProgram) {
   this.naturalProgram = naturalProgram;
}   // setNaturalProgram()

public String getNaturalParameter() {
   return naturalParameter;
}   // getNaturalParameter()

public void setNaturalParameter(String naturalParameter) {
   this.naturalParameter = naturalParameter;
}   // setNaturalParameter()

public String getNatTimeout() {
   return natTimeout;
}   // getNatTimeout()

public void setNatTimeout(String natTimeout) {
   // Null keeps the current value, which initially comes from ConfDefs.DEF_NAT_TIMEOUT. No format
   // or range check is made.
   if (natTimeout != null) {
      this.natTimeout = natTimeout;
   }   // if
}   // setNatTimeout()

public String getScreenRows() {
   return screenRows;
}   // getScreenRows()

public void setScreenRows(String screenRows) {
   // Null keeps the current value, which starts as ConfDefs.DEF_ROWS. The text is not checked to
   // be a number.
   if(screenRows != null) {
      this.screenRows = screenRows;
   }   // if
}   // setScreenRows()

public String getScreenColumns() {
   return screenColumns;
}   // getScreenColumns()

public void setScreenColumns(String screenColumns) {
   // Same null rule as setScreenRows, with ConfDefs.DEF_COLUMNS as the starting value.
   if (screenColumns != null) {
      this.screenColumns = screenColumns;
   }   // if
}   // setScreenColumns()

public String getStylesheet() {
   return stylesheet;
}   // getStylesheet()

public void setStylesheet(String stylesheet) {
   // Stores null as given; getStylesheetList offers "" for the undefined choice.
   this.stylesheet = stylesheet;
}   // setStylesheet()

public String getDoubleClick() {
   return doubleClick;
}   // getDoubleClick()

public void setDoubleClick(String doubleClick) {
   // Null is ignored; the stored value normally comes from getDoubleClickList.
   if (doubleClick != null) {
      this.doubleClick = doubleClick;
   }   // if
}   // setDoubleClick()

public String getpfKeysDisplay() {
   return pfKeysDisplay;
}   // getpfKeysDisplay()

public void setpfKeysDisplay(String value) {
   // Null is ignored, so the "0" default stays unless a real value arrives.
   if (value != null) {
      this.pfKeysDisplay = value;
   }	// if
}   // setpfKeysDisplay()

public String getDisconnectBehavior() {
   return disconnectBehavior;
}   // getDisconnectBehavior()

public void setDisconnectBehavior(String value) {
   // Null is ignored; valid values are the "0" to "2" strings from getDisconnectBehaviorList.
   if (value != null) {
      disconnectBehavior = value;
   }	// if
}   // setDisconnectBehavior()

public String getLanguage() {
   return language;
}   // getLanguage()

public void setLanguage(String language) {
   // Null is ignored, so the "" default, shown as "Undefined", stays in place.
   if (language != null) {
      this.language = language;
   }	// if
}   // setLanguage()

public String getShowFKeyNumbers() {
   return showFKeyNumbers;
}   // getShowFKeyNumbers()

public void setShowFKeyNumbers(String showFKeyNumbers) {
   if (showFKeyNumbers != null) {
      this.showFKeyNumbers = showFKeyNumbers;
   }   // if
}   // setShowFKeyNumbers()
   
public String getCheckNumFields() {
   return checkNumFields;
}   // getCheckNumFields()

public void setCheckNumFields(String checkNumFields) {
   // Null keeps the DEF_TRUE default.
   if (checkNumFields != null) {
      this.checkNumFields = checkNumFields;
   }   // if
}   // setCheckNumFields()

public String getAutoSkip() {
   return autoSkip;
}   // getAutoSkip()

public void setAutoSkip(String value) {
   // Null keeps the DEF_FALSE default.
   if (value != null) {
      autoSkip = value;
   }   // if
}   // setAutoSkip();

public String getSaveUserCredentials() {
   return saveUserCredentials;
}   // getSaveUserCredentials()

public void setSaveUserCredentials(String saveUserCredentials) {
   // Null keeps the DEF_TRUE default.
   if(saveUserCredentials != null) {
      this.saveUserCredentials = saveUserCredentials;
   }   // if
}   // setSaveUserCredentials()

public String getStyleselect() {
   return styleselect;
}	// getStyleselect()

public void setStyleselect(String styleselect) {
   // Null keeps the DEF_TRUE default.
   if(styleselect != null) {
      this.styleselect = styleselect;
   }   // if
}	// setStyleselect()

public String getShareSessionUser() {
   return shareSessionUser;
}	// getShareSessionUser()

public void setShareSessionUser(String shareSessionUser) {
   // Null keeps the DEF_FALSE default.
   if (shareSessionUser != null) {
      this.shareSessionUser = shareSessionUser;
   }   // if
}   // setShareSessionUser()

public List getStylesheetList() {
   List stylesheetList = new ArrayList();

   // Reaches the servlet context through the current FacesContext, so this getter works only while
   // a JSF request is being processed inside a servlet container.
   ServletContext cntx = (ServletContext) FacesContext.getCurrentInstance().getExternalContext().getContext();
   // A new StyleSheetData is built on each call, so the list reflects the resources it finds at
   // that moment.
   StyleSheetData sd = new StyleSheetData(cntx);
    
   // The first entry has value "" and label "Undefined", matching the stylesheet value a new
   // session may carry.
   SelectItem item = new SelectItem("" , "Undefined" );  
   stylesheetList.add(item);

   for(Object resourceItem:sd.getResourceArray()) {
      String strResourceItemPath = resourceItem.toString();
      // Keeps only the last path segment, so "/styles/blue.css" gives "blue.css". Java's split
      // drops trailing empty strings, so "a/b/" also gives "b". A name with no slash is used
      // whole.
      String[] pathParts = strResourceItemPath.split("/");
      String strResourceItem = pathParts[pathParts.length - 1];
      // The one-argument SelectItem uses the file name as both value and label.
      item = new SelectItem(strResourceItem);
      stylesheetList.add(item);
   }
   return stylesheetList;
}   // getStylesheetList()

// Method to handle the 'Change' event of the "Stylesheet" drop-down list
   
public void changeStylesheet(ValueChangeEvent event) {
}   // changeStylesheet()

// Methods to set and get all session members at once

public void setNwoSession(NwoSession nwoSession) {
   // Copies through the setters rather than into the fields directly. As a result, a null in a
   // source field whose setter ignores null leaves this bean's earlier value in place, while the
   // unguarded fields take the null. The source must not be null, or the first getter call throws.
   setIdNumber(nwoSession.getIdNumber());	
   setId(nwoSession.getId());
   setDefSession(nwoSession.getDefSession());
   setType(nwoSession.getType());
   setTrace(nwoSession.getTrace());
   setProtocol(nwoSession.getProtocol());	
   setUserId(nwoSession.getUserId());
   setPwd(nwoSession.getPwd());		
   setEncrypted(nwoSession.getEncrypted());		
   setUcase(nwoSession.getUcase());     
   setServer(nwoSession.getServer());		
   setPort(nwoSession.getPort());			
   setNaturalProgram(nwoSession.getNaturalProgram());
   setNaturalParameter(nwoSession.getNaturalParameter());
   setNatTimeout(nwoSession.getNatTimeout());		
   setScreenRows(nwoSession.getScreenRows());	
   setScreenColumns(nwoSession.getScreenColumns());	
   setStylesheet(nwoSession.getStylesheet());	
   setLanguage(nwoSession.getLanguage());
   setShowFKeyNumbers(nwoSession.getShowFKeyNumbers());	
   setSaveUserCredentials(nwoSession.getSaveUserCredentials());
   setStyleselect(nwoSession.getStyleselect());		
   setShareSessionUser(nwoSession.getShareSessionUser());
   setUseSSL(nwoSession.getUseSSL());
   setDoubleClick(nwoSession.getDoubleClick());
   setpfKeysDisplay(nwoSession.getpfKeysDisplay());
   setWebServerAuthentication(nwoSession.getWebServerAuthentication());
   setJavaEEAuthentication(nwoSession.getJavaEEAuthentication());     
   setDisconnectBehavior(nwoSession.getDisconnectBehavior());
   setCheckNumFields(nwoSession.getCheckNumFields());
   setAutoSkip(nwoSession.getAutoSkip());
   
   setConvertFrom(nwoSession.getConvertFrom());
   setConvertTo(nwoSession.getConvertTo());
   setFillerCharacter(nwoSession.getFillerCharacter());
   setApplicationName(nwoSession.getApplicationName());
   
}	// setNwoSession()

/**
 * Builds a new NwoSession from the current getter values so the saved object is separate from this
 * form bean. The argument list must follow the full constructor's parameter order one for one.
 */
public NwoSession getNwoSession() {
   return (new NwoSession(
   getIdNumber(),
   getId(),	
   getDefSession(),
   getType(),
   getTrace(),
   getProtocol(),	
   getUserId(),
   getPwd(),
   getEncrypted(),
   getUcase(),     
   getServer(),
   getPort(),	
   getNaturalProgram(),
   getNaturalParameter(),
   getNatTimeout(),	
   getScreenRows(),
   getScreenColumns(),
   getStylesheet(),
   getLanguage(),
   getShowFKeyNumbers(),
   getSaveUserCredentials(),  
   getStyleselect(),
   getShareSessionUser(),
   getUseSSL(),
   getDoubleClick(),
   getpfKeysDisplay(),
   getWebServerAuthentication(),
   getJavaEEAuthentication(),     
   getDisconnectBehavior(),
   getCheckNumFields(),
   getAutoSkip(),
   
   getConvertFrom(),
   getConvertTo(),
   getFillerCharacter(),
   getApplicationName()
   ));
}	// getNwoSession()

// Methods to initialize the session properties (used for "new" sessions)

public void initNwoSession(ActionEvent event) {
   // Resets by copying a default-constructed session. Guarded fields get their constructor
   // defaults, unguarded ones such as id, type, userId and pwd become null, and idNumber becomes
   // -1.
   setNwoSession(new NwoSession());
}   // initNwoSession()

// Method to handle the 'Change' event of the "WebServerAuthentication" checkbox

public void onChangeWebServerAuthentication(ActionEvent event) {
}   // onChangeWebServerAuthentication()

// Methods to set the selected values

public void selectNwoSession(ActionEvent event) {
   // A new NwoSettingsXML is created for each action, and the data it works on is reached through
   // the session map passed to it.
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   // The session number travels in a UIParameter named "editId" on the clicked component. A
   // missing parameter, a null value or non-numeric text makes this method throw before anything
   // is loaded.
   UIParameter param = (UIParameter)event.getComponent().findComponent("editId");
   long localIdNumber = Long.parseLong(param.getValue().toString());

   NwoSession session = collection.loadSessionById(localIdNumber, sessionMap);
   // Overwrites this bean with the loaded session under the setNwoSession null rules. If
   // loadSessionById returns null, the copy throws.
   setNwoSession(session);	
} // selectNwoSession()

// Saves the selected session

public String saveNwoSession() {
   // Returns a JSF navigation outcome: "error" keeps the user on the form with messages, and
   // "listSessions" follows a successful save.
   NwoSettingsXML collection = new NwoSettingsXML();
   
   // The 8-character limit on user ID and password applies only to the types "MF" and "MF-NSC".
   if ((((userId != null) && (userId.length() > 8)) || ((pwd != null) && (pwd.length() > 8))) && (type != null) && 
     ((type.compareToIgnoreCase(ConfDefs.DEF_PLAT_MF_VAL) == 0) || (type.compareToIgnoreCase(ConfDefs.DEF_PLAT_MFNSC_VAL) == 0))) {
     // For example, a 9-character userId with type MF (compared ignoring case) stops here, while
     // the same userId with the OS type is accepted.
     FacesContext context = FacesContext.getCurrentInstance();
     // One message object is attached to each offending field. If both userId and pwd exceed 8
     // characters, both client ids get the same message.
     FacesMessage message = new FacesMessage();
     message.setDetail("A maximum of 8 characters is allowed.");
     message.setSummary("A maximum of 8 characters is allowed.");
     message.setSeverity(FacesMessage.SEVERITY_ERROR);
     if ((userId != null) && (userId.length() > 8)) {
       context.addMessage("editSession:userId", message);
     }   // if
     if ((pwd != null) && (pwd.length() > 8))  {
       context.addMessage("editSession:pwd", message);
     }   // if
     // Returns before touching the session map, so nothing is saved when the length check fails.
     return "error";
   }   // if

   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   // The copy passed to checkSessionID is a second call to getNwoSession, so it has the same
   // contents as the copy that gets saved.
   NwoSession session = getNwoSession();
   // A false result means the chosen Session ID clashes with another entry. The message attaches
   // to the "editSession:name" field and nothing is saved.
   if (!collection.checkSessionID(getNwoSession(), sessionMap)) {
      FacesContext context = FacesContext.getCurrentInstance();
      FacesMessage message = new FacesMessage();
      message.setDetail("The same Session ID is already used by another session. Please, choose a different session ID.");
      message.setSummary("The same Session ID is already used by another session. Please, choose a different session ID.");
      message.setSeverity(FacesMessage.SEVERITY_ERROR);
      context.addMessage("editSession:name", message);
      return "error";
   }   // if
   // Reached only after both checks pass. The stored object is the copy, not this bean, so later
   // form edits do not change it.
   collection.saveToCollection(session,sessionMap);
   
   return "listSessions";
} // saveNwoSession()

// Deletes the selected session
   
public void deleteNwoSession(ActionEvent event) {
   // Follows the same pattern as selectNwoSession, but reads the number from a "deleteId"
   // parameter, and the same failing-input rules apply.
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   UIParameter param = (UIParameter)event.getComponent().findComponent("deleteId");
   long localIdNumber = Long.parseLong(param.getValue().toString());

   // This bean's own fields are left unchanged; only the data reached through the session map is
   // affected.
   collection.deleteSessionById(localIdNumber, sessionMap);
} // deleteNwoSession()

// Duplicates the selected session

public void duplicateNwoSession(ActionEvent event) {
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   // The number comes from a "duplicateId" parameter; a missing or non-numeric value throws before
   // duplicateSessionById is called.
   UIParameter param = (UIParameter)event.getComponent().findComponent("duplicateId");
   long localIdNumber = Long.parseLong(param.getValue().toString());

   collection.duplicateSessionById(localIdNumber, sessionMap);
} // duplicateNwoSession()

// Conversion settings

public void setConvertFrom(String convertFrom) {
  // Unlike most flag setters, this one and the three below store null unchanged.
  this.convertFrom = convertFrom;
}   // setConvertFrom()

public void setConvertTo(String convertTo) {
  this.convertTo = convertTo;
}   // setConvertTo()

public String getConvertFrom() {
  return convertFrom;
}   // getConvertFrom();

public String getConvertTo() {
  return convertTo;
}   // getConvertTo()

// Filler character and application name

public String getFillerCharacter() {
  return fillerCharacter;
}   // getFillerCharacter

public void setFillerCharacter(String fillerCharacter) {
   // No length check is made, so any string, including "" or null, is kept.
   this.fillerCharacter = fillerCharacter;
}   // setFillerCharacter()

public String getApplicationName() {
   return applicationName;
}   // getApplicationName()

public void setApplicationName(String applicationName) {
   // Stores the value as given; the constructor default is "".
   this.applicationName = applicationName;
}   // setApplicationName()

}   // class NwoSession
// End of NwoSession.java
