package com.zallador.natural.unicode.web;

import com.zallador.natural.unicode.logging.NWOLogger;
import com.zallador.natural.unicode.logging.NatLogger;
import com.zallador.natural.unicode.utilities.NUScreenDefs;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.jdom.Document;
import org.jdom.input.SAXBuilder;
import org.jdom.output.DOMOutputter;

/***********************************************************************
 * 
 * Natural Unicode Client Command Servlet
 * 
 ***********************************************************************/

public class ClientCommand extends HttpServlet
{
   private final static NatLogger LOGGER = NatLogger.getLogger( ClientCommand.class.getName() );
    
   // class members
   // per request thread: getNatConnection sets it and processRequest reads it on the same thread
   private ThreadLocal<Boolean> bRemote = ThreadLocal.withInitial(() -> false);
   private TransformerFactory tFactory = TransformerFactory.newInstance();
   private Transformer transformer = null;
   private Transformer transformerC = null;
   /**
    * Guards transformer and transformerC, which all requests share; see transformScreen.
    */
   private final Lock transformerLock = new ReentrantLock();
   
   
   /*
    * Retrieves the connection, either through NjxConnection (when a sub session ID is given)
    * or from the HTTP session.
    */
   private NatUnicodeConnectionInterface getNatConnection(HttpServletRequest request) {

      NatUnicodeConnectionInterface natConnection = null;
      HttpSession mySession = request.getSession();
      String sessionID = request.getHeader("Session-ID");
      String subSessionID = request.getHeader("Subsession-ID");
      String modelID = request.getHeader("Model-ID");

      // A literal "null" header value is treated as an empty model ID.
      if ( modelID != null && modelID.equals("null")) modelID="";
      
      if ( subSessionID == null || subSessionID.length()==0) {
         // no sub session: the connection bean is stored in the HTTP session
         Object sessid = mySession.getAttribute(sessionID); 
         if ( sessid != null) {
            // Only session objects whose class name ends with NatUniBean are wrapped. Anything
            // else leaves the connection null.
            if ( sessid.getClass().getName().endsWith("NatUniBean")) {
               natConnection = new NatUniBeanConnection(sessid); 
            }
            // bRemote only changes when the session attribute exists. With no attribute it keeps
            // its previous value and null is returned.
            bRemote.set( false );
         }

      } else {
          // Every reflective failure is logged and leaves the connection null. processRequest then
          // answers with NjxConnection.getErrorCode().
          try
          {
              natConnection = NjxConnection.getNatConnection(sessionID,subSessionID,modelID);
          }
          catch ( ClassNotFoundException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
          catch ( NoSuchMethodException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
          catch ( IllegalAccessException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
          catch ( IllegalArgumentException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
          catch ( InvocationTargetException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
          catch ( NoSuchFieldException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
          catch ( InstantiationException ex )
          {
              LOGGER.log( Level.SEVERE, null, ex );
          }
         // Set even when the lookup above failed.
         bRemote.set(true);
      }
      
      return natConnection;
   
   }

   /**
    * Processes requests for both HTTP
    * <code>GET</code> and
    * <code>POST</code> methods.
    *
    * @param request servlet request
    * @param response servlet response
    * @throws ServletException if a servlet-specific error occurs
    * @throws IOException if an I/O error occurs
    */
      protected void processRequest(HttpServletRequest request, HttpServletResponse response)
          throws ServletException, IOException
   {
      NatUnicodeConnectionInterface natConnection = null;
      HttpSession mySession = request.getSession();
      // Encoding and content type are set before getOutputStream and match the UTF-8 bytes written
      // in finaliseXMLFile.
      response.setCharacterEncoding("UTF-8");
      response.setContentType("text/xml;charset=UTF-8");

      ServletOutputStream outputStream = response.getOutputStream();

      // default response code
      String responseCode = "1010";

      // get command ID to execute
         String sCommand = request.getHeader("NUCommand");
         // NUCommand must be present and numeric. Otherwise parseInt throws NumberFormatException
         // before any XML is written.
         int iCommandID = Integer.parseInt(sCommand);
         StringBuilder sOutputFile = prepareXMLFile();


      // check that we have a session
      if (mySession != null)
      {
         natConnection = getNatConnection(request);

         if(natConnection != null)
         {
             final int GET_CURRENT_SCREEN = 1;
             final int POLL_SCREEN = 2;
             final int SEND_INPUT = 4;
             final int DISCONNECT = 5;
             final int REFRESH_SCREEN_UPDATE = 8;
             final int REFRESH_SCREEN_COPIE = 9;

            // Command IDs with no case here, such as 3, 6 or 7, return an empty payload with the
            // default code 1010.
            switch (iCommandID) {

                case GET_CURRENT_SCREEN:
                   // Set screen updating flag (used for Screenshots).
                   natConnection.webIOScreenUpdateStart();

                   // retrieve any natural message / logon message from session with initial download for these
                    Object oNatMessage = mySession.getAttribute("NATMESSAGE");
                    if (oNatMessage != null)
                    {
                        response.setHeader("NUNatMessage", oNatMessage.toString());
                    }

                    String logonMessage = (String)mySession.getAttribute("LOGONMESSAGE");
                    if (logonMessage != null && logonMessage.length() > 0)
                    {
                        response.setHeader("NULogonMessage", logonMessage);
                    }

                    // Get the current screen definition from Natural
                    responseCode = addCurrentScreen(request, sOutputFile, natConnection, response,
                            true, bRemote.get(), bRemote.get(), false);


                   // 1004 means addCurrentScreen took the disconnect path. The update flag is then
                   // left as it is and only reset for other codes.
                   if (!responseCode.equals("1004")){
                       // Reset screen updating flag.
                       natConnection.webIOScreenUpdateEnd();
                   }

                   break;
               case POLL_SCREEN:
                   // Check for a screen without blocking
                   responseCode = addCurrentScreen(request, sOutputFile, natConnection, response,
                           false, false, bRemote.get(), false);
                   break;
               case REFRESH_SCREEN_UPDATE:
                   try {
                       // If refreshScreen throws, responseCode keeps the default 1010. The payload
                       // stays empty, because appending only happens after the transform.
                       responseCode = refreshScreen(request, natConnection, response, sOutputFile, false, false);
                   } catch (Exception e) {
                      e.printStackTrace();
                   }
                   break;
               case REFRESH_SCREEN_COPIE:
                   try {
                       responseCode = refreshScreen(request, natConnection, response, sOutputFile, false, true);
                   } catch (Exception e) {
                      e.printStackTrace();
                   }
                   break;
               case SEND_INPUT:
                   natConnection.webIOScreenUpdateStart();

                   //perform screen input
                   responseCode = handleScreenInput(sOutputFile, natConnection, request,
                           response, bRemote.get());
                   if (!responseCode.equals("1004")){
                       // Reset screen updating flag.
                       natConnection.webIOScreenUpdateEnd();
                   }
                   break;

               case DISCONNECT:
                   // handleDisconnect calls disconnectFromHost again and then remove(). It reads
                   // the disconnection message and code after this first disconnect.
                   natConnection.disconnectFromHost();
                   // Get Disconnection message and perform disconnect
                   responseCode = handleDisconnect(sOutputFile, natConnection, request, response);
                   break;
           }
         }
         else
         {
               // No connection could be obtained, so the code comes from NjxConnection.
               responseCode = NjxConnection.getErrorCode();
         }
      }
      else
      {
         // no Session so warn Natural client
         responseCode = "1004";
      }

      // finish up with any final xml and send it back
      finaliseXMLFile(sOutputFile, outputStream, responseCode, response);
   }

   /**
    * Generate XML header, etc
    *
    * @return StringBuilder with header
    */
   private StringBuilder prepareXMLFile()
   {
      // This is only an initial capacity; the builder grows as screens require.
      StringBuilder sTempStr = new StringBuilder(10240);
      sTempStr.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
      sTempStr.append("<nu:natuniresponse xmlns:nu=\"http://www.zallador.com/mtc/nu\">");
      // This payload element is left open on purpose. refreshScreen may append to it and split it,
      // and finaliseXMLFile closes it.
      sTempStr.append("<nu:payload index=\"0\">");

      return(sTempStr);
   }

   /**
    * Finish off the XML
    *
    * @param sOutputFile contains current xml built up
    * @param outputStream to send xml back to Natural client
    * @param responseCode to indicate success or not
    * @param response to set response headers
    * @throws ServletException
    * @throws IOException
    */
   private void finaliseXMLFile(StringBuilder sOutputFile, ServletOutputStream outputStream,
       String responseCode, HttpServletResponse response)
       throws ServletException, IOException
   {
      sOutputFile.append("</nu:payload>");
      sOutputFile.append("</nu:natuniresponse>");

      // The header is set before the body is written. Once the stream is written and closed, the
      // response is committed and headers can no longer change.
      response.setHeader("NUResponse", responseCode);

      try
      {
          byte[] byteArray = sOutputFile.toString().getBytes("UTF-8");
          outputStream.write( byteArray );
      }
      catch(Exception eExcep)
      {
         LOGGER.logSevereException(this.getClass().getName(), "finaliseXMLFile", eExcep);
      }

      // Closing commits the response, so nothing may be written to it after this.
      outputStream.close();
   }
   
   private Transformer getTransformer(boolean copieable)
   {
       // copieable selects the stylesheet loaded from usertransunic.xsl or transunic.xsl.
       if ( copieable ) return transformerC;
       return transformer;
   }
   
   private StringWriter transformScreen(HttpServletRequest request, HttpSession mySession, String sStringInput, boolean copieable) throws Exception {
       
        // External entities are not resolved, so parsing the screen XML cannot pull in outside
        // files or URLs.
        SAXBuilder builder = new SAXBuilder();
        // do not resolve external entities
        builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Document doc = builder.build( new StringReader(sStringInput) );
        
        StringWriter sStringOutput = new StringWriter();
        StreamResult result = new StreamResult( sStringOutput );

        
        DOMOutputter output = new DOMOutputter();
        org.w3c.dom.Document dom = output.output( doc );
        
        // Transformer parameters stay set across transform calls, so both parameters are always
        // set, using "" when the session has none. Otherwise an earlier request's values would
        // carry over.
        String convertFrom = ( String ) mySession.getAttribute( "convertFrom" );
        if ( convertFrom == null )
        {
            convertFrom = "";
        }


        String convertTo = ( String ) mySession.getAttribute( "convertTo" );
        if ( convertTo == null )
        {
            convertTo = "";
        }
        
        // The lock covers both setParameter calls and the transform. One servlet instance serves
        // concurrent requests, and a JAXP Transformer is not thread-safe. Without the lock, one
        // request could run with another request's convert_from/convert_to values.
        transformerLock.lock();
        try {
            Transformer myTransformer = getTransformer(copieable);
            myTransformer.setParameter("convert_from", convertFrom);
            myTransformer.setParameter("convert_to", convertTo);
            myTransformer.transform( new DOMSource( dom ), result );
        } finally {
            transformerLock.unlock();
        }
        return sStringOutput;
   }
   

   private String refreshScreen(HttpServletRequest request, NatUnicodeConnectionInterface natConnection, HttpServletResponse response, 
                                StringBuilder sOutputFile, boolean firstScreen, boolean copieableScreen) throws Exception{
       
        String responseCode = "1001";
        
        HttpSession mySession = request.getSession();
        
        NUScreenDefs nuScreenDefs = natConnection.getCurrentScreen();
        
        // In asynch mode the code is 1003 and an acknowledgement is sent if one is expected. A
        // non-null current screen is still written out below.
        if (natConnection.getAsynchModeFlag()) {
            responseCode = "1003";
            
            if (natConnection.getAsynchAck())
                natConnection.sendAsynchAckFlag();
            
        } else {
            
            if (natConnection.isRichScreen()) {
                
                // A rich screen outside the first request gives 1007 but still writes any current
                // screen. On the first request the last Web I/O screen replaces it.
                if (!firstScreen) {
                    responseCode = "1007";
                } else {
                    nuScreenDefs = natConnection.getLastWebIOScreen();
                }
            }
        }
            
        // With no screen, no screen headers are set and the payload stays empty.
        if (nuScreenDefs == null) return responseCode;

        // Set response headers.
        response.setHeader("NUWindowHeader", Integer.toString(nuScreenDefs.getWindowID()));

        if (natConnection.getRTLFlag()) {
            response.setHeader("NURTLHeader", "rtl");
        } else {
            response.setHeader("NURTLHeader", "ltr");
        }

        response.setHeader("NUScreenRows", Integer.toString(nuScreenDefs.getScreenRows()));
        response.setHeader("NUScreenCols", Integer.toString(nuScreenDefs.getScreenCols()));
          
        // Transformer XSL
        StringWriter sStringOutput = transformScreen(request, mySession, nuScreenDefs.getScreen(), copieableScreen);
        
        String workingString = sStringOutput.getBuffer().toString();
        
        LOGGER.finer("XML from host: " + nuScreenDefs.getScreen() );
        LOGGER.finest("Transformed webio output: " + workingString );
        LOGGER.finer("XML from host(formatted): " + nuScreenDefs.getScreen().replaceAll("<","\n<").replaceAll("\n</","</"));
        LOGGER.finest("Transformed webio output(formatted): " + sStringOutput.getBuffer().toString().replaceAll("\n","").replaceAll("<","\n<").replaceAll("\n</","</"));
        
        // Each payload takes 512 characters before escaping (511 where the 512th would be the first
        // half of a surrogate pair). For 1100 characters, payload 0 gets 0-511, payload 1 gets
        // 512-1023 and payload 2 gets 1024-1099. remains goes 1100, 588, 76, 0. A length of exactly
        // 512 or 1024 opens no trailing empty payload. An empty result leaves payload 0 empty.
        int startPoint = 0;
        int increase = 512;
        int remains = workingString.length();
        int endPoint = 0;
        int currPayload = 0;
        
        // Split the escaped output into payloads of 512 characters
        while ( remains > 0 ) {
            if (remains < increase) {
                // We have less than 512 characters remaining
                endPoint = workingString.length();
            } else {
                endPoint = startPoint + increase;
                // a surrogate pair is not cut: its first half opens the next payload
                if (remains > increase && Character.isHighSurrogate(workingString.charAt(endPoint - 1))) {
                    endPoint--;
                }
            }
            
            String procString = workingString.substring( startPoint, endPoint );
            // Each chunk is escaped after splitting, so an entity is never cut across a payload
            // boundary. The transformed XML travels as escaped text, not as child elements.
            String escString = escapeText( procString );
            
            sOutputFile.append(escString);
            
            if (remains > increase) {
                // Still more than 512 characters remaining, so close current payload and open a new one
                currPayload++;
                // Indexes continue from the index="0" payload opened in prepareXMLFile. The last
                // payload opened here is closed by finaliseXMLFile.
                sOutputFile.append( "</nu:payload><nu:payload index=\"" + currPayload + "\">" );
                
                remains = remains - (endPoint - startPoint);
                
                startPoint = endPoint;
                
            } else {
                remains = 0;
            }
        }
        
        return responseCode;
   }

   /**
    * Get the current screen & output xml to file<br>
    * this is then forwarded to Natural client
    *
    * @param request contains a session object which holds the instance of
    * the NatUnicodeConnection attribute
    * @param sOutputFile to store xml
    * @param natConnection for access to Natural
    * @param response used to set the screen response headers
    * @param bBlockForScreen block until a screen arrives
    * @param bCheckFirstScreen check if we are just waiting for 1st screen
    * @param bNJXSession true = Natural for Ajax ; false = Natural WebI/O
    * @return responseCode to indicate success or not
    *
    */
   private String addCurrentScreen(HttpServletRequest request,
                                   StringBuilder sOutputFile,
                                   NatUnicodeConnectionInterface natConnection,
                                   HttpServletResponse response,
                                   boolean bBlockForScreen,
                                   boolean bCheckFirstScreen,
                                   boolean bNJXSession,
                                   boolean copieableScreen)
   {
      // Codes are 1001 for a screen, 1002 for a status other than 1 to 4, 1004 for a disconnect
      // and 1005 for an exception.
      String responseCode = "1001";

      try
      {
         HttpSession mySession = request.getSession();

         // simulate good status before checking against connection (Optimize the FIRST_SCREEN request)
         int iStatus = 1;        

         int timeout = 20; // 20 seconds by default

         // Do not check for connection status if the FIRST screen is being waited / retrieved !
         if (!bCheckFirstScreen) {         

            // Get timeout from session object.
            String timeOutStr = (String) mySession.getAttribute("serverTimeout");

            if (timeOutStr != null){
               // serverTimeout is read as seconds. A non-numeric value throws
               // NumberFormatException, which the catch turns into 1005.
               timeout = Integer.parseInt(timeOutStr);
            }

            iStatus = natConnection.checkStatus(bBlockForScreen,timeout);
           
         }

         // only return a screen if we have one to return
         if (iStatus == 1)
         {
            responseCode = refreshScreen(request, natConnection, response, sOutputFile, bCheckFirstScreen, copieableScreen);
         }
         else if (iStatus == 2 ||
                  iStatus == 3 ||
                  iStatus == 4){

            responseCode = "1004";

            // Get application specific Disconnection message if any (else empty)
            String disconnectMessage = "";

            // status 4: client timeout
            if (iStatus == 4){

               // Set correct message (taking care of client type)
               if (bNJXSession) {
                  disconnectMessage = "Natural for Ajax client timeout reached. ";
               } else {
                  disconnectMessage = "Natural Web I/O client timeout reached. ";
               }

               // For example, with the default the message is "Natural for Ajax client timeout
               // reached. Timeout was set to 20 seconds. ".
               disconnectMessage = disconnectMessage + "Timeout was set to "+ timeout + " seconds. ";

               // Save timeout message in the connection bean (could be retrieved later).
               natConnection.setDisconnectionMessage(disconnectMessage);

            } else {

               disconnectMessage = natConnection.getDisconnectionMessage();

            }

            LOGGER.log(Level.FINE, "Disconnect. Status = {0} disconnect message: {1}" ,new Object[] {iStatus, disconnectMessage});

            // Retrieve disconnect code
            int disconnectCode =   natConnection.getDisconnectCode();

            // Disconnect from host (connection still exists)
            natConnection.disconnectFromHost();

            // remove() is only called for Web I/O connections. Sub-session connections are only
            // disconnected.
            if (!bNJXSession) natConnection.remove();  // connection not used anymore : remove it

            // Set the disconnection (error) message in the session object.
            if (disconnectMessage.length()>0) {
               mySession.setAttribute("DISCONNECT_MESSAGE", disconnectMessage);
            } else {
               // An empty message is never stored; the default text is used instead.
               mySession.setAttribute("DISCONNECT_MESSAGE", "Host has disconnected" );  // default value, do not store empty messages
            }

            // Set the disconnection code in the session object.
            mySession.setAttribute("DISCONNECT_CODE", disconnectCode );
         }
       else{
            responseCode = "1002";
         }
      }
      catch(Exception eExcep)
      {
         responseCode = "1005";

         LOGGER.logWarnException(this.getClass().getName(), "addCurrentScreen", eExcep);

         // A null exception message is appended as the text "null".
         sOutputFile.append(escapeText(String.valueOf(eExcep.getMessage())));
      }

      return(responseCode);
   }

   /**
    * responsible for passing input back to the Natural side
    *
    * @param sOutputFile used for sending response back to Natural client
    * @param natConnection used for Natural processing
    * @param request contains type of input to perform and any session data
    * @param response used to send response back in
    * @param bNJXSession true = Natural for Ajax ; false = Natural WebI/O
    * @throws IOException
    * @return responseCode to indicate success or not
    */
   private String handleScreenInput(StringBuilder sOutputFile,
                                    NatUnicodeConnectionInterface natConnection,
                                    HttpServletRequest request,
                                    HttpServletResponse response, boolean bNJXSession) throws IOException

   {
      String responseCode = "1001";

      // Are we waiting on an ack?, then don't screen input
      if (natConnection.getAsynchModeFlag())
      {
         // While an acknowledgement is pending, the request body is not read and nothing is sent
         // to the host.
         responseCode = "1008";
      }
      else
      {
         // We are sending data to the host
         int lengthOfBuffer = request.getContentLength();
         // a missing or empty content length still needs a usable read buffer
         int bufferSize = lengthOfBuffer > 0 ? lengthOfBuffer : 4096;
         byte buffer[] = new byte[bufferSize];
         ServletInputStream inputStream = request.getInputStream();

         ByteArrayOutputStream output = new ByteArrayOutputStream( bufferSize );

         int readBytes = -1;

         // Reading runs until end of stream whatever the content length says. bufferSize is only
         // the chunk size, for example 4096 when the length is -1 or 0.
         while ( (readBytes = inputStream.read( buffer, 0, bufferSize )) != -1 ) {
             output.write( buffer, 0, readBytes );
         }

         // The body is decoded only after all bytes are collected. A multi-byte UTF-8 character
         // split across two reads is therefore decoded whole.
         String sAjaxXML = output.toString( "UTF-8" );
         LOGGER.finer( "XML input screen " + sAjaxXML );
         LOGGER.finer( "XML input screen(formatted) " + output.toString("UTF-8").replaceAll(">",">\n").replaceAll("</","\n</").replaceAll("\n</","</" ) );

         // Send the screen data(XML).
         natConnection.screenInput( sAjaxXML );

         // After input it blocks for the next screen, and the connection status is always checked.
         responseCode = addCurrentScreen(request, sOutputFile, natConnection, response,
                 true, false, bNJXSession, false);
      }

      return(responseCode);
   }


   /**
    * called when a disconnect is done from the Natural client directly
    * this is in response to a disconnect being initiated from the user
    *
    * @param sOutputFile to store xml
    * @param natConnection NatUnicodeConnection for access to Natural
    * @param request holds the session in which the disconnection message and code are stored
    * @param response in from client request
    * @return responseCode to indicate success or not
    */
   private String handleDisconnect(StringBuilder sOutputFile,
                                   NatUnicodeConnectionInterface natConnection,
                                   HttpServletRequest request,
                                   HttpServletResponse response)
   {
      String responseCode = "1006";

      try
      {
         // With a null connection the default message and code 0 are stored. processRequest only
         // calls this with a non-null connection.
         String disconnectMessage = "Host has disconnected";
          
         int disconnectCode = 0; 

         if (natConnection != null) {

            // Get application specific Disconnection message if any (else empty)
            disconnectMessage = natConnection.getDisconnectionMessage();

            disconnectCode =   natConnection.getDisconnectCode();

            natConnection.disconnectFromHost();
            natConnection.remove();
         }

         HttpSession mySession = request.getSession();

         // An empty message leaves any earlier DISCONNECT_MESSAGE in the session unchanged. The
         // code is always overwritten.
         if (disconnectMessage.length()>0)
            mySession.setAttribute("DISCONNECT_MESSAGE", disconnectMessage );
         
         mySession.setAttribute("DISCONNECT_CODE", disconnectCode);
      }
      catch(Exception eExcep)
      {
         responseCode = "1005";

         LOGGER.logWarnException(this.getClass().getName(), "handleDisconnect", eExcep);

         sOutputFile.append(escapeText(String.valueOf(eExcep.getMessage())));
      }

      return(responseCode);
   }

   @Override
   public void init(ServletConfig config) throws ServletException {
      super.init(config);

      ServletContext context = config.getServletContext();
      NWOLogger.reload(context);

      try {
         // A user stylesheet in WEB-INF takes precedence over the default one. Any failure
         // building either transformer makes the servlet unavailable.
         InputStream xsltStream = context.getResourceAsStream("/WEB-INF/usertransuni.xsl");
         if (xsltStream == null){
            xsltStream = context.getResourceAsStream("/WEB-INF/transuni.xsl");
            LOGGER.info("Reading transuni.xsl");
         } else {
            LOGGER.info("Reading usertransuni.xsl");
         }
         StreamSource stylesource = new StreamSource(xsltStream);
         transformer = tFactory.newTransformer( stylesource);
         xsltStream = context.getResourceAsStream("/WEB-INF/usertransunic.xsl");
          if (xsltStream == null){
            xsltStream = context.getResourceAsStream("/WEB-INF/transunic.xsl");
            LOGGER.info("Reading transunic.xsl");
         } else {
            LOGGER.info("Reading usertransunic.xsl");
         }
         stylesource = new StreamSource(xsltStream);
         transformerC = tFactory.newTransformer( stylesource);
      } catch (Exception ex) {
         LOGGER.logWarnException(this.getClass().getName(), "init", ex);
         throw new UnavailableException(ex.toString());
      }
   }

   // <editor-fold defaultstate="collapsed" desc="HttpServlet methods. Click on the + sign on the left to edit the code.">
   /**
    * Handles the HTTP
    * <code>GET</code> method.
    *
    * @param request servlet request
    * @param response servlet response
    * @throws ServletException if a servlet-specific error occurs
    * @throws IOException if an I/O error occurs
    */
   @Override
   protected void doGet(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException
   {
      // GET and POST are handled identically.
      processRequest(request, response);
   }

   /**
    * Handles the HTTP
    * <code>POST</code> method.
    *
    * @param request servlet request
    * @param response servlet response
    * @throws ServletException if a servlet-specific error occurs
    * @throws IOException if an I/O error occurs
    */
   @Override
   protected void doPost(HttpServletRequest request, HttpServletResponse response)
       throws ServletException, IOException
   {
      processRequest(request, response);
   }

   /**
    * Returns a short description of the servlet.
    *
    * @return a String containing servlet description
    */
   @Override
   public String getServletInfo()
   {
      return "Short description";
   }// </editor-fold>

   /**
    * Escape the text
    * need the following:<br>
    * '         &apos;<br>
    * &         &amp;<br>
    * "         &quot;<br>
    * &lt;      &lt;<br>
    * &gt;      &gt;<br>
    *
    * control characters below 0x20 are encoded, except \t, 0x10 and 0x13 which are kept
    * and \r and \n which are dropped
    */
   private String escapeText(String sText)
   {
      int iStrLen = sText.length();

      StringBuilder sEscapedText = new StringBuilder(iStrLen);

      for( int iCharLoop=0; iCharLoop < iStrLen; iCharLoop++)
      {
         char chTest = sText.charAt(iCharLoop);

         switch(chTest)
         {
            case '<':
               sEscapedText.append("&lt;");
               break;
            case '>':
               sEscapedText.append("&gt;");
               break;
            case '"':
               sEscapedText.append("&quot;");
               break;
            case '&':
               sEscapedText.append("&amp;");
               break;
            case '\'':
               sEscapedText.append("&apos;");
               break;

            default:
               // Characters from 32 upward, including non-ASCII, pass through unchanged. They are
               // encoded as UTF-8 in finaliseXMLFile.
               if (chTest < 32) {

                  switch(chTest) {
                     case '\t':
                     case '\u0010':
                     case '\u0013':

                        sEscapedText.append(chTest);  // control characters must be readded to the stream !!
                        break;

                     case '\r':
                     case '\n':
                        // line breaks are dropped
                        break;

                     default:

                       sEscapedText.append("&#x");
                       sEscapedText.append(Integer.toHexString(chTest));
                       sEscapedText.append(';');

                  }
               } else {
                  sEscapedText.append(chTest);
               }
         }
      }

      return(sEscapedText.toString());
   }
}
