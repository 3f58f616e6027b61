// Table tree and column editor of the database.
var page = { treeUrl: 'getAllTables.ajax?f=dna.getAllTables', tableUrl: 'getTableInfo.ajax?f=dna.getTableInfo', saveUrl: 'updateTable.ajax?f=dna.updateTable' };
Ext.onReady(function() {
	var fields = ['COLUMN_NAME', 'TYPE_NAME', 'COLUMN_SIZE', 'DECIMAL_DIGITS', 'NULLABLE', 'COLUMN_DEF', 'COLUMN_COMMENT', 'DATA_TYPE'];
	var tableName = null;
	var store = Ext.create('Ext.data.Store', { fields: fields,
		proxy: { type: 'ajax', url: page.tableUrl, reader: { type: 'json', root: 'columnList' } } });
	var tree = Ext.create('Ext.tree.Panel', { region: 'west', title: '表', width: 260, split: true, rootVisible: false,
		store: Ext.create('Ext.data.TreeStore', { root: { expanded: true }, proxy: { type: 'ajax', url: page.treeUrl } }),
		listeners: { itemclick: function(v, node) {
			if (node.parentNode.isRoot()) return;
			tableName = node.get('id');
			grid.setTitle('字段：' + tableName);
			store.load({ params: { tableName: tableName } });
		} } });
	// The columns as the handler reads them: text values, or null.
	var rows = function(records, original) {
		return Ext.encode(Ext.Array.map(records, function(r) {
			var m = {}, src = original ? r.raw : r.data;
			Ext.Array.each(fields, function(f) { m[f] = src[f] == null ? null : String(src[f]); });
			return m;
		}));
	};
	var editing = Ext.create('Ext.grid.plugin.CellEditing', { clicksToEdit: 1 });
	var grid = Ext.create('Ext.grid.Panel', { region: 'center', title: '字段', store: store, plugins: [editing],
		tbar: [{ text: '新增字段', handler: function() {
				if (!tableName) return;
				store.add({ TYPE_NAME: 'VARCHAR', COLUMN_SIZE: '20', NULLABLE: '1' });
				editing.startEdit(store.getCount() - 1, 0);
			} },
			{ text: '删除字段', handler: function() { store.remove(grid.getSelectionModel().getSelection()); } },
			{ text: '保存', handler: function() {
				if (!tableName) return;
				Ext.Ajax.request({ url: page.saveUrl, params: { tableName: tableName, addColumns: rows(store.getNewRecords()),
					updateColumns: rows(store.getUpdatedRecords()), updateColumnt: rows(store.getUpdatedRecords(), true),
					deleteColumns: rows(store.getRemovedRecords(), true) }, success: function() {
					window.parent.jesAlert('已生成 ' + tableName + ' 的修改脚本');
					store.load({ params: { tableName: tableName } });
				} });
			} }],
		columns: [{ text: '字段名', dataIndex: 'COLUMN_NAME', width: 150, editor: 'textfield' },
			{ text: '类型', dataIndex: 'TYPE_NAME', width: 110, editor: { xtype: 'combo',
				store: ['VARCHAR', 'VARCHAR2', 'CHAR', 'NUMBER', 'DECIMAL', 'BLOB', 'CLOB', 'TEXT'] } },
			{ text: '长度', dataIndex: 'COLUMN_SIZE', width: 70, editor: 'textfield' },
			{ text: '小数位', dataIndex: 'DECIMAL_DIGITS', width: 70, editor: 'textfield' },
			{ text: '可空', dataIndex: 'NULLABLE', width: 70, renderer: function(v) { return v === '0' ? '否' : '是'; },
				editor: { xtype: 'combo', editable: false, store: [['1', '是'], ['0', '否']] } },
			{ text: '默认值', dataIndex: 'COLUMN_DEF', width: 110, editor: 'textfield' },
			{ text: '注释', dataIndex: 'COLUMN_COMMENT', flex: 1, editor: 'textfield' }]
	});
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree, grid] });
});
