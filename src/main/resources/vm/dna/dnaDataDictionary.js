// Data dictionary page: business systems and dictionary types, and the urls of f=DNA.0105.*.
var page = { busSsIds: $busSsIds, dataDictType: $dataDictType, root: 'list', total: 'count',
	listUrl: 'getDataDictionary.ajax?f=DNA.0105.getDataDictionary',
	typeListUrl: 'dnaDataDictionaryTypeList.ajax?f=DNA.0105.dnaDataDictionaryTypeList',
	addUrl: 'addDataDictionary.ajax?f=DNA.0105.addDataDictionary',
	updateUrl: 'updateDataDictionary.ajax?f=DNA.0105.updateDataDictionary',
	deleteUrl: 'deleteDataDictionary.ajax?f=DNA.0105.deleteDataDictionary' };
Ext.onReady(function() {
	var alert = function(m) { window.parent.jesAlert(m); };
	var fields = ['dictKey', 'dictType', 'dictValue', 'systemDesc1', 'innerDesc2', 'v1', 'v2', 'v3', 'busSsId'];
	var systems = Ext.create('Ext.data.Store', { fields: ['key', 'value', 'keyValue'], data: [{ key: '', keyValue: '全部' }].concat(page.busSsIds) });
	var typeStore = Ext.create('Ext.data.Store', { fields: fields,
		proxy: { type: 'ajax', url: page.typeListUrl, reader: { type: 'json' } } });
	var store = Ext.create('Ext.data.Store', { fields: fields, pageSize: 50,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } } });
	var system = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '业务系统', labelWidth: 60, width: 230, store: systems, queryMode: 'local',
		displayField: 'keyValue', valueField: 'key', editable: false, value: '',
		listeners: { change: function() { loadTypes(); } } });
	var type = function() { return typeGrid.getSelectionModel().getSelection()[0]; };
	var loadTypes = function() { typeStore.load({ params: { 'f.BUS_SS_ID:eq': system.getValue() } }); };
	var loadEntries = function() {
		var t = type();
		store.getProxy().extraParams = t ? { 'f.DICT_TYPE:eq': t.get('dictKey'), 'f.BUS_SS_ID:eq': t.get('busSsId') } : { 'f.BUS_SS_ID:eq': system.getValue() };
		store.loadPage(1);
	};
	// rows go to the add handler: oldKey '__new__' inserts, any other key updates the row of that key
	var save = function(rows, done) {
		Ext.Ajax.request({ url: page.addUrl, jsonData: rows, callback: function(o, ok, resp) {
			var t = ok ? resp.responseText : 'error';
			alert(t == 'success' ? '保存成功' : t == 'error' ? '保存失败' : '已存在：' + t);
			if (done) done(t);
		} });
	};
	var remove = function(rows, done) {
		if (!rows.length) { alert('请选择要删除的行'); return; }
		Ext.Msg.confirm('提示', '确定删除选中的' + rows.length + '行？', function(b) {
			if (b != 'yes') return;
			var n = rows.length, bad = 0;
			Ext.each(rows, function(r) {
				Ext.Ajax.request({ url: page.deleteUrl, params: { dictKey: r.get('dictKey'), dictType: r.get('dictType') }, callback: function(o, ok, resp) {
					if (!ok || !Ext.decode(resp.responseText).success) bad++;
					if (--n == 0) { alert(bad ? bad + '行删除失败' : '删除成功'); done(); }
				} });
			});
		});
	};
	var textCol = function(text, name, width) { return { text: text, dataIndex: name, width: width || 110, editor: 'textfield' }; };
	var entryCols = function() { return [Ext.apply(textCol('字典键', 'dictKey', 100), { editor: { xtype: 'textfield', allowBlank: false } }),
		textCol('字典值', 'dictValue', 150), textCol('系统说明', 'systemDesc1', 150), textCol('内部说明', 'innerDesc2', 150),
		textCol('V1', 'v1', 70), textCol('V2', 'v2', 70), textCol('V3', 'v3', 70)]; };
	var typeWin = function() {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 10, defaults: { anchor: '100%', labelWidth: 70, allowBlank: false }, items: [
			{ xtype: 'combo', name: 'busSsId', fieldLabel: '业务系统', store: Ext.create('Ext.data.Store', { fields: ['key', 'keyValue'], data: page.busSsIds }), queryMode: 'local', displayField: 'keyValue', valueField: 'key', editable: false, value: system.getValue() || null },
			{ xtype: 'textfield', name: 'dictKey', fieldLabel: '类型代码' }, { xtype: 'textfield', name: 'dictValue', fieldLabel: '类型名称' }] });
		var win = Ext.create('Ext.window.Window', { title: '添加字典类型', width: 380, modal: true, items: form, buttons: [{ text: '保存', handler: function() {
			if (!form.getForm().isValid()) return;
			save([Ext.apply(form.getForm().getValues(), { dictType: 'DICTIONARY_KEY', oldKey: '__new__' })], function(t) { if (t == 'success') { win.close(); loadTypes(); } });
		} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var addWin = function() {
		var t = type();
		if (!t) { alert('请先选择字典类型'); return; }
		var rows = Ext.create('Ext.data.Store', { fields: fields, data: [{}, {}, {}] });
		var grid = Ext.create('Ext.grid.Panel', { store: rows, columns: entryCols(), plugins: [Ext.create('Ext.grid.plugin.CellEditing', { clicksToEdit: 1 })],
			tbar: [{ text: '增加一行', handler: function() { rows.add({}); } }] });
		var win = Ext.create('Ext.window.Window', { title: '添加字典项：' + t.get('dictValue'), width: 820, height: 300, modal: true, layout: 'fit', items: grid,
			buttons: [{ text: '保存', handler: function() {
				var list = [];
				grid.editingPlugin.completeEdit();
				rows.each(function(r) { if (r.get('dictKey')) list.push(Ext.apply(r.getData(), { dictType: t.get('dictKey'), busSsId: t.get('busSsId'), oldKey: '__new__' })); });
				if (!list.length) { alert('请填写字典键'); return; }
				save(list, function(res) { if (res != 'error') { win.close(); store.load(); } });
			} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var editWin = function(rec) {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 10, defaults: { xtype: 'textfield', anchor: '100%', labelWidth: 70 }, items: [
			{ name: 'dictType', fieldLabel: '字典类型', readOnly: true }, { name: 'dictKey', fieldLabel: '字典键', readOnly: true },
			{ name: 'busSsId', fieldLabel: '业务系统', readOnly: true }, { name: 'dictValue', fieldLabel: '字典值' },
			{ name: 'systemDesc1', fieldLabel: '系统说明' }, { name: 'innerDesc2', fieldLabel: '内部说明' },
			{ name: 'v1', fieldLabel: 'V1' }, { name: 'v2', fieldLabel: 'V2' }, { name: 'v3', fieldLabel: 'V3' }] });
		form.getForm().loadRecord(rec);
		var win = Ext.create('Ext.window.Window', { title: '修改字典项', width: 420, modal: true, items: form, buttons: [{ text: '保存', handler: function() {
			form.getForm().submit({ url: page.updateUrl, success: function(f, a) { win.close(); store.load(); alert(a.result.msg); },
				failure: function(f, a) { alert(a.result ? a.result.msg : '更新失败'); } });
		} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var typeGrid = Ext.create('Ext.grid.Panel', { region: 'west', width: 330, split: true, title: '字典类型', store: typeStore,
		tbar: [system, { text: '添加', handler: typeWin }, { text: '删除', handler: function() { remove(typeGrid.getSelectionModel().getSelection(), loadTypes); } }],
		columns: [{ text: '类型代码', dataIndex: 'dictKey', width: 110 }, { text: '类型名称', dataIndex: 'dictValue', flex: 1 }, { text: '业务系统', dataIndex: 'busSsId', width: 70 }],
		listeners: { selectionchange: loadEntries } });
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '字典项（单元格可直接编辑，改后按“保存修改”）', store: store,
		selModel: Ext.create('Ext.selection.CheckboxModel'), plugins: [Ext.create('Ext.grid.plugin.CellEditing', { clicksToEdit: 2 })],
		tbar: [{ text: '添加', handler: addWin },
			{ text: '修改', handler: function() { var s = grid.getSelectionModel().getSelection(); if (s.length == 1) editWin(s[0]); else alert('请选择一行'); } },
			{ text: '保存修改', handler: function() {
				grid.editingPlugin.completeEdit();
				var list = Ext.Array.map(store.getModifiedRecords(), function(r) {
					return Ext.apply(r.getData(), { oldKey: r.isModified('dictKey') ? r.modified.dictKey : r.get('dictKey') });
				});
				if (list.length) save(list, function() { store.load(); }); else alert('没有修改');
			} },
			{ text: '删除', handler: function() { remove(grid.getSelectionModel().getSelection(), function() { store.load(); }); } }],
		columns: [{ text: '字典类型', dataIndex: 'dictType', width: 110 }].concat(entryCols(), [{ text: '业务系统', dataIndex: 'busSsId', width: 70 }]),
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [typeGrid, grid] });
	loadTypes();
	loadEntries();
});
