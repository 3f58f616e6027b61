// Field grid of the data model: its lookups and the field urls of f=DNA.0301.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var fieldGrid = { isManager: '$!isManager', versionId: '$!versionId', supplyAbilitys: #box($supplyAbilityData), flags: #kv($flagData),
	faceStatus: #kv($faceStatusData), dictItems: #kv($dictItemData), busSsIds: #kv($busSsIdData),
	listUrl: 'getFieldInfoList.ajax?f=DNA.0301', tableFieldsUrl: 'getFieldByParam.ajax?f=DNA.0301', addUrl: 'addDnaFieldInfo.ajax?f=DNA.0301',
	saveUrl: 'updateDnaFieldInfo.ajax?f=DNA.0301', deleteUrl: 'deleteFieldInfo.ajax?f=DNA.0301', batchUrl: 'batchUpdateFieldInfo.ajax?f=DNA.0301',
	dictUrl: 'getDictionaryByTypeId.ajax?f=DNA.0301', busTableUrl: 'getBusTableName.ajax?f=DNA.0301', busFieldUrl: 'getBusFieldName.ajax?f=DNA.0301',
	compareUrl: 'compareVersionInfo.ajax?f=DNA.0301', downloadUrl: 'downloadFile.ajax?f=DNA.0301' };
