/*
 * Servlet that opens a Natural host session for a browser: on each GET or POST it merges the logon
 * details kept in the HTTP session, the configured session entry and request parameters into one
 * SessionData. It then connects through a connection from NatConnectionFactory, runs the
 * handshake, and streams an HTML page whose body onload starts the client script with the
 * connection's key. On success the connection object stays in the HTTP session under that key;
 * most failures put text into the session attribute ERRORMESSAGE and forward to /errorPage.jsp.
 * init starts a resource adapter, a timer thread and MBean registration by reflection when those
 * classes are present, and destroy stops them again only if init recorded that all three started.
 */
package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.config.BuildRevision;
import com.zallador.natural.unicode.config.NUSessionDetails;
import com.zallador.natural.unicode.config.SessionData;
import com.zallador.natural.unicode.config.UserData;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUHandShakeResponseDef;
import com.zallador.natural.unicode.utilities.NaturalUnicodeSJBLocalBusiness;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class NwoSession extends HttpServlet {

    private static final NatLogger LOGGER = NatLogger.getLogger(NwoSession.class.getName());
    /**
     * Becomes true only after init has run all three reflective start calls without an exception;
     * destroy tests it before calling the matching stop methods, so a deployment lacking those
     * classes skips the whole shutdown sequence.
     */
    private boolean servletVersion = false;


    /**
     * Each helper class is looked up by name, so the servlet still loads where the classes are
     * absent. The target methods are static, hence invoke with a null target. The start order is
     * resource adapter, timer thread, then MBean registration; an exception part-way leaves
     * servletVersion false even when earlier start calls ran.
     */
    @Override
    public void init(ServletConfig config)
	throws ServletException {
    LOGGER.finer("init");
	// Must run before anything else, because GenericServlet.init(config) stores the config that
	// getServletConfig and getServletContext later return.
	super.init(config);
    try {
    	Class raControlClass = Class.forName("com.zallador.natural.natuniconnect.ra.RAControl");
    	Class timerThreadClass = Class.forName("com.zallador.natural.natuniconnect.timer.TimerThread");
    	Class mbeanControlClass = Class.forName("com.zallador.natural.unicode.mbean.MBeanControl");
        Method startRAMethod = raControlClass.getMethod("startRA", new Class[]{ServletConfig.class});
        startRAMethod.invoke(null, config);
        Method startTimerThreadMethod = timerThreadClass.getMethod("startTimerThread", new Class[]{});
        startTimerThreadMethod.invoke(null);
        Method registerMBeanServerMethod = mbeanControlClass.getMethod("registerMBeanServer", new Class[]{ServletConfig.class});
        registerMBeanServerMethod.invoke(null, config);
	    servletVersion = true;
    } catch (IllegalAccessException ex) {
        Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
    } catch (IllegalArgumentException ex) {
        Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
    } catch (InvocationTargetException ex) {
        Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
    } catch (NoSuchMethodException ex) {
        Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
    } catch (SecurityException ex) {
        Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
    } catch (ClassNotFoundException ex) {
    	// A missing class is an expected deployment case, so it is logged only at finer level
    	// instead of severe.
    	LOGGER.finer("ClassNotFoundException RAControl. " + ex.toString());
	    servletVersion = false;
    }
	
    }

	/**
	 * Stops the services in the order init started them: resource adapter, timer thread, then
	 * MBean unregistration, each as a static call found by reflection. The logger thread is
	 * stopped last and only on this branch, so the logger keeps running when init did not finish.
	 */
	@Override
	public void destroy() {
		super.destroy();
	    LOGGER.finer("destory");
	    if (servletVersion) { // resource adapter, timer and MBean server were started in init
			try {
			    Class raControlClass = Class.forName("com.zallador.natural.natuniconnect.ra.RAControl");
			    Class timerThreadClass = Class.forName("com.zallador.natural.natuniconnect.timer.TimerThread");
			    Class mbeanControlClass = Class.forName("com.zallador.natural.unicode.mbean.MBeanControl");
		        Method stopRAMethod = raControlClass.getMethod("stopRA", new Class[]{});
		        stopRAMethod.invoke(null);
		        Method stopTimerThreadMethod = timerThreadClass.getMethod("stopTimerThread", new Class[]{});
		        stopTimerThreadMethod.invoke(null);
		        Method unregisterMBeanServerMethod = mbeanControlClass.getMethod("unregisterMBeanServer", new Class[]{});
		        unregisterMBeanServerMethod.invoke(null);
			} catch (IllegalAccessException ex) {
	        Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
			} catch (IllegalArgumentException ex) {
			    Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
			} catch (InvocationTargetException ex) {
			    Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
			} catch (NoSuchMethodException ex) {
			    Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
			} catch (SecurityException ex) {
			    Logger.getLogger(NwoSession.class.getName()).log(Level.SEVERE, null, ex);
			} catch (ClassNotFoundException ex) {
		    	LOGGER.finer("ClassNotFoundException RAControl. " + ex.toString());
		    	servletVersion = false;
		    }
	    	NatLogger.stopLoggerThread();
	    }
	}

	/**
     * This method builds the message for the connect status code and
     * shows the error page
	 * 
	 * @param request
	 * @param response
	 * @param iStat
	 * @param resp
     * @throws ServletException 
     * @throws IOException 
	 */
	private void HandleErrorStat(HttpServletRequest request, HttpServletResponse response, int iStat, NUHandShakeResponseDef resp) throws ServletException, IOException {
		// The message starts empty, so a status without a case (default) shows only the Natural
		// logon message, or an empty text when there is none.
		String sMsg = "";
        HttpSession mySession = request.getSession(true);
		
		// Status 2 builds HTML with both versions and a password hint picked by server type 1 to
		// 4. For example, status 2 with server type 3 yields the failure paragraph, the two
		// versions and the Unix user hint. connectToHost maps init status 2 to 4, and init status
		// 3 or an exception to 6, before calling here.
		switch(iStat)
		{
		case 1:
			sMsg = "Password expired";
			break;
		case 2:
			sMsg = "<p>Logon to Natural host failed. </p>" +
				"<p>Natural version: " + resp.getNaturalVersion() +
				"<br>NWO server version: " + resp.getNwoInterfaceVersion() +
				"</p>";
			if (resp.getServerTypeID()==1){
				sMsg=sMsg+"<p>As password enter the password of the Mainframe user, please.<p>";
			}
			if (resp.getServerTypeID()==2){
				sMsg=sMsg+"<p>As password enter the password of the Natural Security user, please.<p>";
			}
			if (resp.getServerTypeID()==3){
				sMsg=sMsg+"<p>As password enter the password of the Unix user, please.</p>";
			} else if (resp.getServerTypeID()==4){
				sMsg=sMsg+"<p>As password enter the password of the Windows user, please.</p>";
			}
			break;
		case 3:
			sMsg = "Set new password failed";
			break;
		case 4:
			sMsg = "Version too old";
			break;
		case 5:
			sMsg = "Natural error occurred";
			break;
		case 6:
			sMsg = "An error occurred";
			break;
		case 1000:
			sMsg = "Connection failed";
			break;
		default:
			break;
		}
		// Status 5 forwards before anything is stored, so the error page sees ERRORMESSAGE as
		// connectToHost left it, which it cleared to null at its start.
		if (iStat == 5){ //05 Natural error
			getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
			return;			
		}

		// The host's logon text is appended as its own HTML paragraph after any status message.
		if (resp.getLogonMessage() != null){
			sMsg = sMsg + "<p>Message from Natural: " + resp.getLogonMessage() + "</p>";
		}
		mySession.setAttribute("ERRORMESSAGE", sMsg);
		getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
		return;
	} //end HandleErrorStat


	/**
	 * This method connects to the host and finishes the
	 * initial to host handshake
	 * 
	 * @param request
	 * @param response
	 * @param activeSessionDetails
	 * @throws IOException
	 * @throws ServletException
	 */
	private void connectToHost(HttpServletRequest request,
	        HttpServletResponse response,
	        SessionData activeSessionDetails) throws IOException, ServletException {

	    // Holds the connect status first and is then replaced by the handshake status; 0 means the
	    // logon succeeded.
	    int iStat = 0;
	    // Starts at 6 and drops by one for each status 7 retry; it only selects the handshake
	    // path, with values of 4 and up reading the init response before the start-Natural
	    // response.
	    int protVers = 6;
	    PrintWriter out = response.getWriter();
	    HttpSession mySession = request.getSession(true);
	    NUHandShakeResponseDef resp = new NUHandShakeResponseDef();
	    
	    StringBuilder sLogonMessage = new StringBuilder();
	    // Both messages are cleared first so a page shown for this attempt carries no text left
	    // from an earlier request in the same session.
	    mySession.setAttribute("ERRORMESSAGE", null);
	    mySession.setAttribute("LOGONMESSAGE", null);
	    
	    NatConnectionFactory natConFact = new NatConnectionFactory();
	    NaturalUnicodeSJBLocalBusiness natConnection = 
	        (NaturalUnicodeSJBLocalBusiness) natConFact.getNatConnection();
    	
        // One pass per connection attempt. The loop ends on success or on any status other than 7
        // (break), on status 1000 (return), or when the factory yields no connection.
        while (natConnection != null) {
            //connect to host
	        String platform = "1";
	        // The client's remote address and platform 1, parsed from the string, are passed along
	        // with the session details.
	        iStat = natConnection.connectToHost(activeSessionDetails, 
	                request.getRemoteAddr(), Integer.parseInt(platform));
	        try {
                if (iStat == 1000) { // error: 1000 Connect to host failed
                	StringBuilder connectError = new StringBuilder(200);

                    connectError.append("Connect to host: " + 
                        activeSessionDetails.getServerAddress());
                    connectError.append(" with port: " + 
                        activeSessionDetails.getServerPort());
                    connectError.append(" failed");
                    
                    LOGGER.info(connectError.toString());
	
                    // A message from the connection replaces the built host-and-port text on the
                    // error page; the built text is logged either way.
                    String errorMsg = natConnection.getLogonMessage();
                    if (errorMsg == null) {
                        mySession.setAttribute("ERRORMESSAGE", connectError.toString());
                    } else  {
                        mySession.setAttribute("ERRORMESSAGE", errorMsg);
                    }

                    getServletConfig().getServletContext().
                            getRequestDispatcher("/errorPage.jsp").
                            forward(request, response);
             	    return;
                }
                if (iStat == 0) {
                    if (protVers >= 4) {
                    	//exchange handshake
	                  resp = natConnection.getInitResponse(
	                            activeSessionDetails.getInitTimeout());
	                    // Init status 0 or 1 means the host accepted the handshake, so the logon
	                    // result is read next; statuses 2 and 3 stay in resp and are mapped below.
	                    if (resp.getServerInitStatus() == 0 || resp.getServerInitStatus() == 1) { 
	                    	//exchange logon message
	                        resp = natConnection.getStartNaturalResponse(
                                activeSessionDetails.getInitTimeout());
	                    }
                    } else {
                        resp = natConnection.getStartNaturalResponse(
                                activeSessionDetails.getInitTimeout());
                    }
                }
                // Worked through: connect 0, init 1 and start-Natural 0 give iStat 0 and a logon;
                // init 2 gives 4, version too old; init 3 gives 6.
                int initResp = resp.getServerInitStatus();
                if (initResp == 2) { // 02 Version too old
                    iStat = 4;
                } else if (initResp == 3) { //03 protocol error
                    iStat = 6;
                } else if (iStat == 0) { // a status from the connect is kept
                    iStat = resp.getStartNatStatus();
                }
            } catch (Exception ex) {
                LOGGER.warning("Exception occurred: " + ex.toString());
                iStat = 6; // the handshake failed: an error, not a logon
            }
            sLogonMessage.append(resp.getLogonMessage());
            // A status 7 leads to another attempt, so the page head is written only once, by the
            // attempt that ends the loop.
            if (iStat != 7) {// 7: oldProtVers
                writeHTMLHeader(out, activeSessionDetails, natConnection);
            }

            if (iStat == 0){ //OK
                // The key is the same toString value that writeHTMLHeader wrote into the
                // runLoadScript call, so the page and the session attribute share one identifier.
                mySession.setAttribute(natConnection.toString(), natConnection);
                mySession.setAttribute("LOGONMESSAGE", resp.getLogonMessage());
                //save message
                mySession.setAttribute("NATMESSAGE", resp.getMessages());
                break;
            } else if (iStat == 7) { //Old protocol version 
                //try again with old protocol version
                protVers--;
                // The old connection is disconnected and dropped before a fresh one comes from a
                // new factory; a failed disconnect is only logged, so the retry still happens.
                if (natConnection != null) {
                    try {
                    	LOGGER.finer("DISCONNECT FROM HOST");
                        natConnection.disconnectFromHost();
                    } catch (Exception e) {
                        LOGGER.warning("DISCONNECT FAILED Error code " + e.toString());
                    }
                    LOGGER.finer("DISCONNECT FROM HOST FINISHED");
                    natConnection = null;
                }
                if (natConnection == null) {
                    natConFact = new NatConnectionFactory();
                    natConnection = (NaturalUnicodeSJBLocalBusiness) 
                        natConFact.getNatConnection();
                }
            } else {
                // Any other status closes the host connection before the error page is built from
                // the status and the handshake response.
                natConnection.disconnectFromHost();
                HandleErrorStat(request, response, iStat, resp);
                break;
            }
        }
        // Reached with a null connection only when the factory returned none, either at the start
        // or for a retry.
        if (natConnection == null) {
            mySession.setAttribute("ERRORMESSAGE", "Connection failed");
            getServletConfig().getServletContext().
                    getRequestDispatcher("/errorPage.jsp").
                    forward(request, response);
        }
        
    }



    /**
     * This method returns the entry with the active session details.
     * 
     * @param request
     * @param logonDetails
     */
    private SessionData getActiveSessionDetails(HttpServletRequest request,
	    StoredData logonDetails) {
        ServletContext context = getServletContext();
		boolean bTrace = false;
		// A negative connection ID means no configured entry applies, so a fresh SessionData is
		// filled only from logon details and parameters; a configured lookup may yield null, which
		// processRequest turns into an error page.
		int connID = logonDetails.getConnectionID();
		NUSessionDetails nuSessionDetails = new NUSessionDetails(context);
		// The configured details are built from the servlet context on every call, before any
		// entry is read.
		nuSessionDetails.createSessionDetails();
		
        SessionData activeSessionDetails;
		if (connID >= 0) {
			activeSessionDetails = nuSessionDetails
					.getSessionArrayEntry(connID);
		} else {
			activeSessionDetails = new SessionData();
		}
		
        //values not taken from the session configuration come from the logon details;
        //request parameters override them
        if (activeSessionDetails != null) {
        	// Each value copied from logonDetails is blanked there afterwards, so a later call in
        	// the same HTTP session finds it empty.
        	if (!activeSessionDetails.getUseServerDetails()) {
	    		activeSessionDetails.setServerAddress(logonDetails.getServerAddress());
	    		activeSessionDetails.setServerPort(logonDetails.getServerPort());
	    		logonDetails.setServerAddress("");
	    		logonDetails.setServerPort("");
        	} 
        	String natport = request.getParameter("natport");
		    if (natport != null) {
		        activeSessionDetails.setServerPort(natport);
		    }
            String natserver = request.getParameter("natserver");
            if (natserver != null) {
            	activeSessionDetails.setServerAddress(natserver);
            }
        	if (!activeSessionDetails.getUseStoredUser()) {
	    		activeSessionDetails.setStoredUser(logonDetails.getUsername(), true);
	    		activeSessionDetails.setPassword(logonDetails.getPassword(), true);
	    		logonDetails.setUsername("");
	    		logonDetails.setPassword("");
	    		// A new password is copied only when non-empty, so an empty field leaves any value
	    		// already set in place.
	    		if (logonDetails.getNewPassword().length()>0) {
	    			activeSessionDetails.setNewPassword(logonDetails.getNewPassword());
	    		}
        	} 
            String natuser = request.getParameter("natuser");
            if (natuser != null) {
                // A natuser parameter that names a configured user also brings that user's stored
                // password; an unknown name sets only the user name and keeps whatever password
                // was set above.
                UserData userDetails = nuSessionDetails.getUserArrayEntryByName(natuser);
                
                if (userDetails != null) {
                    activeSessionDetails.setPassword(userDetails.getPassword(), true);
                    activeSessionDetails.setStoredUser(natuser, true);
                } else 
                	activeSessionDetails.setStoredUser(natuser, true);
            }
        	if (!activeSessionDetails.getUseNaturalApp()) {
	    		activeSessionDetails.setNaturalApp(logonDetails.getNatapp());
	    		logonDetails.setNatapp("");
        	} 
		    String natprog = request.getParameter("natprog");
            if (natprog != null) {
		    	activeSessionDetails.setNaturalApp(natprog);
		    }
		    if (!activeSessionDetails.getUseParameters()) {
	    		activeSessionDetails.setParameters(logonDetails.getParameters());
	    		logonDetails.setParameters("");
        	} 

            String natparam = request.getParameter("natparam");
		    if (natparam != null) {
		        activeSessionDetails.setParameters(natparam);
		    }
            String traceFlag = request.getParameter("trace");
            if (traceFlag != null) {
            	// Boolean.parseBoolean gives true only for "true" in any letter case, so any other
            	// trace value switches tracing off.
            	bTrace = Boolean.parseBoolean(traceFlag);
		        activeSessionDetails.setTraceFlag(bTrace);
		    }
            String fillerCharacter = request.getParameter("filler_character");
            if (fillerCharacter != null) {
		        activeSessionDetails.setFillerCharacter(fillerCharacter);
		    }
            
		    String applicationName = request.getParameter("applicationName");
		    if (applicationName != null) {
		        activeSessionDetails.setApplicationName(applicationName);
		    }

		}
        return activeSessionDetails;
	}

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code>
     * methods.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     * 
     */
    protected void processRequest(HttpServletRequest request,
	    HttpServletResponse response) throws ServletException, IOException {
		// The content type is set before getWriter is called, so the writer encodes in UTF-8.
		response.setContentType("text/html;charset=UTF-8");
        HttpSession session= request.getSession();
        //Get PrintWriter
        PrintWriter out = response.getWriter();
        try {
            response.setContentType("text/html;charset=UTF-8");
	        StoredData logonDetails = null;
	        // Looking up and creating logonDetails under the session's lock stops two parallel
	        // requests of one session from each storing their own object.
	        synchronized(session){
		        logonDetails = (StoredData) session.getAttribute("logonDetails");
		        if (logonDetails == null) {
		        	//not found create a new one
		            logonDetails = new StoredData();
		            session.setAttribute("logonDetails", logonDetails);
		        }            
				
	        } //end synchronize
	
            //get a session object which later will be used to store some data
            HttpSession mySession = request.getSession(true);

            logonDetails.setActivationValue(0);
	        
	        
	        mySession.setAttribute("SETPASSWORD", null);
	        String timeout = null;
		    	
            // The head is opened here; writeHTMLHeader, called from connectToHost, closes it and
            // opens the body, and the closing tags follow once the connect returns.
            out.write("\n");
            out.write("<!DOCTYPE html>\n");
            out.write("    <html>\n");
            out.write("    <head>\n");
            out.write("        <meta http-equiv=\"Content-Type\" content=\"text/html; charset=UTF-8\">\n");
            out.write("        <meta http-equiv=\"cache-control\" content=\"no-cache\">\n");
            out.write("        <title>Natural Session</title>\n");
            out.write("\n");
            // never cache in the browser
            response.setHeader("Cache-Control", "no-cache"); 
            response.setHeader("Pragma", "no-cache");
            response.setDateHeader("Expires", 0);
            try { //connect to Host and call Natural
		        	SessionData activeSessionDetails = getActiveSessionDetails(request, logonDetails);
			        if (activeSessionDetails == null) { // session details are missing -> error page
			            mySession.setAttribute("ERRORMESSAGE", "Session configuration missing");
			            getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
			            return;
			        }
		        	// Timeout precedence: a nattimeout parameter beats the configured server
		        	// timeout, which counts only when the entry enables it; with neither, the
		        	// serverTimeout attribute is left as it was.
		        	if (activeSessionDetails.getUseServerTimeout())
		        		timeout = activeSessionDetails.getServerTimeout();
					String nattimeout = request.getParameter("nattimeout");
					if (nattimeout != null)
		        		timeout = nattimeout;
		        	if (timeout != null)
		        		mySession.setAttribute("serverTimeout", timeout); 		        	
		        	mySession.setAttribute("convertFrom", activeSessionDetails.getConvertFrom());
		        	mySession.setAttribute("convertTo", activeSessionDetails.getConvertTo());
		        	// May itself forward to the error page, after which the closing tags below are
		        	// still written to the same writer.
		        	connectToHost(request, response, activeSessionDetails);
	
	            } catch (Exception eError) { // error when connecting to host -> error page
	                mySession.setAttribute("ERRORMESSAGE", eError.toString());
	                getServletConfig().getServletContext().getRequestDispatcher("/errorPage.jsp").forward(request, response);
				    return;
	            }

   
            
            out.write("\n");
            out.write("    </body>\n");
            out.write("</html>\n");

            out.write("\n");
        } catch (Exception ex) {
            // Exceptions outside the connect block are only printed to standard output; finally
            // closes the writer in every case, including after a forward.
            System.out.println("Exception: " + ex.toString());
        } finally { 
            out.close();
        }
    }

	/**
	 * Handles the HTTP <code>GET</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
	        throws ServletException, IOException {
	    // GET and POST run the same code, so the logon parameters can come from either a query
	    // string or a form body.
	    processRequest(request, response);
	}

	/**
	 * Handles the HTTP <code>POST</code> method.
	 * 
	 * @param request
	 *            servlet request
	 * @param response
	 *            servlet response
	 * @throws ServletException
	 *             if a servlet-specific error occurs
	 * @throws IOException
	 *             if an I/O error occurs
	 */
	@Override
	protected void doPost(HttpServletRequest request,
	        HttpServletResponse response) throws ServletException, IOException {
	    processRequest(request, response);
	}

	/**
	 * Returns a short description of the servlet.
	 * 
	 * @return a String containing servlet description
	 */
	@Override
	public String getServletInfo() {
	    return "Short description";
	}

	/**
	 * Finishes the head that processRequest opened with the client script and stylesheets, then
	 * opens the body, whose onload passes the connection key and display settings to
	 * runLoadScript. The build revision is appended as ?ver= to each resource URL, so a new
	 * revision changes the URL and browsers fetch fresh files; a revision text of r7, for example,
	 * gives resources/3270.css?ver=r7.
	 */
	private void writeHTMLHeader(PrintWriter out, SessionData activeSessionDetails,
			NaturalUnicodeSJBLocalBusiness natConnection) {

		boolean showPFkeys = activeSessionDetails.getShowPFKeyNumbers();
		String doubleClickBehavior = activeSessionDetails
				.getDoubleClickBehavior();
		// Uses the same getter as showPFkeys, turned into a string, so those two runLoadScript
		// arguments always carry the same value.
		String showPFKeyNumbers = String.valueOf(activeSessionDetails
				.getShowPFKeyNumbers());
		String checkNumFields = String.valueOf(activeSessionDetails
				.getCheckNumFields());
		String autoSkip = String.valueOf(activeSessionDetails.getAutoSkip());
		
		BuildRevision rev = new BuildRevision(getServletConfig()
				.getServletContext());
				
		out.write("\n");

		out.write("<script src=\"scripts/natunicscript.js?ver="
				+ rev.getRevisionText() + "\"></script>\n");

		out.write("<link rel=\"stylesheet\" href=\"");

		out.write("resources/3270.css?ver="
				+ rev.getRevisionText());
		out.write("\" type=\"text/css\" ></link>\n");

		out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model2.css?ver="
				+ rev.getRevisionText()
				+ "\" type=\"text/css\" ></link>\n");
		out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model3.css?ver="
				+ rev.getRevisionText()
				+ "\" type=\"text/css\" ></link>\n");
		out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model4.css?ver="
				+ rev.getRevisionText()
				+ "\" type=\"text/css\" ></link>\n");
		out.write("<link rel=\"stylesheet\" href=\"resources/tmodels/model5.css?ver="
				+ rev.getRevisionText()
				+ "\" type=\"text/css\" ></link>\n");
		// This sheet applies only when the page is printed, because of media="print".
		out.write("<link rel=\"stylesheet\" href=\"resources/nwoprint.css?ver="
				+ rev.getRevisionText()
				+ "\" type=\"text/css\" media=\"print\"></link>\n");
		
		out.write(" </head>\n");

		// The argument order is 'webio', the connection key, an empty string, double-click
		// behaviour, the two PF key flags, numeric field checking and auto skip; the client script
		// reads them by position.
		out.write("<body onload=\"runLoadScript('webio','");
		out.print(natConnection.toString());
		out.print("', '', '" + doubleClickBehavior +
				"', '" + showPFkeys +
				"', '" + showPFKeyNumbers + 
				"', '" + checkNumFields + 
				"', '" + autoSkip); 

		// Keyboard events go to the client script, and onbeforeunload calls handleDisconnect when
		// the page is left.
		out.write("')\" onkeydown=\"checkKeyPress(event)\" onkeyup=\"checkKeyUp(event)\" onkeypress=\"return isNumeric(event)\" onhelp=\"cancelHelp()\" onbeforeunload=\"handleDisconnect();\" >\n");


	}
}
