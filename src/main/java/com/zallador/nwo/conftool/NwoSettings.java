package com.zallador.nwo.conftool;

import java.util.Collection;
import java.util.Map;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.servlet.http.HttpSession;

// Class that represents the Natural for Web Options XML-based Settings Manager

public class NwoSettings    {

/**
 * These fields only cache the last result. Each getter reloads from NwoSettingsXML, so a value
 * passed to a setter is replaced on the next get.
 */
private NwoGlobal global;
private Collection nwoSessions;
private Collection nwoUsers;

// Methods to fill and save the Global section

public NwoGlobal getGlobal() {
   // Reads through the HTTP session map on every call, so it needs an active JSF request.
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   global = collection.getGlobal(sessionMap);
   return global;
}   // getGlobal()
   
public void setGlobal(NwoGlobal global) {
   this.global = global;
}   // setGlobal()
   
// Methods to fill and save the User section

public Collection getNwoUsers() {
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   nwoUsers = collection.getAllNwoUsers(sessionMap);
   return nwoUsers;
}   // getNwoUsers()

public void setNwoUsers(Collection nwoUsers) {
   this.nwoUsers = nwoUsers;
}   // setNwoUsers

/**
 * Persists with collection.saveNwoSessions on the session map, the same call saveNwoSessions
 * makes.
 */
public void saveNwoUsers(ActionEvent event) {
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   collection.saveNwoSessions(sessionMap);
}   // saveNwoUsers()

// Methods to fill and save the Sessions section
     
public Collection getNwoSessions() {
   NwoSettingsXML collection = new NwoSettingsXML();
   Map sessionMap = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   nwoSessions = collection.getAllNwoSessions(sessionMap);
   return nwoSessions;   
}   // getNwoSessions()

public void setNwoSessions(Collection nwoSessions) {
   this.nwoSessions = nwoSessions;
}   // setNwoSessions()

public void saveNwoSessions(ActionEvent event) {
   NwoSettingsXML collection = new NwoSettingsXML();
   Map map = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
   collection.saveNwoSessions(map);
}   // saveNwoSessions()

// Invalidates the session and allows for re-login 

public void logoutSession(ActionEvent event) {
  try {
       FacesContext fc = FacesContext.getCurrentInstance();
       // Passing false does not create a session.
       HttpSession session = (HttpSession) fc.getExternalContext().getSession(false);
       // The attribute is removed before invalidate, because HttpSession methods throw
       // IllegalStateException once the session is invalidated.
       session.removeAttribute("username");
       session.invalidate();
  } catch (Exception err) {
       // Any failure here, including one from a missing session, is only printed to standard
       // output and the action ends normally.
       System.out.println(err);
  }   // try
}   // logoutSession()

}   // class NwoSettings
// End of NwoSettings.java
