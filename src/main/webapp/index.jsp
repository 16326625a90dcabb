<%@ page contentType="text/html;charset=UTF-8"
         import="com.zallador.natural.unicode.config.NUSessionDetails, com.zallador.natural.unicode.config.SessionData" %>
<%-- The logon page: fills the logon details (session attribute logonDetails) and runs the NwoSession servlet. --%>
<jsp:useBean id="logonDetails" class="com.zallador.natural.unicode.web.StoredData" scope="session"/>
<% if (request.getParameter("logon") != null) { %>
<jsp:setProperty name="logonDetails" property="*"/>
<jsp:forward page="/NwoSession"/>
<% }
    NUSessionDetails sessionDetails = new NUSessionDetails(application);
    sessionDetails.createSessionDetails();
%>
<!DOCTYPE html>
<html>
<head>
    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
    <title>Natural Logon</title>
    <link rel="stylesheet" href="resources/3270.css" type="text/css">
</head>
<body>
    <h1>Natural Logon</h1>
    <form id="logon" method="post" action="index.jsp">
        <table>
            <tr><td><label for="connectionID">Session</label></td>
                <td><select id="connectionID" name="connectionID">
                    <option value="-1">None: give the server below</option>
<%  SessionData entry;
    for (int i = 0; (entry = sessionDetails.getSessionArrayEntry(i)) != null; i++) { %>
                    <option value="<%= i %>"><%= entry.getSessionId().replace("&", "&amp;").replace("<", "&lt;") %></option>
<%  } %>
                </select></td></tr>
            <tr><td><label for="serverAddress">Server</label></td><td><input id="serverAddress" name="serverAddress"></td></tr>
            <tr><td><label for="serverPort">Port</label></td><td><input id="serverPort" name="serverPort"></td></tr>
            <tr><td><label for="username">User</label></td><td><input id="username" name="username"></td></tr>
            <tr><td><label for="password">Password</label></td><td><input id="password" name="password" type="password"></td></tr>
            <tr><td><label for="newPassword">New password</label></td><td><input id="newPassword" name="newPassword" type="password"></td></tr>
            <tr><td><label for="natapp">Program</label></td><td><input id="natapp" name="natapp"></td></tr>
            <tr><td><label for="parameters">Parameters</label></td><td><input id="parameters" name="parameters"></td></tr>
        </table>
        <input id="logonButton" type="submit" name="logon" value="Logon">
    </form>
    <p>Values that the chosen session configures are taken from the configuration.</p>
</body>
</html>
