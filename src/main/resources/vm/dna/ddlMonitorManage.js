// Monitored tables page: the subsystems a table can be monitored for.
var page = { ssIds: [#foreach($s in $subsystemSsId)'$s.SSID',#end], listUrl: 'ddlMonitorManageList.ajax?f=DNA.0000' };
