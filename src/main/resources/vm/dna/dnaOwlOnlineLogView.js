// Online log page: the list is read from getDnaOwlOnlineLogs.ajax.
$onlineLogWindow
var page = { listUrl: 'getDnaOwlOnlineLogs.ajax?f=DNA.0300.query', root: 'owlOnlieLogs', total: 'total' };
Ext.onReady(function() {
	var store = Ext.create('Ext.data.Store', {
		fields: ['logId', 'threadId', 'userId', 'logLevel', 'logMsg', 'logTime', 'finishFlag'],
		pageSize: 50,
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } }
	});
	var threadId = Ext.create('Ext.form.field.Text', { fieldLabel: '线程', labelWidth: 40 });
	var userId = Ext.create('Ext.form.field.Text', { fieldLabel: '用户', labelWidth: 40 });
	var query = function() {
		store.getProxy().extraParams = { threadId: threadId.getValue(), userId: userId.getValue() };
		store.loadPage(1);
	};
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: Ext.create('Ext.grid.Panel', {
		title: '在线日志', store: store,
		tbar: [threadId, userId, { text: '查询', handler: query },
			{ text: '查看运行', handler: function() { if (threadId.getValue()) onlineLogWindow.show(threadId.getValue()); } }],
		columns: [{ text: '编号', dataIndex: 'logId', width: 70 }, { text: '线程', dataIndex: 'threadId', width: 160 },
			{ text: '用户', dataIndex: 'userId', width: 90 }, { text: '级别', dataIndex: 'logLevel', width: 60 },
			{ text: '内容', dataIndex: 'logMsg', flex: 1 }, { text: '时间', dataIndex: 'logTime', width: 170 },
			{ text: '完成', dataIndex: 'finishFlag', width: 50 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	}) });
	query();
});
