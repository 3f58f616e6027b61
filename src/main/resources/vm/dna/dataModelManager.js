// Data model page: the table form and the field grid.
$dataModelTable
$dataModelField
var page = { isManager: '$!isManager' };
