// Hand-added tables (status 0) of the login's version.
$dataModelTable
var tmpTable = { versionId: '$!versionId', listUrl: 'getTmpTableInfoList.ajax?f=DNA.0301' };
tmpTable.fieldsUrl = 'getFieldInfoList.ajax?f=DNA.0301';
// tmpTable.create(): the panel of the hand-added tables (added or edited through the table form) and their fields.
tmpTable.create = function() {
	var t = this, v = t.versionId;
	var tableBox = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '表', labelWidth: 30, width: 300, queryMode: 'local', displayField: 'value',
		valueField: 'key', store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: tableForm.tables }) });
	var tables = Ext.create('Ext.data.Store', { fields: ['tableName', 'versionId', 'tableDescription', 'tableLayerCN', 'storageFreqCN', 'itUser', 'bussUser',
		'operDateTime'], pageSize: 20, proxy: { type: 'ajax', url: t.listUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var fields = Ext.create('Ext.data.Store', { fields: ['fieldName', 'fieldDescription', 'fieldTypeAll', 'fieldKey', 'fieldIsnull', 'handworkFlagCN',
		'busMapping'], pageSize: 50, proxy: { type: 'ajax', url: t.fieldsUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var query = function() {
		tables.getProxy().extraParams = { versionId: v, tableName: tableBox.getValue() || '' };
		tables.loadPage(1);
		fields.removeAll();
	};
	var current = function() {
		var s = grid.getSelectionModel().getSelection();
		if (!s.length) window.parent.jesAlert('请选择表');
		return s[0];
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '手工添加的表 (版本 ' + v + ')', store: tables,
		tbar: [tableBox, { text: '查询', handler: query }, '-', { text: '新增表', handler: function() { tableForm.open(query, { versionId: v }); } },
			{ text: '编辑表', handler: function() { var r = current(); if (r) tableForm.load(r.get('tableName'), v, query); } }],
		columns: [{ text: '表名', dataIndex: 'tableName', width: 180 }, { text: '描述', dataIndex: 'tableDescription', width: 180 },
			{ text: '层级', dataIndex: 'tableLayerCN', width: 80 }, { text: '存储频率', dataIndex: 'storageFreqCN', width: 80 },
			{ text: 'IT负责人', dataIndex: 'itUser', width: 90 }, { text: '业务负责人', dataIndex: 'bussUser', width: 90 },
			{ text: '修改时间', dataIndex: 'operDateTime', flex: 1 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: tables, displayInfo: true }),
		listeners: { selectionchange: function(m, s) {
			if (!s.length) return;
			fields.getProxy().extraParams = { 'f.I.table_name:eq': s[0].get('tableName'), 'f.I.version_id:eq': v };
			fields.loadPage(1);
		} } });
	var panel = Ext.create('Ext.panel.Panel', { layout: 'border', border: false, items: [grid,
		Ext.create('Ext.grid.Panel', { region: 'south', height: 300, split: true, title: '字段', store: fields,
			columns: [{ text: '字段名', dataIndex: 'fieldName', width: 160 }, { text: '描述', dataIndex: 'fieldDescription', width: 160 },
				{ text: '类型', dataIndex: 'fieldTypeAll', width: 130 }, { text: '主键', dataIndex: 'fieldKey', width: 50 },
				{ text: '可空', dataIndex: 'fieldIsnull', width: 50 }, { text: '手工', dataIndex: 'handworkFlagCN', width: 50 },
				{ text: '加工逻辑', dataIndex: 'busMapping', flex: 1 }],
			bbar: Ext.create('Ext.toolbar.Paging', { store: fields, displayInfo: true }) })] });
	query();
	return panel;
};
