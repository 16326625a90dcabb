/*
 * Holds one user's id, name, pwd and encrypted flag for a JSF edit form, and passes list actions
 * to NwoSettingsXML with the session map as the user collection. Form fields bind to the getters
 * and setters. Each action listener reads an id from a named UIParameter near the firing
 * component, parses it as a long, then loads, deletes or duplicates by that id. saveNwoUser either
 * queues an error message and returns "error", or saves a copy and returns "listSessions".
 */
package com.zallador.nwo.conftool;

import java.io.Serializable;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIParameter;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;

/*
 * Bean class, a holder for editing one
 * selected user
 */
public class NwoUser implements Serializable {
    /**
     * -1 marks a user with no id yet; encrypted keeps its "true" initializer.
     */
    public NwoUser() { 
        idNumber = -1; 
    }
    
    /**
     * Assigns encrypted directly, so unlike setEncrypted this can store null.
     */
    public NwoUser(long idNumber, String userName, String pwd, String encrypted) {
        this.idNumber = idNumber;
        this.userName = userName;
        this.pwd = pwd;
        this.encrypted = encrypted;
    }
    

    public long getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(long idNumber) {
        this.idNumber = idNumber;
    }
    private long idNumber;
    
    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
    private String userName;

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }
    private String pwd;

    public String getEncrypted() {
        return encrypted;
    }

    public void setEncrypted(String encrypted) {
	    // A null is ignored and the previous value stays, so copying a user whose encrypted is
	    // null keeps this bean's old flag.
	    if (encrypted != null) 
	        this.encrypted = encrypted;
    }
    private String encrypted = "true";

    public void setNwoUser(NwoUser user) {
        // Goes through the setters, so the null rule for encrypted applies; a null user throws
        // NullPointerException here.
        setIdNumber(user.getIdNumber());
        setUserName(user.getUserName());
        setPwd(user.getPwd());
        setEncrypted(user.getEncrypted());
    }
    
    public NwoUser getNwoUser() {
         // Builds a new instance each call, so the caller gets a copy rather than this bean.
         return new NwoUser(getIdNumber(), getUserName(), getPwd(), getEncrypted());
    }
    
    /*
     * Empty filler to create a new user
     */
    public void initNwoUser(ActionEvent event) {
        // Copies a fresh default user into this bean, resetting the id to -1 and the other fields
        // as described above.
        setNwoUser(new NwoUser());
    }
    
    /*
     * Load the selected user from the user collection 
     */
    public void selectNwoUser(ActionEvent event) {
        NwoSettingsXML users = new NwoSettingsXML();
        Map usercollection = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        // findComponent searches relative to the firing component; if nothing is found, component
        // is null and the next line throws NullPointerException.
        UIParameter component = (UIParameter)event.getComponent().findComponent("editId");
        // The value must be numeric text, or parseLong throws NumberFormatException.
        long localIdNumber = Long.parseLong(component.getValue().toString());
        NwoUser localUser = users.loadUserById(localIdNumber, usercollection);
        setNwoUser(localUser);
    }
    
    /*
     * Always save to the collection in the session map 
     */
    public String saveNwoUser() {
        NwoSettingsXML users = new NwoSettingsXML();
        Map usercollection = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        if (!users.checkUserID(getNwoUser(), usercollection)) {
            FacesContext localContext = FacesContext.getCurrentInstance();
            FacesMessage localFacesMessage = new FacesMessage();
            localFacesMessage.setDetail("The same user ID is already used by another user. Please, choose a different user ID.");
            localFacesMessage.setSummary("The same user ID is already used by another user. Please, choose a different user ID.");
            localFacesMessage.setSeverity(FacesMessage.SEVERITY_ERROR);
            // The client id attaches the message to that field of the editUser form.
            localContext.addMessage("editUser:userId", localFacesMessage);
            return "error";
        }
        users.saveToUserCollection(getNwoUser(), usercollection);
        return "listSessions";
    }
    
    public void deleteNwoUser(ActionEvent event) {
        NwoSettingsXML users = new NwoSettingsXML();
        Map usercollection = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        UIParameter component = (UIParameter)event.getComponent().findComponent("deleteId");
        // Same lookup and parsing rules as selectNwoUser, using deleteId.
        long localIdNumber = Long.parseLong(component.getValue().toString());
        users.deleteUserById(localIdNumber, usercollection);
    }
    
    public void duplicateNwoUser(ActionEvent event) {
        NwoSettingsXML users = new NwoSettingsXML();
        Map usercollection = FacesContext.getCurrentInstance().getExternalContext().getSessionMap();
        UIParameter component = (UIParameter)event.getComponent().findComponent("duplicateId");
        // Same lookup and parsing rules, using duplicateId.
        long localIdNumber = Long.parseLong(component.getValue().toString());
        users.duplicateUserById(localIdNumber, usercollection);
    }
 }
