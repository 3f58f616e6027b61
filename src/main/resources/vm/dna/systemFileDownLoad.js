<script>
// Regulation documents, for download: the lookups and the urls of f=BSYS.0207.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var page = { ssId: '$!ssId', ssIdBoxes: #box($chexkBoxSsIdData), ssIds: #kv($ssIdData), systemTypes: #kv($systemTypeData),
	listUrl: 'getFileInfoLists.ajax?f=BSYS.0207', downloadUrl: 'downloadSystemFiles.ajax?f=BSYS.0207',
	batchUrl: 'batchDownloads.do?f=BSYS.0207', treeUrl: 'getSsIdTreeDatas.ajax?f=BSYS.0207' };
Ext.onReady(function() {
	var types = Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: page.systemTypes });
	var typeName = function(v) { var r = types.findRecord('key', v, 0, false, true, true); return r && v ? r.get('value') : v; };
	var store = Ext.create('Ext.data.Store', { pageSize: 50,
		fields: ['fileKey', 'fileName', 'fileDesc', 'fileLength', 'systemType', 'issueDate', 'issueOrgan', 'acceptOrgan', 'ssId', 'ssIdCN', 'lastModifyDate'],
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 240, split: true, title: '模块（不勾选时为本模块）', rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { root: { expanded: true }, proxy: { type: 'ajax', url: page.treeUrl } }),
		listeners: { checkchange: function() { query(); }, load: function() { Ext.defer(tree.expandAll, 1, tree); } } });
	var desc = Ext.create('Ext.form.field.Text', { fieldLabel: '描述', labelWidth: 30, emptyText: '多个用逗号分隔' });
	var type = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '制度类型', labelWidth: 55, store: types, queryMode: 'local',
		displayField: 'value', valueField: 'key', editable: false, value: '' });
	var query = function() {
		var ids = [];
		Ext.each(tree.getChecked(), function(n) { n.cascadeBy(function(c) { ids.push(c.get('id')); }); });
		store.getProxy().extraParams = { ssId: ids.length ? ids.join(',') : page.ssId, 'f.I.file_desc:like': desc.getValue(), 'f.I.system_type:eq': type.getValue() };
		store.loadPage(1);
	};
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '制度文件下载', store: store, selModel: Ext.create('Ext.selection.CheckboxModel'),
		tbar: [desc, type, { text: '查询', handler: query }, '-',
			{ text: '下载', handler: function() {
				var s = grid.getSelectionModel().getSelection();
				if (s.length != 1) { window.parent.jesAlert('请选择一个文件'); return; }
				window.location = page.downloadUrl + '&ssId=' + encodeURIComponent(s[0].get('ssId')) + '&fileKey=' + encodeURIComponent(s[0].get('fileKey'));
			} },
			{ text: '打包下载勾选的文件', handler: function() {
				var s = grid.getSelectionModel().getSelection();
				if (!s.length) { window.parent.jesAlert('请勾选要下载的文件'); return; }
				window.location = page.batchUrl + '&ssId=' + encodeURIComponent(page.ssId) + Ext.Array.map(s, function(r) { return '&fileKey=' + encodeURIComponent(r.get('fileKey')); }).join('');
			} }],
		columns: [{ text: '文件名', dataIndex: 'fileName', width: 200, renderer: function(v, m, r) {
				return '<a href="' + page.downloadUrl + '&ssId=' + encodeURIComponent(r.get('ssId')) + '&fileKey=' + encodeURIComponent(r.get('fileKey')) + '">' + Ext.String.htmlEncode(v) + '</a>'; } },
			{ text: '描述', dataIndex: 'fileDesc', flex: 1 }, { text: '制度类型', dataIndex: 'systemType', width: 90, renderer: typeName },
			{ text: '模块', dataIndex: 'ssId', width: 90, renderer: function(v, m, r) { return r.get('ssIdCN') || v; } },
			{ text: '发布日期', dataIndex: 'issueDate', width: 90 }, { text: '发布机构', dataIndex: 'issueOrgan', width: 100 },
			{ text: '接收机构', dataIndex: 'acceptOrgan', width: 100 }, { text: '大小', dataIndex: 'fileLength', width: 70, align: 'right' },
			{ text: '修改时间', dataIndex: 'lastModifyDate', width: 140 }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true }) });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, grid] });
	query();
});
</script>
