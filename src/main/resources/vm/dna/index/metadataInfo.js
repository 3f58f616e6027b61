// Index metadata page: the type choices, and the list and write urls of f=DNA.0506.
var page = { metaType: $metaType, listUrl: 'getMetaList.ajax?f=DNA.0506', root: 'metas', total: 'total',
	addUrl: 'addMeta.ajax?f=DNA.0506', updateUrl: 'updateMeta.ajax?f=DNA.0506', deleteUrl: 'deleteMeta.ajax?f=DNA.0506' };
