// DDL monitoring records page.
$onlineLogWindow
var page = { dataDate: '$dataDate', listUrl: 'ddlMonitorList.ajax?f=DNA.0000.ddlMonitorList' };
