<script>
// Versions and data sources: the current version's data source and the urls of f=DNA.0103.
var page = { datasourceId: '$!datasourceId', dataSourceUrl: 'getDateSource.ajax?f=DNA.0103.getDateSource',
	snapshotUrl: 'insertDataTable.ajax?f=DNA.0103.insertDataTable', versionsUrl: 'listVersionNum.ajax?f=DNA.0103.listVersionNum',
	treeUrl: 'dataSourceTreeStore.ajax?f=DNA.0301.dataSourceTreeStore', wipeUrl: 'deleteTableInfo.ajax?f=DNA.0103.deleteTableInfo' };
page.rereadUrl = 'updateDbTableInfo.ajax?f=DNA.0301';
page.compareUrl = 'compareVersionInfo.ajax?f=DNA.0301';
page.downloadUrl = 'downloadFile.ajax?f=DNA.0301';
// Data sources and versions: snapshot a source (or this database, 'local') as a new version, the tree of a version's tables,
// re-read one table of this database into a version, wipe every version, compare a table across two versions.
Ext.onReady(function() {
	var table = null;
	var sources = Ext.create('Ext.data.Store', { fields: ['dsName', 'nameOrUrl'], proxy: { type: 'ajax', url: page.dataSourceUrl, reader: { type: 'json' } } });
	var versions = Ext.create('Ext.data.Store', { fields: ['VERSION_ID', { name: 'n', convert: function(v, r) { return parseFloat(r.get('VERSION_ID')); } }],
		sorters: 'n', proxy: { type: 'ajax', url: page.versionsUrl, reader: { type: 'json' } } });
	var versionBox = function(label, cfg) {
		return Ext.create('Ext.form.field.ComboBox', Ext.apply({ fieldLabel: label, labelWidth: 50, width: 150, store: versions, queryMode: 'local',
			editable: false, displayField: 'VERSION_ID', valueField: 'VERSION_ID' }, cfg));
	};
	var sourceBox = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '数据源', labelWidth: 50, width: 330, store: sources, queryMode: 'local',
		editable: false, displayField: 'dsName', valueField: 'dsName', tpl: '<tpl for="."><div class="x-boundlist-item">{dsName} {nameOrUrl}</div></tpl>',
		listeners: { select: function() { loadTree(); } } });
	var version = versionBox('版本', { listeners: { select: function() { loadTree(); } } });
	var newer = versionBox('新版本'), older = versionBox('旧版本');
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', width: 320, split: true, title: '数据源的表', rootVisible: true,
		store: Ext.create('Ext.data.TreeStore', { fields: ['id', 'text'], root: { text: '', expanded: true, children: [] } }),
		listeners: { itemclick: function(v, node) {
			if (node.getDepth() !== 2) return;
			table = node.get('id');
			tableLabel.setValue(table);
		} } });
	var loadTree = function() {
		var ds = sourceBox.getValue() || 'local';
		Ext.Ajax.request({ url: page.treeUrl, params: { dataSourceId: ds, flag: ds === 'local' ? 'N' : 'Y', versionNum: version.getValue() || '' },
			success: function(r) {
				var n = Ext.decode(r.responseText)[0];
				tree.setRootNode({ id: n.id, text: n.text, expanded: true, children: n.children });
				tree.getRootNode().expandChildren();
			} });
	};
	var loadVersions = function() {
		versions.load(function(recs) {
			var l = recs && recs.length ? recs[recs.length - 1].get('VERSION_ID') : null;
			version.setValue(l); newer.setValue(l); older.setValue(recs && recs.length > 1 ? recs[recs.length - 2].get('VERSION_ID') : l);
			loadTree();
		});
	};
	var result = function(r) { var o = Ext.decode(r.responseText); window.parent.jesAlert(o.msg || r.responseText); };
	var compare = Ext.create('Ext.data.Store', { fields: ['fieldName', 'OPER_TYPE', 'fieldDescription1', 'fieldDescription2', 'fileTypeAll1', 'fileTypeAll2',
		'fieldKey1', 'fieldKey2', 'fieldIsnull1', 'fieldIsnull2', 'ordinalPosition1', 'ordinalPosition2'],
		proxy: { type: 'ajax', url: page.compareUrl, reader: { type: 'json', root: 'datas', totalProperty: 'total' } } });
	var tableLabel = Ext.create('Ext.form.field.Display', { fieldLabel: '表', labelWidth: 20, width: 170, value: '(在左侧选择)' });
	var params = function() {
		if (!table) { window.parent.jesAlert('请在左侧选择表'); return null; }
		return { versionId1: newer.getValue(), versionId2: older.getValue(), tableName: table };
	};
	var change = { add: '新增', remove: '删除', edit: '修改' };
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [
		{ region: 'north', xtype: 'toolbar', items: [sourceBox, version, { text: '快照为新版本', handler: function() {
			var ds = sourceBox.getValue() || 'local';
			Ext.Msg.wait('正在读取' + ds + '的表结构...');
			Ext.Ajax.request({ url: page.snapshotUrl, params: { dataSourceId: ds }, timeout: 600000,
				success: function(r) { Ext.Msg.hide(); result(r); loadVersions(); }, failure: function() { Ext.Msg.hide(); } });
		} }, { text: '清除全部版本', handler: function() {
			Ext.Msg.confirm('清除', '清除所有版本的表、字段和索引信息?', function(b) {
				if (b === 'yes') Ext.Ajax.request({ url: page.wipeUrl, success: function(r) { window.parent.jesAlert(r.responseText); loadVersions(); } });
			});
		} }] },
		tree,
		Ext.create('Ext.grid.Panel', { region: 'center', title: '表的版本对比', store: compare,
			tbar: [tableLabel, newer, older, { text: '对比', handler: function() { var p = params(); if (p) compare.load({ params: p }); } },
				{ text: '下载对比结果', handler: function() { var p = params(); if (p) window.open(page.downloadUrl + '&' + Ext.Object.toQueryString(p)); } }, '-',
				{ text: '从本库重读该表到版本', handler: function() {
					if (!table) return window.parent.jesAlert('请在左侧选择表');
					Ext.Ajax.request({ url: page.rereadUrl, params: { versionId: version.getValue(), tableName: table }, success: result });
				} }],
			columns: [{ text: '字段', dataIndex: 'fieldName', width: 130 },
				{ text: '变化', dataIndex: 'OPER_TYPE', width: 50, renderer: function(v) { return change[v] || v; } },
				{ text: '旧描述', dataIndex: 'fieldDescription1', width: 100 }, { text: '新描述', dataIndex: 'fieldDescription2', width: 100 },
				{ text: '旧类型', dataIndex: 'fileTypeAll1', width: 110 }, { text: '新类型', dataIndex: 'fileTypeAll2', width: 110 },
				{ text: '旧主键', dataIndex: 'fieldKey1', width: 55 }, { text: '新主键', dataIndex: 'fieldKey2', width: 55 },
				{ text: '旧可空', dataIndex: 'fieldIsnull1', width: 55 }, { text: '新可空', dataIndex: 'fieldIsnull2', width: 55 },
				{ text: '旧序号', dataIndex: 'ordinalPosition1', width: 55 }, { text: '新序号', dataIndex: 'ordinalPosition2', width: 55 }] })] });
	sources.load(function(recs) {
		sources.insert(0, { dsName: 'local', nameOrUrl: '本地数据库' });
		sourceBox.setValue(sources.findExact('dsName', page.datasourceId) >= 0 ? page.datasourceId : 'local');
		loadVersions();
	});
});
</script>
