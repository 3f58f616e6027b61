<script>
// Data import: export subsystems to a zip, compare an uploaded zip with the database and apply the differences.
$onlineLogWindow
var page = { visible: $visible, exportUrl: 'exportTable.ajax?f=DNA.0000', compareUrl: 'updateAllData.do?f=DNA.0000', differenceUrl: 'getDiffrence.ajax?f=DNA.0000' };
Ext.onReady(function() {
	var fileKey = null;
	var store = Ext.create('Ext.data.Store', {
		fields: ['differenceType', 'tableName', 'columnName', 'typeXml', 'typeSys', 'nullableXml', 'nullableSys', 'keyXml', 'keySys',
			'indexName', 'diffIndex', 'defaultXml', 'defaultSys', 'commentXml', 'commentSys', 'sql', 'ssId', 'errorMessage', 'end'],
		pageSize: 50,
		proxy: { type: 'ajax', url: page.differenceUrl, reader: { type: 'json', root: 'data', totalProperty: 'total' } },
		filters: [{ filterFn: function(r) { return r.get('end') !== '---end'; } }]
	});
	// Runs a background job whose handler takes the thread id, then follows its log.
	var run = function(url, params, title, onFinish) {
		var threadId = onlineLogWindow.newThreadId();
		Ext.Ajax.request({ url: url, params: Ext.apply({ threadId: threadId }, params), success: function(r) {
			onlineLogWindow.show(threadId, title, function() { onFinish(r.responseText ? Ext.decode(r.responseText, true) : null); });
		} });
	};
	var zipForm = Ext.create('Ext.form.Panel', { border: false, bodyPadding: 5, layout: 'hbox', defaults: { margin: '0 5 0 0' },
		items: [{ xtype: 'filefield', name: 'file', fieldLabel: 'zip 文件', labelWidth: 60, width: 360, allowBlank: false, buttonText: '选择...' }] });
	// Uploads the chosen zip to the handler; done(result) gets the JSON answer.
	var upload = function(url, params, done) {
		if (!zipForm.getForm().isValid()) return;
		var cb = function(f, a) { done(a.result || {}); };
		zipForm.getForm().submit({ url: url, params: params, waitMsg: '上传中...', success: cb, failure: cb });
	};
	var uploadRun = function(url, title, onFinish) {
		var threadId = onlineLogWindow.newThreadId();
		upload(url, { threadId: threadId }, function(r) { onlineLogWindow.show(threadId, title, function() { onFinish(r); }); });
	};
	var selected = function() {
		var r = grid.getSelectionModel().getSelection()[0];
		if (!r) window.parent.jesAlert('请选择一条差异');
		return r;
	};
	var apply = function(url, title) {
		if (!fileKey) { window.parent.jesAlert('请先上传 zip 文件对比'); return; }
		run(url, { fk: fileKey }, title, function() { store.loadPage(1); });
	};
	var showSql = function(sql) {
		Ext.create('Ext.window.Window', { title: '差异 SQL', width: 600, height: 300, layout: 'fit', modal: true,
			items: { xtype: 'textarea', value: sql, readOnly: true } }).show();
	};
	zipForm.add([
		{ xtype: 'button', text: '上传对比', handler: function() {
			var threadId = onlineLogWindow.newThreadId();
			upload(page.compareUrl, { threadId: threadId }, function(r) {
				fileKey = r.errorMessage;
				onlineLogWindow.show(threadId, '对比', function() { store.loadPage(1); });
			});
		} },
		{ xtype: 'button', text: '初始化数据库', hidden: page.visible, handler: function() {
			Ext.Msg.confirm('初始化数据库', '按 zip 建表并写入数据？', function(b) {
				if (b === 'yes') uploadRun('initAllData.do?f=DNA.0000', '初始化数据库', Ext.emptyFn);
			});
		} },
		{ xtype: 'button', text: '视图对比', handler: function() {
			upload('compareView.do?f=DNA.0000', {}, function(r) { window.parent.jesAlert(r.msg); });
		} },
		{ xtype: 'button', text: '同步注释', handler: function() {
			upload('updateComment.ajax?f=dna.updateComment', {}, function(r) { window.parent.jesAlert(r.msg); });
		} },
		{ xtype: 'button', text: '下载注释脚本', handler: function() {
			if (zipForm.getForm().isValid()) zipForm.getForm().submit({ url: 'generateDifferentComment.do?f=dna.comment.download', standardSubmit: true });
		} }
	]);
	var ssId = Ext.create('Ext.form.field.Text', { fieldLabel: '项目', labelWidth: 40, width: 300, emptyText: '项目编号，多个用逗号分隔' });
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '差异', store: store,
		tbar: [{ text: '差异 SQL', handler: function() {
				var r = selected();
				if (!r) return;
				if (r.get('sql')) { showSql(r.get('sql')); return; }
				var d = r.data;
				Ext.Ajax.request({ url: 'createSqlscript.ajax?f=DNA.0000', params: { fileKey: fileKey, tableName: d.tableName, dfType: d.differenceType,
					typeDB: d.typeSys, nullableDB: d.nullableSys, keyDB: d.keySys, columnName: d.columnName, typeXml: d.typeXml, nullableXml: d.nullableXml,
					keyXml: d.keyXml, indexName: d.indexName, diffIndex: d.diffIndex, defaultSys: d.defaultSys, defaultXml: d.defaultXml,
					commentSys: d.commentSys, commentXml: d.commentXml }, success: function(resp) { showSql(Ext.decode(resp.responseText).msg || ''); } });
			} },
			{ text: '差异脚本', handler: function() { if (fileKey) window.location = 'importToXml.do?f=DNA.0000&fileKey=' + fileKey; } },
			'-', { text: '同步（新增）', handler: function() { apply('runSynchro.ajax?f=DNA.0000', '数据同步'); } },
			{ text: '覆盖更新', hidden: page.visible, handler: function() { apply('coverUpdate.ajax?f=DNA.0000', '覆盖更新'); } },
			{ text: '失败结果 Excel', handler: function() { window.location = 'importFailResult.do?f=DNA.0000'; } }],
		columns: [{ text: '差异类型', dataIndex: 'differenceType', width: 100 }, { text: '表名', dataIndex: 'tableName', width: 110 },
			{ text: '字段名', dataIndex: 'columnName', width: 90 }, { text: '类型(XML)', dataIndex: 'typeXml', width: 80 },
			{ text: '类型(库)', dataIndex: 'typeSys', width: 80 }, { text: '可空(XML)', dataIndex: 'nullableXml', width: 60 },
			{ text: '可空(库)', dataIndex: 'nullableSys', width: 60 }, { text: '主键(XML)', dataIndex: 'keyXml', width: 80 },
			{ text: '主键(库)', dataIndex: 'keySys', width: 80 }, { text: '索引', dataIndex: 'indexName', width: 70 },
			{ text: '注释(XML)', dataIndex: 'commentXml', width: 70 }, { text: '注释(库)', dataIndex: 'commentSys', width: 70 },
			{ text: 'SQL', dataIndex: 'sql', width: 200 }, { text: '执行结果', dataIndex: 'errorMessage', flex: 1, minWidth: 120 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	});
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [{ region: 'north', xtype: 'panel', title: '数据导入',
		tbar: [ssId, { text: '导出', handler: function() {
			if (!ssId.getValue()) return;
			run(page.exportUrl, { ssId: ssId.getValue() }, '导出', function(r) { window.location = 'downExportFile.do?f=DNA.0000&zipName=' + r.zipName; });
		} }], items: zipForm }, grid] });
});
</script>
