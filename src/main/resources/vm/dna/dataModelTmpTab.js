<script>
// The hand-added tables panel in a tab.
$panel
var tab = { title: '手工表' };
// The panel in a tab; 重新载入 reads the panel again from getDataModelTmpTable.do.
Ext.onReady(function() {
	var tabs = Ext.create('Ext.tab.Panel', { items: [Ext.apply(tmpTable.create(), { title: tab.title })],
		tbar: [{ text: '重新载入', handler: function() {
			Ext.Ajax.request({ url: 'getDataModelTmpTable.do?f=DNA.0301', success: function(r) {
				var t = new Function(r.responseText + '\nreturn tmpTable;')();
				tabs.removeAll();
				tabs.setActiveTab(tabs.add(Ext.apply(t.create(), { title: tab.title })));
			} });
		} }] });
	Ext.create('Ext.container.Viewport', { layout: 'fit', items: tabs });
});
</script>
