// Regulatory tables of a system and their fields, with where each field comes from.
var page = { ssId: '$ssId', treeUrl: 'getTableTree.ajax?f=DNA.0702&ssId=$ssId',
	customerTypes: {#foreach($e in $customerTypeMap.entrySet())'$e.key': '$e.value.value'#if($foreach.hasNext), #end#end} };
