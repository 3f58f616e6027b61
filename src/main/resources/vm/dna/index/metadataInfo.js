// Index metadata page: the type choices, and the list and write urls of f=DNA.0506.
var page = { metaType: $metaType, listUrl: 'getMetaList.ajax?f=DNA.0506', root: 'metas', total: 'total',
	addUrl: 'addMeta.ajax?f=DNA.0506', updateUrl: 'updateMeta.ajax?f=DNA.0506', deleteUrl: 'deleteMeta.ajax?f=DNA.0506' };
Ext.onReady(function() {
	var types = Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: page.metaType });
	var typeName = function(v) { var r = types.findRecord('key', v, 0, false, true, true); return r ? r.get('value') : v; };
	var store = Ext.create('Ext.data.Store', {
		fields: ['metaType', 'objectName', 'objectSql', 'resId'], pageSize: 50,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } }
	});
	var type = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '类型', labelWidth: 40, store: types, queryMode: 'local',
		displayField: 'value', valueField: 'key', editable: false, value: '' });
	var name = Ext.create('Ext.form.field.Text', { fieldLabel: '对象名', labelWidth: 50 });
	var query = function() {
		store.getProxy().extraParams = { 'f.META_TYPE:eq': type.getValue(), 'f.OBJECT_NAME:like': name.getValue() };
		store.loadPage(1);
	};
	var edit = function(rec) {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 10, defaults: { anchor: '100%', labelWidth: 80 }, items: [
			{ xtype: 'combo', name: 'metaType', fieldLabel: '类型', store: types, queryMode: 'local', displayField: 'value',
				valueField: 'key', editable: false, allowBlank: false, readOnly: !!rec },
			{ xtype: 'textfield', name: 'objectName', fieldLabel: '对象名', allowBlank: false, readOnly: !!rec },
			{ xtype: 'textarea', name: 'objectSql', fieldLabel: '对象SQL', height: 120 },
			{ xtype: 'textfield', name: 'resId', fieldLabel: '资源编号' }] });
		if (rec) form.getForm().loadRecord(rec);
		var win = Ext.create('Ext.window.Window', { title: rec ? '修改元数据' : '添加元数据', width: 500, modal: true, layout: 'fit', items: form,
			buttons: [{ text: '保存', handler: function() {
				if (!form.getForm().isValid()) return;
				form.getForm().submit({ url: rec ? page.updateUrl : page.addUrl,
					success: function(f, a) { win.close(); store.load(); window.parent.jesAlert(a.result.msg); },
					failure: function(f, a) { window.parent.jesAlert(a.result ? a.result.msg : '保存失败'); } });
			} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var grid = Ext.create('Ext.grid.Panel', {
		title: '指标元数据', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [type, name, { text: '查询', handler: query }, '-', { text: '添加', handler: function() { edit(); } },
			{ text: '修改', handler: function() { var s = grid.getSelectionModel().getSelection(); if (s.length == 1) edit(s[0]); else window.parent.jesAlert('请选择一行'); } },
			{ text: '删除', handler: function() {
				var s = grid.getSelectionModel().getSelection();
				if (!s.length) { window.parent.jesAlert('请选择要删除的行'); return; }
				Ext.Msg.confirm('提示', '确定删除选中的' + s.length + '行？', function(b) {
					if (b != 'yes') return;
					var msgs = [], n = s.length;
					Ext.each(s, function(r) {
						Ext.Ajax.request({ url: page.deleteUrl, params: { metaType: r.get('metaType'), objectName: r.get('objectName') },
							callback: function(o, ok, resp) {
								msgs.push(ok ? Ext.decode(resp.responseText).msg : '删除失败');
								if (--n == 0) { store.load(); window.parent.jesAlert(msgs.join('<br>')); }
							} });
					});
				});
			} }],
		columns: [{ text: '类型', dataIndex: 'metaType', width: 90, renderer: typeName },
			{ text: '对象名', dataIndex: 'objectName', width: 200 }, { text: '对象SQL', dataIndex: 'objectSql', flex: 1 },
			{ text: '资源编号', dataIndex: 'resId', width: 120 }],
		listeners: { itemdblclick: function(v, rec) { edit(rec); } },
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	});
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: grid });
	query();
});
