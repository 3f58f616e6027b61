// Index query: the tree of indexes (of one theme when stype is given) and the results of the index chosen.
var page = { stype: '$!stype', treeUrl: 'getIndexTree.ajax?f=DNA.0202', listUrl: 'indexCalcResult.ajax?f=DNA.0202' };
Ext.onReady(function() {
	var alertMsg = function(msg) { window.parent.jesAlert(msg); };
	var indexId = null;
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 280, split: true, title: '指标', rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { root: { expanded: true, children: [] } }),
		listeners: { select: function(v, node) { if (node.parentNode != tree.getRootNode()) choose(node); } } });
	Ext.Ajax.request({ url: page.treeUrl, params: { stype: page.stype }, success: function(r) {
		tree.setRootNode({ expanded: true, children: Ext.decode(r.responseText) });
	} });
	var values = [];
	for (var i = 0; i < 10; i++) values.push({ text: '值' + i, dataIndex: 'V' + i, width: 110, align: 'right', hidden: i > 0 });
	var store = Ext.create('Ext.data.Store', { fields: ['DATA_DATE', 'OBJECT_ID', 'INDEX_ID', 'CURR_ID', 'BANK_ID', 'CURRENT_STEP',
		'V0', 'V1', 'V2', 'V3', 'V4', 'V5', 'V6', 'V7', 'V8', 'V9'], pageSize: 50,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'list', totalProperty: 'total' } } });
	var dataDate = Ext.create('Ext.form.field.Date', { fieldLabel: '数据日期', labelWidth: 60, width: 180, format: 'Y-m-d' });
	var objectId = Ext.create('Ext.form.field.Text', { fieldLabel: '对象', labelWidth: 30, width: 150 });
	var preDate = Ext.create('Ext.toolbar.TextItem', { text: '' });
	var query = function() {
		if (!indexId) return alertMsg('请先在左侧选择指标');
		store.getProxy().extraParams = { indexId: indexId, 'f.d.DATA_DATE:eq': dataDate.getRawValue(), 'f.d.OBJECT_ID:like': objectId.getValue() };
		store.loadPage(1);
		if (dataDate.getRawValue()) {
			Ext.Ajax.request({ url: 'getPreDataDate.ajax?f=DNA.0202', params: { indexId: indexId, dataDate: dataDate.getRawValue() },
				success: function(r) { preDate.setText('上期数据日期: ' + r.responseText); preDate.preDate = r.responseText; } });
		} else {
			preDate.setText('');
			preDate.preDate = null;
		}
	};
	var choose = function(node) {
		indexId = node.getId();
		grid.setTitle('指标结果: ' + node.get('text'));
		dataDate.setValue(null);
		query();
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '指标结果', store: store, selModel: { mode: 'MULTI' },
		columns: [{ text: '数据日期', dataIndex: 'DATA_DATE', width: 95 }, { text: '对象', dataIndex: 'OBJECT_ID', width: 110 },
			{ text: '指标', dataIndex: 'INDEX_ID', width: 100 }, { text: '币种', dataIndex: 'CURR_ID', width: 60 },
			{ text: '状态', dataIndex: 'CURRENT_STEP', width: 70 }].concat(values),
		tbar: [dataDate, objectId, { text: '查询', handler: function() { query(); } },
			{ text: '上期', handler: function() { if (preDate.preDate) { dataDate.setValue(preDate.preDate); query(); } } }, preDate, '->',
			{ text: '本期上期对比', handler: function() { chart('compareDataDate.do?f=DNA.0202', {}, 'container'); } },
			{ text: '对象对比', handler: function() {
				var objs = Ext.Array.unique(Ext.Array.map(grid.getSelectionModel().getSelection().length ? grid.getSelectionModel().getSelection()
					: store.getRange(), function(r) { return r.get('OBJECT_ID'); }));
				chart('compareObect.do?f=DNA.0202', { objectIds: objs.join(',') }, 'objectChart');
			} }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	store.on('load', function() { if (!dataDate.getValue() && store.getCount()) { dataDate.setValue(store.getAt(0).get('DATA_DATE')); query(); } });
	// a chart: the handler answers a script setting var chart (vm/dna/indexCompare.js), drawn by Highcharts
	var chart = function(url, params, el) {
		if (!indexId || !dataDate.getRawValue()) return alertMsg('请先选择指标和数据日期');
		Ext.Ajax.request({ url: url, params: Ext.apply({ indexId: indexId, dataDate: dataDate.getRawValue() }, params),
			success: function(r) {
				var c = new Function(r.responseText + '; return chart;')();
				charts.setActiveTab(el == 'container' ? 0 : 1);
				Highcharts.chart(el, { chart: { type: 'column', height: charts.getHeight() - 40 }, title: { text: c.title }, credits: { enabled: false },
					xAxis: { categories: c.xAxis, title: { text: c.xAxisTitle } },
					yAxis: { title: { text: c.yAxisTitle }, plotLines: c.plotLines }, series: c.series });
			}, failure: function(r) { alertMsg('图表生成失败 (' + r.status + ')'); } });
	};
	var charts = Ext.create('Ext.tab.Panel', { region: 'south', height: 330, split: true, deferredRender: false,
		items: [{ title: '本期上期对比', contentEl: 'container' }, { title: '对象对比', html: '<div id="objectChart"></div>' }] });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, { region: 'center', layout: 'border', border: false, items: [grid, charts] }] });
});
