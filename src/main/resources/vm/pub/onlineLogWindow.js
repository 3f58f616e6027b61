// The progress log of background work, read from the online log: onlineLogWindow.show(threadId)
// opens a window that polls the lines of that thread until its finish flag.
var onlineLogWindow = {
	url: 'getDnaOwlOnlineLogs.ajax?f=DNA.0300.query',
	// A thread id for a run whose handler takes it from the page.
	newThreadId: function() {
		return 'web' + new Date().getTime() + Math.floor(Math.random() * 1000);
	},
	// onFinish(rows) is called once the finish flag arrives.
	show: function(threadId, title, onFinish) {
		var store = Ext.create('Ext.data.Store', {
			fields: ['logId', 'logLevel', 'logMsg', 'logTime', 'finishFlag'],
			proxy: { type: 'ajax', url: onlineLogWindow.url, extraParams: { threadId: threadId },
				reader: { type: 'json', root: 'owlOnlieLogs', totalProperty: 'total' } },
			pageSize: 100000
		});
		var task = { interval: 1500, run: function() {
			store.load({ callback: function(rows) {
				var done = Ext.Array.some(rows || [], function(r) { return r.get('finishFlag') === 'Y'; });
				if (rows && rows.length) grid.getView().focusRow(rows.length - 1);
				if (done) {
					Ext.TaskManager.stop(task);
					win.setTitle((title || '运行日志') + '（已完成）');
					if (onFinish) onFinish(rows);
				}
			} });
		} };
		var grid = Ext.create('Ext.grid.Panel', { store: store, border: false, columns: [
			{ text: '时间', dataIndex: 'logTime', width: 170 },
			{ text: '级别', dataIndex: 'logLevel', width: 60 },
			{ text: '内容', dataIndex: 'logMsg', flex: 1 }] });
		var win = Ext.create('Ext.window.Window', { title: title || '运行日志', width: 700, height: 400,
			layout: 'fit', modal: true, items: grid,
			listeners: { close: function() { Ext.TaskManager.stop(task); } } });
		win.show();
		Ext.TaskManager.start(task);
		return win;
	}
};
