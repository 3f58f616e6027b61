// Versions and data sources: the current version's data source and the urls of f=DNA.0103.
var page = { datasourceId: '$!datasourceId', dataSourceUrl: 'getDateSource.ajax?f=DNA.0103.getDateSource',
	snapshotUrl: 'insertDataTable.ajax?f=DNA.0103.insertDataTable', versionsUrl: 'listVersionNum.ajax?f=DNA.0103.listVersionNum',
	treeUrl: 'dataSourceTreeStore.ajax?f=DNA.0301.dataSourceTreeStore', wipeUrl: 'deleteTableInfo.ajax?f=DNA.0103.deleteTableInfo' };
