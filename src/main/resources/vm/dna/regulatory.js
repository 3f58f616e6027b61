// Regulatory tables of a system and their fields.
var page = { ssId: '$ssId', treeUrl: 'getTableTree.ajax?f=DNA.0701&ssId=$ssId',
	customerTypes: {#foreach($e in $customerTypeMap.entrySet())'$e.key': '$e.value.value'#if($foreach.hasNext), #end#end} };
Ext.onReady(function() {
	var f = 'f=DNA.0701';
	var fields = ['id', 'name', 'cnName', 'version', 'fieldType', 'maxLength', 'minLength', 'maxDigit', 'fieldIsNull', 'dictItem', 'itUser', 'busUser', 'checkRelation'];
	#parse("vm/dna/regulatoryField.js")
	var tree = Ext.create('Ext.tree.Panel', { region: 'center', title: '监管表与字段（' + page.ssId + '）', rootVisible: false, useArrows: true,
		store: Ext.create('Ext.data.TreeStore', { fields: fields, proxy: { type: 'ajax', url: page.treeUrl }, root: { id: 'root', expanded: true } }),
		columns: [{ xtype: 'treecolumn', text: '表/字段', dataIndex: 'name', width: 170 }, { text: '中文名', dataIndex: 'cnName', flex: 1, minWidth: 140 },
			{ text: '版本', dataIndex: 'version', width: 50 }, { text: '类型', dataIndex: 'fieldType', width: 75 },
			{ text: '长度', dataIndex: 'maxLength', width: 60, renderer: function(v, m, r) { return r.get('minLength') ? r.get('minLength') + '-' + v : v; } },
			{ text: '小数位', dataIndex: 'maxDigit', width: 50 }, { text: '可空', dataIndex: 'fieldIsNull', width: 40 },
			{ text: '字典', dataIndex: 'dictItem', width: 70 }, { text: '技术负责人', dataIndex: 'itUser', width: 70 },
			{ text: '业务负责人', dataIndex: 'busUser', width: 70 }, { text: '检核规则数', dataIndex: 'checkRelation', width: 70 }],
		listeners: { select: function(sm, node) { field(node); } } });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree,
		{ region: 'east', width: 320, split: true, layout: { type: 'vbox', align: 'stretch' }, items: [dictGrid, ruleGrid] }] });
});
