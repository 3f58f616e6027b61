<script>
// Regulation documents, managed: the lookups and the urls of f=BSYS.0206.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var page = { ssIdBoxes: #box($chexkBoxSsIdData), ssIds: #kv($ssIdData), systemTypes: #kv($systemTypeData),
	listUrl: 'getFileInfoList.ajax?f=BSYS.0206', uploadUrl: 'uploadFile.do?f=BSYS.0206', updateUrl: 'updateFile.do?f=BSYS.0206',
	editUrl: 'editFileInfo.ajax?f=BSYS.0206', deleteUrl: 'deleteFileRecord.ajax?f=BSYS.0206', downloadUrl: 'downloadSystemFile.ajax?f=BSYS.0206',
	treeUrl: 'getSsIdTreeData.ajax?f=BSYS.0206', systemTypeUrl: 'getSystemType.ajax?f=BSYS.0206', modulesUrl: 'getModuleSsIds.ajax?f=BSYS.0206' };
Ext.onReady(function() {
	var alert = function(m) { window.parent.jesAlert(m); };
	var types = Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: page.systemTypes });
	var typeName = function(v) { var r = types.findRecord('key', v, 0, false, true, true); return r && v ? r.get('value') : v; };
	var modules = Ext.create('Ext.data.Store', { fields: ['SS_ID', 'SS_ID_NAME'], autoLoad: true, proxy: { type: 'ajax', url: page.modulesUrl } });
	var store = Ext.create('Ext.data.Store', { pageSize: 50,
		fields: ['fileKey', 'fileName', 'fileDesc', 'filePath', 'fileLength', 'systemType', 'issueDate', 'issueOrgan', 'acceptOrgan', 'ssId', 'ssIdCN', 'lastModifyDate', 'lastModifyUser'],
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 240, split: true, title: '模块', rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { root: { expanded: true }, proxy: { type: 'ajax', url: page.treeUrl } }),
		listeners: { checkchange: function() { query(); }, load: function() { Ext.defer(tree.expandAll, 1, tree); } } });
	var desc = Ext.create('Ext.form.field.Text', { fieldLabel: '描述', labelWidth: 30, emptyText: '多个用逗号分隔' });
	var type = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '制度类型', labelWidth: 55, store: types, queryMode: 'local',
		displayField: 'value', valueField: 'key', editable: false, value: '' });
	var query = function() {
		var ids = [];
		Ext.each(tree.getChecked(), function(n) { n.cascadeBy(function(c) { ids.push(c.get('id')); }); });
		store.getProxy().extraParams = { ssId: ids.join(','), 'f.I.file_desc:like': desc.getValue(), 'f.I.system_type:eq': type.getValue() };
		store.loadPage(1);
	};
	var info = [{ xtype: 'combo', name: 'systemType', fieldLabel: '制度类型', store: types, queryMode: 'local', displayField: 'value', valueField: 'key', editable: false },
		{ xtype: 'textfield', name: 'fileDesc', fieldLabel: '描述' },
		{ xtype: 'datefield', name: 'issueDate', fieldLabel: '发布日期', format: 'Y-m-d' },
		{ xtype: 'textfield', name: 'issueOrgan', fieldLabel: '发布机构' }, { xtype: 'textfield', name: 'acceptOrgan', fieldLabel: '接收机构' }];
	// a form window; check(result) tells whether the handler's answer is a success
	var formWin = function(title, url, items, rec, check) {
		var form = Ext.create('Ext.form.Panel', { bodyPadding: 10, defaults: { anchor: '100%', labelWidth: 70 }, items: items });
		if (rec) form.getForm().loadRecord(rec);
		var win = Ext.create('Ext.window.Window', { title: title, width: 460, modal: true, items: form, buttons: [{ text: '保存', handler: function() {
			if (!form.getForm().isValid()) return;
			var done = function(f, a) {
				var ok = a.result && check(a.result.success);
				alert(ok ? '保存成功' : '保存失败' + (a.result && a.result.success ? '：' + a.result.success : ''));
				if (ok) { win.close(); store.load(); }
			};
			form.getForm().submit({ url: url, waitMsg: '正在保存...', success: done, failure: done });
		} }, { text: '取消', handler: function() { win.close(); } }] });
		win.show();
	};
	var one = function(fn) { return function() { var s = grid.getSelectionModel().getSelection(); if (s.length == 1) fn(s[0]); else alert('请选择一个文件'); }; };
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '制度文件', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [desc, type, { text: '查询', handler: query }, '-',
			{ text: '上传', handler: function() {
				formWin('上传制度文件', page.uploadUrl, [{ xtype: 'combo', name: 'ssId', fieldLabel: '模块', store: modules, queryMode: 'local',
					displayField: 'SS_ID_NAME', valueField: 'SS_ID', editable: false, allowBlank: false }].concat(info,
					[{ xtype: 'filefield', name: 'upload_file', fieldLabel: '文件', allowBlank: false, buttonText: '选择...' }]), null,
					function(s) { return s === true; });
			} },
			{ text: '替换文件', handler: one(function(r) {
				formWin('替换文件：' + r.get('fileName'), page.updateUrl, [{ xtype: 'hidden', name: 'fileKey' }, { xtype: 'hidden', name: 'ssId' },
					{ xtype: 'filefield', name: 'update_file', fieldLabel: '新文件', allowBlank: false, buttonText: '选择...' }], r,
					function(s) { return s == 'updateOk'; });
			}) },
			{ text: '修改', handler: one(function(r) {
				formWin('修改文件信息：' + r.get('fileName'), page.editUrl, [{ xtype: 'hidden', name: 'fileKey' }].concat(info), r,
					function(s) { return s == 'true'; });
			}) },
			{ text: '删除', handler: function() {
				var s = grid.getSelectionModel().getSelection();
				if (!s.length) { alert('请选择要删除的文件'); return; }
				Ext.Msg.confirm('提示', '确定删除选中的' + s.length + '个文件？', function(b) {
					if (b != 'yes') return;
					var n = s.length, bad = 0;
					Ext.each(s, function(r) {
						Ext.Ajax.request({ url: page.deleteUrl, params: { fileKey: r.get('fileKey'), fileName: r.get('fileName') }, callback: function(o, ok, resp) {
							if (!ok || resp.responseText != 'deleteOk') bad++;
							if (--n == 0) { alert(bad ? bad + '个删除失败' : '删除成功'); store.load(); }
						} });
					});
				});
			} },
			{ text: '下载', handler: one(function(r) {
				window.location = page.downloadUrl + '&ssId=' + encodeURIComponent(r.get('ssId')) + '&fileKey=' + encodeURIComponent(r.get('fileKey'));
			}) }],
		columns: [{ text: '文件名', dataIndex: 'fileName', width: 180 }, { text: '描述', dataIndex: 'fileDesc', flex: 1 },
			{ text: '制度类型', dataIndex: 'systemType', width: 90, renderer: typeName }, { text: '模块', dataIndex: 'ssId', width: 90,
				renderer: function(v, m, r) { return r.get('ssIdCN') || v; } },
			{ text: '发布日期', dataIndex: 'issueDate', width: 90 }, { text: '发布机构', dataIndex: 'issueOrgan', width: 100 },
			{ text: '接收机构', dataIndex: 'acceptOrgan', width: 100 }, { text: '大小', dataIndex: 'fileLength', width: 70, align: 'right' },
			{ text: '修改时间', dataIndex: 'lastModifyDate', width: 140 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, grid] });
	query();
});
</script>
