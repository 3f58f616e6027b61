// Table form of the data model: its lookups and the table urls of f=DNA.0301.
#macro(kv $l)[#foreach($d in $l){ key: '$!d.key', value: '$!d.value' },#end]#end
#macro(box $l)[#foreach($d in $l){ boxLabel: '$!d.boxLabel', name: '$!d.name', inputValue: '$!d.inputValue' },#end]#end
var tableForm = { isManager: '$!isManager', query: '$!page_dataModelQuery', closable: '$!closableFlag', versionId: '$!versionId',
	tableLayer: '$!tableLayer', obj: #if($objData)$objData#{else}null#end, tables: #kv($tableData), tableLayers: #kv($tableLayerData),
	tableOrigins: #kv($tableOriginData), supplyAbilitys: #box($supplyAbilityData), supplyModes: #kv($supplyModeData),
	calibers: #kv($caliberData), storageFreqs: #kv($storageFreqData), ssIdBoxes: #box($chexkBoxSsIdData), flags: #kv($flagData),
	ssIds: #kv($ssIdData), faceStatus: #kv($faceStatusData), dictItems: #kv($dictItemData), busSsIds: #kv($busSsIdData),
	listUrl: 'getTableInfoList.ajax?f=DNA.0301', getUrl: 'getTableInfo.ajax?f=DNA.0301', existsUrl: 'existsTableInfo.ajax?f=DNA.0301',
	saveUrl: 'updateTableInfo.ajax?f=DNA.0301', deleteUrl: 'deleteTableInfo.ajax?f=DNA.0301', treeUrl: 'getTableTree.ajax?f=DNA.0301',
	versionUrl: 'getVersionList.ajax?f=DNA.0301', readDbUrl: 'getDbTableInfo.ajax?f=DNA.0301', rereadUrl: 'updateDbTableInfo.ajax?f=DNA.0301',
	byNameUrl: 'getTableInfoByName.do?f=DNA.0301', exportUrl: 'dataModelExport.do?f=DNA.0301' };
// tableForm.open(onSaved, defaults): the form window of tableForm.obj (the record this fragment was merged with),
// a new table when the record has no name. tableForm.readOnly hides the save button.
tableForm.combo = function(name, label, l) {
	return { xtype: 'combobox', name: name, fieldLabel: label, queryMode: 'local', displayField: 'value', valueField: 'key', editable: false,
		store: Ext.create('Ext.data.Store', { fields: ['key', 'value'], data: l }) };
};
tableForm.open = function(onSaved, defaults) {
	var t = this, o = Ext.apply({}, t.obj || {}, defaults), isNew = !o.tableName, boxNames = ['supplyAbility', 'ssId'];
	var text = function(name, label, xtype) { return { xtype: xtype || 'textfield', name: name, fieldLabel: label }; };
	var boxes = function(label, l) { return { xtype: 'checkboxgroup', fieldLabel: label, columns: 3, items: l }; };
	var form = Ext.create('Ext.form.Panel', { bodyPadding: 8, border: false, autoScroll: true, defaults: { anchor: '100%', labelWidth: 90 }, items: [
		{ xtype: 'textfield', name: 'tableName', fieldLabel: '表名', allowBlank: false, readOnly: !isNew },
		{ xtype: 'textfield', name: 'versionId', fieldLabel: '版本', readOnly: true }, text('tableDescription', '表描述'),
		t.combo('tableLayer', '表层级', t.tableLayers), t.combo('tableOrigin', '表来源', t.tableOrigins),
		t.combo('supplyMode', '供数方式', t.supplyModes), boxes('供数能力', t.supplyAbilitys), t.combo('caliber', '口径', t.calibers),
		t.combo('storageFreq', '存储频率', t.storageFreqs), boxes('子系统', t.ssIdBoxes), t.combo('busSsId', '业务子系统', t.busSsIds),
		text('busTableName', '业务表名'), t.combo('faceStatus', '表面状态', t.faceStatus), text('itUser', 'IT负责人'),
		text('bussUser', '业务负责人'), text('baUser', 'BA负责人'), text('itRemark', 'IT备注', 'textarea'),
		text('busRemark', '业务备注', 'textarea'), text('baRemark', 'BA备注', 'textarea'),
		{ xtype: 'textarea', name: 'operContent', fieldLabel: '操作记录', readOnly: true }] });
	var values = Ext.apply({}, o);
	Ext.each(boxNames, function(n) { values[n] = o[n] ? String(o[n]).split(',') : []; });
	form.getForm().setValues(values);
	var save = function() {
		if (!form.getForm().isValid()) return;
		var v = form.getForm().getValues(), p = {};
		Ext.Object.each(o, function(k, x) { if (x !== null && typeof x !== 'object') p[k] = x; });
		Ext.apply(p, v);
		Ext.each(boxNames, function(n) { p[n] = v[n] ? [].concat(v[n]).join(',') : ''; });
		Ext.Object.each(p, function(k, x) { if (x === '') delete p[k]; });
		var go = function() {
			Ext.Ajax.request({ url: t.saveUrl, params: p, success: function(r) {
				window.parent.jesAlert(Ext.decode(r.responseText).msg); win.close(); if (onSaved) onSaved(p);
			} });
		};
		if (!isNew) return go();
		Ext.Ajax.request({ url: t.existsUrl, params: { tableName: p.tableName, versionId: p.versionId }, success: function(r) {
			if (Ext.decode(r.responseText).msg === 'n') window.parent.jesAlert('表[' + p.tableName + ']已存在'); else go();
		} });
	};
	var win = Ext.create('Ext.window.Window', { title: (isNew ? '新增表' : '表 ' + o.tableName), width: 600, height: 560, layout: 'fit', modal: true,
		items: form, buttons: [{ text: '保存', hidden: !!t.readOnly, handler: save }, { text: '关闭', handler: function() { win.close(); } }] });
	win.show();
	return win;
};
// Loads the form of one table through getTableInfoByName.do (this fragment merged with that record) and opens it.
tableForm.load = function(tableName, versionId, onSaved, readOnly) {
	var t = this;
	Ext.Ajax.request({ url: t.byNameUrl, params: { tableName: tableName, versionId: versionId }, success: function(r) {
		var f = new Function(r.responseText + '\nreturn tableForm;')();
		f.readOnly = readOnly;
		f.open(onSaved, { tableName: tableName, versionId: versionId });
	} });
};
