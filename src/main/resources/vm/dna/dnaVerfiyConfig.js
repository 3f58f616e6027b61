// Verify rules page: the lists of the form and the rule, run and log endpoints.
$onlineLogWindow
var page = { tables: $infoListData, verifyDefines: $verifyDefineData, ssIds: $ssIdListData, flags: $flagListData, busSsIds: $busSsIdData,
	listUrl: 'getDnaVerifyConfig.ajax?f=DNA.0502', columnsUrl: 'getColumnByTableName.ajax?f=DNA.0508', runUrl: 'runVerifyCofigBySelectFlag.ajax?f=DNA.0511',
	logUrl: 'getDnaVerifyLog.ajax?f=DNA.0504' };
