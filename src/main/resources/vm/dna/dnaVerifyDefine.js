// Rule types page: the types and their keys and values.
var page = { verifyDefines: $verifyDefineData, infoKeys: $infoKeyData, infoValues: $infoValueData, listUrl: 'getdnaVerifyDefine.ajax?f=DNA.0602' };
