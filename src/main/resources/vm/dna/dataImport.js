// Data import: export subsystems to a zip, compare an uploaded zip with the database and apply the differences.
$onlineLogWindow
var page = { visible: $visible, exportUrl: 'exportTable.ajax?f=DNA.0000', compareUrl: 'updateAllData.do?f=DNA.0000', differenceUrl: 'getDiffrence.ajax?f=DNA.0000' };
