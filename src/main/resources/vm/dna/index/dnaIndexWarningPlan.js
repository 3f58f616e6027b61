// Warning plans (f=DNA.0605): the object types, the plan tree, the editor and the write urls.
var page = { objectInfos: $objectInfos, treeUrl: 'getIndexTreeModel.ajax?f=DNA.0605', defineUrl: 'indexWaringDefine.do?f=DNA.0605',
	defineViewUrl: 'indexWaringDefineView.do?f=DNA.0605', addUrl: 'addContentWarningPlan.ajax?f=DNA.0605',
	updateUrl: 'updateWarningPlan.ajax?f=DNA.0605', deleteUrl: 'deleteWarningPlan.ajax?f=DNA.0605',
	existUrl: 'isExistWarningPlan.ajax?f=DNA.0605', objectRangeUrl: 'getObjectRange.ajax?f=DNA.0605',
	objectInfoUrl: 'getObjectInfoList.ajax?f=DNA.0605' };
Ext.onReady(function() {
	var scopes = [['SELF', '个人'], ['DEPT', '部门'], ['PUB', '全行']];
	var calcTypes = [['SINGLEINDEX', '单指标'], ['MULTIINDEX', '多指标']];
	var lineTypes = { YUZHI: '阈值', CALC: '公式' };
	var objectInfos = Ext.Array.map(page.objectInfos, function(o) { return [o.key, o.key]; });
	var editing = null; // the plan in the editor: { isNew: bool }
	var evalDefine = function(text) { return (new Function(text + '\nreturn define;'))(); };
	var answer = function(r) { var o = Ext.decode(r.responseText, true) || {}; return o; };
	var isIndex = function(n) { return n && n.isLeaf() && n.getDepth() > 1; };
	var plainTree = function(nodes, top) {
		Ext.Array.forEach(nodes || [], function(n) {
			n.calcType = n.iconCls == 'zb_button' ? 'SINGLEINDEX' : 'MULTIINDEX';
			delete n.iconCls;
			if (top) { n.leaf = false; n.expanded = true; }
			if (n.children) { n.expanded = true; plainTree(n.children, false); }
		});
		return nodes;
	};

	// the plan tree: own, department, public
	var planStore = Ext.create('Ext.data.TreeStore', { fields: ['id', 'text', 'other', 'iconCls'], root: { expanded: true, children: [] } });
	var loadPlans = function(selectId) {
		Ext.Ajax.request({ url: page.treeUrl, success: function(r) {
			planStore.setRootNode({ expanded: true, children: plainTree(Ext.decode(r.responseText), true) });
			var n = selectId && planStore.getNodeById(selectId);
			if (n) planTree.getSelectionModel().select(n, false, true);
		} });
	};
	var planTree = Ext.create('Ext.tree.Panel', { region: 'west', width: 240, split: true, title: '预警方案', rootVisible: false,
		store: planStore, tbar: [{ text: '新增', handler: function() { addWindow(); } }, { text: '删除', handler: function() { removePlan(); } },
			{ text: '刷新', handler: function() { loadPlans(); } }],
		listeners: { select: function(sm, n) {
			if (n.getDepth() != 2) return;
			openEditor({ planId: n.getId(), planName: n.get('text'), usersType: n.parentNode.getId(), objectInfo: n.raw.other,
				calcType: n.raw.calcType }, false);
		} } });
	var removePlan = function() {
		var n = planTree.getSelectionModel().getSelection()[0];
		if (!n || n.getDepth() != 2) { window.parent.jesAlert('请选择一个方案'); return; }
		Ext.Msg.confirm('删除', '删除方案 ' + n.get('text') + '?', function(b) {
			if (b != 'yes') return;
			Ext.Ajax.request({ url: page.deleteUrl, params: { planId: n.getId() }, success: function(r) {
				window.parent.jesAlert(answer(r).msg);
				if (editing && form.getForm().findField('planId').getValue() == n.getId()) { editor.disable(); editing = null; }
				loadPlans();
			} });
		});
	};

	// a new plan: its id, name, scope, single- or multi-index and object type, then the editor
	var addWindow = function() {
		var sel = planTree.getSelectionModel().getSelection()[0];
		var scope = sel ? (sel.getDepth() == 1 ? sel.getId() : sel.parentNode.getId()) : 'SELF';
		var f = Ext.create('Ext.form.Panel', { bodyPadding: 10, defaults: { anchor: '100%', allowBlank: false },
			items: [{ xtype: 'textfield', name: 'planId', fieldLabel: '方案编号' }, { xtype: 'textfield', name: 'planName', fieldLabel: '方案名称' },
				{ xtype: 'combo', name: 'usersType', fieldLabel: '范围', store: scopes, editable: false, value: scope },
				{ xtype: 'combo', name: 'calcType', fieldLabel: '计算类型', store: calcTypes, editable: false, value: 'SINGLEINDEX' },
				{ xtype: 'combo', name: 'objectInfo', fieldLabel: '对象类型', store: objectInfos, editable: false }] });
		var w = Ext.create('Ext.window.Window', { title: '新增预警方案', width: 360, modal: true, layout: 'fit', items: f,
			buttons: [{ text: '确定', handler: function() {
				if (!f.getForm().isValid()) return;
				var v = f.getForm().getValues();
				Ext.Ajax.request({ url: page.existUrl, params: { 'f.PLAN_ID:eq': v.planId }, success: function(r) {
					if (parseInt(r.responseText, 10) > 0) { window.parent.jesAlert('方案编号 ' + v.planId + ' 已存在'); return; }
					w.close();
					openEditor(v, true);
				} });
			} }, { text: '取消', handler: function() { w.close(); } }] });
		w.show();
	};

	// the editor: the plan's form, the index tree and the lines
	var roleStore = Ext.create('Ext.data.Store', { fields: ['ROLE_ID', 'ROLE_NAME'], data: [] });
	var form = Ext.create('Ext.form.Panel', { region: 'north', bodyPadding: 8, layout: 'column',
		defaults: { columnWidth: 0.33, labelWidth: 70, margin: '0 10 4 0' },
		items: [{ xtype: 'textfield', name: 'planId', fieldLabel: '方案编号', readOnly: true },
			{ xtype: 'textfield', name: 'planName', fieldLabel: '方案名称', allowBlank: false },
			{ xtype: 'combo', name: 'usersType', fieldLabel: '范围', store: scopes, editable: false },
			{ xtype: 'combo', name: 'calcType', fieldLabel: '计算类型', store: calcTypes, readOnly: true },
			{ xtype: 'combo', name: 'objectInfo', fieldLabel: '对象类型', store: objectInfos, readOnly: true },
			{ xtype: 'combo', name: 'receiveWarnMsgRole', fieldLabel: '接收角色', store: roleStore, queryMode: 'local', valueField: 'ROLE_ID', displayField: 'ROLE_NAME', editable: false },
			{ xtype: 'textfield', name: 'multiIndexObjectRange', fieldLabel: '对象范围', readOnly: true, value: 'ALL' }] });
	var indexStore = Ext.create('Ext.data.TreeStore', { root: { expanded: true, children: [] } });
	var indexTree = Ext.create('Ext.tree.Panel', { region: 'west', width: 220, split: true, title: '指标', rootVisible: false, store: indexStore,
		tbar: [{ text: '全部指标', handler: function() {
			Ext.Ajax.request({ url: page.defineViewUrl, params: { id: calcId() }, success: function(r) {
				indexStore.setRootNode({ expanded: true, children: plainTree(evalDefine(r.responseText).treeModel, false) });
			} });
		} }],
		listeners: { itemdblclick: function(v, n) { if (isIndex(n)) addLine('YUZHI', n.getId()); } } });
	var lineStore = Ext.create('Ext.data.Store', { fields: ['indexCalcType', 'indexId', 'lowerLimit', 'upperLimit', 'objectRange'], data: [] });
	var lines = Ext.create('Ext.grid.Panel', { region: 'center', title: '预警条件', store: lineStore,
		plugins: [Ext.create('Ext.grid.plugin.CellEditing', { clicksToEdit: 1, listeners: { beforeedit: function(ed, e) {
			var calc = e.record.get('indexCalcType') == 'CALC';
			return e.field == 'objectRange' || (e.field == 'indexId' ? calc : !calc);
		} } })],
		columns: [{ text: '类型', dataIndex: 'indexCalcType', width: 60, renderer: function(v) { return lineTypes[v] || v; } },
			{ text: '指标 / 公式', dataIndex: 'indexId', flex: 1, editor: { xtype: 'textfield' } },
			{ text: '下限值', dataIndex: 'lowerLimit', width: 100, editor: { xtype: 'numberfield', decimalPrecision: 6 } },
			{ text: '上限值', dataIndex: 'upperLimit', width: 100, editor: { xtype: 'numberfield', decimalPrecision: 6 } },
			{ text: '对象范围', dataIndex: 'objectRange', itemId: 'objectRange', width: 160, editor: { xtype: 'textfield' } }],
		tbar: [{ text: '添加阈值', handler: function() {
				var n = indexTree.getSelectionModel().getSelection()[0];
				if (!isIndex(n)) { window.parent.jesAlert('请在指标树中选择一个指标'); return; }
				addLine('YUZHI', n.getId());
			} },
			{ text: '添加公式', handler: function() {
				var n = indexTree.getSelectionModel().getSelection()[0];
				addLine('CALC', isIndex(n) ? '\u0024' + n.getId() + ' > 0' : '');
			} },
			{ text: '删除行', handler: function() { lineStore.remove(lines.getSelectionModel().getSelection()); } },
			{ text: '对象范围', handler: function() { chooseObjects(); } }, '->',
			{ text: '保存', handler: function() { save(); } }] });
	var editor = Ext.create('Ext.panel.Panel', { region: 'center', layout: 'border', title: '方案定义', disabled: true,
		items: [form, indexTree, lines] });
	var calcId = function() { return form.getForm().findField('calcType').getValue() == 'MULTIINDEX' ? 'multiIndexModel' : 'singleIndexModel'; };
	var addLine = function(type, indexId) {
		var r = lineStore.add({ indexCalcType: type, indexId: indexId, lowerLimit: '', upperLimit: '', objectRange: 'ALL' })[0];
		lines.getSelectionModel().select(r);
	};
	var openEditor = function(plan, isNew) {
		var f = form.getForm();
		f.reset();
		f.setValues(plan);
		var multi = plan.calcType == 'MULTIINDEX';
		Ext.Ajax.request({ url: page.defineUrl, params: { id: multi ? 'multiIndexModel' : 'singleIndexModel', planId: plan.planId, objectInfo: plan.objectInfo || '' },
			success: function(r) {
				var define = evalDefine(r.responseText);
				var content = Ext.isArray(define.warningPlanList) ? {} : define.warningPlanList;
				multi = define.calcType == 'MULTIINDEX';
				roleStore.loadData(define.roles);
				f.setValues({ calcType: define.calcType, receiveWarnMsgRole: define.receiveMsgRole, multiIndexObjectRange: content.multiIndexObjectRange || 'ALL' });
				f.findField('multiIndexObjectRange').setVisible(multi);
				lines.down('#objectRange').setVisible(!multi);
				indexStore.setRootNode({ expanded: true, children: plainTree(define.treeModel, false) });
				lineStore.loadData(content.datas || []);
				editing = { isNew: isNew };
				editor.setTitle('方案定义 - ' + plan.planId + (isNew ? ' (新)' : ''));
				editor.enable();
			} });
	};
	// the objects in range of the selected line (single-index) or of the plan (multi-index)
	var chooseObjects = function() {
		var f = form.getForm(), multi = f.findField('calcType').getValue() == 'MULTIINDEX';
		var line = lines.getSelectionModel().getSelection()[0];
		if (!multi && !line) { window.parent.jesAlert('请选择一行预警条件'); return; }
		var current = multi ? f.findField('multiIndexObjectRange').getValue() : line.get('objectRange');
		var params = !multi && line.get('indexCalcType') == 'YUZHI' ? { indexId: line.get('indexId') } : { objectInfo: f.findField('objectInfo').getValue() };
		var store = Ext.create('Ext.data.Store', { fields: ['ID', 'NAME'], proxy: { type: 'ajax', url: page.objectRangeUrl, extraParams: params } });
		var grid = Ext.create('Ext.grid.Panel', { store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
			columns: [{ text: '编号', dataIndex: 'ID', width: 100 }, { text: '名称', dataIndex: 'NAME', flex: 1 }] });
		store.load(function(records) {
			var ids = current == 'ALL' ? null : (current || '').split(',');
			grid.getSelectionModel().select(Ext.Array.filter(records, function(r) { return !ids || Ext.Array.contains(ids, r.get('ID')); }));
		});
		var w = Ext.create('Ext.window.Window', { title: '对象范围', width: 400, height: 360, modal: true, layout: 'fit', items: grid,
			buttons: [{ text: '确定', handler: function() {
				var sel = grid.getSelectionModel().getSelection();
				var v = sel.length == store.getCount() ? 'ALL' : Ext.Array.map(sel, function(r) { return r.get('ID'); }).join(',');
				if (!v) { window.parent.jesAlert('请选择对象'); return; }
				if (multi) f.findField('multiIndexObjectRange').setValue(v); else line.set('objectRange', v);
				w.close();
			} }, { text: '取消', handler: function() { w.close(); } }] });
		w.show();
	};
	var save = function() {
		var f = form.getForm();
		if (!f.isValid()) return;
		var v = f.getValues(), datas = [], bad = null;
		lineStore.each(function(r) {
			var d = { indexCalcType: r.get('indexCalcType'), indexId: r.get('indexId'), objectRange: r.get('objectRange') || 'ALL' };
			if (!d.indexId) bad = '公式不能为空';
			if (d.indexCalcType == 'YUZHI') {
				d.lowerLimit = Ext.isEmpty(r.get('lowerLimit')) ? '' : String(r.get('lowerLimit'));
				d.upperLimit = Ext.isEmpty(r.get('upperLimit')) ? '' : String(r.get('upperLimit'));
			}
			datas.push(d);
		});
		if (bad) { window.parent.jesAlert(bad); return; }
		var content = v.calcType == 'MULTIINDEX' ? { multiIndexObjectRange: v.multiIndexObjectRange || 'ALL', datas: datas } : { datas: datas };
		var plan = { planId: v.planId, planName: v.planName, usersType: v.usersType, calcType: v.calcType, objectInfo: v.objectInfo,
			receiveWarnMsgRole: v.receiveWarnMsgRole };
		var saveContent = function() {
			Ext.Ajax.request({ url: page.addUrl, params: Ext.apply({ content: Ext.encode(content) }, plan), success: function(r) {
				var o = answer(r);
				window.parent.jesAlert(o.msg);
				if (o.success) { editing.isNew = false; editor.setTitle('方案定义 - ' + plan.planId); loadPlans(plan.planId); }
			} });
		};
		if (editing.isNew) { saveContent(); return; }
		Ext.Ajax.request({ url: page.updateUrl, params: plan, success: function(r) {
			var o = answer(r);
			if (o.success) saveContent(); else window.parent.jesAlert(o.msg);
		} });
	};

	Ext.create('Ext.container.Viewport', { layout: 'border', items: [planTree, editor] });
	loadPlans();
});
