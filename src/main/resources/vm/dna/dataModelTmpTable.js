// Hand-added tables (status 0) of the login's version.
$dataModelTable
var tmpTable = { versionId: '$!versionId', listUrl: 'getTmpTableInfoList.ajax?f=DNA.0301' };
