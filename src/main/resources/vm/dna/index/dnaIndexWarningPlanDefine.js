// Warning plan editor (f=DNA.0605): the plan, its calculation type and lines, the index tree and the roles.
var define = { planId: '$!planId', objectInfo: '$!objectInfo', calcType: '$calcType', receiveMsgRole: '$!receiveMsgRole',
	warningPlanList: #if($warningPlanList)$warningPlanList#else[]#end, treeModel: $treeModel, roles: #if($roles)$roles#else[]#end };
