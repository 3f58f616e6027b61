// Table tree and column editor of the database.
var page = { treeUrl: 'getAllTables.ajax?f=dna.getAllTables', tableUrl: 'getTableInfo.ajax?f=dna.getTableInfo', saveUrl: 'updateTable.ajax?f=dna.updateTable' };
