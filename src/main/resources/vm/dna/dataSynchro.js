<script>
// Data synchronisation: run uploaded SQL files and apply the differences of a compared zip.
$onlineLogWindow
var page = { visible: $visible, executeUrl: 'executeSqlFile.do?f=DNA.0000', synchroUrl: 'runSynchro.ajax?f=DNA.0000', coverUrl: 'coverUpdate.ajax?f=DNA.0000' };
Ext.onReady(function() {
	var fileKey = null;
	// The differences of the compared zip, or the failed statements of the last SQL file run.
	var store = Ext.create('Ext.data.Store', {
		fields: ['differenceType', 'tableName', 'columnName', 'sql', 'errorMessage', 'end'],
		pageSize: 50,
		proxy: { type: 'ajax', url: 'getDiffrence.ajax?f=DNA.0000', reader: { type: 'json', root: 'data', totalProperty: 'total' } },
		filters: [{ filterFn: function(r) { return r.get('end') !== '---end'; } }]
	});
	var form = Ext.create('Ext.form.Panel', { border: false, bodyPadding: 5, layout: 'hbox', defaults: { margin: '0 5 0 0' }, items: [
		{ xtype: 'filefield', name: 'file', fieldLabel: '文件', labelWidth: 40, width: 340, allowBlank: false, buttonText: '选择...' },
		{ xtype: 'combo', name: 'charsetName', fieldLabel: '字符集', labelWidth: 50, width: 150, value: 'UTF-8', editable: false,
			store: ['UTF-8', 'GBK'] }] });
	// Uploads the chosen file with a new thread id, then follows its log; onFinish(result).
	var uploadRun = function(url, title, onFinish, onAnswer) {
		if (!form.getForm().isValid()) return;
		var threadId = onlineLogWindow.newThreadId();
		var cb = function(f, a) {
			var r = a.result || {};
			if (onAnswer) onAnswer(r);
			onlineLogWindow.show(threadId, title, function() { onFinish(r); });
		};
		form.getForm().submit({ url: url, params: { threadId: threadId }, waitMsg: '上传中...', success: cb, failure: cb });
	};
	var apply = function(url, title) {
		if (!fileKey) { window.parent.jesAlert('请先上传 zip 文件对比'); return; }
		var threadId = onlineLogWindow.newThreadId();
		Ext.Ajax.request({ url: url, params: { fk: fileKey, threadId: threadId }, success: function() {
			onlineLogWindow.show(threadId, title, function() { store.loadPage(1); });
		} });
	};
	var reload = function() { store.loadPage(1); };
	form.add([
		{ xtype: 'button', text: '执行 SQL 文件', handler: function() { uploadRun(page.executeUrl, '执行 SQL 文件', reload); } },
		{ xtype: 'button', text: '执行脚本', handler: function() {
			if (!form.getForm().isValid()) return;
			var cb = function(f, a) { if (a.result && a.result.msg) onlineLogWindow.show(a.result.msg, '执行脚本'); };
			form.getForm().submit({ url: 'sqlExecution.do?f=DNA.0000', waitMsg: '上传中...', success: cb, failure: cb });
		} },
		{ xtype: 'button', text: '转为 .jesql', handler: function() {
			uploadRun('sqlPreproccess.do?f=DNA.0000', '转为 .jesql', function(r) {
				window.location = 'downSqlPreproccess.do?f=DNA.0000&zipName=' + r.errorMessage;
			});
		} },
		{ xtype: 'button', text: '上传 zip 对比', handler: function() {
			uploadRun('updateAllData.do?f=DNA.0000', '对比', reload, function(r) { fileKey = r.errorMessage; });
		} }
	]);
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '差异与失败', store: store,
		tbar: [{ text: '同步（新增）', handler: function() { apply(page.synchroUrl, '数据同步'); } },
			{ text: '覆盖更新', hidden: page.visible, handler: function() { apply(page.coverUrl, '覆盖更新'); } },
			{ text: '失败结果 Excel', handler: function() { window.location = 'importFailResult.do?f=DNA.0000'; } },
			{ text: '刷新', handler: reload }],
		columns: [{ text: '类型', dataIndex: 'differenceType', width: 120 }, { text: '表名', dataIndex: 'tableName', width: 140 },
			{ text: '字段名', dataIndex: 'columnName', width: 110 }, { text: 'SQL', dataIndex: 'sql', flex: 1 },
			{ text: '执行结果', dataIndex: 'errorMessage', flex: 1 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	});
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [{ region: 'north', xtype: 'panel', title: '数据同步', items: form }, grid] });
});
</script>
