<script>
// Data migration page (its view writes the content as HTML): the migration configuration and the subsystems.
var page = { visible: $visible, listUrl: 'getDataMigration.ajax?f=dna.migration', subsystemUrl: 'getAllSubsystems.ajax?f=dna.getAllSubsystems' };
// Downloads go to a hidden frame, so that a failure page's window.parent.jesAlert shows here.
function downloadFrame() {
	return Ext.get('downloadFrame') || Ext.getBody().createChild({ tag: 'iframe', id: 'downloadFrame', name: 'downloadFrame', style: 'display:none' });
}
Ext.onReady(function() {
	var store = Ext.create('Ext.data.Store', {
		fields: ['tableName', 'projectId', 'migType', 'filter', 'migOrder', 'migDb', 'editDate'], pageSize: 20,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'dataConfigList', totalProperty: 'total' } }
	});
	var project = Ext.create('Ext.form.field.Text', { fieldLabel: '项目', labelWidth: 40, width: 160 });
	var table = Ext.create('Ext.form.field.Text', { fieldLabel: '表名', labelWidth: 40, width: 200 });
	var query = function() {
		var p = {};
		if (project.getValue()) p['f.PROJECT_ID:eq'] = project.getValue();
		if (table.getValue()) p['f.TABLE_NAME:like'] = '%' + table.getValue() + '%';
		store.getProxy().extraParams = p;
		store.loadPage(1);
	};
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 260, split: true, title: '子系统（勾选后导出）', rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { proxy: { type: 'ajax', url: page.subsystemUrl }, root: { expanded: true, text: '子系统' },
			listeners: { load: function(s, node) { if (node.isRoot()) Ext.defer(node.expandChildren, 1, node, [true]); } } }),
		tbar: [{ text: '导出标准结构', handler: function() { exportChecked('exportStandardStructure.do?f=dna.exportSS'); } },
			{ text: '导出标准数据', handler: function() { exportChecked('exportStandardData.do?f=dna.exportSD'); } }],
		listeners: { itemclick: function(v, node) { project.setValue(node.get('id')); query(); } } });
	var exportChecked = function(url) {
		var ids = Ext.Array.map(tree.getChecked(), function(n) { return n.get('id'); });
		if (!ids.length) return window.parent.jesAlert('请勾选子系统');
		downloadFrame().dom.src = url + '&ssId=' + encodeURIComponent(ids.join(','));
	};
	var selected = function() {
		var r = grid.getSelectionModel().getSelection()[0];
		if (!r) window.parent.jesAlert('请选择一条配置');
		return r;
	};
	var done = function(r) { window.parent.jesAlert(r.responseText === '0' || r.responseText === '' ? '导出完成' : '导出失败（返回 ' + r.responseText + '）'); };
	// Dumps one table by the form's type and filter (mysqldump of the migration settings).
	var dumpRow = function() {
		var r = selected();
		if (!r) return;
		var win = Ext.create('Ext.window.Window', { title: '导出表', width: 420, modal: true, items: Ext.create('Ext.form.Panel', {
			bodyPadding: 10, border: false, defaults: { xtype: 'textfield', anchor: '100%', labelWidth: 70 }, items: [
				{ name: 'tableName', fieldLabel: '表名', value: r.get('tableName'), readOnly: true },
				{ name: 'projectId', fieldLabel: '项目', value: r.get('projectId'), readOnly: true },
				{ xtype: 'combobox', name: 'migType', fieldLabel: '类型', value: r.get('migType'), editable: false,
					store: [['t', 't（数据）'], ['d', 'd（结构）']] },
				{ name: 'filter', fieldLabel: '过滤条件', value: r.get('filter'), emptyText: '空为全部数据' }],
			buttons: [{ text: '导出', handler: function(b) {
				Ext.Ajax.request({ url: 'updateData.ajax?f=dna.update', params: b.up('form').getForm().getValues(), success: function(resp) { win.close(); done(resp); } });
			} }] }) });
		win.show();
	};
	var byProject = function(url) {
		var r = selected();
		if (r) Ext.Ajax.request({ url: url, params: { projectId: r.get('projectId') }, success: done });
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '迁移配置', store: store,
		tbar: [project, table, { text: '查询', handler: query },
			{ text: '导出所选表', hidden: page.visible, handler: dumpRow },
			{ text: '批量导出项目数据', hidden: page.visible, handler: function() { byProject('batchExportDataByProjectId.ajax?f=dna.exportBatch'); } },
			{ text: '批量转换项目结构', hidden: page.visible, handler: function() { byProject('batchTransformByProjectId.ajax?f=dna.batchTransform'); } }],
		columns: [{ text: '表名', dataIndex: 'tableName', flex: 1 }, { text: '项目', dataIndex: 'projectId', width: 100 },
			{ text: '类型', dataIndex: 'migType', width: 50 }, { text: '过滤条件', dataIndex: 'filter', flex: 1 },
			{ text: '顺序', dataIndex: 'migOrder', width: 50 }, { text: '数据库', dataIndex: 'migDb', width: 100 },
			{ text: '修改时间', dataIndex: 'editDate', width: 140 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	// A form of one file field (parameter "file"): upload answers JSON, download answers a file to the frame.
	var fileForm = function(label, upload, download) {
		return Ext.create('Ext.form.Panel', { border: false, layout: 'hbox', bodyPadding: 5, items: [
			{ xtype: 'filefield', name: 'file', fieldLabel: label, labelWidth: 70, width: 420, allowBlank: false, buttonText: '选择文件' },
			{ xtype: 'button', text: upload[0], margin: '0 0 0 5', handler: function(b) {
				var form = b.up('form').getForm();
				if (form.isValid()) form.submit({ url: upload[1], waitMsg: '处理中...',
					success: function(f, a) { window.parent.jesAlert(a.result.msg || '完成'); },
					failure: function(f, a) { window.parent.jesAlert((a.result && (a.result.msg || a.result.errorMessage)) || '失败'); } });
			} },
			{ xtype: 'button', text: download[0], margin: '0 0 0 5', handler: function(b) {
				var form = b.up('form').getForm();
				downloadFrame();
				if (form.isValid()) form.doAction('standardsubmit', { url: download[1], target: 'downloadFrame' });
			} }] });
	};
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, grid, { region: 'south', title: '导入', items: [
		fileForm('数据XML', ['导入缺失数据', 'updateAllData.do?f=dna.updateAllData'], ['下载差异脚本', 'generateDifferentScript.do?f=dna.script.download']),
		fileForm('结构XML', ['同步注释', 'updateRemark.ajax?f=dna.updateRemark'], ['下载注释脚本', 'generateDifferentRemark.do?f=dna.remark.download'])] }] });
	query();
});
</script>
