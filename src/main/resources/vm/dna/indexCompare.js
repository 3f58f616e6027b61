// A chart comparing index values: one series per row, one point per column.
var chart = { title: '$title', xAxisTitle: '$xAxisTitle', yAxisTitle: '$yAxisTitle',
	xAxis: [#foreach($x in $xAxis)'$x'#if($foreach.hasNext), #end#end],
	series: [#foreach($s in $series){ name: '$s.name', data: $s.data }#if($foreach.hasNext), #end#end] };
