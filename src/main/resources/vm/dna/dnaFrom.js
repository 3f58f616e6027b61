// Regulatory tables of a system and their fields, with where each field comes from.
var page = { ssId: '$ssId', treeUrl: 'getTableTree.ajax?f=DNA.0702&ssId=$ssId',
	customerTypes: {#foreach($e in $customerTypeMap.entrySet())'$e.key': '$e.value.value'#if($foreach.hasNext), #end#end} };
Ext.onReady(function() {
	var f = 'f=DNA.0702';
	var fields = ['id', 'name', 'cnName', 'version', 'fieldType', 'tableFrom', 'fieldFrom', 'handworkFlag', 'supplyAbility', 'fillMsg', 'dictItem', 'checkRelation'];
	var abilities = { '0': '无法供数', '1': '组内供数', '2': '跨组供数' };
	#parse("vm/dna/regulatoryField.js")
	var tree = Ext.create('Ext.tree.Panel', { region: 'center', title: '监管字段来源（' + page.ssId + '）', rootVisible: false, useArrows: true,
		store: Ext.create('Ext.data.TreeStore', { fields: fields, proxy: { type: 'ajax', url: page.treeUrl }, root: { id: 'root', expanded: true } }),
		columns: [{ xtype: 'treecolumn', text: '表/字段', dataIndex: 'name', width: 160 }, { text: '中文名', dataIndex: 'cnName', flex: 1, minWidth: 130 },
			{ text: '类型', dataIndex: 'fieldType', width: 70 }, { text: '来源表', dataIndex: 'tableFrom', width: 100 }, { text: '来源字段', dataIndex: 'fieldFrom', width: 90 },
			{ text: '手工补录', dataIndex: 'handworkFlag', width: 60 }, { text: '供数能力', dataIndex: 'supplyAbility', width: 70, renderer: function(v) { return abilities[v] || v; } },
			{ text: '补录说明', dataIndex: 'fillMsg', width: 90 }, { text: '字典', dataIndex: 'dictItem', width: 60 }, { text: '检核规则数', dataIndex: 'checkRelation', width: 70 }],
		listeners: { select: function(sm, node) { field(node); } } });
	Ext.create('Ext.container.Viewport', { layout: 'border', items: [tree,
		{ region: 'east', width: 320, split: true, layout: { type: 'vbox', align: 'stretch' }, items: [dictGrid, ruleGrid] }] });
});
