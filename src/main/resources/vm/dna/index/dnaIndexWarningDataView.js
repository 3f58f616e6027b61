// Stored warnings (f=DNA.0607): the list, and the indexes and objects to filter it by.
var page = { listUrl: 'getWarningDataViewList.ajax?f=DNA.0607', root: 'list', total: 'total',
	indexUrl: 'getIndexList.ajax?f=DNA.0607', objectUrl: 'getObjectList.ajax?f=DNA.0607' };
