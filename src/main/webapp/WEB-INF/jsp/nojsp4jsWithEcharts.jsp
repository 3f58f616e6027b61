<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8"%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>DNA</title>
<%@ include file="ext.jspf" %>
<script src="/webjars/echarts/5.3.1/dist/echarts.min.js"></script>
<style>${before_content}</style>
</head>
<body>
<div id="main"></div>
<script>${jsContent}</script>
</body>
</html>
