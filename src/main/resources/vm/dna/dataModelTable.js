// Table form of the data model: its lookups and the table urls of f=DNA.0301.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var tableForm = { isManager: '$!isManager', query: '$!page_dataModelQuery', closable: '$!closableFlag', versionId: '$!versionId',
	tableLayer: '$!tableLayer', obj: #if($objData)$objData#{else}null#end, tables: #kv($tableData), tableLayers: #kv($tableLayerData),
	tableOrigins: #kv($tableOriginData), supplyAbilitys: #box($supplyAbilityData), supplyModes: #kv($supplyModeData),
	calibers: #kv($caliberData), storageFreqs: #kv($storageFreqData), ssIdBoxes: #box($chexkBoxSsIdData), flags: #kv($flagData),
	ssIds: #kv($ssIdData), faceStatus: #kv($faceStatusData), dictItems: #kv($dictItemData), busSsIds: #kv($busSsIdData),
	listUrl: 'getTableInfoList.ajax?f=DNA.0301', getUrl: 'getTableInfo.ajax?f=DNA.0301', existsUrl: 'existsTableInfo.ajax?f=DNA.0301',
	saveUrl: 'updateTableInfo.ajax?f=DNA.0301', deleteUrl: 'deleteTableInfo.ajax?f=DNA.0301', treeUrl: 'getTableTree.ajax?f=DNA.0301',
	versionUrl: 'getVersionList.ajax?f=DNA.0301', readDbUrl: 'getDbTableInfo.ajax?f=DNA.0301', rereadUrl: 'updateDbTableInfo.ajax?f=DNA.0301',
	byNameUrl: 'getTableInfoByName.do?f=DNA.0301', exportUrl: 'dataModelExport.do?f=DNA.0301' };
