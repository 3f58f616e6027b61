// Index definitions: the tree of a theme and the choices of the index form.
var page = { objectInfo: $objectInfo, dataAttribute: $dataAttribute, busType: $busType, depts: $depts, currents: $currents,
	freqs: $freqs, allTables: $allTables,
	summaryTypes: [#foreach($t in $summaryTypes){ key: '$t.key', value: '$t.value' }#if($foreach.hasNext), #end#end],
	indexCalcImpls: [#foreach($c in $IndexCalcImpls)'$c'#if($foreach.hasNext), #end#end],
	indexGroups: [#foreach($g in $dnaIndexGroups){ groupId: '$g.groupId', groupName: '$g.groupName' }#if($foreach.hasNext), #end#end],
	treeUrl: 'getTreeModel.ajax?f=DNA.0201' };
