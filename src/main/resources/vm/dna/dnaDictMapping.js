// Dictionary mapping page: the lookups, and the urls of f=DNA.0104.*.
var page = { busSsId: $busSsId, dnaDictinaryType: $dnaDictinaryType, ssIds: $ssIds, dictionaryType: $dictionaryType,
	listUrl: 'listDictMapping.ajax?f=DNA.0104', root: 'list', total: 'count',
	dictionaryUrl: 'getDictionaryByType.ajax?f=DNA.0104.getDictionaryByType',
	dataDictionaryUrl: 'getDataDictionaryByType.ajax?f=DNA.0104.getDataDictionaryByType',
	saveUrl: 'addOrUpdateDictMapping.ajax?f=DNA.0104.addOrUpdateDictMapping',
	deleteUrl: 'deleteDictMapping.ajax?f=DNA.0104.deleteDictMapping',
	exportUrl: 'exportExcel.ajax?f=DNA.0104.exportExcel', importUrl: 'importExcel.do?f=DNA.0104.importExcel' };
