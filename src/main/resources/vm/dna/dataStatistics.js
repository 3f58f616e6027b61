// Statistics of one subsystem's data model, for the charts drawn into #main.
#macro(chart $c){ xAxis: [#foreach($x in $c.xAxis)'$!x',#end], datas: [#foreach($d in $c.datas){ name: '$!d.name', value: $d.value },#end] }#end
var stats = { tableCount: $tableCount, fieldCount: $fieldCount, handWorkFieldCount: $handWorkFieldCount, fieldIsNullCount: $fieldIsNullCount,
	dictFields: [#foreach($d in $dictFields){ name: '$d.name', value: $d.value },#end], fieldTypes: #chart($fieldTypes),
	fieldSupplyAbilitys: #chart($fieldSupplyAbilitys), fieldBusUsers: #chart($fieldBusUsers) };
