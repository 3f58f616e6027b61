// Regulation documents, for download: the lookups and the urls of f=BSYS.0207.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var page = { ssId: '$!ssId', ssIdBoxes: #box($chexkBoxSsIdData), ssIds: #kv($ssIdData), systemTypes: #kv($systemTypeData),
	listUrl: 'getFileInfoLists.ajax?f=BSYS.0207', downloadUrl: 'downloadSystemFiles.ajax?f=BSYS.0207',
	batchUrl: 'batchDownloads.do?f=BSYS.0207', treeUrl: 'getSsIdTreeDatas.ajax?f=BSYS.0207' };
