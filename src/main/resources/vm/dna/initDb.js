// Init wizard: test and save the target connection, then build its tables.
$onlineLogWindow
var page = { testUrl: 'testDbConnections.do?f=DNA.0000', initUrl: 'initialTable.do?f=DNA.0000', saveUrl: 'modifyDataSourceSave.ajax?f=DNA.0000' };
