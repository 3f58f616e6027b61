// Index query: the tree of indexes (of one theme when stype is given) and the results of the index chosen.
var page = { stype: '$!stype', treeUrl: 'getIndexTree.ajax?f=DNA.0202', listUrl: 'indexCalcResult.ajax?f=DNA.0202' };
