// Regulatory tables of a system and their fields.
var page = { ssId: '$ssId', treeUrl: 'getTableTree.ajax?f=DNA.0701&ssId=$ssId',
	customerTypes: {#foreach($e in $customerTypeMap.entrySet())'$e.key': '$e.value.value'#if($foreach.hasNext), #end#end} };
