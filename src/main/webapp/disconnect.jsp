<%@ page contentType="text/html;charset=UTF-8" %>
<%
    // DISCONNECT_MESSAGE is set by the ClientCommand servlet; it is plain text
    Object message = session.getAttribute("DISCONNECT_MESSAGE");
    String text = message == null ? "Host has disconnected" : message.toString();
%>
<!DOCTYPE html>
<html>
<head>
    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
    <title>Natural Session Ended</title>
    <link rel="stylesheet" href="resources/3270.css" type="text/css">
</head>
<body>
    <h1>Natural Session Ended</h1>
    <div id="disconnectMessage"><%= text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") %></div>
    <p><a href="./">Back to the logon page</a></p>
</body>
</html>
