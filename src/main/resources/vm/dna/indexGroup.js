// Index groups: the list and the panel of a group's indexes.
$dependInfoPanel
var page = { listUrl: 'getDnaIndexGroup.ajax?f=DNA.0601', root: 'groups', total: 'total', dependInfoPanel: dependInfoPanel };
Ext.onReady(function() {
	var alertMsg = function(msg) { window.parent.jesAlert(msg); };
	var freqs = Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: page.dependInfoPanel.freqs });
	var store = Ext.create('Ext.data.Store', { fields: ['groupId', 'groupName', 'groupFreq', 'dayOffset', 'timeOffset', 'autoRegFlag', 'midifyUser', 'midifyDt'],
		pageSize: 50, proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } } });
	var depend = page.dependInfoPanel.create({ region: 'south', height: 300, split: true });
	var edit = function(rec) {
		var win = Ext.create('Ext.window.Window', { title: rec ? '修改计算组' : '新增计算组', modal: true, width: 360,
			items: { xtype: 'form', bodyPadding: 10, defaults: { anchor: '100%', labelWidth: 80 }, items: [
				{ xtype: 'textfield', name: 'groupId', fieldLabel: '组编号', allowBlank: false, readOnly: !!rec },
				{ xtype: 'textfield', name: 'groupName', fieldLabel: '组名称', allowBlank: false },
				{ xtype: 'combobox', name: 'groupFreq', fieldLabel: '频度', store: freqs, queryMode: 'local', valueField: 'key', displayField: 'value',
					editable: false, allowBlank: false },
				{ xtype: 'numberfield', name: 'dayOffset', fieldLabel: '偏移天数', allowDecimals: false, value: 0 },
				{ xtype: 'timefield', name: 'timeOffset', fieldLabel: '开始时间', format: 'H:i', increment: 30, value: '00:00' },
				{ xtype: 'checkbox', name: 'autoRegFlag', fieldLabel: '自动计算', inputValue: 'Y', uncheckedValue: 'N' }] },
			buttons: [{ text: '保存', handler: function() {
				var f = win.down('form').getForm();
				if (!f.isValid()) return;
				Ext.Ajax.request({ url: rec ? 'modDnaIndexGroup.ajax?f=DNA.0601' : 'addDnaIndexGroup.ajax?f=DNA.0601', params: f.getValues(),
					success: function(r) {
						var o = Ext.decode(r.responseText);
						alertMsg(o.success || o.failure);
						if (o.success) { win.close(); store.load(); }
					}, failure: function(r) { alertMsg('保存失败 (' + r.status + ')'); } });
			} }] });
		if (rec) win.down('form').getForm().setValues(rec.getData());
		win.show();
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '指标计算组', store: store, selModel: { mode: 'MULTI' },
		columns: [{ text: '组编号', dataIndex: 'groupId', width: 100 }, { text: '组名称', dataIndex: 'groupName', flex: 1 },
			{ text: '频度', dataIndex: 'groupFreq', width: 60, renderer: function(v) { var r = freqs.findRecord('key', v, 0, false, true, true); return r ? r.get('value') : v; } },
			{ text: '偏移天数', dataIndex: 'dayOffset', width: 70 }, { text: '开始时间', dataIndex: 'timeOffset', width: 70 },
			{ text: '自动计算', dataIndex: 'autoRegFlag', width: 70 }, { text: '修改人', dataIndex: 'midifyUser', width: 80 },
			{ text: '修改时间', dataIndex: 'midifyDt', width: 150 }],
		tbar: [{ text: '新增', handler: function() { edit(); } },
			{ text: '修改', handler: function() { var r = grid.getSelectionModel().getSelection()[0]; if (r) edit(r); } },
			{ text: '删除', handler: function() {
				var rows = grid.getSelectionModel().getSelection();
				if (!rows.length) return;
				Ext.Msg.confirm('删除', '删除选中的 ' + rows.length + ' 个计算组？', function(b) {
					if (b != 'yes') return;
					Ext.Ajax.request({ url: 'delDnaIndexGroup.ajax?f=DNA.0601',
						params: { groupIds: Ext.Array.map(rows, function(r) { return r.get('groupId'); }).join(',') },
						success: function(r) { alertMsg(r.responseText); store.load(); depend.showGroup(null); } });
				});
			} }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }),
		listeners: { select: function(m, r) { depend.showGroup(r.get('groupId')); }, itemdblclick: function(v, r) { edit(r); } } });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [grid, depend] });
	store.loadPage(1);
});
