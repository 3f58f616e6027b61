// Stored warnings (f=DNA.0607): the list, and the indexes and objects to filter it by.
var page = { listUrl: 'getWarningDataViewList.ajax?f=DNA.0607', root: 'list', total: 'total',
	indexUrl: 'getIndexList.ajax?f=DNA.0607', objectUrl: 'getObjectList.ajax?f=DNA.0607' };
Ext.onReady(function() {
	var store = Ext.create('Ext.data.Store', { pageSize: 50,
		fields: ['wanringId', 'planId', 'indexId', 'objectId', 'dataDate', 'warningFlag', 'dealStatus', 'sendStatus', 'warningInfo'],
		proxy: { type: 'ajax', url: page.listUrl, reader: { type: 'json', root: page.root, totalProperty: page.total } } });
	var indexStore = Ext.create('Ext.data.Store', { fields: ['INDEX_CODE', 'INDEX_NAME', 'OBJECT_INFO'], autoLoad: true,
		proxy: { type: 'ajax', url: page.indexUrl } });
	var objectStore = Ext.create('Ext.data.Store', { fields: ['ID', 'NAME'], proxy: { type: 'ajax', url: page.objectUrl } });
	var indexId = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '指标', labelWidth: 30, width: 220, store: indexStore, queryMode: 'local',
		valueField: 'INDEX_CODE', displayField: 'INDEX_NAME', editable: false,
		tpl: '<tpl for="."><div class="x-boundlist-item">[{INDEX_CODE}] {INDEX_NAME}</div></tpl>',
		listeners: { select: function(c, recs) {
			objectId.clearValue();
			objectStore.load({ params: { objectInfo: recs[0].get('OBJECT_INFO') } });
		} } });
	var objectId = Ext.create('Ext.form.field.ComboBox', { fieldLabel: '对象', labelWidth: 30, width: 180, store: objectStore, queryMode: 'local',
		valueField: 'ID', displayField: 'NAME', editable: false });
	var from = Ext.create('Ext.form.field.Date', { fieldLabel: '日期', labelWidth: 30, width: 150, format: 'Y-m-d' });
	var to = Ext.create('Ext.form.field.Date', { fieldLabel: '至', labelWidth: 20, width: 140, format: 'Y-m-d' });
	var query = function() {
		store.getProxy().extraParams = { 'f.INDEX_ID:eq': indexId.getValue() || '', 'f.OBJECT_ID:eq': objectId.getValue() || '',
			'f.DATA_DATE:ge': from.getRawValue(), 'f.DATA_DATE:le': to.getRawValue() };
		store.loadPage(1);
	};
	var yes = function(v) { return v == 'Y' ? '是' : (v == 'N' ? '否' : v); };
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: Ext.create('Ext.grid.Panel', {
		title: '预警信息', store: store,
		tbar: [indexId, objectId, from, to, { text: '查询', handler: query },
			{ text: '重置', handler: function() { indexId.clearValue(); objectId.clearValue(); from.reset(); to.reset(); query(); } }],
		columns: [{ text: '方案', dataIndex: 'planId', width: 90 }, { text: '指标', dataIndex: 'indexId', width: 90 },
			{ text: '对象', dataIndex: 'objectId', width: 80 }, { text: '数据日期', dataIndex: 'dataDate', width: 100 },
			{ text: '预警', dataIndex: 'warningFlag', width: 50, renderer: yes }, { text: '已处理', dataIndex: 'dealStatus', width: 60, renderer: yes },
			{ text: '预警信息', dataIndex: 'warningInfo', flex: 1, renderer: function(v, meta) { meta.tdAttr = 'data-qtip="' + Ext.String.htmlEncode(v) + '"'; return v; } }],
		bbar: Ext.create('Ext.toolbar.Paging', { store: store, displayInfo: true })
	}) });
	Ext.tip.QuickTipManager.init();
	query();
});
