<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Error</title></head>
<body><p><%= request.getAttribute(com.renvalor.util.UserErrorUtil.ERROR_MSG) %></p></body>
</html>
