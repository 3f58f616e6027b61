// Warning plans (f=DNA.0605): the object types, the plan tree, the editor and the write urls.
var page = { objectInfos: $objectInfos, treeUrl: 'getIndexTreeModel.ajax?f=DNA.0605', defineUrl: 'indexWaringDefine.do?f=DNA.0605',
	defineViewUrl: 'indexWaringDefineView.do?f=DNA.0605', addUrl: 'addContentWarningPlan.ajax?f=DNA.0605',
	updateUrl: 'updateWarningPlan.ajax?f=DNA.0605', deleteUrl: 'deleteWarningPlan.ajax?f=DNA.0605',
	existUrl: 'isExistWarningPlan.ajax?f=DNA.0605', objectRangeUrl: 'getObjectRange.ajax?f=DNA.0605',
	objectInfoUrl: 'getObjectInfoList.ajax?f=DNA.0605' };
