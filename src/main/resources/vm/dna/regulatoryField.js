	// The dictionary and the verify rules of the field chosen in the tree (f: the DNA.0701 parameter), shared by the regulatory pages.
	var dict = Ext.create('Ext.data.Store', { fields: ['DICT_KEY', 'DICT_VALUE'], proxy: { type: 'ajax', url: 'queryDict.ajax?' + f, reader: { type: 'json', root: 'dict' } } });
	var rules = Ext.create('Ext.data.Store', { fields: ['RULE_IMP_ID', 'RULE_ID', 'RULE_DES'], proxy: { type: 'ajax', url: 'queryRelation.ajax?' + f, reader: { type: 'json', root: 'relation' } } });
	var dictGrid = Ext.create('Ext.grid.Panel', { title: '数据字典', flex: 1, store: dict,
		columns: [{ text: '代码', dataIndex: 'DICT_KEY', width: 100 }, { text: '含义', dataIndex: 'DICT_VALUE', flex: 1 }] });
	var ruleGrid = Ext.create('Ext.grid.Panel', { title: '检核规则', flex: 1, store: rules,
		columns: [{ text: '规则实例', dataIndex: 'RULE_IMP_ID', width: 90 }, { text: '规则', dataIndex: 'RULE_ID', width: 100 }, { text: '说明', dataIndex: 'RULE_DES', flex: 1 }] });
	var field = function(node) {
		dict.removeAll(); rules.removeAll();
		if (!node.isLeaf()) return;
		dictGrid.setTitle('数据字典：' + (node.get('dictItem') || '无'));
		ruleGrid.setTitle('检核规则：' + node.get('name'));
		if (node.get('dictItem')) dict.load({ params: { BUS_SS_ID: page.ssId, DICT_TYPE: node.get('dictItem') } });
		rules.load({ params: { SS_ID: page.ssId, TEMPLATE_ID: node.getId().split('__')[0], COL_ID: node.get('name') } });
	};
