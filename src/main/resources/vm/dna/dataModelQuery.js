<script>
// Data model query page of one table layer.
$dataModelTable
$dataModelField
var page = { tableLayer: '$!tableLayer', versionId: '$!versionId' };
// Read-only browse of the layer's tables in the login's version: the table list, the table's metadata and its fields.
Ext.onReady(function() {
	var label = function(l, k) { if (!k) return ''; var d = Ext.Array.findBy(l, function(x) { return x.key === k; }); return d ? d.value : k; };
	var tables = Ext.create('Ext.data.Store', { fields: ['key', 'value'],
		data: Ext.Array.filter(tableForm.tables, function(d) { return d.key !== ''; }) });
	var search = Ext.create('Ext.form.field.Text', { emptyText: '表名/描述', width: 160, listeners: { change: function(f, v) {
		tables.clearFilter();
		if (v) tables.filterBy(function(r) { return r.get('value').toLowerCase().indexOf(v.toLowerCase()) >= 0; });
	} } });
	var info = Ext.create('Ext.form.Panel', { region: 'north', title: '表信息', height: 150, bodyPadding: 8, layout: 'column',
		defaults: { xtype: 'displayfield', columnWidth: 0.33, labelWidth: 80 }, items: [{ name: 'tableName', fieldLabel: '表名' },
			{ name: 'tableDescription', fieldLabel: '描述' }, { name: 'tableLayer', fieldLabel: '层级' }, { name: 'storageFreq', fieldLabel: '存储频率' },
			{ name: 'supplyMode', fieldLabel: '供数方式' }, { name: 'caliber', fieldLabel: '口径' }, { name: 'itUser', fieldLabel: 'IT负责人' },
			{ name: 'bussUser', fieldLabel: '业务负责人' }, { name: 'operDateTime', fieldLabel: '修改时间' }] });
	var fields = fieldGrid.create({ readOnly: true, panel: { region: 'center' } });
	var current = null;
	var show = function(tableName) {
		current = tableName;
		Ext.Ajax.request({ url: tableForm.getUrl, params: { tableName: tableName, versionId: page.versionId }, success: function(r) {
			var o = Ext.decode(r.responseText);
			info.getForm().setValues(Ext.apply({}, { tableLayer: label(tableForm.tableLayers, o.tableLayer), storageFreq: label(tableForm.storageFreqs, o.storageFreq),
				supplyMode: label(tableForm.supplyModes, o.supplyMode), caliber: label(tableForm.calibers, o.caliber) }, o));
		} });
		fields.showTable(tableName, page.versionId);
	};
	var need = function(f) { return function() { if (current) f(); else window.parent.jesAlert('请选择表'); }; };
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [
		Ext.create('Ext.grid.Panel', { region: 'west', width: 300, split: true, title: '表 [' + label(tableForm.tableLayers, page.tableLayer) + '] 版本 ' + page.versionId,
			store: tables, tbar: [search], hideHeaders: true, columns: [{ dataIndex: 'value', flex: 1 }],
			listeners: { selectionchange: function(m, s) { if (s.length) show(s[0].get('key')); } } }),
		{ region: 'center', layout: 'border', border: false, items: [info, fields],
			tbar: [{ text: '查看全部信息', handler: need(function() { tableForm.load(current, page.versionId, null, true); }) },
				{ text: '导出模型', handler: need(function() {
					window.open(tableForm.exportUrl + '&' + Ext.Object.toQueryString({ 'f.I.version_id:eq': page.versionId, 'f.I.table_name:eq': current }));
				}) }] }] });
});
</script>
