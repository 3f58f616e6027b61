// Regulation documents, managed: the lookups and the urls of f=BSYS.0206.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var page = { ssIdBoxes: #box($chexkBoxSsIdData), ssIds: #kv($ssIdData), systemTypes: #kv($systemTypeData),
	listUrl: 'getFileInfoList.ajax?f=BSYS.0206', uploadUrl: 'uploadFile.do?f=BSYS.0206', updateUrl: 'updateFile.do?f=BSYS.0206',
	editUrl: 'editFileInfo.ajax?f=BSYS.0206', deleteUrl: 'deleteFileRecord.ajax?f=BSYS.0206', downloadUrl: 'downloadSystemFile.ajax?f=BSYS.0206',
	treeUrl: 'getSsIdTreeData.ajax?f=BSYS.0206', systemTypeUrl: 'getSystemType.ajax?f=BSYS.0206', modulesUrl: 'getModuleSsIds.ajax?f=BSYS.0206' };
