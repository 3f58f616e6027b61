// Dictionary mapping page: the lookups, and the urls of f=DNA.0104.*.
var page = { busSsId: $busSsId, dnaDictinaryType: $dnaDictinaryType, ssIds: $ssIds, dictionaryType: $dictionaryType,
	listUrl: 'listDictMapping.ajax?f=DNA.0104', root: 'list', total: 'count',
	dictionaryUrl: 'getDictionaryByType.ajax?f=DNA.0104.getDictionaryByType',
	dataDictionaryUrl: 'getDataDictionaryByType.ajax?f=DNA.0104.getDataDictionaryByType',
	saveUrl: 'addOrUpdateDictMapping.ajax?f=DNA.0104.addOrUpdateDictMapping',
	deleteUrl: 'deleteDictMapping.ajax?f=DNA.0104.deleteDictMapping',
	exportUrl: 'exportExcel.ajax?f=DNA.0104.exportExcel', importUrl: 'importExcel.do?f=DNA.0104.importExcel' };
Ext.onReady(function() {
	var alert = function(m) { window.parent.jesAlert(m); };
	var kv = function(data) { return Ext.create('Ext.data.Store', { fields: ['key', 'keyValue', 'busSsId'], data: data }); };
	var ssTypes = kv(page.dictionaryType), busSystems = kv(page.busSsId), busTypes = kv(page.dnaDictinaryType);
	var ssIds = Ext.create('Ext.data.Store', { fields: ['SS_ID', 'SS_ID_NAME'], data: page.ssIds });
	var typeName = function(v) { var r = ssTypes.findRecord('key', v, 0, false, true, true); return r ? r.get('keyValue') : v; };
	var store = Ext.create('Ext.data.Store', { fields: ['ssDictType', 'ssId', 'busDictType', 'busSsId'], pageSize: 50,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } } });
	var ssId = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '系统', labelWidth: 40, store: ssIds, queryMode: 'local',
		displayField: 'SS_ID_NAME', valueField: 'SS_ID', editable: false, value: '' });
	var dictType = Ext.create('Ext.form.field.Text', { fieldLabel: '系统字典类型', labelWidth: 80 });
	var query = function() {
		store.getProxy().extraParams = { 'f.SS_ID:eq': ssId.getValue(), 'f.SS_DICT_TYPE:like': dictType.getValue() };
		store.loadPage(1);
	};
	// map the entries of a business dictionary type onto the framework dictionary of the row
	var mapWin = function(row) {
		var ssDict = Ext.create('Ext.data.Store', { fields: ['dictKey', 'dictValue'], proxy: { type: 'ajax', url: page.dictionaryUrl } });
		ssDict.load({ params: { ssId: row.get('ssId'), dictType: row.get('ssDictType') } });
		var entries = Ext.create('Ext.data.Store', { fields: ['dictKey', 'dictValue', 'jesDictKey'], proxy: { type: 'ajax', url: page.dataDictionaryUrl } });
		var busSys = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '业务系统', labelWidth: 60, store: busSystems, queryMode: 'local',
			displayField: 'keyValue', valueField: 'key', editable: false, value: row.get('busSsId'),
			listeners: { change: function(c, v) { busTypes.clearFilter(); busTypes.filter('busSsId', v); busType.setValue(null); } } });
		var busType = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '业务字典类型', labelWidth: 80, width: 300, store: busTypes, queryMode: 'local',
			displayField: 'keyValue', valueField: 'key', editable: false, lastQuery: '',
			listeners: { change: function(c, v) { if (v) entries.load({ params: { ssId: busSys.getValue(), dictType: v } }); else entries.removeAll(); } } });
		busTypes.clearFilter();
		busTypes.filter('busSsId', row.get('busSsId') || '-');
		busType.setValue(row.get('busDictType'));
		var ssName = function(v) { var r = ssDict.findRecord('dictKey', v, 0, false, true, true); return r ? '[' + v + '] ' + r.get('dictValue') : v; };
		var grid = Ext.create('Ext.grid.Panel', { store: entries, plugins: [Ext.create('Ext.grid.plugin.CellEditing', { clicksToEdit: 1 })],
			columns: [{ text: '业务字典键', dataIndex: 'dictKey', width: 110 }, { text: '业务字典名称', dataIndex: 'dictValue', flex: 1 },
				{ text: '系统字典键（点击选择）', dataIndex: 'jesDictKey', width: 200, renderer: ssName,
					editor: { xtype: 'combo', store: ssDict, queryMode: 'local', displayField: 'dictValue', valueField: 'dictKey', editable: false } }] });
		var win = Ext.create('Ext.window.Window', { title: '字典映射：' + typeName(row.get('ssDictType')), width: 620, height: 420, modal: true, layout: 'fit',
			tbar: [busSys, busType], items: grid,
			buttons: [{ text: '保存', handler: function() {
				grid.editingPlugin.completeEdit();
				var rows = entries.getModifiedRecords(), n = rows.length, bad = 0;
				if (!n) { alert('没有修改'); return; }
				Ext.each(rows, function(r) {
					Ext.Ajax.request({ url: page.saveUrl, params: { busSsId: busSys.getValue(), busDictType: busType.getValue(), busDictKey: r.get('dictKey'),
						busDictName: r.get('dictValue'), ssId: row.get('ssId'), ssDictType: row.get('ssDictType'), ssDictKey: r.get('jesDictKey') },
						callback: function(o, ok, resp) {
							if (!ok || !Ext.decode(resp.responseText).success) bad++;
							if (--n == 0) { alert(bad ? bad + '行保存失败' : '保存成功'); win.close(); store.load(); }
						} });
				});
			} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var importWin = function() {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 10, items: [{ xtype: 'filefield', name: 'filePath', fieldLabel: 'Excel文件', labelWidth: 70, width: 400, allowBlank: false, buttonText: '选择...' }] });
		var win = Ext.create('Ext.window.Window', { title: '导入字典映射', modal: true, items: form, buttons: [{ text: '导入', handler: function() {
			if (!form.getForm().isValid()) return;
			form.getForm().submit({ url: page.importUrl, waitMsg: '正在导入...',
				success: function(f, a) { win.close(); store.load(); alert(a.result.msg); },
				failure: function(f, a) { alert(a.result ? a.result.msg : '导入失败'); } });
		} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var selected = function() { return grid.getSelectionModel().getSelection(); };
	var grid = Ext.create('Ext.grid.Panel', { title: '字典映射', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [ssId, dictType, { text: '查询', handler: query }, '-',
			{ text: '添加/修改映射', handler: function() { var s = selected(); if (s.length == 1) mapWin(s[0]); else alert('请选择一行'); } },
			{ text: '删除映射', handler: function() {
				var s = Ext.Array.filter(selected(), function(r) { return r.get('busDictType'); });
				if (!s.length) { alert('请选择已映射的行'); return; }
				Ext.Msg.confirm('提示', '确定删除选中行的映射？', function(b) {
					if (b != 'yes') return;
					var n = s.length, total = 0;
					Ext.each(s, function(r) {
						Ext.Ajax.request({ url: page.deleteUrl, params: { busDictType: r.get('busDictType'), busSsId: r.get('busSsId') }, callback: function(o, ok, resp) {
							if (ok) total += parseInt(resp.responseText, 10) || 0;
							if (--n == 0) { alert('删除了' + total + '条映射'); store.load(); }
						} });
					});
				});
			} }, '-',
			{ text: '导出Excel', handler: function() { window.location = page.exportUrl; } }, { text: '导入Excel', handler: importWin }],
		columns: [{ text: '系统', dataIndex: 'ssId', width: 80 }, { text: '系统字典类型', dataIndex: 'ssDictType', width: 260, renderer: typeName },
			{ text: '业务系统', dataIndex: 'busSsId', width: 100 }, { text: '业务字典类型', dataIndex: 'busDictType', flex: 1 }],
		listeners: { itemdblclick: function(v, rec) { mapWin(rec); } },
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: grid });
	query();
});
