// Index calculation: the choices of the calculation form.
var page = { depts: $depts, currents: $currents, freqs: $freqs };
Ext.onReady(function() {
	var alertMsg = function(msg) { window.parent.jesAlert(msg); };
	var choice = function(label, data, valueField, displayField) {
		var all = {};
		all[valueField] = '';
		all[displayField] = '全部';
		return Ext.create('Ext.form.field.ComboBox', { fieldLabel: label, labelWidth: 40, width: 170, queryMode: 'local', editable: false,
			store: Ext.create('Ext.data.Store', { fields: [valueField, displayField], data: [all].concat(data) }),
			valueField: valueField, displayField: displayField, listeners: { select: function() { query(); } } });
	};
	var freq = choice('频度', page.freqs, 'key', 'value'), dept = choice('部门', page.depts, 'departId', 'departName'),
		curr = choice('币种', page.currents, 'key', 'value');
	var store = Ext.create('Ext.data.Store', { fields: ['indexCode', 'indexName', 'parentCode', 'subjectType', 'freq', 'ownerDept', 'defaultCurr',
		'groupId', 'autoCalc', 'lastExcuteDate', 'exceptionInfo'],
		proxy: { type: 'ajax', url: 'getTreeModelById.ajax?f=DNA.0201', reader: { type: 'json', root: 'dnaIndexInfo' } } });
	var pId = '';
	var query = function() {
		store.getProxy().extraParams = { pId: pId, 'f.FREQ:eq': freq.getValue() || '', 'f.OWNER_DEPT:eq': dept.getValue() || '',
			'f.DEFAULT_CURR:eq': curr.getValue() || '' };
		store.load();
		grid.setTitle(pId ? '指标 ' + pId + ' 及其下级' : '顶级指标');
	};
	var setAuto = function(flag) {
		var rows = grid.getSelectionModel().getSelection(), left = rows.length, failed = [];
		if (!left) return alertMsg('请先选择指标');
		Ext.each(rows, function(r) {
			Ext.Ajax.request({ url: 'autoCalc.ajax?f=DNA.0201.autoCalc', params: { indexCode: r.get('indexCode'), autoCalc: flag },
				callback: function(o, ok, resp) {
					if (!ok || resp.responseText != '1') failed.push(r.get('indexCode'));
					if (--left == 0) { alertMsg(failed.length ? '未能设置: ' + failed.join(',') : '已设置 ' + rows.length + ' 个指标'); store.load(); }
				} });
		});
	};
	var ways = Ext.create('Ext.data.Store', { fields: ['startTime', 'endTime', 'calcType', 'calcDefine', 'calcDesc', 'modifyUser'],
		proxy: { type: 'ajax', url: 'selectCalcWays.ajax?f=DNA.0201', reader: { type: 'json' } } });
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', store: store, selModel: { mode: 'MULTI' },
		columns: [{ text: '指标编号', dataIndex: 'indexCode', width: 100 }, { text: '指标名称', dataIndex: 'indexName', flex: 1 },
			{ text: '上级', dataIndex: 'parentCode', width: 80 }, { text: '主题', dataIndex: 'subjectType', width: 100 },
			{ text: '频度', dataIndex: 'freq', width: 50 }, { text: '部门', dataIndex: 'ownerDept', width: 70 },
			{ text: '币种', dataIndex: 'defaultCurr', width: 60 }, { text: '计算组', dataIndex: 'groupId', width: 80 },
			{ text: '自动计算', dataIndex: 'autoCalc', width: 70 }, { text: '最近计算日期', dataIndex: 'lastExcuteDate', width: 100 },
			{ text: '计算异常', dataIndex: 'exceptionInfo', width: 160 }],
		tbar: [freq, dept, curr, { text: '查询', handler: function() { query(); } }, '-',
			{ text: '查看下级', handler: function() { var r = grid.getSelectionModel().getSelection()[0]; if (r) { pId = r.get('indexCode'); query(); } } },
			{ text: '回到顶级', handler: function() { pId = ''; query(); } }, '-',
			{ text: '设为自动计算', handler: function() { setAuto('Y'); } }, { text: '取消自动计算', handler: function() { setAuto('N'); } }],
		listeners: {
			select: function(m, r) { ways.load({ params: { 'f.INDEX_ID:eq': r.get('indexCode') } }); },
			itemdblclick: function(v, r) { pId = r.get('indexCode'); query(); } } });
	var waysGrid = Ext.create('Ext.grid.Panel', { region: 'south', height: 220, split: true, title: '所选指标的计算方式', store: ways,
		columns: [{ text: '开始时间', dataIndex: 'startTime', width: 95 }, { text: '结束时间', dataIndex: 'endTime', width: 95 },
			{ text: '计算类型', dataIndex: 'calcType', width: 70 }, { text: '计算定义', dataIndex: 'calcDefine', flex: 1 },
			{ text: '说明', dataIndex: 'calcDesc', width: 150 }, { text: '修改人', dataIndex: 'modifyUser', width: 70 }] });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [grid, waysGrid] });
	query();
});
