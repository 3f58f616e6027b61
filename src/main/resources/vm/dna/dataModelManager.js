<script>
// Data model page: the table form and the field grid.
$dataModelTable
$dataModelField
var page = { isManager: '$!isManager' };
// The browse of one version: its table tree (with search), the table grid and the field grid; isManager 'Y' adds the editing.
Ext.onReady(function() {
	var edit = page.isManager === 'Y', version = '', filter = {};
	var versionText = function(v) { return v === null || v === undefined || v === '' ? '' : Number(v).toFixed(1); };
	var versions = Ext.create('Ext.data.Store', { fields: [{ name: 'versionId', convert: function(v) { return versionText(v); } }, 'startTime', 'datasource'],
		pageSize: 1000, proxy: { type: 'ajax', url: tableForm.versionUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var versionBox = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '版本', labelWidth: 40, width: 220, store: versions, queryMode: 'local',
		editable: false, displayField: 'versionId', valueField: 'versionId',
		tpl: '<tpl for="."><div class="x-boundlist-item">{versionId} {datasource} {startTime}</div></tpl>',
		listeners: { select: function(c) { version = c.getValue(); refresh(); } } });
	var search = Ext.create('Ext.form.field.Text', { fieldLabel: '表名', labelWidth: 40, width: 240 });
	var tree = Ext.create('Ext.tree.Panel', { title: '表', region: 'west', width: 290, split: true, rootVisible: true,
		store: Ext.create('Ext.data.TreeStore', { fields: ['id', 'text'], root: { text: '数据模型', expanded: true, children: [] } }),
		listeners: { itemclick: function(v, node) {
			var id = node.get('id');
			var table = node.getDepth() === 2;
			filter = table ? { 'f.I.table_name:eq': id } : node.isRoot() ? {} : { 'f.I.table_name:like': id + '_' };
			loadTables();
			if (table) fields.showTable(id, version);
		} } });
	var tables = Ext.create('Ext.data.Store', { fields: ['tableName', 'versionId', 'tableDescription', 'tableLayer', 'tableLayerCN', 'tableOrigin',
		'storageFreqCN', 'supplyAbilityCN', 'status', 'faceStatus', 'itUser', 'bussUser', 'baUser', 'operDateTime'], pageSize: 20,
		proxy: { type: 'ajax', url: tableForm.listUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var loadTables = function() {
		tables.getProxy().extraParams = Ext.apply({ versionId: version }, filter);
		tables.loadPage(1);
	};
	var loadTree = function() {
		Ext.Ajax.request({ url: tableForm.treeUrl, params: { 'f.I.VERSION_ID:eq': version, 'f.I.TABLE_NAME:like': search.getValue() }, success: function(r) {
			var n = Ext.decode(r.responseText)[0];
			tree.setRootNode({ id: n.id, text: n.text, expanded: true, children: n.children });
			tree.getRootNode().expandChildren();
			var found = [];
			tree.getRootNode().cascadeBy(function(c) { if (c.getDepth() === 2) found.push(c.get('id')); });
			filter = search.getValue() ? { 'f.I.table_name:in': found.join(',') || '-' } : {};
			loadTables();
		} });
	};
	var refresh = function() { loadTree(); };
	var current = function() {
		var s = grid.getSelectionModel().getSelection();
		if (!s.length) window.parent.jesAlert('请选择表');
		return s[0];
	};
	var exportModel = function(tableName) {
		window.open(tableForm.exportUrl + '&' + Ext.Object.toQueryString({ 'f.I.version_id:eq': version, 'f.I.table_name:eq': tableName || '' }));
	};
	var grid = Ext.create('Ext.grid.Panel', { title: '表信息', region: 'center', store: tables,
		tbar: edit ? [{ text: '新增表', handler: function() { tableForm.open(refresh, { versionId: version }); } },
			{ text: '编辑表', handler: function() { var r = current(); if (r) tableForm.load(r.get('tableName'), version, refresh); } },
			{ text: '删除表', handler: function() {
				var r = current();
				if (r) Ext.Msg.confirm('删除', '删除表[' + r.get('tableName') + ']的模型信息?', function(b) {
					if (b === 'yes') Ext.Ajax.request({ url: tableForm.deleteUrl, params: { tableName: r.get('tableName'), versionId: version }, success: refresh });
				});
			} },
			{ text: '从数据库重读', handler: function() {
				var r = current();
				if (r) Ext.Ajax.request({ url: tableForm.rereadUrl, params: { tableName: r.get('tableName'), versionId: version }, success: function(x) {
					window.parent.jesAlert(Ext.decode(x.responseText).msg); fields.showTable(r.get('tableName'), version);
				} });
			} }, '-', { text: '导出所选表', handler: function() { var r = current(); if (r) exportModel(r.get('tableName')); } }]
			: [{ text: '查看表', handler: function() { var r = current(); if (r) tableForm.load(r.get('tableName'), version, null, true); } },
			{ text: '导出所选表', handler: function() { var r = current(); if (r) exportModel(r.get('tableName')); } }],
		columns: [{ text: '表名', dataIndex: 'tableName', width: 160 }, { text: '描述', dataIndex: 'tableDescription', width: 160 },
			{ text: '层级', dataIndex: 'tableLayerCN', width: 70 }, { text: '来源', dataIndex: 'tableOrigin', width: 70 },
			{ text: '存储频率', dataIndex: 'storageFreqCN', width: 70 }, { text: '供数能力', dataIndex: 'supplyAbilityCN', width: 80 },
			{ text: 'IT负责人', dataIndex: 'itUser', width: 80 }, { text: '业务负责人', dataIndex: 'bussUser', width: 80 },
			{ text: '修改时间', dataIndex: 'operDateTime', flex: 1 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: tables, displayInfo: true }),
		listeners: {
			selectionchange: function(m, s) { if (s.length) fields.showTable(s[0].get('tableName'), version); },
			itemdblclick: function(v, r) { tableForm.load(r.get('tableName'), version, edit ? refresh : null, !edit); }
		} });
	var fields = fieldGrid.create({ readOnly: !edit, panel: { region: 'south', height: 330, split: true } });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [
		{ region: 'north', xtype: 'toolbar', items: [versionBox, search, { text: '查询', handler: refresh }, '-',
			{ text: '导出本版本模型', handler: function() { exportModel(''); } }] },
		tree, { region: 'center', layout: 'border', border: false, items: [grid, fields] }] });
	versions.load(function(recs) {
		if (recs && recs.length) { version = recs[0].get('versionId'); versionBox.setValue(version); }
		refresh();
	});
});
</script>
