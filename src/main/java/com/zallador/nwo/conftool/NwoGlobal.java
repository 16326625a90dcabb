/*
 * Holds global settings in a serializable bean whose fields start at defaults: the activity
 * timeout comes from ConfDefs, and both login flags start as false.
 */
package com.zallador.nwo.conftool;

import java.io.Serializable;

/**
* This class is the bean to hold global settings.
*/
public class NwoGlobal implements Serializable
{
    private String lastActivityTimeout= ConfDefs.DEF_LAST_ACTIVITY_TIMEOUT;
    private String traceDir;
    private String trustFileName;
    private String trustFilePassword;
    /**
     * The login flags are stored as the text "true" or "false", and their getters and setters
     * convert to and from Boolean.
     */
    private String useSSOLogin = Boolean.FALSE.toString();
    private String useSamlLogin = Boolean.FALSE.toString();
    public String getLastActivityTimeout()
    { return( lastActivityTimeout); }
    public void setLastActivityTimeout( String _lastActivityTimeout )
    { lastActivityTimeout= _lastActivityTimeout; }

    public String getTraceDir() 
    { return(this.traceDir); }

    public void setTraceDir(String _traceDir) 
    { 
        this.traceDir = _traceDir;
    }

    public String getTrustFileName() 
    { return(this.trustFileName); }

    public void setTrustFileName(String trustFileName) 
    { 
        this.trustFileName = trustFileName;
    }

    public String getTrustFilePassword() 
    { return(this.trustFilePassword); }

    public void setTrustFilePassword(String trustFilePassword) 
    { 
        this.trustFilePassword = trustFilePassword;
    }

    /**
     * Boolean.valueOf yields true only for the text true in any letter case, so any other stored
     * text reads as false.
     */
    public Boolean getUseSSOLogin() 
    { return(Boolean.valueOf(this.useSSOLogin)); }

    public void setUseSSOLogin(Boolean _useSSOLogin) 
    { 
        // Calls toString on the argument, so the argument must not be null.
        this.useSSOLogin = _useSSOLogin.toString();
    }

    public Boolean getUseSamlLogin() 
    { return(Boolean.valueOf(this.useSamlLogin )); }

    public void setUseSamlLogin(Boolean _useSamlLogin ) 
    { 
        this.useSamlLogin  = _useSamlLogin .toString();
    }
}
