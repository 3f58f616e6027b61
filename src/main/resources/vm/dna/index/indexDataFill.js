// Index values to fill, view or audit (indexResId says which), with the choices the user is granted.
var page = { indexResId: '$indexResId', tableAudit: $tableAudit, freqs: $freqs, busType: $busType, objectInfo: $objectInfo };
Ext.onReady(function() {
	var mode = page.indexResId, fill = mode == 'FILL', audit = mode == 'AUDIT';
	var urls = { FILL: { tree: 'getSubject.ajax?f=DNA.0602', list: 'getListIndexData.ajax?f=DNA.0602', max: 'getMaxIndexTableField.ajax?f=DNA.0602', save: 'addIndexFill.ajax?f=DNA.0602' },
		AUDIT: { tree: 'getAuditSubject.ajax?f=DNA.0603', list: 'getListIndexData.ajax?f=DNA.0602', max: 'getMaxIndexTableField.ajax?f=DNA.0602', save: 'auditIndex.ajax?f=DNA.0603' },
		VIEW: { tree: 'getViewSubject.ajax?f=DNA.0604', list: 'getIndexDataViewList.ajax?f=DNA.0604', max: 'getViewMaxIndexTableField.ajax?f=DNA.0604' } }[mode];
	var steps = { FILL: '填报', AUDIT: '审核', FINISH: '完成' };
	var task = null, tableName = 'data_zb_data', fields = ['INDEX_ID', 'INDEX_NAME', 'OBJECT_ID', 'OBJECT_NAME', 'DATA_DATE', 'CURRENT_STEP', 'VALUE_NUMBERS', 'TABLE_NAME'];
	for (var i = 0; i < 10; i++) fields.push('V' + i, 'VV' + i);
	var store = Ext.create('Ext.data.Store', { fields: fields, pageSize: 20,
		proxy: { type: 'ajax', url: urls.list, reader: { type: 'json', root: 'list', totalProperty: 'total' } } });
	var objects = [];
	Ext.Array.each(page.tableAudit, function(t) { if (t && t.OBJECT_INFO && objects.indexOf(t.OBJECT_INFO) < 0 && (!page.objectInfo.length || page.objectInfo.indexOf(t.OBJECT_INFO) >= 0)) objects.push(t.OBJECT_INFO); });
	var object = Ext.widget('combo', { fieldLabel: '填报对象', labelWidth: 55, width: 200, store: objects, value: objects[0], editable: false, hidden: !(fill || audit) });
	var name = Ext.widget('textfield', { fieldLabel: '对象名称', labelWidth: 55, width: 200 });
	var columns = function(n) {
		var cols = [{ text: '指标编号', dataIndex: 'INDEX_ID', width: 90 }, { text: '指标名称', dataIndex: 'INDEX_NAME', width: 150 },
			{ text: '对象编号', dataIndex: 'OBJECT_ID', width: 90 }, { text: '对象名称', dataIndex: 'OBJECT_NAME', width: 130 },
			{ text: '数据日期', dataIndex: 'DATA_DATE', width: 90 }, { text: '环节', dataIndex: 'CURRENT_STEP', width: 60, renderer: function(v) { return steps[v] || v; } }];
		for (var i = 0; i < n; i++) cols.push({ text: '值' + (i + 1), dataIndex: 'V' + i, width: 110, align: 'right', index: i,
			editor: fill ? { xtype: 'numberfield', decimalPrecision: 6, hideTrigger: true } : null,
			renderer: function(v, meta, r, row, col) {
				var i = col - (fill || audit ? 7 : 6);
				if (i >= (r.get('VALUE_NUMBERS') || 0)) return '';
				if (r.get('VV' + i)) meta.tdAttr = 'data-qtip="' + Ext.String.htmlEncode(r.get('VV' + i)) + '"';
				return v == null ? '' : v;
			} });
		return cols;
	};
	var query = function() {
		if (!task) return;
		var p = { 'f.t.SUBJECT_TYPE:eq': task.subject, 'f.t.FREQ:eq': task.freq, 'f.d.DATA_DATE:eq': task.date, 'f.ot.NAME:like': name.getValue() };
		if (fill || audit) Ext.apply(p, { resType: object.getValue(), indexResId: mode });
		store.getProxy().extraParams = p;
		store.loadPage(1);
	};
	var open = function(node) {
		var p = node.getId().split('_');
		task = { date: p.pop(), freq: p.pop() };
		task.subject = p.join('_');
		grid.setTitle('指标值：' + task.subject + ' ' + node.get('text'));
		Ext.Ajax.request({ url: urls.max, params: { 'f.t.SUBJECT_TYPE:eq': task.subject, 'f.t.FREQ:eq': task.freq }, success: function(resp) {
			var res = Ext.decode(resp.responseText);
			if (res.tableName) tableName = res.tableName;
			grid.reconfigure(null, columns(+(res.maxFieldNum != null ? res.maxFieldNum : res)));
			query();
		} });
	};
	var send = function(rows, step, values) {
		if (!rows.length) { window.parent.jesAlert(fill ? '没有要保存的指标值' : '请先勾选指标值'); return; }
		var data = Ext.Array.map(rows, function(r) {
			var row = { INDEX_ID: r.get('INDEX_ID'), OBJECT_ID: r.get('OBJECT_ID'), DATA_DATE: r.get('DATA_DATE'), TABLE_NAME: tableName, CURRENT_STEP: step };
			for (var i = 0; values && i < (r.get('VALUE_NUMBERS') || 0); i++) if (r.get('V' + i) != null && r.get('V' + i) !== '') row['V' + i] = String(r.get('V' + i));
			return row;
		});
		Ext.Ajax.request({ url: urls.save, jsonData: data, success: function(resp) { window.parent.jesAlert(resp.responseText); store.load(); } });
	};
	var ticked = function() { return grid.getSelectionModel().getSelection(); };
	var buttons = fill ? [{ text: '保存', handler: function() { send(store.getModifiedRecords(), 'FILL', true); } },
			{ text: '提交审核', handler: function() { send(ticked(), 'AUDIT', true); } }]
		: audit ? [{ text: '审核通过', handler: function() { send(ticked(), 'FINISH'); } }, { text: '退回填报', handler: function() { send(ticked(), 'FILL'); } }] : [];
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '指标值', store: store, columns: columns(0),
		selModel: fill || audit ? Ext.create('Ext.selection.CheckboxModel', { checkOnly: true }) : null,
		plugins: fill ? [Ext.create('Ext.grid.plugin.CellEditing', { clicksToEdit: 1, listeners: { beforeedit: function(ed, e) {
			return e.colIdx - 7 < (e.record.get('VALUE_NUMBERS') || 0);
		} } })] : [],
		tbar: [object, name, { text: '查询', handler: query }].concat(buttons.length ? ['-'].concat(buttons) : []),
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 230, split: true, title: { FILL: '指标填报', AUDIT: '指标审核', VIEW: '指标查看' }[mode], rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { fields: ['id', 'text', 'startDate', 'fillFlag', 'postUser'], root: { expanded: true, children: [] } }),
		listeners: { itemclick: function(v, node) { if (node.isLeaf() && node.getDepth() == 2) open(node); } } });
	Ext.Ajax.request({ url: urls.tree, success: function(resp) {
		var themes = Ext.decode(resp.responseText);
		Ext.Array.each(themes, function(t) { t.expanded = true; });
		tree.setRootNode({ expanded: true, children: themes });
	} });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, grid] });
});
