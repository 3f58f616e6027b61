// The panel of a group's indexes, by frequency.
var dependInfoPanel = { freqs: [#foreach($f in $freqs){ key: '$f.key', value: '$f.value' }#if($foreach.hasNext), #end#end] };
// The grid of the top indexes of a group (getTreeModelById.ajax), of the frequency chosen.
dependInfoPanel.create = function(cfg) {
	var store = Ext.create('Ext.data.Store', { fields: ['indexCode', 'indexName', 'subjectType', 'freq', 'autoCalc', 'lastExcuteDate', 'exceptionInfo'],
		proxy: { type: 'ajax', url: 'getTreeModelById.ajax?f=DNA.0201', reader: { type: 'json', root: 'dnaIndexInfo' } } });
	var freq = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '频度', labelWidth: 30, width: 130, queryMode: 'local', editable: false,
		store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: [{ key: '', value: '全部' }].concat(dependInfoPanel.freqs) }),
		valueField: 'key', displayField: 'value', value: '', listeners: { select: function() { panel.showGroup(panel.groupId); } } });
	var panel = Ext.create('Ext.grid.Panel', Ext.apply({ title: '组内指标', store: store, tbar: [freq],
		columns: [{ text: '指标编号', dataIndex: 'indexCode', width: 100 }, { text: '指标名称', dataIndex: 'indexName', flex: 1 },
			{ text: '主题', dataIndex: 'subjectType', width: 100 }, { text: '频度', dataIndex: 'freq', width: 50 },
			{ text: '自动计算', dataIndex: 'autoCalc', width: 70 }, { text: '最近计算日期', dataIndex: 'lastExcuteDate', width: 100 },
			{ text: '计算异常', dataIndex: 'exceptionInfo', width: 150 }] }, cfg));
	panel.showGroup = function(groupId) {
		panel.groupId = groupId;
		store.removeAll();
		if (groupId) store.load({ params: { 'f.GROUP_ID:eq': groupId, 'f.FREQ:eq': freq.getValue() } });
	};
	return panel;
};
