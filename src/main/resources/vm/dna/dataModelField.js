// Field grid of the data model: its lookups and the field urls of f=DNA.0301.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var fieldGrid = { isManager: '$!isManager', versionId: '$!versionId', supplyAbilitys: #box($supplyAbilityData), flags: #kv($flagData),
	faceStatus: #kv($faceStatusData), dictItems: #kv($dictItemData), busSsIds: #kv($busSsIdData),
	listUrl: 'getFieldInfoList.ajax?f=DNA.0301', tableFieldsUrl: 'getFieldByParam.ajax?f=DNA.0301', addUrl: 'addDnaFieldInfo.ajax?f=DNA.0301',
	saveUrl: 'updateDnaFieldInfo.ajax?f=DNA.0301', deleteUrl: 'deleteFieldInfo.ajax?f=DNA.0301', batchUrl: 'batchUpdateFieldInfo.ajax?f=DNA.0301',
	dictUrl: 'getDictionaryByTypeId.ajax?f=DNA.0301', busTableUrl: 'getBusTableName.ajax?f=DNA.0301', busFieldUrl: 'getBusFieldName.ajax?f=DNA.0301',
	compareUrl: 'compareVersionInfo.ajax?f=DNA.0301', downloadUrl: 'downloadFile.ajax?f=DNA.0301' };
// fieldGrid.create(cfg): the field grid of one table; cfg.readOnly hides the edit buttons, grid.showTable(tableName, versionId) fills it.
fieldGrid.yesNo = fieldGrid.flags.length ? fieldGrid.flags : [{ key: 'Y', value: '是' }, { key: 'N', value: '否' }];
fieldGrid.combo = function(name, label, l, cfg) {
	return Ext.apply({ xtype: 'combobox', name: name, fieldLabel: label, queryMode: 'local', displayField: 'value', valueField: 'key',
		store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: l || [] }) }, cfg);
};
fieldGrid.create = function(cfg) {
	var g = this, cur = {};
	var store = Ext.create('Ext.data.Store', { fields: ['fieldName', 'tableName', 'versionId', 'fieldDescription', 'fieldType', 'fieldTypeAll',
		'fieldKey', 'fieldIsnull', 'maxLength', 'maxDigit', 'ordinalPosition', 'handworkFlag', 'handworkFlagCN', 'dictItem', 'busSsId',
		'busTableName', 'busFieldName', 'busMapping', 'itMapping', 'baRemark', 'faceStatus', 'operContent'],
		proxy: { type: 'ajax', url: g.tableFieldsUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var post = function(url, params, done) {
		Ext.Ajax.request({ url: url, params: params, success: function(r) { done(r.responseText); } });
	};
	var reload = function() { store.load({ params: cur }); };
	var selected = function() {
		var s = grid.getSelectionModel().getSelection();
		if (!s.length) window.parent.jesAlert('请选择字段');
		return s;
	};
	var open = function(rec) {
		var o = rec ? rec.getData() : {};
		var remote = function(name, label, url) {
			return g.combo(name, label, [], { queryMode: 'local', store: Ext.create('Ext.data.Store', { fields: ['key', 'value'],
				proxy: { type: 'ajax', url: url, reader: { type: 'json' } } }) });
		};
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, autoScroll: true, defaults: { anchor: '100%', labelWidth: 90 }, items: [
			{ xtype: 'textfield', name: 'fieldName', fieldLabel: '字段名', allowBlank: false, readOnly: !!rec },
			{ xtype: 'textfield', name: 'fieldDescription', fieldLabel: '字段描述' }, { xtype: 'textfield', name: 'fieldType', fieldLabel: '类型' },
			{ xtype: 'numberfield', name: 'maxLength', fieldLabel: '长度' }, { xtype: 'numberfield', name: 'maxDigit', fieldLabel: '小数位' },
			{ xtype: 'numberfield', name: 'ordinalPosition', fieldLabel: '序号' }, g.combo('fieldKey', '主键', g.yesNo),
			g.combo('fieldIsnull', '可为空', g.yesNo), g.combo('dictItem', '字典项', g.dictItems), g.combo('faceStatus', '表面状态', g.faceStatus),
			g.combo('busSsId', '业务系统', g.busSsIds, { listeners: { select: function(c) {
				form.getForm().findField('busTableName').getStore().load({ params: { busSsId: c.getValue() } }); } } }),
			remote('busTableName', '业务表', g.busTableUrl), remote('busFieldName', '业务字段', g.busFieldUrl),
			{ xtype: 'textarea', name: 'busMapping', fieldLabel: '加工逻辑' }, { xtype: 'textarea', name: 'itMapping', fieldLabel: 'IT映射' },
			{ xtype: 'textarea', name: 'baRemark', fieldLabel: '问题' }, { xtype: 'textarea', name: 'operContent', fieldLabel: '操作记录', readOnly: true }] });
		form.getForm().findField('busTableName').on('select', function(c) {
			form.getForm().findField('busFieldName').getStore().load({ params: { busTableName: c.getValue() } });
		});
		form.getForm().setValues(o);
		if (o.busSsId) form.getForm().findField('busTableName').getStore().load({ params: { busSsId: o.busSsId } });
		if (o.busTableName) form.getForm().findField('busFieldName').getStore().load({ params: { busTableName: o.busTableName } });
		var save = function() {
			if (!form.getForm().isValid()) return;
			var p = {};
			Ext.Object.each(o, function(k, x) { if (x !== null && x !== '' && !/CN$|All$/.test(k)) p[k] = x; });
			Ext.apply(p, form.getForm().getValues(), cur);
			Ext.Object.each(p, function(k, x) { if (x === '') delete p[k]; });
			var persist = function(rec) { post(g.saveUrl, rec, function(t) { window.parent.jesAlert(Ext.decode(t).msg); win.close(); reload(); }); };
			if (rec) return persist(p);
			// a new field: addDnaFieldInfo.ajax hands it back flagged as added by hand, then it is saved
			post(g.addUrl, p, function(t) {
				var n = Ext.decode(t), q = {};
				Ext.Object.each(n, function(k, x) { if (x !== null && !/CN$|All$/.test(k)) q[k] = x; });
				persist(q);
			});
		};
		var win = Ext.create('Ext.window.Window', { title: rec ? '字段 ' + o.fieldName : '新增字段', width: 520, height: 560, layout: 'fit', modal: true,
			items: form, buttons: [{ text: '保存', hidden: !!cfg.readOnly, handler: save }, { text: '关闭', handler: function() { win.close(); } }] });
		win.show();
	};
	var batch = function() {
		var s = selected();
		if (!s.length) return;
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, items: [
			{ xtype: 'displayfield', fieldLabel: '字段', value: Ext.Array.map(s, function(r) { return r.get('fieldName'); }).join(', ') },
			{ xtype: 'numberfield', name: 'maxLength', fieldLabel: '长度', allowBlank: false, value: s[0].get('maxLength') },
			{ xtype: 'numberfield', name: 'maxDigit', fieldLabel: '小数位', value: s[0].get('maxDigit') }] });
		var win = Ext.create('Ext.window.Window', { title: '批量修改长度(本版本所有同名字段)', width: 420, modal: true, items: form,
			buttons: [{ text: '确定', handler: function() {
				if (!form.getForm().isValid()) return;
				var v = form.getForm().getValues(), n = s.length;
				Ext.each(s, function(r) {
					post(g.batchUrl, Ext.apply({ fieldName: r.get('fieldName'), versionId: cur.versionId }, v), function(t) {
						if (--n === 0) { window.parent.jesAlert(Ext.decode(t).msg); win.close(); reload(); }
					});
				});
			} }, { text: '关闭', handler: function() { win.close(); } }] });
		win.show();
	};
	var del = function() {
		var s = selected();
		if (!s.length) return;
		Ext.Msg.confirm('删除', '删除选中的' + s.length + '个字段?', function(b) {
			if (b !== 'yes') return;
			var n = s.length;
			Ext.each(s, function(r) {
				post(g.deleteUrl, { fieldName: r.get('fieldName'), tableName: r.get('tableName'), versionId: r.get('versionId') }, function() { if (--n === 0) reload(); });
			});
		});
	};
	var need = function(f) { return function() { if (cur.tableName) f(); else window.parent.jesAlert('请先选择表'); }; };
	var grid = Ext.create('Ext.grid.Panel', Ext.apply({ title: '字段', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: cfg.readOnly ? null : [{ text: '新增字段', handler: need(function() { open(); }) },
			{ text: '编辑字段', handler: function() { var s = selected(); if (s.length) open(s[0]); } },
			{ text: '删除字段', handler: del }, { text: '批量修改长度', handler: batch }],
		columns: [{ text: '序号', dataIndex: 'ordinalPosition', width: 50 }, { text: '字段名', dataIndex: 'fieldName', width: 140 },
			{ text: '描述', dataIndex: 'fieldDescription', width: 140 }, { text: '类型', dataIndex: 'fieldTypeAll', width: 120 },
			{ text: '主键', dataIndex: 'fieldKey', width: 45 }, { text: '可空', dataIndex: 'fieldIsnull', width: 45 },
			{ text: '手工', dataIndex: 'handworkFlagCN', width: 45 }, { text: '字典项', dataIndex: 'dictItem', width: 90 },
			{ text: '业务系统', dataIndex: 'busSsId', width: 80 }, { text: '业务表', dataIndex: 'busTableName', width: 110 },
			{ text: '业务字段', dataIndex: 'busFieldName', width: 100 }, { text: '加工逻辑', dataIndex: 'busMapping', flex: 1 }],
		listeners: { itemdblclick: function(v, r) { open(r); } } }, cfg.panel));
	grid.showTable = function(tableName, versionId) {
		cur = { tableName: tableName, versionId: versionId };
		grid.setTitle('字段 - ' + tableName);
		reload();
	};
	return grid;
};
