// Index values to fill, view or audit (indexResId says which), with the choices the user is granted.
var page = { indexResId: '$indexResId', tableAudit: $tableAudit, freqs: $freqs, busType: $busType, objectInfo: $objectInfo };
