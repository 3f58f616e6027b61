// Comparison chart: the categories, one series per row, and the warning lines if any.
var chart = { title: '$title', xAxisTitle: '$xAxisTitle', yAxisTitle: '$!yAxisTitle',
	xAxis: [#foreach($x in $xAxis)'$x'#if($foreach.hasNext),#end#end],
	series: [#foreach($s in $series){ name: '$s.name', data: $s.data }#if($foreach.hasNext),#end#end],
	plotLines: [#foreach($p in $plotLine){ value: $p.value, color: '$p.color', dashStyle: '$p.dashStyle', width: $p.width, label: { text: '$p.label.text' } }#if($foreach.hasNext),#end#end] };
