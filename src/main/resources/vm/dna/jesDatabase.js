<script>
// Database management page (its view writes the content as HTML): the table tree, a table's columns and keys.
var page = { treeUrl: 'getTreeModel.ajax?f=DNA.0101.getTreeModel', columnUrl: 'getTableColumn.ajax?f=DNA.0101.getTableColumn', keyUrl: 'getTableColumnKey.ajax?f=DNA.0101.getTableColumnKey' };
// A download opens in a hidden frame, so that a failure page's window.parent.jesAlert shows here.
function download(url) {
	var f = Ext.get('downloadFrame') || Ext.getBody().createChild({ tag: 'iframe', id: 'downloadFrame', style: 'display:none' });
	f.dom.src = url;
}
// A form of one file field (parameter "file") and its buttons.
function fileForm(label, buttons) {
	return Ext.create('Ext.form.Panel', { border: false, bodyPadding: 5, layout: 'hbox', items: [{ xtype: 'filefield', name: 'file',
		fieldLabel: label, labelWidth: 130, width: 460, allowBlank: false, buttonText: '选择文件' }].concat(buttons) });
}
// Submits the button's file form; fn(result) on success.
function upload(btn, url, fn) {
	var form = btn.up('form').getForm();
	if (!form.isValid()) return;
	form.submit({ url: url, waitMsg: '上传中...', success: function(f, a) { fn(a.result); },
		failure: function(f, a) { window.parent.jesAlert((a.result && a.result.msg) || '操作失败'); } });
}
Ext.onReady(function() {
	var fileKey = null;
	var columnStore = Ext.create('Ext.data.Store', { fields: ['columnName', 'typeName', 'size', 'scale', 'nullable', 'remark', 'dataDefault'],
		proxy: { type: 'ajax', url: page.columnUrl, reader: { type: 'json' } } });
	var keyText = Ext.create('Ext.toolbar.TextItem', { text: '主键：' });
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 280, split: true, title: '数据表（Ctrl 多选）', rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { proxy: { type: 'ajax', url: page.treeUrl }, root: { expanded: true, text: '数据库' },
			listeners: { load: function(s, node) { if (node.isRoot() && node.firstChild) Ext.defer(node.firstChild.expand, 1, node.firstChild); } } }),
		selModel: { mode: 'MULTI' },
		tbar: [{ text: '导出结构XML', handler: function() { download('exportToXml.do?f=DNA.0101.exportToXml'); } },
			{ text: '导出所选表数据', handler: function() {
				var names = Ext.Array.map(Ext.Array.filter(tree.getSelectionModel().getSelection(), function(n) { return n.isLeaf(); }),
					function(n) { return n.get('text'); });
				if (!names.length) return window.parent.jesAlert('请在树中选择数据表');
				download('exportDataToXml.do?f=DNA.0101.exportDataToXml&tableNames=' + encodeURIComponent(names.join(',')));
			} }],
		listeners: { select: function(sm, node) {
			if (!node.isLeaf()) return;
			columnGrid.setTitle('字段：' + node.get('text'));
			columnStore.load({ params: { text: node.get('text') } });
			Ext.Ajax.request({ url: page.keyUrl, params: { text: node.get('text') }, success: function(r) {
				var k = r.responseText ? Ext.decode(r.responseText) : null;
				keyText.setText('主键：' + (k ? k.name + '（' + k.fields + '）' : '无'));
			} });
		} } });
	var columnGrid = Ext.create('Ext.grid.Panel', { title: '字段', store: columnStore, tbar: [keyText], columns: [
		{ text: '字段名', dataIndex: 'columnName', width: 180 }, { text: '类型', dataIndex: 'typeName', width: 110 },
		{ text: '长度', dataIndex: 'size', width: 70 }, { text: '小数位', dataIndex: 'scale', width: 60 },
		{ text: '可空', dataIndex: 'nullable', width: 50, renderer: function(v) { return v == 1 ? '是' : '否'; } },
		{ text: '默认值', dataIndex: 'dataDefault', width: 100 }, { text: '注释', dataIndex: 'remark', flex: 1 }] });

	var diffStore = Ext.create('Ext.data.Store', { fields: ['tableName', 'differenceType', 'columnName', 'typeXml', 'typeSys',
		'nullableXml', 'nullableSys', 'keyXml', 'keySys', 'indexName', 'diffIndex'] });
	var showDiff = function(result) {
		fileKey = result.errorMessage;
		diffStore.loadData(result.data || []);
		diffGrid.setTitle('差异（' + diffStore.getCount() + '）');
	};
	// The request of the selected difference, as createSqlscript and executeSqlScript read it.
	var diffParams = function() {
		var r = diffGrid.getSelectionModel().getSelection()[0];
		if (!r) { window.parent.jesAlert('请选择一条差异'); return null; }
		var p = { fileKey: fileKey, dfType: r.get('differenceType'), typeDB: r.get('typeSys'), nullableDB: r.get('nullableSys'), keyDB: r.get('keySys') };
		Ext.each(['tableName', 'columnName', 'typeXml', 'nullableXml', 'keyXml', 'indexName', 'diffIndex'], function(n) { p[n] = r.get(n); });
		Ext.Object.each(p, function(k, v) { if (v === null || v === undefined) p[k] = ''; });
		return p;
	};
	var compareAgain = function() {
		if (fileKey) Ext.Ajax.request({ url: 'compareFromBinary.ajax?f=DNA.0101.compare', params: { fileKey: fileKey },
			success: function(r) { showDiff(Ext.decode(r.responseText)); } });
	};
	var diffGrid = Ext.create('Ext.grid.Panel', { title: '差异', store: diffStore, flex: 1, tbar: [
		{ text: '预览SQL', handler: function() {
			var p = diffParams();
			if (p) Ext.Ajax.request({ url: 'createSqlscript.ajax?f=DNA.0101.createSqlscript', params: p, success: function(r) {
				var res = Ext.decode(r.responseText);
				Ext.create('Ext.window.Window', { title: 'SQL 预览', width: 600, height: 220, layout: 'fit', modal: true,
					items: { xtype: 'textareafield', readOnly: true, value: res.msg || '（无法生成）' } }).show();
			} });
		} },
		{ text: '执行所选差异', handler: function() {
			var p = diffParams();
			if (p) Ext.Ajax.request({ url: 'executeSqlScript.ajax?f=DNA.0101.executeSqlScript', params: p, success: function(r) {
				var res = Ext.decode(r.responseText);
				window.parent.jesAlert((res.success ? '执行成功：' : '执行失败：' + (res.message || '') + '<br>') + Ext.String.htmlEncode(res.sql || ''));
				compareAgain();
			} });
		} },
		{ text: '重新对比', handler: compareAgain },
		{ text: '下载全部脚本', handler: function() { if (fileKey) download('allSqlscript.do?f=DNA.0101.allSqlscript&fileKey=' + fileKey); } }],
		columns: [{ text: '表名', dataIndex: 'tableName', width: 150 }, { text: '差异类型', dataIndex: 'differenceType', width: 80 },
			{ text: '字段', dataIndex: 'columnName', width: 110 }, { text: 'XML类型', dataIndex: 'typeXml', width: 110 },
			{ text: '库类型', dataIndex: 'typeSys', width: 110 }, { text: 'XML可空', dataIndex: 'nullableXml', width: 60 },
			{ text: '库可空', dataIndex: 'nullableSys', width: 60 }, { text: 'XML主键', dataIndex: 'keyXml', width: 100 },
			{ text: '库主键', dataIndex: 'keySys', width: 100 }, { text: '索引', dataIndex: 'indexName', width: 90 },
			{ text: '索引差异', dataIndex: 'diffIndex', flex: 1 }] });
	var comparePanel = Ext.create('Ext.panel.Panel', { title: '结构对比', layout: { type: 'vbox', align: 'stretch' }, items: [
		fileForm('结构XML', [{ xtype: 'button', text: '上传并对比', margin: '0 0 0 5',
			handler: function(b) { upload(b, 'importToXml.do?f=DNA.0101.importToXml', showDiff); } }]), diffGrid] });

	var ddlPath = null;
	var toolPanel = Ext.create('Ext.panel.Panel', { title: 'XML 工具', bodyPadding: 5, autoScroll: true, items: [
		fileForm('表定义XML 转 DDL', [{ xtype: 'button', text: '上传', margin: '0 0 0 5', handler: function(b) {
			upload(b, 'xmlToSqlUpload.do?f=DNA.0101.xmlToSqlUpload', function(res) { ddlPath = res.msg; window.parent.jesAlert('已上传，可下载DDL'); });
		} }, { xtype: 'button', text: '下载DDL', margin: '0 0 0 5', handler: function() {
			if (ddlPath) download('xmlToSqlLoad.do?f=DNA.0101.xmlToSqlLoad&path=' + encodeURIComponent(ddlPath));
		} }]),
		fileForm('执行XML中的SQL', [{ xtype: 'button', text: '上传并执行', margin: '0 0 0 5', handler: function(b) {
			upload(b, 'executeSqlFromXml.do?f=DNA.0101.executeSqlFromXml', function() { window.parent.jesAlert('执行完成'); });
		} }]),
		fileForm('视图XML 对比', [{ xtype: 'button', text: '上传并对比', margin: '0 0 0 5', handler: function(b) {
			upload(b, 'compareView.do?f=DNA.0101.compareView', function(res) { window.parent.jesAlert(res.msg); });
		} }]),
		{ xtype: 'toolbar', border: false, items: [
			{ text: '按配置导出数据', handler: function() {
				Ext.Ajax.request({ url: 'isConfigExportData.ajax?f=DNA.0101.isConfigExportData', success: function(r) {
					if (Ext.decode(r.responseText).success) download('exportDataToXmlByConfig?f=DNA.0101.exportDataToXmlByConfig');
					else window.parent.jesAlert('数据迁移配置中没有要导出数据的表');
				} });
			} },
			{ text: '导出视图XML', handler: function() { download('exportViewToXml?f=DNA.0101.exportViewToXml'); } }] }] });

	var tableCombo = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '数据表', labelWidth: 60, width: 320, displayField: 'TABLE_NAME',
		valueField: 'TABLE_NAME', minChars: 1, queryParam: 'query', store: Ext.create('Ext.data.Store', { fields: ['TABLE_NAME'],
			proxy: { type: 'ajax', url: 'getTableName.ajax?f=DNA.0101', reader: { type: 'json' } } }) });
	var condition = Ext.create('Ext.form.field.Text', { fieldLabel: '条件', labelWidth: 40, width: 360, emptyText: '如 ID>10' });
	var rowPanel = Ext.create('Ext.panel.Panel', { title: '表数据导入导出', bodyPadding: 5, items: [
		{ xtype: 'toolbar', border: false, items: [tableCombo, condition, { text: '导出', handler: function() {
			if (!tableCombo.getValue()) return window.parent.jesAlert('请选择数据表');
			download('extportTableDate.do?f=DNA.0101&tableName=' + encodeURIComponent(tableCombo.getValue())
				+ '&query=' + encodeURIComponent(condition.getValue()));
		} }] },
		fileForm('导入表数据文件', [{ xtype: 'button', text: '导入', margin: '0 0 0 5', handler: function(b) {
			upload(b, 'importTableDate.do?f=DNA.0101', function(res) { window.parent.jesAlert(res.msg); });
		} }])] });

	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree,
		{ xtype: 'tabpanel', region: 'center', items: [columnGrid, comparePanel, toolPanel, rowPanel] }] });
});
</script>
