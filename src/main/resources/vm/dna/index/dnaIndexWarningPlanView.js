// What-if view of a warning plan (f=DNA.0606): the plans, the flagged values and the charts with their warning lines.
var page = { planTreeUrl: 'getIndexTreeModel.ajax?f=DNA.0605', listUrl: 'getWarningViewDataList.ajax?f=DNA.0606',
	objectTypeUrl: 'getObjectType.ajax?f=DNA.0606', compareDataDateUrl: 'compareDataDate.do?f=DNA.0606',
	compareObjectUrl: 'compareObject.do?f=DNA.0606' };
// the objects of an object type, from the plan screen
page.objectRangeUrl = 'getObjectRange.ajax?f=DNA.0605';
Ext.onReady(function() {
	var planId = null;
	var plainTree = function(nodes, top) {
		Ext.Array.forEach(nodes || [], function(n) {
			delete n.iconCls;
			if (top) { n.leaf = false; n.expanded = true; }
		});
		return nodes;
	};
	var planStore = Ext.create('Ext.data.TreeStore', { root: { expanded: true, children: [] } });
	Ext.Ajax.request({ url: page.planTreeUrl, success: function(r) {
		planStore.setRootNode({ expanded: true, children: plainTree(Ext.decode(r.responseText), true) });
	} });
	var typeStore = Ext.create('Ext.data.Store', { fields: ['type'], data: [] });
	var objectStore = Ext.create('Ext.data.Store', { fields: ['ID', 'NAME'], proxy: { type: 'ajax', url: page.objectRangeUrl } });
	var dataDate = Ext.create('Ext.form.field.Date', { fieldLabel: '数据日期', labelWidth: 60, width: 190, format: 'Y-m-d' });
	var objectType = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '对象类型', labelWidth: 60, width: 200, store: typeStore,
		queryMode: 'local', valueField: 'type', displayField: 'type', editable: false, listeners: { select: function() {
			objectId.clearValue();
			objectStore.load({ params: { objectInfo: objectType.getValue() } });
		} } });
	var objectId = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '对象', labelWidth: 40, width: 200, store: objectStore,
		queryMode: 'local', valueField: 'ID', displayField: 'NAME', editable: false });
	var store = Ext.create('Ext.data.Store', { pageSize: 1000,
		fields: ['planId', 'indexId', 'objectId', 'objectName', 'dataDate', 'warningValue', 'warningFlag'],
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json' } } });
	var query = function() {
		if (!planId) { window.parent.jesAlert('请选择一个预警方案'); return; }
		if (!dataDate.getValue()) { window.parent.jesAlert('请选择数据日期'); return; }
		store.getProxy().extraParams = { planId: planId, dataDate: dataDate.getRawValue(), objectId: objectId.getValue() || '' };
		store.load();
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '预警测算', store: store,
		selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [dataDate, objectType, objectId, { text: '测算', handler: query }, '-',
			{ text: '本期上期对比', handler: function() { chart('date'); } }, { text: '对象对比', handler: function() { chart('object'); } }],
		columns: [{ text: '指标 / 公式', dataIndex: 'indexId', flex: 1 }, { text: '对象', dataIndex: 'objectId', width: 90 },
			{ text: '对象名称', dataIndex: 'objectName', width: 140 }, { text: '数据日期', dataIndex: 'dataDate', width: 100 },
			{ text: '指标值', dataIndex: 'warningValue', width: 110, align: 'right' },
			{ text: '预警', dataIndex: 'warningFlag', width: 60, renderer: function(v) { return v == 'Y' ? '<span style="color:red">预警</span>' : '正常'; } }] });
	var datePanel = Ext.create('Ext.panel.Panel', { title: '本期上期对比', flex: 1, contentEl: 'container' });
	var objectPanel = Ext.create('Ext.panel.Panel', { title: '对象对比', flex: 1 });
	// draws the chart script an answer holds (var chart = {...}) with its warning lines
	var draw = function(panel, el, text) {
		var c = (new Function(text + '\nreturn chart;'))();
		var values = [];
		Ext.Array.forEach(c.series, function(s) { values = values.concat(s.data); });
		Ext.Array.forEach(c.plotLines, function(p) { values.push(p.value); });
		var hc = Highcharts.chart(el, { chart: { type: 'column', height: panel.body.getHeight() - 10 }, title: { text: c.title }, credits: { enabled: false },
			xAxis: { categories: c.xAxis, title: { text: c.xAxisTitle } },
			yAxis: { title: { text: c.yAxisTitle }, plotLines: c.plotLines, min: Math.min(0, Ext.Array.min(values)), max: Ext.Array.max(values) * 1.1 },
			series: c.series });
		// Highcharts 5 skips the lines' labels in browsers whose arrays have flat(): write them here
		Ext.Array.forEach(c.plotLines, function(p) {
			hc.renderer.text(p.label.text, hc.plotLeft + 4, hc.yAxis[0].toPixels(p.value) - 4).css({ color: 'red' }).attr({ zIndex: 5 }).add();
		});
	};
	var chart = function(kind) {
		var rows = grid.getSelectionModel().getSelection();
		if (!rows.length) { window.parent.jesAlert('请选择测算结果'); return; }
		var indexId = rows[0].get('indexId');
		var ids = Ext.Array.map(Ext.Array.filter(rows, function(r) { return r.get('indexId') == indexId; }), function(r) { return r.get('objectId'); });
		var date = kind == 'date';
		Ext.Ajax.request({ url: date ? page.compareDataDateUrl : page.compareObjectUrl,
			params: date ? { planId: planId, indexId: indexId, dataDate: rows[0].get('dataDate') } : { planId: planId, indexId: indexId, objectIds: ids.join(',') },
			success: function(r) { if (date) draw(datePanel, 'container', r.responseText); else draw(objectPanel, objectPanel.body.dom, r.responseText); },
			failure: function() { window.parent.jesAlert('指标 ' + indexId + ' 无法绘图'); } });
	};

	Ext.create('Ext.container.Viewport', { layout: 'border', items: [
		Ext.create('Ext.tree.Panel', { region: 'west', width: 220, split: true, title: '预警方案', rootVisible: false, store: planStore,
			listeners: { select: function(sm, n) {
				if (n.getDepth() != 2) return;
				planId = n.getId();
				grid.setTitle('预警测算 - ' + n.get('text'));
				store.removeAll();
				objectType.clearValue(); objectId.clearValue();
				Ext.Ajax.request({ url: page.objectTypeUrl, params: { planId: planId }, success: function(r) {
					typeStore.loadData(Ext.Array.map(Ext.decode(r.responseText), function(t) { return { type: t }; }));
				} });
			} } }),
		{ region: 'center', layout: 'border', border: false, items: [grid,
			{ region: 'south', height: 330, split: true, layout: { type: 'hbox', align: 'stretch' }, items: [datePanel, objectPanel] }] }] });
});
