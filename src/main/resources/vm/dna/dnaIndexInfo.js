// Index definitions: the tree of a theme and the choices of the index form.
var page = { objectInfo: $objectInfo, dataAttribute: $dataAttribute, busType: $busType, depts: $depts, currents: $currents,
	freqs: $freqs, allTables: $allTables,
	summaryTypes: [#foreach($t in $summaryTypes){ key: '$t.key', value: '$t.value' }#if($foreach.hasNext), #end#end],
	indexCalcImpls: [#foreach($c in $IndexCalcImpls)'$c'#if($foreach.hasNext), #end#end],
	indexGroups: [#foreach($g in $dnaIndexGroups){ groupId: '$g.groupId', groupName: '$g.groupName' }#if($foreach.hasNext), #end#end],
	treeUrl: 'getTreeModel.ajax?f=DNA.0201' };
Ext.onReady(function() {
	var alertMsg = function(msg) { window.parent.jesAlert(msg); };
	var request = function(url, params, done) {
		Ext.Ajax.request({ url: url, params: params, success: function(r) { done(r.responseText); },
			failure: function(r) { alertMsg('请求失败 (' + r.status + ')'); } });
	};
	var localStore = function(fields, data) { return Ext.create('Ext.data.Store', { fields: fields, data: data }); };
	var combo = function(name, label, store, valueField, displayField, cfg) {
		return Ext.apply({ xtype: 'combobox', name: name, fieldLabel: label, store: store, queryMode: 'local', valueField: valueField,
			displayField: displayField || valueField, forceSelection: false }, cfg);
	};
	var yn = function(name, label) { return combo(name, label, localStore(['k', 'v'], [{ k: 'Y', v: '是' }, { k: 'N', v: '否' }]), 'k', 'v'); };
	var themes = Ext.create('Ext.data.Store', { fields: ['key', 'value'],
		proxy: { type: 'ajax', url: 'getThemeKeyValue.ajax?f=DNA.0201.getThemeKeyValue', reader: { type: 'json' } } });
	var theme = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '主题', labelWidth: 30, width: 190, store: themes, queryMode: 'local',
		displayField: 'value', valueField: 'value', editable: false, listeners: { select: function() { loadTree(); } } });
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 320, split: true, title: '指标树', rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { root: { expanded: true, children: [] } }),
		tbar: [theme, { text: '新增主题', handler: function() { themeWin.show(); themeWin.down('form').getForm().reset(); } },
			{ text: '删除主题', handler: function() { deleteTheme(); } }],
		listeners: { select: function(v, node) { loadIndex(node.getId()); } } });
	var loadTree = function(select) {
		request(page.treeUrl, { subjectType: theme.getValue() }, function(text) {
			tree.setRootNode({ expanded: true, children: Ext.decode(text) });
			tree.expandAll();
			var node = select && tree.getStore().getNodeById(select);
			if (node) tree.getSelectionModel().select(node);
		});
	};
	themes.on('load', function() { if (!theme.getValue() && themes.getCount()) { theme.setValue(themes.getAt(0).get('value')); loadTree(); } });
	themes.load();

	// the theme window: the key is checked for a duplicate before it is added
	var themeWin = Ext.create('Ext.window.Window', { title: '新增主题', closeAction: 'hide', modal: true, width: 320,
		items: { xtype: 'form', bodyPadding: 10, defaults: { anchor: '100%', allowBlank: false }, items: [
			{ xtype: 'textfield', name: 'dictKey', fieldLabel: '主题编号', listeners: { blur: function(f) { checkDupl(f); } } },
			{ xtype: 'textfield', name: 'dictValue', fieldLabel: '主题名称' }] },
		buttons: [{ text: '保存', handler: function() {
			var form = themeWin.down('form').getForm(), key = form.findField('dictKey');
			if (!form.isValid()) return;
			checkDupl(key, function() {
				request('addThemeKeyValue.ajax?f=DNA.0201.addThemeKeyValue', form.getValues(), function(text) {
					var r = Ext.decode(text);
					alertMsg(r.msg);
					if (r.success) { themeWin.hide(); theme.setValue(form.getValues().dictValue); themes.load(); loadTree(); }
				});
			});
		} }] });
	var checkDupl = function(field, free) {
		if (!field.getValue()) return;
		request('isDuplKey.ajax?f=DNA.0201.isDuplKey', { dictKey: field.getValue() }, function(text) {
			if (text == 'true') field.markInvalid('主题编号已存在'); else if (free) free();
		});
	};
	var deleteTheme = function() {
		var rec = themes.findRecord('value', theme.getValue(), 0, false, true, true);
		if (!rec) return alertMsg('请先选择主题');
		Ext.Msg.confirm('删除主题', '删除主题 ' + rec.get('value') + '？', function(b) {
			if (b != 'yes') return;
			request('deleteThemeKeyValue.ajax?f=DNA.0201.deleteThemeKeyValue', { dictKey: rec.get('key') }, function(text) {
				var r = Ext.decode(text);
				alertMsg(r.msg);
				if (r.success) { theme.setValue(null); themes.load(); }
			});
		});
	};

	// the definition form: every column of the index, those not shown kept in hidden fields
	var shown = [{ xtype: 'textfield', name: 'indexCode', fieldLabel: '指标编号', allowBlank: false },
		{ xtype: 'textfield', name: 'indexName', fieldLabel: '指标名称' },
		{ xtype: 'textfield', name: 'parentCode', fieldLabel: '上级指标', readOnly: true },
		combo('subjectType', '主题', themes, 'value'), combo('freq', '频度', localStore(['key', 'value'], page.freqs), 'key', 'value'),
		{ xtype: 'numberfield', name: 'valueNumbers', fieldLabel: '值个数', minValue: 0, maxValue: 10 },
		yn('kmFlag', '科目'), yn('currFlag', '分币种'), combo('defaultCurr', '默认币种', localStore(['key', 'value'], page.currents), 'key', 'value'),
		{ xtype: 'datefield', name: 'startDate', fieldLabel: '开始日期', format: 'Y-m-d' },
		{ xtype: 'datefield', name: 'endDate', fieldLabel: '结束日期', format: 'Y-m-d' },
		{ xtype: 'textfield', name: 'dataType', fieldLabel: '数据类型' },
		combo('ownerDept', '所属部门', localStore(['departId', 'departName'], page.depts), 'departId', 'departName'),
		combo('busType', '业务类型', localStore(['key'], page.busType), 'key'),
		combo('objectInfo', '对象', localStore(['key'], page.objectInfo), 'key'),
		combo('dataAttr', '数据属性', localStore(['key'], page.dataAttribute), 'key'),
		combo('groupId', '计算组', localStore(['groupId', 'groupName'], page.indexGroups), 'groupId', 'groupName'),
		combo('calcMethod', '逐级汇总', localStore(['key', 'value'], [{ key: 'Y', value: '是' }, { key: 'N', value: '否' }].concat(page.summaryTypes)), 'key', 'value'),
		yn('autoCalc', '自动计算'), yn('fillFlag', '补录'), { xtype: 'textfield', name: 'calcRegion', fieldLabel: '计算范围' },
		combo('tableName', '数据表', localStore(['TABLE_NAME'], page.allTables), 'TABLE_NAME', null, { listeners: { select: function(c) { loadColumns(c.getValue()); } } }),
		{ xtype: 'textfield', name: 'dataPrecisionFormat0', fieldLabel: '值0格式' }];
	var hidden = ['lastExcuteDate', 'exceptionInfo', 'vEx1', 'vEx2', 'vEx3', 'vEx4', 'vEx5'];
	for (var i = 0; i < 10; i++) {
		shown.push({ xtype: 'textfield', name: 'v' + i, fieldLabel: '值' + i + '名称' });
		if (i > 0) hidden.push('dataPrecisionFormat' + i);
	}
	var form = Ext.create('Ext.form.Panel', { region: 'center', title: '指标定义', autoScroll: true, bodyPadding: 8,
		items: [{ xtype: 'container', layout: { type: 'table', columns: 3 }, defaults: { labelWidth: 70, width: 280, margin: '2 10 2 0' }, items: shown }]
			.concat(Ext.Array.map(hidden, function(n) { return { xtype: 'hiddenfield', name: n }; })),
		tbar: [{ text: '新增下级', handler: function() { newIndex(true); } }, { text: '新增顶级', handler: function() { newIndex(false); } },
			{ text: '保存', handler: function() { save(); } }, { text: '删除', handler: function() { removeIndex(); } },
			{ text: '移动到上级', handler: function() { move(); } }, '-',
			{ text: '导出Excel', handler: function() { window.location = 'exportDnaIndexInfoExcel.ajax?f=DNA.0201'; } },
			{ text: '导入Excel', handler: function() { importWin.show(); } }] });
	var values = form.getForm();
	var isNew = true;
	var newIndex = function(child) {
		var node = tree.getSelectionModel().getSelection()[0];
		if (child && !node) return alertMsg('请先在指标树选择上级指标');
		values.reset();
		isNew = true;
		values.findField('indexCode').setReadOnly(false);
		values.setValues({ parentCode: child ? node.getId() : '', subjectType: theme.getValue(), valueNumbers: 1 });
		ways.removeAll();
		columns.removeAll();
	};
	var loadIndex = function(id) {
		values.load({ url: 'getDnaIndexInfoById.ajax?f=DNA.0201', params: { id: id }, success: function() {
			isNew = false;
			values.findField('indexCode').setReadOnly(true);
			ways.getProxy().extraParams = { 'f.INDEX_ID:eq': id };
			ways.load();
			loadColumns(values.findField('tableName').getValue());
		} });
	};
	var save = function() {
		if (!values.isValid()) return;
		var v = values.getValues(), code = v.indexCode;
		if (!v.parentCode) delete v.parentCode;
		if (isNew) {
			request('addIndexInfo.ajax?f=DNA.0201.addIndexInfo', v, function(text) {
				var s = Ext.decode(text).success;
				alertMsg({ 'true': '保存成功', 'false': '保存失败', noPid: '上级指标不存在', 'pid=id': '上级指标不能是本指标', isExitId: '指标编号已存在' }[s] || s);
				if (s == 'true') loadTree(code);
			});
		} else {
			request('editDnaIndexInfo.ajax?f=DNA.0201', v, function(text) {
				var s = Ext.decode(text).success;
				alertMsg({ '1': '保存成功', '0': '保存失败', '2': '上级指标不存在', '3': '上级指标不能是本指标', '5': '保存出错' }[s] || s);
				if (s == '1') loadTree(code);
			});
		}
	};
	var removeIndex = function() {
		var code = values.findField('indexCode').getValue();
		if (isNew || !code) return alertMsg('请先在指标树选择指标');
		Ext.Msg.confirm('删除', '删除指标 ' + code + '？有下级指标的不删除。', function(b) {
			if (b != 'yes') return;
			request('removeDnaIndexInfo.ajax?f=DNA.0201', { ids: code }, function(text) {
				if (text != '1') return alertMsg('删除失败');
				loadTree();
				request('getDnaIndexInfoById.ajax?f=DNA.0201', { id: code }, function(t) {
					if (Ext.decode(t).data) alertMsg('指标 ' + code + ' 有下级指标，未删除'); else { alertMsg('删除成功'); newIndex(false); }
				});
			});
		});
	};
	var move = function() {
		var code = values.findField('indexCode').getValue();
		if (isNew || !code) return alertMsg('请先在指标树选择指标');
		var codes = [];
		tree.getRootNode().cascadeBy(function(n) { if (!n.isRoot() && n.getId() != code) codes.push({ id: n.getId(), text: n.get('text') }); });
		var win = Ext.create('Ext.window.Window', { title: '移动指标 ' + code, modal: true, width: 380, bodyPadding: 10,
			items: combo('parentCode', '新上级指标', localStore(['id', 'text'], codes), 'id', 'text', { width: 340 }),
			buttons: [{ text: '确定', handler: function() {
				var pid = win.down('combobox').getValue();
				if (!pid) return;
				Ext.Ajax.request({ url: 'changePid.ajax?f=DNA.0201.changePid', params: { indexCode: code, parentCode: pid },
					success: function(r) {
						alertMsg({ '1': '移动成功', '0': '移动失败', '2': '新上级指标是本指标的下级' }[r.responseText] || r.responseText);
						if (r.responseText == '1') { win.close(); loadTree(code); }
					}, failure: function() { alertMsg('上级指标 ' + pid + ' 不存在'); } });
			} }] });
		win.show();
	};
	var importWin = Ext.create('Ext.window.Window', { title: '导入指标定义 (xls)', closeAction: 'hide', modal: true, width: 420,
		items: { xtype: 'form', bodyPadding: 10, items: { xtype: 'filefield', name: 'filePath', fieldLabel: '文件', allowBlank: false, anchor: '100%' } },
		buttons: [{ text: '导入', handler: function() {
			var f = importWin.down('form').getForm();
			if (!f.isValid()) return;
			f.submit({ url: 'importDnaIndexInfoExcel.do?f=DNA.0201', waitMsg: '导入中...',
				success: function(fm, a) { alertMsg(a.result.msg); importWin.hide(); loadTree(); },
				failure: function(fm, a) { alertMsg(a.result ? a.result.msg : '导入失败'); } });
		} }] });

	// the calculation ways of the index by period
	var ways = Ext.create('Ext.data.Store', { fields: ['indexId', 'startTime', 'endTime', 'calcType', 'calcDesc', 'modifyUser', 'calcDefine'],
		proxy: { type: 'ajax', url: 'selectCalcWays.ajax?f=DNA.0201', reader: { type: 'json' } } });
	var wayWin = function(rec) {
		var code = values.findField('indexCode').getValue();
		if (isNew || !code) return alertMsg('请先在指标树选择指标');
		var win = Ext.create('Ext.window.Window', { title: '计算方式 ' + code, modal: true, width: 560,
			items: { xtype: 'form', bodyPadding: 10, defaults: { anchor: '100%', labelWidth: 70 }, items: [
				{ xtype: 'hiddenfield', name: 'indexId', value: code },
				{ xtype: 'datefield', name: 'startTime', fieldLabel: '开始时间', format: 'Y-m-d', allowBlank: false, readOnly: !!rec },
				{ xtype: 'datefield', name: 'endTime', fieldLabel: '结束时间', format: 'Y-m-d', allowBlank: false },
				combo('calcType', '计算类型', localStore(['k'], [{ k: 'SQL' }, { k: 'JAVA' }, { k: '公式' }, { k: '合计' }]), 'k', null, { allowBlank: false }),
				combo('javaImpl', 'JAVA实现', localStore(['k'], Ext.Array.map(page.indexCalcImpls, function(c) { return { k: c }; })), 'k', null,
					{ submitValue: false, listeners: { select: function(c) { win.down('form').getForm().setValues({ calcType: 'JAVA', calcDefine: c.getValue() }); } } }),
				{ xtype: 'textareafield', name: 'calcDefine', fieldLabel: '计算定义', height: 120 },
				{ xtype: 'textfield', name: 'calcDesc', fieldLabel: '说明' }] },
			buttons: [{ text: '保存', handler: function() {
				var f = win.down('form').getForm();
				if (!f.isValid()) return;
				request('addOrUpdateIndexCalcWays.ajax?f=DNA.0201', f.getValues(), function(text) {
					alertMsg(text);
					if (text == '计算方式保存成功') { win.close(); ways.load(); }
				});
			} }] });
		if (rec) win.down('form').getForm().setValues(rec.getData());
		win.show();
	};
	var waysGrid = Ext.create('Ext.grid.Panel', { title: '计算方式', store: ways,
		columns: [{ text: '开始时间', dataIndex: 'startTime', width: 95 }, { text: '结束时间', dataIndex: 'endTime', width: 95 },
			{ text: '计算类型', dataIndex: 'calcType', width: 70 }, { text: '计算定义', dataIndex: 'calcDefine', flex: 1 },
			{ text: '说明', dataIndex: 'calcDesc', width: 150 }, { text: '修改人', dataIndex: 'modifyUser', width: 70 }],
		tbar: [{ text: '新增', handler: function() { wayWin(); } },
			{ text: '修改', handler: function() { var r = waysGrid.getSelectionModel().getSelection()[0]; if (r) wayWin(r); } },
			{ text: '删除', handler: function() {
				var r = waysGrid.getSelectionModel().getSelection()[0];
				if (!r) return;
				request('deleteIndexCalcWays.ajax?f=DNA.0201', { indexId: r.get('indexId'), startTime: r.get('startTime') }, function(text) {
					alertMsg(text);
					ways.load();
				});
			} }],
		listeners: { itemdblclick: function(v, r) { wayWin(r); } } });

	// the columns of the table of the definition
	var columns = Ext.create('Ext.data.Store', { fields: ['COLUMN_NAME', 'DATA_TYPE', 'DATA_LENGTH', 'DATA_PRECISION', 'DATA_SCALE', 'NULLABLE', 'COLUMN_COMMENT'],
		proxy: { type: 'ajax', url: 'getColumnByTable.ajax?f=DNA.0201', reader: { type: 'json' } } });
	var loadColumns = function(table) {
		columns.removeAll();
		if (table) columns.load({ params: { tableName: table } });
	};
	var columnsGrid = Ext.create('Ext.grid.Panel', { title: '数据表字段', store: columns,
		columns: [{ text: '字段', dataIndex: 'COLUMN_NAME', width: 160 }, { text: '类型', dataIndex: 'DATA_TYPE', width: 90 },
			{ text: '长度', dataIndex: 'DATA_LENGTH', width: 60 }, { text: '精度', dataIndex: 'DATA_PRECISION', width: 60 },
			{ text: '小数', dataIndex: 'DATA_SCALE', width: 60 }, { text: '可空', dataIndex: 'NULLABLE', width: 50 },
			{ text: '说明', dataIndex: 'COLUMN_COMMENT', flex: 1 }] });

	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, { region: 'center', layout: 'border', border: false,
		items: [form, { xtype: 'tabpanel', region: 'south', height: 260, split: true, items: [waysGrid, columnsGrid] }] }] });
});
