<script>
// Verify rules page: the lists of the form and the rule, run and log endpoints.
$onlineLogWindow
var page = { tables: $infoListData, verifyDefines: $verifyDefineData, ssIds: $ssIdListData, flags: $flagListData, busSsIds: $busSsIdData,
	listUrl: 'getDnaVerifyConfig.ajax?f=DNA.0502', columnsUrl: 'getColumnByTableName.ajax?f=DNA.0508', runUrl: 'runVerifyCofigBySelectFlag.ajax?f=DNA.0511',
	logUrl: 'getDnaVerifyLog.ajax?f=DNA.0504' };
Ext.onReady(function() {
	var paramFields = ['p1', 'p2', 'p3', 'p4', 'p5', 'p6', 'p7', 'p8', 'p9', 'v1', 'v2', 'v3', 'v4', 'v5'];
	var combo = function(cfg, data, valueField, displayField) {
		return Ext.apply({ xtype: 'combobox', queryMode: 'local', valueField: valueField, displayField: displayField, editable: false,
			store: Ext.create('Ext.data.Store', { fields: [valueField, displayField], data: data }) }, cfg);
	};
	var tableCombo = function(cfg) { return combo(cfg, page.tables, 'TABLE_NAME', 'TABLE_DESCRIPTION'); };
	var typeCombo = function(cfg) { return combo(cfg, page.verifyDefines, 'infoKey', 'infoValue'); };
	var busCombo = function(cfg) { return combo(cfg, page.busSsIds, 'key', 'value'); };
	var typeName = function(v) {
		var d = Ext.Array.findBy(page.verifyDefines, function(t) { return t.infoKey === v; });
		return d ? d.infoValue : v;
	};
	var answer = function(text) {
		var r = Ext.decode(text, true);
		window.parent.jesAlert(r && r.msg ? r.msg : text);
		return r;
	};

	// Rules
	var ruleStore = Ext.create('Ext.data.Store', {
		fields: ['verifyId', 'tableId', 'tableDes', 'columnId', 'fieldDes', 'ruleType', 'verifyContent', 'countRule', 'ruleFilter',
			'busSsId', 'dataDate', 'dateFormat', 'selectedFlag', 'runningFlag', 'enableFlag',
			{ name: 'selected', mapping: 'selectedFlag', convert: function(v) { return v === 'Y' || v === true; } }].concat(paramFields),
		pageSize: 20,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'verifyConfigList', totalProperty: 'total' } }
	});
	var qTable = Ext.widget(tableCombo({ fieldLabel: '表名', labelWidth: 40, width: 240 }));
	var qType = Ext.widget(typeCombo({ fieldLabel: '校验类型', labelWidth: 60, width: 180 }));
	var qFlag = Ext.widget(combo({ fieldLabel: '选中', labelWidth: 40, width: 110 }, page.flags, 'key', 'value'));
	var queryRules = function() {
		ruleStore.getProxy().extraParams = { 'f.TABLE_ID:eq': qTable.getValue(), 'f.RULE_TYPE:eq': qType.getValue(),
			'f.SELECTED_FLAG:eq': qFlag.getValue() };
		ruleStore.loadPage(1);
	};
	var flagRequest = function(url, params) {
		Ext.Ajax.request({ url: url, params: params, success: function() { ruleStore.load(); } });
	};

	var ruleWindow = function(rec) {
		var columns = Ext.create('Ext.data.Store', { fields: ['fieldName', 'fieldDescription'],
			proxy: { type: 'ajax', url: page.columnsUrl, reader: { type: 'json', root: 'fieldInfoList' } } });
		var loadColumns = function(t) { columns.load({ params: { tableName: t } }); };
		var fillRule = function() {
			var v = form.getForm().getValues(), d = Ext.Array.findBy(page.verifyDefines, function(t) { return t.infoKey === v.ruleType; });
			if (!d || !d.sqlTemplate) return;
			var sql = d.sqlTemplate.replace(/\u0024\{(\w+)\}/g, function(m, k) { return v[k] ? v[k] : m; });
			form.getForm().setValues({ countRule: sql, verifyContent: v.verifyContent || d.infoValue });
		};
		var edit = !!rec;
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, autoScroll: true,
			defaults: { anchor: '100%', labelWidth: 80 },
			items: [busCombo({ name: 'busSsId', fieldLabel: '业务系统', readOnly: edit }),
				tableCombo({ name: 'tableId', fieldLabel: '表名', readOnly: edit, allowBlank: false,
					listeners: { change: function(c, v) { loadColumns(v); } } }),
				{ xtype: 'combobox', name: 'columnId', fieldLabel: '字段', readOnly: edit, allowBlank: false, queryMode: 'local', editable: false,
					store: columns, valueField: 'fieldName', displayField: 'fieldDescription' },
				typeCombo({ name: 'ruleType', fieldLabel: '校验类型', readOnly: edit, allowBlank: false, listeners: { select: fillRule } }),
				{ xtype: 'combobox', name: 'dateField', fieldLabel: '日期字段', queryMode: 'local', store: columns,
					valueField: 'fieldName', displayField: 'fieldDescription' },
				{ xtype: 'textfield', name: 'dateFormat', fieldLabel: '日期格式' },
				{ xtype: 'textfield', name: 'ruleFilter', fieldLabel: '过滤条件' },
				{ xtype: 'textfield', name: 'verifyContent', fieldLabel: '校验描述' },
				{ xtype: 'fieldcontainer', fieldLabel: '校验SQL', layout: 'hbox', items: [
					{ xtype: 'textarea', name: 'countRule', flex: 1, height: 80, allowBlank: false },
					{ xtype: 'button', text: '按类型生成', margin: '0 0 0 4', handler: fillRule }] },
				{ xtype: 'fieldset', title: '参数', collapsible: true, collapsed: true, layout: 'column',
					defaults: { xtype: 'textfield', columnWidth: 0.5, labelWidth: 30, padding: '0 4' },
					items: Ext.Array.map(paramFields, function(n) { return { name: n, fieldLabel: n.toUpperCase() }; }) }]
		});
		if (rec) {
			loadColumns(rec.get('tableId'));
			form.getForm().setValues(Ext.apply({ dateField: rec.get('dataDate') }, rec.getData()));
		}
		var win = Ext.create('Ext.window.Window', { title: edit ? '修改规则' : '新增规则', width: 620, height: 480, layout: 'fit', modal: true,
			items: form,
			buttons: [{ text: '保存', handler: function() {
				if (!form.getForm().isValid()) return;
				Ext.Ajax.request({ url: edit ? 'updateVerifyConfig.ajax?f=DNA.0509' : 'insertVerifyConfig.ajax?f=DNA.0507',
					params: form.getForm().getValues(), success: function(resp) {
						var r = answer(resp.responseText);
						if (r && r.success) { win.close(); ruleStore.load(); }
					} });
			} }, { text: '关闭', handler: function() { win.close(); } }]
		});
		win.show();
	};

	var chooseWindow = function() {
		var f = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, defaults: { anchor: '100%', labelWidth: 70 },
			items: [tableCombo({ name: 'tableId', fieldLabel: '表名', multiSelect: true }),
				typeCombo({ name: 'ruleType', fieldLabel: '校验类型', multiSelect: true }),
				{ xtype: 'checkbox', name: 'isNew', fieldLabel: '先全部清除', inputValue: 'Y', uncheckedValue: 'N', checked: true }] });
		var win = Ext.create('Ext.window.Window', { title: '按表和类型选中规则', width: 460, modal: true, items: f,
			buttons: [{ text: '选中', handler: function() {
				var v = f.getForm().getValues();
				v.tableId = Ext.Array.from(v.tableId).join(',');
				v.ruleType = Ext.Array.from(v.ruleType).join(',');
				Ext.Ajax.request({ url: 'updateGjpzSelectFlag.ajax?f=DNA.0506', params: v, success: function() { win.close(); ruleStore.load(); } });
			} }] });
		win.show();
	};

	var runWindow = function() {
		var date = Ext.create('Ext.form.field.Date', { fieldLabel: '数据日期', format: 'Y-m-d', value: Ext.Date.add(new Date(), Ext.Date.DAY, -1), margin: 10 });
		var win = Ext.create('Ext.window.Window', { title: '运行选中的规则', width: 300, modal: true, items: date,
			buttons: [{ text: '运行', handler: function() {
				var d = date.getRawValue();
				if (!d) return;
				win.close();
				Ext.Ajax.request({ url: page.runUrl, params: { runDataDate: d }, success: function(resp) {
					onlineLogWindow.show(resp.responseText.replace(/"/g, ''), '规则校验 ' + d, function() { queryLogs(); });
				} });
			} }] });
		win.show();
	};

	var importWindow = function() {
		var f = Ext.create('Ext.form.Panel', { bodyPadding: 10, border: false,
			items: [{ xtype: 'filefield', name: 'file', fieldLabel: '规则文件', allowBlank: false, width: 400, buttonText: '选择...' }] });
		var win = Ext.create('Ext.window.Window', { title: '导入规则', modal: true, items: f,
			buttons: [{ text: '导入', handler: function() {
				if (!f.getForm().isValid()) return;
				f.getForm().submit({ url: 'importDnaVerifyConfigExcel.do?f=DNA.0512', waitMsg: '导入中...',
					success: function(fm, a) { window.parent.jesAlert(a.result.msg); win.close(); ruleStore.load(); },
					failure: function(fm, a) { window.parent.jesAlert(a.result && a.result.msg ? a.result.msg : '导入失败'); } });
			} }] });
		win.show();
	};

	var ruleGrid = Ext.create('Ext.grid.Panel', { title: '校验规则', store: ruleStore,
		selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: { xtype: 'container', items: [
			{ xtype: 'toolbar', border: false, items: [qTable, qType, qFlag, { text: '查询', handler: queryRules }] },
			{ xtype: 'toolbar', border: false, items: [
				{ text: '新增', handler: function() { ruleWindow(); } },
				{ text: '修改', handler: function() { var s = ruleGrid.getSelectionModel().getSelection(); if (s.length) ruleWindow(s[0]); } },
				{ text: '删除', handler: function() {
					var s = ruleGrid.getSelectionModel().getSelection();
					if (!s.length) return;
					Ext.Msg.confirm('提示', '删除选中的' + s.length + '条规则？', function(b) {
						if (b !== 'yes') return;
						Ext.Ajax.request({ url: 'removeDnaVerifyConfig.ajax?f=DNA.0503',
							params: { verifyIds: Ext.Array.map(s, function(r) { return r.get('verifyId'); }).join(',') },
							success: function(resp) { window.parent.jesAlert(resp.responseText); ruleStore.load(); } });
					});
				} }, '-',
				{ text: '全部选中', handler: function() { flagRequest('updateGjpzSelectFlag.ajax?f=DNA.0506', { isNew: 'N' }); } },
				{ text: '全部取消', handler: function() { flagRequest('updateAllSelectFlag.ajax?f=DNA.0510'); } },
				{ text: '按表和类型选中', handler: chooseWindow }, '-',
				{ text: '运行', handler: runWindow }, '-',
				{ text: '导出规则', handler: function() { window.open('exportDnaVerifyConfigExcel.ajax?f=DNA.0512'); } },
				{ text: '导入规则', handler: importWindow }] }] },
		columns: [{ xtype: 'checkcolumn', text: '选中', dataIndex: 'selected', width: 50,
				listeners: { checkchange: function(c, i, checked) {
					var r = ruleStore.getAt(i);
					Ext.Ajax.request({ url: 'updateSelectFlag.ajax?f=DNA.0510', params: { verifyId: r.get('verifyId'), selectedFlag: checked ? 'Y' : 'N' },
						success: function() { r.commit(); } });
				} } },
			{ text: '规则编号', dataIndex: 'verifyId', width: 200 },
			{ text: '表名', dataIndex: 'tableId', width: 120 }, { text: '表说明', dataIndex: 'tableDes', width: 110 },
			{ text: '字段', dataIndex: 'columnId', width: 90 }, { text: '字段说明', dataIndex: 'fieldDes', width: 100 },
			{ text: '校验类型', dataIndex: 'ruleType', width: 90, renderer: typeName },
			{ text: '校验描述', dataIndex: 'verifyContent', width: 150 },
			{ text: '校验SQL', dataIndex: 'countRule', flex: 1 },
			{ text: '业务系统', dataIndex: 'busSsId', width: 70 },
			{ text: '运行中', dataIndex: 'runningFlag', width: 55 }],
		listeners: { itemdblclick: function(g, r) { ruleWindow(r); } },
		bbar: Ext.create('Ext.toolbar.Paging', { store: ruleStore, displayInfo: true })
	});

	// Logs of the runs
	var logStore = Ext.create('Ext.data.Store', {
		fields: ['logId', 'verifyId', 'tableId', 'tableDes', 'columnId', 'fieldDes', 'ruleType', 'verifyContent', 'countOfRecord',
			'startTime', 'endTime', 'dataDate', 'busSsId', 'v1'],
		pageSize: 20,
		proxy: { type: 'ajax', url: page.logUrl, reader: { type: 'json', root: 'verifyLogList', totalProperty: 'total' } }
	});
	var dateStore = function() {
		return Ext.create('Ext.data.Store', { fields: ['id', 'text'], autoLoad: true,
			proxy: { type: 'ajax', url: 'getDnaVerifyLogDataDate.ajax?f=DNA.0504', reader: { type: 'json', root: 'dataDateStore' } } });
	};
	var lTable = Ext.widget(tableCombo({ fieldLabel: '表名', labelWidth: 40, width: 240 }));
	var lDate = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '数据日期', labelWidth: 60, width: 190, store: dateStore(),
		valueField: 'id', displayField: 'text', editable: false, queryMode: 'local' });
	var lType = Ext.widget(typeCombo({ fieldLabel: '校验类型', labelWidth: 60, width: 180 }));
	var queryLogs = function() {
		logStore.getProxy().extraParams = { 'f.TABLE_ID:eq': lTable.getValue(), 'f.DATA_DATE:eq': lDate.getValue(), 'f.RULE_TYPE:eq': lType.getValue() };
		logStore.loadPage(1);
		lDate.getStore().load();
	};
	var logSel = Ext.create('Ext.selection.CheckboxModel', { listeners: {
		select: function(m, r) { markLog(r, 'Y'); }, deselect: function(m, r) { markLog(r, 'N'); } } });
	var markLog = function(r, v1) {
		Ext.Ajax.request({ url: 'updateSelectFlagdnaVerifyLog.ajax?f=EAST2.6666', params: { verifyId: r.get('verifyId'), v1: v1, logId: r.get('logId') } });
	};
	var exportWindow = function() {
		var tables = Ext.create('Ext.data.Store', { fields: ['tableId'],
			proxy: { type: 'ajax', url: 'getDnaVerifyLogTableId.ajax?f=DNA.0504', reader: { type: 'json', root: 'exportLogStore' } } });
		var f = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, defaults: { anchor: '100%', labelWidth: 70 },
			items: [{ xtype: 'combobox', name: 'dataDate', fieldLabel: '数据日期', store: dateStore(), valueField: 'id', displayField: 'text', queryMode: 'local',
					editable: false, allowBlank: false, listeners: { select: function(c) {
						tables.load({ params: { 'f.DATA_DATE:eq': c.getValue() } });
					} } },
				{ xtype: 'combobox', name: 'tableIds', fieldLabel: '表名', store: tables, queryMode: 'local', valueField: 'tableId',
					displayField: 'tableId', multiSelect: true, editable: false, allowBlank: false },
				{ xtype: 'radiogroup', fieldLabel: '运行记录', items: [{ boxLabel: '最近一次', name: 'runTime', inputValue: '1', checked: true },
					{ boxLabel: '最近两次', name: 'runTime', inputValue: '2' }, { boxLabel: '全部', name: 'runTime', inputValue: '0' }] }] });
		var win = Ext.create('Ext.window.Window', { title: '按表和日期导出错误数据', width: 460, modal: true, items: f,
			buttons: [{ text: '导出', handler: function() {
				if (!f.getForm().isValid()) return;
				var v = f.getForm().getValues();
				v.tableIds = Ext.Array.from(v.tableIds).join(',');
				window.open('exportDnaQueryData.do?f=DNA.export.0513&' + Ext.Object.toQueryString(v));
				win.close();
			} }] });
		win.show();
	};
	var logGrid = Ext.create('Ext.grid.Panel', { title: '校验日志', store: logStore, selModel: logSel,
		tbar: [lTable, lDate, lType, { text: '查询', handler: queryLogs }, '-',
			{ text: '删除', handler: function() {
				var s = logSel.getSelection();
				if (!s.length) return;
				Ext.Msg.confirm('提示', '删除选中的' + s.length + '条日志？', function(b) {
					if (b !== 'yes') return;
					Ext.Ajax.request({ url: 'removeDnaVerifyLog.ajax?f=DNA.0505', params: {
							logIds: Ext.Array.map(s, function(r) { return r.get('logId'); }).join(','),
							verifyIds: Ext.Array.map(s, function(r) { return r.get('verifyId'); }).join(',') },
						success: function(resp) { window.parent.jesAlert(resp.responseText); queryLogs(); } });
				});
			} }, '-',
			{ text: '导出选中的错误数据', handler: function() {
				if (!logSel.getSelection().length) { window.parent.jesAlert('请先选中日志'); return; }
				window.open('dnaQueryData.do?f=DNA.0513&' + Ext.Object.toQueryString({ 'f.table_name:eq': lTable.getValue() || '', 'f.rule_type:eq': lType.getValue() || '' }));
			} },
			{ text: '按表和日期导出错误数据', handler: exportWindow }],
		columns: [{ text: '日志编号', dataIndex: 'logId', width: 140 }, { text: '数据日期', dataIndex: 'dataDate', width: 90 },
			{ text: '表名', dataIndex: 'tableId', width: 120 }, { text: '表说明', dataIndex: 'tableDes', width: 110 },
			{ text: '字段', dataIndex: 'columnId', width: 90 }, { text: '字段说明', dataIndex: 'fieldDes', width: 100 },
			{ text: '校验类型', dataIndex: 'ruleType', width: 90, renderer: typeName },
			{ text: '校验描述', dataIndex: 'verifyContent', flex: 1 },
			{ text: '错误数', dataIndex: 'countOfRecord', width: 70, align: 'right' },
			{ text: '开始时间', dataIndex: 'startTime', width: 140 }, { text: '结束时间', dataIndex: 'endTime', width: 140 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: logStore, displayInfo: true })
	});

	Ext.create('Ext.container.Viewport', { layout: 'fit', items: { xtype: 'tabpanel', items: [ruleGrid, logGrid] } });
	queryRules();
	queryLogs();
});
</script>
