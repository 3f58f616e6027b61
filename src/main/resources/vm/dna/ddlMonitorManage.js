// Monitored tables page: the subsystems a table can be monitored for.
var page = { ssIds: [#foreach($s in $subsystemSsId)'$s.SSID',#end], listUrl: 'ddlMonitorManageList.ajax?f=DNA.0000' };
// Loaded by the DDL monitoring page, which runs this script: a window with the monitored tables.
Ext.onReady(function() {
	var ssIds = Ext.Array.map(page.ssIds, function(s) { return [s, s]; });
	var store = Ext.create('Ext.data.Store', {
		fields: ['projectId', 'tableName', 'filter', 'monitorType'],
		pageSize: 20,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'ddlList', totalProperty: 'total' } }
	});
	var project = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '系统', labelWidth: 40, width: 160, editable: false,
		store: [['', '全部']].concat(ssIds) });
	var table = Ext.create('Ext.form.field.Text', { fieldLabel: '表名', labelWidth: 40, width: 180 });
	var query = function() {
		store.getProxy().extraParams = { 'f.PROJECT_ID:eq': project.getValue(), 'f.TABLE_NAME:like': table.getValue() };
		store.loadPage(1);
	};
	var edit = function(rec) {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, defaults: { anchor: '100%', labelWidth: 60 },
			items: [{ xtype: 'combobox', name: 'projectId', fieldLabel: '系统', store: ssIds, editable: false, allowBlank: false, readOnly: !!rec },
				{ xtype: 'textfield', name: 'tableName', fieldLabel: '表名', allowBlank: false, readOnly: !!rec },
				{ xtype: 'textarea', name: 'filter', fieldLabel: '过滤条件', emptyText: '导出数据的 where 条件，可空' }] });
		if (rec) form.getForm().loadRecord(rec);
		var win = Ext.create('Ext.window.Window', { title: rec ? '修改过滤条件' : '新增监控表', width: 460, modal: true, items: form,
			buttons: [{ text: '保存', handler: function() {
				if (!form.getForm().isValid()) return;
				Ext.Ajax.request({ url: rec ? 'updateDdlMonitorManage.ajax?f=DNA.0000' : 'addDdlMonitorManage.ajax?f=DNA.0000',
					params: form.getForm().getValues(), success: function(resp) {
						var r = Ext.decode(resp.responseText, true), m = r ? r.success : resp.responseText;
						window.parent.jesAlert(m);
						if (m === '新增成功' || m === '修改成功') { win.close(); store.load(); }
					} });
			} }, { text: '关闭', handler: function() { win.close(); } }] });
		win.show();
	};
	var grid = Ext.create('Ext.grid.Panel', { store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [project, table, { text: '查询', handler: query }, '-',
			{ text: '新增', handler: function() { edit(); } },
			{ text: '修改过滤条件', handler: function() { var s = grid.getSelectionModel().getSelection(); if (s.length) edit(s[0]); } },
			{ text: '删除', handler: function() {
				var s = grid.getSelectionModel().getSelection();
				if (!s.length) return;
				Ext.Msg.confirm('提示', '不再监控选中的' + s.length + '张表？', function(b) {
					if (b !== 'yes') return;
					var left = s.length;
					Ext.Array.each(s, function(r) {
						Ext.Ajax.request({ url: 'deleteDdlMonitorManage.ajax?f=DNA.0000', params: { projectId: r.get('projectId'), tableName: r.get('tableName') },
							callback: function(o, ok, resp) { if (--left === 0) { window.parent.jesAlert(resp.responseText); store.load(); } } });
					});
				});
			} }],
		columns: [{ text: '系统', dataIndex: 'projectId', width: 90 }, { text: '表名', dataIndex: 'tableName', width: 200 },
			{ text: '过滤条件', dataIndex: 'filter', flex: 1 }],
		listeners: { itemdblclick: function(g, r) { edit(r); } },
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	});
	Ext.create('Ext.window.Window', { title: '监控表管理', width: 760, height: 460, layout: 'fit', modal: true, items: grid }).show();
	query();
});
