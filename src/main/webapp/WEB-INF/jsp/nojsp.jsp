<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>DNA</title>
<%@ include file="ext.jspf" %>
</head>
<body>
<script>${content}</script>
</body>
</html>
