<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>DNA</title>
<%@ include file="ext.jspf" %>
<script src="/webjars/highcharts/5.0.14/highcharts.js"></script>
</head>
<body>
<div id="container"></div>
<script>${content}</script>
</body>
</html>
