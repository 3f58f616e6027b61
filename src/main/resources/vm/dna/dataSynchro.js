// Data synchronisation: run uploaded SQL files and apply the differences of a compared zip.
$onlineLogWindow
var page = { visible: $visible, executeUrl: 'executeSqlFile.do?f=DNA.0000', synchroUrl: 'runSynchro.ajax?f=DNA.0000', coverUrl: 'coverUpdate.ajax?f=DNA.0000' };
