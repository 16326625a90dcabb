<%@ page contentType="text/html;charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head>
    <meta http-equiv="Content-Type" content="text/html; charset=UTF-8">
    <title>Natural Session Error</title>
    <link rel="stylesheet" href="resources/3270.css" type="text/css">
</head>
<body>
    <h1>Natural Session Error</h1>
    <%-- ERRORMESSAGE holds HTML written by the NwoSession servlet --%>
    <div id="errorMessage"><%= session.getAttribute("ERRORMESSAGE") == null ? "" : session.getAttribute("ERRORMESSAGE") %></div>
    <p><a href="./">Back to the logon page</a></p>
</body>
</html>
