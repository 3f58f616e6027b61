// What-if view of a warning plan (f=DNA.0606): the plans, the flagged values and the charts with their warning lines.
var page = { planTreeUrl: 'getIndexTreeModel.ajax?f=DNA.0605', listUrl: 'getWarningViewDataList.ajax?f=DNA.0606',
	objectTypeUrl: 'getObjectType.ajax?f=DNA.0606', compareDataDateUrl: 'compareDataDate.do?f=DNA.0606',
	compareObjectUrl: 'compareObject.do?f=DNA.0606' };
