// DDL monitoring records page.
$onlineLogWindow
var page = { dataDate: '$dataDate', listUrl: 'ddlMonitorList.ajax?f=DNA.0000.ddlMonitorList' };
Ext.onReady(function() {
	var listUrl = page.listUrl;
	var store = Ext.create('Ext.data.Store', {
		fields: ['dataDate', 'ssId', 'tableName', 'differenceType', 'details', 'sqlDetails'],
		pageSize: 50,
		proxy: { type: 'ajax', url: listUrl, reader: { type: 'json', root: 'list', totalProperty: 'total' } }
	});
	var kind = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '变化类别', labelWidth: 60, width: 180, editable: false, value: '',
		store: [['', '全部'], ['表结构变化', '表结构变化'], ['数据变化', '数据变化'], ['视图变化', '视图变化']] });
	var date = Ext.create('Ext.form.field.Date', { fieldLabel: '日期', labelWidth: 40, width: 160, format: 'Y-m-d', value: page.dataDate });
	var ssId = Ext.create('Ext.form.field.Text', { fieldLabel: '系统', labelWidth: 40, width: 130 });
	var table = Ext.create('Ext.form.field.Text', { fieldLabel: '表名', labelWidth: 40, width: 180 });
	var query = function() {
		store.getProxy().extraParams = { 'f.DIFFERENCE_TYPE:in': kind.getValue(), 'f.DATA_DATE:like': date.getRawValue(),
			'f.SS_ID:eq': ssId.getValue(), 'f.TABLE_NAME:like': table.getValue() };
		store.loadPage(1);
	};
	var show = function(r) {
		Ext.create('Ext.window.Window', { title: r.get('tableName') + ' ' + r.get('differenceType'), width: 700, height: 420, modal: true,
			layout: { type: 'vbox', align: 'stretch' }, bodyPadding: 6, defaults: { xtype: 'textarea', readOnly: true, labelAlign: 'top' },
			items: [{ fieldLabel: '差异详情', value: (r.get('details') || '').split('|').join('\n'), flex: 1 },
				{ fieldLabel: '差异脚本', value: r.get('sqlDetails'), flex: 2 }] }).show();
	};
	var grid = Ext.create('Ext.grid.Panel', { title: '数据库变化记录', store: store,
		tbar: [kind, date, ssId, table, { text: '查询', handler: query }, '-',
			{ text: '查看', handler: function() { var s = grid.getSelectionModel().getSelection(); if (s.length) show(s[0]); } }, '-',
			{ text: '监控表管理', handler: function() {
				Ext.Ajax.request({ url: 'ddlMonitorManage.do?f=DNA.0000', success: function(resp) { new Function(resp.responseText)(); } });
			} }],
		columns: [{ text: '时间', dataIndex: 'dataDate', width: 150 }, { text: '系统', dataIndex: 'ssId', width: 80 },
			{ text: '表名', dataIndex: 'tableName', width: 180 }, { text: '差异类型', dataIndex: 'differenceType', width: 130 },
			{ text: '差异详情', dataIndex: 'details', flex: 1 }, { text: '差异脚本', dataIndex: 'sqlDetails', flex: 1 }],
		listeners: { itemdblclick: function(g, r) { show(r); } },
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	});
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: grid });
	query();
});
