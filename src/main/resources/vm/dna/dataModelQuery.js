// Data model query page of one table layer.
$dataModelTable
$dataModelField
var page = { tableLayer: '$!tableLayer', versionId: '$!versionId' };
