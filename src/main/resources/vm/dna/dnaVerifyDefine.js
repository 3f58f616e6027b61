// Rule types page: the types and their keys and values.
var page = { verifyDefines: $verifyDefineData, infoKeys: $infoKeyData, infoValues: $infoValueData, listUrl: 'getdnaVerifyDefine.ajax?f=DNA.0602' };
Ext.onReady(function() {
	var paramFields = ['p1', 'p2', 'p3', 'p4', 'p5', 'p6', 'p7', 'p8', 'p9', 'v1', 'v2', 'v3', 'v4', 'v5'];
	var store = Ext.create('Ext.data.Store', {
		fields: ['infoType', 'infoKey', 'infoValue', 'checkState', 'sqlTemplate'].concat(paramFields),
		pageSize: 20,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'verifyDefineList', totalProperty: 'total' } }
	});
	var qKey = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '类型编码', labelWidth: 60, width: 220, queryMode: 'local', editable: false,
		store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: [{ key: '', value: '全部' }].concat(page.infoKeys) }),
		valueField: 'key', displayField: 'value', tpl: '<tpl for="."><div class="x-boundlist-item">{key} {value}</div></tpl>' });
	var qValue = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '类型名称', labelWidth: 60, width: 220, queryMode: 'local', editable: false,
		store: Ext.create('Ext.data.Store', { fields: ['info_value'], data: [{ info_value: '' }].concat(page.infoValues) }),
		valueField: 'info_value', displayField: 'info_value' });
	var query = function() {
		store.getProxy().extraParams = { 'f.INFO_KEY:eq': qKey.getValue(), info_value: qValue.getValue() };
		store.loadPage(1);
	};
	var edit = function(rec) {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, autoScroll: true, defaults: { anchor: '100%', labelWidth: 80 },
			items: [{ xtype: 'textfield', name: 'infoKey', fieldLabel: '类型编码', allowBlank: false, readOnly: !!rec },
				{ xtype: 'textfield', name: 'infoValue', fieldLabel: '类型名称', allowBlank: false },
				{ xtype: 'combobox', name: 'checkState', fieldLabel: '启用', store: [['Y', '是'], ['N', '否']], editable: false },
				{ xtype: 'textarea', name: 'sqlTemplate', fieldLabel: 'SQL模板', allowBlank: false, height: 110,
					emptyText: 'select COUNT(*) from \u0024{tableId} where \u0024{columnId} is null and \u0024{dateField} = \'\u0024{YYYY-MM-DD}\'' },
				{ xtype: 'fieldset', title: '参数', collapsible: true, collapsed: true, layout: 'column',
					defaults: { xtype: 'textfield', columnWidth: 0.5, labelWidth: 30, padding: '0 4' },
					items: Ext.Array.map(paramFields, function(n) { return { name: n, fieldLabel: n.toUpperCase() }; }) }]
		});
		if (rec) form.getForm().loadRecord(rec);
		var win = Ext.create('Ext.window.Window', { title: rec ? '修改校验类型' : '新增校验类型', width: 560, height: 400, layout: 'fit', modal: true,
			items: form,
			buttons: [{ text: '保存', handler: function() {
				if (!form.getForm().isValid()) return;
				Ext.Ajax.request({ url: rec ? 'updateVerifyDefine.ajax?f=DNA.0605' : 'addVerifyDefine.ajax?f=DNA.0603',
					params: form.getForm().getValues(), success: function(resp) {
						var r = Ext.decode(resp.responseText, true);
						window.parent.jesAlert(r ? r.msg : resp.responseText);
						if (r && r.success) { win.close(); store.load(); }
					} });
			} }, { text: '关闭', handler: function() { win.close(); } }]
		});
		win.show();
	};
	var grid = Ext.create('Ext.grid.Panel', { title: '校验类型', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [qKey, qValue, { text: '查询', handler: query }, '-',
			{ text: '新增', handler: function() { edit(); } },
			{ text: '修改', handler: function() { var s = grid.getSelectionModel().getSelection(); if (s.length) edit(s[0]); } },
			{ text: '删除', handler: function() {
				var s = grid.getSelectionModel().getSelection();
				if (!s.length) return;
				Ext.Msg.confirm('提示', '删除选中的' + s.length + '个校验类型？', function(b) {
					if (b !== 'yes') return;
					var msgs = [], left = s.length;
					Ext.Array.each(s, function(r) {
						Ext.Ajax.request({ url: 'removeVerifyDefine.ajax?f=DNA.0604',
							params: { infoType: r.get('infoType'), infoKey: r.get('infoKey'), sqlTemplate: r.get('sqlTemplate') },
							callback: function(o, ok, resp) {
								msgs.push(r.get('infoKey') + '：' + (ok ? resp.responseText : '请求失败'));
								if (--left === 0) { window.parent.jesAlert(msgs.join('<br>')); store.load(); }
							} });
					});
				});
			} }],
		columns: [{ text: '信息类型', dataIndex: 'infoType', width: 110 }, { text: '类型编码', dataIndex: 'infoKey', width: 120 },
			{ text: '类型名称', dataIndex: 'infoValue', width: 160 }, { text: '启用', dataIndex: 'checkState', width: 50 },
			{ text: 'SQL模板', dataIndex: 'sqlTemplate', flex: 1 },
			{ text: 'P1', dataIndex: 'p1', width: 80 }, { text: 'V1', dataIndex: 'v1', width: 80 }],
		listeners: { itemdblclick: function(g, r) { edit(r); } },
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	});
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: grid });
	query();
});
