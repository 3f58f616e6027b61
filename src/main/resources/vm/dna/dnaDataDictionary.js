// Data dictionary page: business systems and dictionary types, and the urls of f=DNA.0105.*.
var page = { busSsIds: $busSsIds, dataDictType: $dataDictType, root: 'list', total: 'count',
	listUrl: 'getDataDictionary.ajax?f=DNA.0105.getDataDictionary',
	typeListUrl: 'dnaDataDictionaryTypeList.ajax?f=DNA.0105.dnaDataDictionaryTypeList',
	addUrl: 'addDataDictionary.ajax?f=DNA.0105.addDataDictionary',
	updateUrl: 'updateDataDictionary.ajax?f=DNA.0105.updateDataDictionary',
	deleteUrl: 'deleteDataDictionary.ajax?f=DNA.0105.deleteDataDictionary' };
