package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.config.BuildRevision;
import com.zallador.natural.unicode.logging.NatLogger;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.logging.Level;

import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class VersionInfo extends HttpServlet {

    private static final NatLogger LOGGER = NatLogger.getLogger(VersionInfo.class.getName());

    private static final String NWO_VERSION_NUMBER = "9.1.1";

    public static final String NWO_VERSION = "Natural Web I/O Interface client. Version "
            + NWO_VERSION_NUMBER;
    private static final String NJX_VERSION_INFO_CLASS =
            "com.zallador.natural.njx.natlogon.CommonConstants";

    /**
     * Get the NWO build revision.
     * 
     * @param request
     * @return the revision text
     */
    private String getRevision(HttpServletRequest request) {
        ServletContext context = request.getSession().getServletContext();
        return new BuildRevision(context).getRevisionText();
    }

    /**
     * Processes requests for both HTTP <code>GET</code> and <code>POST</code> methods.
     * 
     * @param request servlet request
     * @param response servlet response
     * @throws ServletException if a servlet-specific error occurs
     * @throws IOException if an I/O error occurs
     * 
     */
    protected void processRequest(HttpServletRequest request,
    HttpServletResponse response)
    throws ServletException, IOException {

    response.setContentType("text/xml;charset=UTF-8");
    
    PrintWriter out         = response.getWriter();
    String productInfo      = "Natural Web I/O " + NWO_VERSION_NUMBER;
    String productCode      = "NWO";
    String productVersion   = NWO_VERSION;

    Class<?> njxVersion = null;
    
    /*
     * Try to set the value for VERSION_INFORMATION from NJX class if present
     */
    try {
        njxVersion = Class.forName(NJX_VERSION_INFO_CLASS);
    } catch (ClassNotFoundException ex) {
    	LOGGER.fine("No class found: " + NJX_VERSION_INFO_CLASS 
    			+ " -> assume NWO installation");
    }
    
    if (njxVersion != null) {
    	try {
    		productInfo = (String)njxVersion.getDeclaredField("VERSION_INFORMATION").get(String.class);
    	} catch (NoSuchFieldException ex) {
    		LOGGER.log(Level.WARNING, "No such field exception: VERSION_INFORMATION: {0}", ex.getMessage());
    	} catch (SecurityException ex) {
    		LOGGER.log(Level.WARNING, "SecurityException: VERSION_INFORMATION: {0}", ex.getMessage());
    	} catch (IllegalArgumentException ex) {
    		LOGGER.log(Level.WARNING, "IllegalArgumentException: VERSION_INFORMATION: {0}", ex.getMessage());
    	} catch (IllegalAccessException ex) {
    		LOGGER.log(Level.WARNING, "IllegalArgumentException: VERSION_INFORMATION: {0}", ex.getMessage());
    	}
    }
    
    /*
     * Set productCode from productInfo
     */
    
    if (productInfo.contains("Ajax")) { // NJX case
    	productCode = "NJX";
    }
    
    /*
     * Update productVersion from productInfo (just take the last token)
     */
    String[] productStrings = productInfo.split(" ");
    productVersion = productStrings[productStrings.length-1];
    
    /*
     * Get build revision
     */
    String buildRev = getRevision(request);

    try {
        out.println("<?xml version=\"1.0\"?>");
        out.println("<chimera>");
        out.print("<version>");
        out.print("0x" + Integer.toHexString(67240193));
        out.println("</version>");
        out.println("<product>");
        	out.print("<infoString>");
        	out.print(productInfo);
        	out.println("</infoString>");

        	out.print("<productCode>");
        	out.print(productCode);
        	out.println("</productCode>");

        	out.print("<productVersion>");
        	out.print(productVersion);
        	out.println("</productVersion>");

        	out.print("<buildRevision>");
         	if (buildRev != null)
         		out.print(buildRev);
        	else
        		out.print("unknown");
          	out.println("</buildRevision>");
        out.println("</product>");
        out.println("</chimera>");
    } finally { 
        out.close();
    }
}

/**
* Handles the HTTP <code>GET</code> method.
* 
* @param request servlet request
* @param response servlet response
* @throws ServletException if a servlet-specific error occurs
* @throws IOException if an I/O error occurs
*/
@Override
protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
}

/**
* Handles the HTTP <code>POST</code> method.
* 
* @param request servlet request
* @param response servlet response
* @throws ServletException if a servlet-specific error occurs
* @throws IOException if an I/O error occurs
*/
@Override
protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
    processRequest(request, response);
}

/**
* Returns a short description of the servlet.
* 
* @return a String containing servlet description
*/
@Override
public String getServletInfo() {
    return "Returns product information in xml format";
}
}
