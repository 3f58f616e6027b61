// Init wizard: test and save the target connection, then build its tables.
$onlineLogWindow
var page = { testUrl: 'testDbConnections.do?f=DNA.0000', initUrl: 'initialTable.do?f=DNA.0000', saveUrl: 'modifyDataSourceSave.ajax?f=DNA.0000' };
Ext.onReady(function() {
	var form = Ext.create('Ext.form.Panel', { title: '系统初始化：目标数据库', width: 620, bodyPadding: 10, margin: 20,
		defaults: { anchor: '100%', labelWidth: 90, xtype: 'textfield', allowBlank: false },
		items: [{ xtype: 'combobox', name: 'dsType', fieldLabel: '数据源类型', value: 'JDBC', editable: false, store: ['JDBC', 'JNDI'],
				listeners: { change: function(c, v) { Ext.each(['driverName', 'jdbcUsername', 'jdbcPassword'], function(n) {
					form.getForm().findField(n).setDisabled(v === 'JNDI'); }); } } },
			{ name: 'driverName', fieldLabel: '驱动类', value: 'org.mariadb.jdbc.Driver' },
			{ name: 'nameOrUrl', fieldLabel: 'URL / JNDI名', emptyText: 'jdbc:mariadb://127.0.0.1:3306/dna_init?useMysqlMetadata=true' },
			{ name: 'jdbcUsername', fieldLabel: '用户名' },
			{ name: 'jdbcPassword', fieldLabel: '密码', inputType: 'password' },
			{ xtype: 'numberfield', name: 'maxIdle', fieldLabel: '最大空闲', value: 5, minValue: 0 },
			{ xtype: 'numberfield', name: 'maxActive', fieldLabel: '最大连接', value: 20, minValue: 1 }],
		buttons: [{ text: '1. 测试连接', handler: function() {
				if (!form.getForm().isValid()) return;
				var v = form.getForm().getValues();
				Ext.Ajax.request({ url: page.testUrl, params: Ext.apply({ driverName: '', jdbcUsername: '', jdbcPassword: '' }, v),
					success: function(r) { window.parent.jesAlert(r.responseText === 'success' ? '连接成功，已保存为数据源 init' : '连接失败'); } });
			} },
			{ text: '2. 建表', handler: function() {
				Ext.Ajax.request({ url: page.initUrl, success: function(r) { onlineLogWindow.show(r.responseText, '初始化数据库'); } });
			} },
			{ text: '3. 切换到该数据库', handler: function() {
				if (!form.getForm().isValid()) return;
				var v = form.getForm().getValues(), jndi = v.dsType === 'JNDI';
				Ext.Msg.confirm('切换数据源', '系统将改用该数据库，确定吗？', function(b) {
					if (b === 'yes') Ext.Ajax.request({ url: page.saveUrl, params: { driverClassName: v.driverName || '', url: jndi ? '' : v.nameOrUrl,
						user: v.jdbcUsername || '', password: v.jdbcPassword || '', maxIdle: v.maxIdle, maxActive: v.maxActive, jndi: jndi ? v.nameOrUrl : '' },
						success: function(r) { window.parent.jesAlert(r.responseText === 'success' ? '已切换到该数据库' : '切换失败'); },
						failure: function() { window.parent.jesAlert('切换失败'); } });
				});
			} }] });
	Ext.create('Ext.container.Viewport', { layout: 'auto', autoScroll: true, items: form });
});
