// Fill tasks: the tasks by theme, frequency and data date.
var page = { themes: $themes, freqs: $freqs, listUrl: 'getIndexTaskList.ajax?f=DNA.0601', root: 'taskList', total: 'total' };
Ext.onReady(function() {
	var fields = ['subjectId', 'freqId', 'dataDate', 'startDate', 'fillFlag', 'postUser'];
	var freqName = function(v) { for (var i = 0; i < page.freqs.length; i++) if (page.freqs[i].key == v) return page.freqs[i].value; return v; };
	var flagName = function(v) { return v == 'Y' ? '启动' : '停止'; };
	var store = Ext.create('Ext.data.Store', { fields: fields, pageSize: 20,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } } });
	var infoStore = Ext.create('Ext.data.Store', { fields: ['indexCode', 'indexName', 'freq', 'busType', 'objectInfo', 'valueNumbers', 'tableName', 'startDate', 'endDate'],
		pageSize: 20, proxy: { type: 'ajax', url: 'getIndexInfoList.ajax?f=DNA.0601', reader: { type: 'json', root: 'infoList', totalProperty: 'total' } } });
	var themeCombo = function(cfg) { return Ext.apply({ xtype: 'combo', fieldLabel: '主题', store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: page.themes }),
		displayField: 'value', valueField: 'value', queryMode: 'local', editable: false }, cfg); };
	var freqCombo = function(cfg) { return Ext.apply({ xtype: 'combo', fieldLabel: '频率', store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: page.freqs }),
		displayField: 'value', valueField: 'key', queryMode: 'local', editable: false }, cfg); };
	var subject = Ext.widget(themeCombo({ labelWidth: 30, width: 170 }));
	var freq = Ext.widget(freqCombo({ labelWidth: 30, width: 110 }));
	var date = Ext.widget('datefield', { fieldLabel: '数据日期', labelWidth: 55, width: 170, format: 'Y-m-d' });
	var query = function() {
		store.getProxy().extraParams = { 'f.SUBJECT_ID:eq': subject.getValue() || '', 'f.FREQ_ID:eq': freq.getValue() || '', 'f.DATA_DATE:eq': date.getRawValue() };
		store.loadPage(1);
	};
	var key = function(r) { return { subjectId: r.get('subjectId'), freqId: r.get('freqId'), dataDate: r.get('dataDate') }; };
	var done = function(resp, reload) {
		var res = Ext.decode(resp.responseText, true) || {};
		window.parent.jesAlert(res.msg || resp.responseText);
		if (reload !== false) store.load();
	};
	var selected = function() {
		var rows = grid.getSelectionModel().getSelection();
		if (!rows.length) window.parent.jesAlert('请先选择任务');
		return rows;
	};
	var setFlag = function(flag) {
		Ext.Array.each(selected(), function(r) {
			Ext.Ajax.request({ url: 'udpateIndexTaskWidthFlag.ajax?f=DNA.0601', params: Ext.apply(key(r), { fillFlag: flag }), success: done });
		});
	};
	var edit = function(r) {
		var form = Ext.widget('form', { bodyPadding: 10, border: false, defaults: { anchor: '100%', allowBlank: false }, items: [
			themeCombo({ name: 'subjectId', readOnly: !!r }), freqCombo({ name: 'freqId', readOnly: !!r }),
			{ xtype: 'datefield', name: 'dataDate', fieldLabel: '数据日期', format: 'Y-m-d', readOnly: !!r },
			{ xtype: 'datefield', name: 'startDate', fieldLabel: '开始日期', format: 'Y-m-d', allowBlank: true },
			{ xtype: 'textfield', name: 'postUser', fieldLabel: '下发人', allowBlank: true },
			{ xtype: 'combo', name: 'fillFlag', fieldLabel: '状态', store: [['Y', '启动'], ['N', '停止']], value: 'N', editable: false }] });
		if (r) form.getForm().loadRecord(r);
		var win = Ext.widget('window', { title: r ? '修改任务' : '新增任务', width: 360, modal: true, layout: 'fit', items: form,
			buttons: [{ text: '保存', handler: function() {
				if (!form.getForm().isValid()) return;
				form.getForm().submit({ url: r ? 'udpateIndexTask.ajax?f=DNA.0601' : 'addIndexTaskList.ajax?f=DNA.0601',
					success: function(f, a) { window.parent.jesAlert(a.result.msg); win.close(); store.load(); },
					failure: function(f, a) { window.parent.jesAlert(a.result ? a.result.msg : '保存失败'); } });
			} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '指标填报任务', store: store, selModel: { mode: 'MULTI' },
		tbar: [subject, freq, date, { text: '查询', handler: query }, '-',
			{ text: '新增', handler: function() { edit(); } },
			{ text: '修改', handler: function() { var rows = selected(); if (rows.length) edit(rows[0]); } },
			{ text: '启动', handler: function() { setFlag('Y'); } },
			{ text: '停止', handler: function() { setFlag('N'); } },
			{ text: '删除', handler: function() {
				var rows = selected();
				if (rows.length) Ext.Msg.confirm('删除', '删除选中的 ' + rows.length + ' 个任务？', function(b) {
					if (b == 'yes') Ext.Array.each(rows, function(r) { Ext.Ajax.request({ url: 'delIndexTaskList.ajax?f=DNA.0601', params: key(r), success: done }); });
				});
			} }],
		columns: [{ text: '主题', dataIndex: 'subjectId', flex: 1 }, { text: '频率', dataIndex: 'freqId', width: 60, renderer: freqName },
			{ text: '数据日期', dataIndex: 'dataDate', width: 100 }, { text: '开始日期', dataIndex: 'startDate', width: 100 },
			{ text: '状态', dataIndex: 'fillFlag', width: 60, renderer: flagName }, { text: '下发人', dataIndex: 'postUser', width: 100 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }),
		listeners: { selectionchange: function(sm, rows) {
			if (rows.length != 1) return;
			infoStore.getProxy().extraParams = { 'f.SUBJECT_TYPE:eq': rows[0].get('subjectId'), 'f.FREQ:eq': rows[0].get('freqId') };
			infoStore.loadPage(1);
		}, itemdblclick: function(v, r) { edit(r); } } });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [grid, Ext.create('Ext.grid.Panel', {
		region: 'south', height: 260, split: true, title: '任务的指标', store: infoStore,
		columns: [{ text: '指标编号', dataIndex: 'indexCode', width: 120 }, { text: '指标名称', dataIndex: 'indexName', flex: 1 },
			{ text: '频率', dataIndex: 'freq', width: 60, renderer: freqName }, { text: '业务类型', dataIndex: 'busType', width: 100 },
			{ text: '填报对象', dataIndex: 'objectInfo', width: 100 }, { text: '值个数', dataIndex: 'valueNumbers', width: 60 },
			{ text: '数据表', dataIndex: 'tableName', width: 120 }, { text: '开始日期', dataIndex: 'startDate', width: 90 }, { text: '结束日期', dataIndex: 'endDate', width: 90 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: infoStore, displayInfo: true }) })] });
	query();
});
