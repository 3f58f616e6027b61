// Statistics of one subsystem's data model, for the charts drawn into #main.
#macro(chart $c){ xAxis: [#foreach($x in $c.xAxis)'$!x',#end], datas: [#foreach($d in $c.datas){ name: '$!d.name', value: $d.value },#end] }#end
var stats = { tableCount: $tableCount, fieldCount: $fieldCount, handWorkFieldCount: $handWorkFieldCount, fieldIsNullCount: $fieldIsNullCount,
	dictFields: [#foreach($d in $dictFields){ name: '$d.name', value: $d.value },#end], fieldTypes: #chart($fieldTypes),
	fieldSupplyAbilitys: #chart($fieldSupplyAbilitys), fieldBusUsers: #chart($fieldBusUsers) };
// One ECharts instance in #main: the counts in the title, the dictionary share as a pie, and bars of the field types,
// the supply abilities and the business users.
Ext.onReady(function() {
	var chart = echarts.init(document.getElementById('main'));
	var names = function(c, blank) { return Ext.Array.map(c.xAxis, function(x) { return x === '' ? blank : x; }); };
	var values = function(c) { return Ext.Array.map(c.datas, function(d) { return d.value; }); };
	var title = function(text, left, top) { return { text: text, left: left, top: top, textAlign: 'center', textStyle: { fontSize: 14 } }; };
	var bars = [[stats.fieldTypes, '字段类型', '未填'], [stats.fieldSupplyAbilitys, '供数能力', '未填'], [stats.fieldBusUsers, '业务使用人', '无']];
	var grids = [{ left: '55%', top: '17%', width: '40%', height: '28%' }, { left: '5%', top: '62%', width: '40%', height: '28%' },
		{ left: '55%', top: '62%', width: '40%', height: '28%' }];
	chart.setOption({
		title: [{ text: '数据模型统计', left: 'center', subtext: '表 ' + stats.tableCount + ' 张，字段 ' + stats.fieldCount + ' 个，手工字段 '
			+ stats.handWorkFieldCount + ' 个，非空字段 ' + stats.fieldIsNullCount + ' 个' }, title('字典项', '25%', '11%'),
			title(bars[0][1], '75%', '11%'), title(bars[1][1], '25%', '56%'), title(bars[2][1], '75%', '56%')],
		tooltip: { trigger: 'item' },
		grid: grids,
		xAxis: Ext.Array.map(bars, function(b, i) { return { gridIndex: i, type: 'category', data: names(b[0], b[2]) }; }),
		yAxis: Ext.Array.map(bars, function(b, i) { return { gridIndex: i, type: 'value', minInterval: 1 }; }),
		series: [{ type: 'pie', name: '字典项', radius: '25%', center: ['25%', '32%'], data: stats.dictFields, label: { formatter: '{b}: {c}' } }]
			.concat(Ext.Array.map(bars, function(b, i) {
				return { type: 'bar', name: b[1], xAxisIndex: i, yAxisIndex: i, data: values(b[0]), barMaxWidth: 40, label: { show: true, position: 'top' } };
			}))
	});
	window.onresize = function() { chart.resize(); };
});
