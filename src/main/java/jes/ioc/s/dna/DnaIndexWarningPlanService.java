/*
 * Keeps index warning plans and evaluates them against monitored objects. Plans are stored through
 * the plan mapper; each plan's JSON content is parsed by getWarningContent into one attribute per
 * index line. calcIndexWaring turns a plan into stored warning instances and role messages:
 * initInfo maps each line's calc type to a calc-service bean name, and an MVEL context is
 * installed before any service runs. In multi-index mode an object warns only when every line
 * fires; in single-index mode every line and object pair is judged alone. getWarningViewDataList
 * runs the same services as a preview, returning Y/N view rows without storing anything. Object
 * lists come from the OBJECT_ID meta SQL, filtered by a range condition of ALL, a bracketed
 * expression list or a comma-separated id list.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import jes.dna.model.DnaIndexWarningContent;
import jes.ioc.dao.dna.DnaIndexInfoMapper;
import jes.ioc.dao.dna.DnaIndexMetaMapper;
import jes.ioc.dao.dna.DnaIndexWarningInstanceMapper;
import jes.ioc.dao.dna.DnaIndexWarningPlanMapper;
import jes.ioc.entity.dna.DnaIndexInfo;
import jes.ioc.entity.dna.DnaIndexMeta;
import jes.ioc.entity.dna.DnaIndexMetaKey;
import jes.ioc.entity.dna.DnaIndexWarningContentAttribute;
import jes.ioc.entity.dna.DnaIndexWarningInstance;
import jes.ioc.entity.dna.DnaIndexWarningPlan;
import jes.ioc.entity.dna.DnaIndexWarningPlanInstanceView;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.model.TreeNodeModel;
import jes.pub.runtime.LoginManager;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.PluginCaller;
import jes.subsystem.s.AuthorityService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.JesMessageService;
import jes.subsystem.s.PluginService;
import jes.tools.EasyMap;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.mvel2.MvelContext;
import org.mvel2.MvelContextManager;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataAccessException;
import org.springframework.stereotype.Service;

@Service
public class DnaIndexWarningPlanService {
	
	private static final Logger logger = Logger.getLogger(DnaIndexWarningPlanService.class);
	
	@Autowired
	private DnaIndexWarningPlanMapper dnaIndexWarningPlanMapper;
	/**
	 * Used to fetch every DnaIndexWarningCalcService bean, keyed by bean name, for the lookups
	 * built from initInfo.
	 */
	@Autowired
	private ApplicationContext applicationContext;
	@Autowired
	private DnaIndexInfoMapper dnaIndexInfoMapper;
	@Autowired
	private DnaIndexMetaMapper dnaIndexMetaMapper;
	@Autowired
	private DnaIndexWarningInstanceMapper dnaIndexWarningInstanceMapper;
	/**
	 * Runs the handler-driven batch insert in excuteInsertWarnigInstance.
	 */
	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;
	@Autowired
	private AuthorityService authorityService;
	@Autowired
	private JesMessageService jesMessageService;
	@Autowired
	private PluginService pluginService;
	/**
	 * Supplies the previous data date and the chart template for the comparison charts.
	 */
	@Autowired
	private DnaIndexQueryService dnaIndexQueryService;
	
	/**
	 * 获取预警方案树
	 * @return
	 */
	public TreeModel getTreeModel() {
		
		// Three fixed roots with ids SELF, DEPT and PUB are added first, so a plan can be hung
		// under the root whose id equals its usersType.
		TreeModel treeModel = new TreeModel();
		
		TreeNodeModel self = new TreeNodeModel();
		self.setId("SELF");
		self.setText("个人");
		treeModel.addNode(self, null);
		
		TreeNodeModel dept = new TreeNodeModel();
		dept.setId("DEPT");
		dept.setText("部门");
		treeModel.addNode(dept, null);
		
		TreeNodeModel pub = new TreeNodeModel();
		pub.setId("PUB");
		pub.setText("全行");
		treeModel.addNode(pub, null);
		
		List<DnaIndexWarningPlan> list = dnaIndexWarningPlanMapper.selectAll();
		
		for(DnaIndexWarningPlan temp : list){
			
			TreeNodeModel subNode = new TreeNodeModel();
			subNode.setId(temp.getPlanId());
			subNode.setText(temp.getPlanName());
			// Only SINGLEINDEX gets the single-index icon; every other calc type, MULTIINDEX
			// included, gets the index-set icon.
			if(temp.getCalcType().equals("SINGLEINDEX")){
				subNode.setIconCls("zb_button");
			} else {
				subNode.setIconCls("zhibiaoji-button");
			}
			// The plan's object info travels in the node's extra field so the client has it
			// without another request.
			subNode.setOther(temp.getObjectInfo());
			
			// The parent id is the plan's usersType, which places the plan under the matching root
			// node.
			treeModel.addNode(subNode,temp.getUsersType());
		}
		
		return treeModel;
	}

	public List<DnaIndexWarningPlan> getWarningPlanList(int start,int limit,Map<String, String> params) {
		// RowBounds takes an offset and a row count, so start=20 and limit=10 return rows 21 to 30
		// of the filtered list.
		return dnaIndexWarningPlanMapper.getWarningPlanList(new RowBounds(start, limit), params);
	}

	public int countWarningPlanList(Map<String, String> params) {
		// Uses the same filter map as getWarningPlanList, so the two together give one page plus
		// the total.
		return dnaIndexWarningPlanMapper.countWarningPlanList(params);
	}

	public EasyResult4FormSubmit updateWarningPlan(DnaIndexWarningPlan dnaIndexWanringPlan) {
		// The owner is always replaced by the logged-in user, so whoever saves a plan becomes its
		// owner.
		dnaIndexWanringPlan.setOwner(LoginManager.getUserId());
		int result = dnaIndexWarningPlanMapper.updateByPrimaryKey(dnaIndexWanringPlan);
		
		// The result is the affected row count; zero means no plan has that id, and the failure
		// message names the id.
		return result > 0 ? new EasyResult4FormSubmit(true,"修改成功"): 
			new EasyResult4FormSubmit(false, String.format("方案号为[[%s]]修改失败", dnaIndexWanringPlan.getPlanId()));
	}

	public EasyResult4FormSubmit deleteWarningPlan(String planId) {
		// Zero deleted rows, for example an unknown id, gives the failure result with the id in
		// the message.
		int result = dnaIndexWarningPlanMapper.deleteByPrimaryKey(planId);
		
		return result > 0 ? new EasyResult4FormSubmit(true, "删除成功"): 
			new EasyResult4FormSubmit(false, String.format("方案号为[[%s]]删除失败", planId));
	}

	public EasyResult4FormSubmit addContentWarningPlan(DnaIndexWarningPlan dnaIndexWanringPlan) {
		int result = 0;
		dnaIndexWanringPlan.setOwner(LoginManager.getUserId());
		// Insert-then-update: the row is inserted only when no plan with this id exists yet.
		DnaIndexWarningPlan tempplan = dnaIndexWarningPlanMapper.selectByPrimaryKey(dnaIndexWanringPlan.getPlanId());
		if(null == tempplan) {
			dnaIndexWarningPlanMapper.insert(dnaIndexWanringPlan);
		}
		
		// The update runs in both cases, and success depends only on its row count, not on the
		// insert.
		result = dnaIndexWarningPlanMapper.updateDnaIndexWarnig(dnaIndexWanringPlan);
				
		return result > 0 ? new EasyResult4FormSubmit(true,"保存成功") :
			new EasyResult4FormSubmit(false,"保存失败");
	}

	public String getCalcType(String modal) {
		// The comparison ignores case; any other value, null included, yields SINGLEINDEX.
		if("multiIndexModel".equalsIgnoreCase(modal)) {
			return "MULTIINDEX";
		}
		
		return "SINGLEINDEX";
	}

	public DnaIndexWarningPlan getIndexWarningPlanById(String planId) {
		return dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
	}

	public List<Map<String, Object>> getObjectRange(String indexId,String objectInfo) {
		List<Map<String, Object>> list = new ArrayList<>();
		
		// A non-empty indexId overrides the passed objectInfo with that index's own object info.
		if(StringUtil.isNotEmpty(indexId)) {
			DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
			objectInfo = info.getObjectInfo();
		}
		
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(objectInfo);
		
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(key);
		
		// With no OBJECT_ID meta row for the object info, the result is an empty list and no SQL
		// runs.
		if(null == meta) {
			return list;
		}
		
		try {
			// The meta row's object SQL is run as stored; a data-access failure is logged and the
			// empty list is returned.
			list = JdbcSupportDAO.getJdbcTemplate().queryForList(meta.getObjectSql());
		} catch (DataAccessException e) {
			logger.error("getObjectRange(String)", e);
		}
		
		return list;
	}

	public List<DnaIndexMeta> getObjectInfoList() {
		return dnaIndexMetaMapper.getMetaInfo("OBJECT_ID");
	}

	public DnaIndexWarningContent getWarningContent(String content) {
		DnaIndexWarningContent indexContent = new DnaIndexWarningContent();
		// The content is expected to be a JSON object with a datas array of line objects and an
		// optional multiIndexObjectRange.
		Map<String,Object> contentAttri = StringUtil.objectFormJson(content, Map.class);
		List<DnaIndexWarningContentAttribute> warnigContents = new ArrayList<>();
		
		String multiIndexObjectRange = (String)contentAttri.get("multiIndexObjectRange");
		List<LinkedHashMap<String,String>> contents = (List)contentAttri.get("datas");
		
		for (Iterator<LinkedHashMap<String,String>> it = contents.iterator();it.hasNext();) {
			LinkedHashMap<String,String> temp = it.next();
			DnaIndexWarningContentAttribute tempContent = new DnaIndexWarningContentAttribute();
			
			tempContent.setIndexCalcType(temp.get("indexCalcType"));
			tempContent.setIndexId(temp.get("indexId"));
			// String.valueOf turns an absent limit into the text "null" rather than a null
			// reference.
			tempContent.setLowerLimit(String.valueOf(temp.get("lowerLimit")));
			tempContent.setUpperLimit(String.valueOf(temp.get("upperLimit")));
			// An empty object range is stored as an empty string, which the range filters treat as
			// an id list.
			tempContent.setObjectRange(StringUtil.isEmpty(temp.get("objectRange")) ? "" : temp.get("objectRange"));
			
			warnigContents.add(tempContent);
		}
		
		// Same normalisation for the plan-level range used by multi-index plans.
		indexContent.setMultiIndexObjectRange(StringUtil.isEmpty(multiIndexObjectRange) ? "" : multiIndexObjectRange);
		indexContent.setDatas(warnigContents);
		
		return indexContent;
	}

	public String[] getObjectRange(String range) {
		// Empty or null input gives an empty array; otherwise no trimming happens, so "A, B" gives
		// "A" and " B".
		if(StringUtil.isEmpty(range)) {
			return new String[0];
		}
		
		return range.split(",");
	}

	/**
	 * 批量插入预警实例
	 * @param instances
	 * @return 是否执行成功
	 */
	public boolean excuteInsertWarnigInstance(
			final List<DnaIndexWarningInstance> instances) {
		
		// Stays true unless the batch call throws; any exception is logged and turned into false.
		boolean flag = true;
		try {
			mybatisBatchDAO.execute(DnaIndexWarningInstanceMapper.class, 
					new BatchHandler<DnaIndexWarningInstanceMapper, DnaIndexWarningInstance>() {
				
				@Override
				public void doIt(DnaIndexWarningInstanceMapper mapper,
						DnaIndexWarningInstance data) {
					// Called once for each element returned by getDatas, which is the list passed
					// in.
					mapper.insert(data);
				}
				
				public List<DnaIndexWarningInstance> getDatas() {
					return instances;
				};
			});
		} catch (Exception e) {
			logger.error("执行操作失败", e);
			flag = false;
		}
		
		return flag;
	}

	public List<DnaIndexWarningInstance> initMultiInstance(String planId,String indexId, String dataDate,
			String flag, Map<String,String> objectMsgs) {
		
		List<DnaIndexWarningInstance> instances = new ArrayList<>();
		
		// Each map key is an object id and its value the warning text, giving one instance per
		// object.
		for (Map.Entry<String, String> entry : objectMsgs.entrySet()) {
			// 以VALUE结尾的键保存计算值，不是预警信息
			if(entry.getKey().contains("VALUE")) {
				continue;
			}
			
			DnaIndexWarningInstance instance = new DnaIndexWarningInstance();
			instance.setWanringId(UUID.randomUUID().toString());
			instance.setDataDate(dataDate);
			instance.setIndexId(indexId);
			instance.setPlanId(planId);
			instance.setObjectId(entry.getKey());
			instance.setWarningInfo(entry.getValue());
			// Unlike initInstance, the flag comes from the caller and no deal status is set.
			instance.setWarningFlag(flag);
			instances.add(instance);
		}
		
		return instances;
	}

	public DnaIndexWarningInstance initInstance(String planId, String objectId,
			String dataDate, String msg) {
		// Uses an empty index id, as the multi-index path records one warning for the whole plan,
		// not per index.
		return initInstance(planId, "",objectId, dataDate, msg);
	}
	
	public DnaIndexWarningInstance initInstance(String planId,String indexId,
			String objectId, String dataDate, String msg) {
		DnaIndexWarningInstance instance = new DnaIndexWarningInstance();
		// Every call makes a fresh random UUID, so repeated runs for the same object and date add
		// new rows.
		instance.setWanringId(UUID.randomUUID().toString());
		instance.setDataDate(dataDate);
		instance.setIndexId(indexId);
		instance.setPlanId(planId);
		instance.setObjectId(objectId);
		instance.setWarningInfo(msg);
		// Instances built here are always flagged Y with deal status N.
		instance.setWarningFlag("Y");
		instance.setDealStatus("N");
		
		return instance;
	}

	public void calcIndexWaring(String planId,String dataDate) {
		
		// Filled by initInfo with calc type to bean name entries.
		Map<String, String> calcMap = new HashMap<>();
		// The context must be installed on MvelContextManager before any calc service runs;
		// objectId, freq and dataAttri start empty or at V0.
		MvelContext<String, Object> context =new MvelContext();
		context.putValue("dataDate", dataDate);
		context.putValue("objectId", "");
		context.putValue("freq", "");
		context.putValue("dataAttri", "V0");
		// Bean names are the keys, so calcMap values must match the registered bean names exactly.
		Map<String, DnaIndexWarningCalcService> calcServiceMap = applicationContext.getBeansOfType(DnaIndexWarningCalcService.class);
		// One map shared by every calc call in this run.
		Map<String, String> indexTableNameMap = new HashMap<>();
		
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		// An unknown plan id ends the run with nothing stored or sent.
		if(null == plan) {
			return ;
		}
		
		DnaIndexWarningContent warningContent = getWarningContent(plan.getContent());
			
		initInfo(calcMap);
		
		MvelContextManager.setContext(context);
		
		if("MULTIINDEX".equals(plan.getCalcType())){
			
				// Objects come from the plan's object info, narrowed by the plan-level range.
				List<String> objectIds = getWarningObjectByObjectInfo(plan.getObjectInfo(), warningContent.getMultiIndexObjectRange());
				
				for(String objectId : objectIds) {
					
					int count = 0;
					
					StringBuffer msgs = new StringBuffer();
					
					for(DnaIndexWarningContentAttribute warningContentAttri : warningContent.getDatas()) {
						
						// The line's indexCalcType is looked up in calcMap to get a bean name,
						// then in calcServiceMap to get the service; only CALC and YUZHI map to
						// service class names.
						EasyResult4FormSubmit result = calcServiceMap.get(calcMap.get(warningContentAttri.getIndexCalcType())).calc(objectId, dataDate,warningContentAttri,indexTableNameMap);
						
						// The first line that does not fire stops the loop, so count stays below
						// the line total and this object gets no warning.
						if (!result.isSuccess()) break;
						
						// Messages of fired lines are joined with ";", e.g. "a;b;" for two lines.
						msgs.append(result.getMsg() + ";");
						count++;
					}
					
					// 所有指标均触发预警时才生成预警
					if (count == warningContent.getDatas().size()) {
						// Stored one row at a time through the mapper, then the same text is sent
						// to the receiving role.
						DnaIndexWarningInstance instance  = initInstance(planId, objectId, dataDate, msgs.toString());
						dnaIndexWarningInstanceMapper.insert(instance);
						
						sendMessage(plan, objectId, dataDate, msgs.toString());
					}
				}
		} else {
			// Single-index mode judges each line on its own, over that line's index objects
			// filtered by the line's own range.
			for(DnaIndexWarningContentAttribute warningContentAttri : warningContent.getDatas()) {
				
				String indexId = warningContentAttri.getIndexId();
				
				List<String> objectIds = getWarningObjectByIndexId(indexId, warningContentAttri.getObjectRange());
				
				for(String objectId : objectIds) {
					
					EasyResult4FormSubmit result = calcServiceMap.get(calcMap.get(warningContentAttri.getIndexCalcType())).calc(objectId, dataDate,warningContentAttri,indexTableNameMap);
					
					if(result.isSuccess()) {
						// The index id is recorded, so one object can get one warning per firing
						// line.
						DnaIndexWarningInstance instance = initInstance(planId,indexId, objectId, dataDate, result.getMsg());
						dnaIndexWarningInstanceMapper.insert(instance);
						
						sendMessage(plan, objectId, dataDate, result.getMsg());
					}
				}
			}
		}
	}
	
	private void sendMessage(final DnaIndexWarningPlan plan, final String objectId,final String dataDate,final String msg) {
		// Receivers are all members of the plan's receiving role.
		List<String> userIds = authorityService.getMembersByRoleId(plan.getReceiveWarnMsgRole());
		
		// Every DnaMessageService plugin sees the warning before any user message is sent; the
		// parameters are final so the anonymous class can capture them.
		pluginService.forEach(DnaMessageService.class, new PluginCaller<DnaMessageService>() {
			@Override
			public void call(DnaMessageService plugin) {
				plugin.beforeSendWarnMessage(plan, objectId, dataDate, msg);
			}
		});
		
		for(String userId : userIds) {
			// Each member gets the same text under the DNA message category.
			jesMessageService.sendMessage(userId, msg, "DNA");
		}
	}

	public List<Map<String, Object>> getObjectListByObjectInfo(
			String indexId, String objectInfo, String tableName, String dataDate,
			String objectId,String indexCondition) {
		// Passes straight through, with the data table chosen by the caller.
		return getExcuteResultFromMetaObjectSql(indexId, objectInfo, tableName, dataDate, objectId, indexCondition);
	}
	
	public List<Map<String, Object>> getObjectListByIndexId(String indexId, String dataDate,
			String objectId,String indexCondition) {
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
		// Data comes from data_zb_data unless the index names its own table.
		String tableName = "data_zb_data";
		if(StringUtil.isNotEmpty(info.getTableName())) {
			tableName = info.getTableName();
		}
		return getExcuteResultFromMetaObjectSql(indexId, info.getObjectInfo(), tableName, dataDate, objectId, indexCondition);
	}

	private List<Map<String, Object>> getExcuteResultFromMetaObjectSql(
			String indexId, String objectInfo, String tableName, String dataDate,
			String objectId, String indexCondition) {
		
		Map<String, String> params = new HashMap<>();
		// The requested object id goes to JdbcUtil.makeSqlCondition under the key
		// f.dd.OBJECT_ID:eq, after the range filter is appended.
		params.put("f.dd.OBJECT_ID:eq", objectId);
		
		DnaIndexMeta meta = new DnaIndexMeta();
		meta.setMetaType("OBJECT_ID");
		meta.setObjectName(objectInfo);
		
		DnaIndexMeta indexMeta = dnaIndexMetaMapper.selectByPrimaryKey(meta);
		
		List<Map<String, Object>> list = new ArrayList<>();
		
		if(null != indexMeta && !StringUtil.isEmpty(indexMeta.getObjectSql())) {
			
			// Data rows are right-joined to the object SQL aliased t, which adds each object's
			// NAME; date and index id are placed in quotes after their single quotes are doubled.
			String sql  = String.format("SELECT dd.*,t.NAME FROM %s dd "
					+ "RIGHT JOIN (%s) t on dd.OBJECT_ID = t.ID where dd.DATA_DATE = '%s' AND dd.INDEX_ID= '%s'", 
					tableName,indexMeta.getObjectSql(),escapeSqlLiteral(dataDate),escapeSqlLiteral(indexId));
			
			try {
				// ALL adds no filter; indexCondition must not be null, as startsWith runs on any
				// other value.
				if(!"ALL".equalsIgnoreCase(indexCondition)) {
					if(indexCondition.startsWith("[")) {
						// Bracketed expressions are split on the literal AND and each part gets
						// the t. prefix: "[A]>1 AND [B]<2" becomes "t.[A]>1 AND t.[B]<2".
						String[] conditions = indexCondition.split("AND");
						indexCondition = "";
						
						for(String condition : conditions) {
							indexCondition += (indexCondition.isEmpty() ? "" : " AND ") + "t." + condition.trim();
						}
						
						sql += String.format(" AND %s", indexCondition);
						
					} else {
						// Any other value is read as an id list; an empty range becomes IN (''),
						// matching only an empty object id.
						sql += " AND dd.OBJECT_ID IN ("+ analyzeCondition(indexCondition)+")";
					}
				}
				
				sql = JdbcUtil.makeSqlCondition(params, sql);
				
				list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
			} catch (DataAccessException e) {
				// On failure the built SQL is logged and the empty list returned.
				logger.error(String.format("执行SQL:%s失败", sql), e);
			}
		}
		
		return list;
	}
	
	/**
	 * 将逗号分隔的对象号转换为SQL的IN列表
	 * @param indexCondition
	 * @return
	 */
	private String analyzeCondition(String indexCondition) {
		StringBuffer condition = new StringBuffer();
		
		// Example: "A,B'" gives "'A','B'''", each id quoted after its single quotes are doubled.
		for(String temp : indexCondition.split(",")) {
			condition.append(",'" + escapeSqlLiteral(temp) +"'");
		}
		// Input made only of commas splits to no elements, so an empty string is returned.
		return StringUtil.isEmpty(condition) ? "" : condition.substring(1);
	}

	/**
	 * 转义SQL字符串常量中的单引号
	 */
	private String escapeSqlLiteral(String value) {
		// "O'Neil" becomes "O''Neil"; null stays null, which String.format prints as the text
		// null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 计算类型与计算服务的对应关系
	 * @param calcMap
	 */
	private void initInfo(Map<String, String> calcMap) {
		// Keys are the indexCalcType values of content lines; values are bean names looked up in
		// the map from getBeansOfType.
		calcMap.put("CALC", "jes.ioc.s.dna.DnaFormulaIndexWarningCalcService");
		calcMap.put("YUZHI","jes.ioc.s.dna.DnaYuZhiIndexWarningCalcService");
		
		// These two entries map plan calc types to names of the calc-service methods.
		calcMap.put("SINGLEINDEX", "calcIndexWarning");
		calcMap.put("MULTIINDEX", "calcMultiIndexWarning");

	}

	public int isExistWarningPlan(Map<String, String> params) {
		// Returns the mapper's integer result for the given filter.
		return dnaIndexWarningPlanMapper.isExistWarningPlan(params);
	}

	public List<DnaIndexWarningInstance> getWarningDataViewList(int start,
			int limit, Map<String, String> params) {
		// Same offset and count paging as getWarningPlanList, over stored warning instances.
		return dnaIndexWarningInstanceMapper.getWarningDataViewList( new RowBounds(start, limit), params);
	}

	public int countWarningDataView(Map<String, String> params) {
		return dnaIndexWarningInstanceMapper.countWarningDataView(params);
	}

	public List<DnaIndexWarningInstance> getWarningViewDataList(int start,
			int limit, Map<String, String> params) {
		// planId, objectId and dataDate are read from the request map; objectId narrows the rows
		// to one object.
		String planId = params.get("planId");
		String objectId = params.get("objectId");
		String dataDate = params.get("dataDate");
		List<DnaIndexWarningInstance> instances = new ArrayList<>();
		
		Map<String, String> calcMap = new HashMap<>();
		
		String tableName = "data_zb_data";
		MvelContext<String, Object> context =new MvelContext();
		context.putValue("dataDate", dataDate);
		context.putValue("objectId", "");
		context.putValue("freq", "");
		context.putValue("dataAttri", "V0");
		
		List<Map<String, Object>> objectValues = null;
		
		Map<String, DnaIndexWarningCalcService> calcServiceMap = applicationContext.getBeansOfType(DnaIndexWarningCalcService.class);
		
		// A missing plan is not checked here, so planId must name an existing plan.
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		
		DnaIndexWarningContent warningContent = getWarningContent(plan.getContent());
		
		initInfo(calcMap);
		
		MvelContextManager.setContext(context);
		
		// Preview only: rows are built for every object with a Y or N flag and nothing is stored
		// or sent.
		if("MULTIINDEX".equals(plan.getCalcType())) {
			
				for(DnaIndexWarningContentAttribute warningContentAttri : warningContent.getDatas()) {
					DnaIndexInfo info = dnaIndexInfoMapper.selectById(warningContentAttri.getIndexId());
					tableName = "data_zb_data";
					
					// Each line reads its own index's table, reset to data_zb_data for each line.
					if(!StringUtil.isEmpty(info) && StringUtil.isNotEmpty(info.getTableName())) {
						tableName = info.getTableName();
					}
					
					// A line whose index id has no index info is a formula line, so its rows come
					// from the plan's object list without values.
					objectValues = null == info ? getFormulaObjects(plan, warningContent.getMultiIndexObjectRange(), objectId)
							: getObjectListByObjectInfo(warningContentAttri.getIndexId(), plan.getObjectInfo(), 
							tableName, dataDate, objectId,warningContent.getMultiIndexObjectRange());
					
					// The returned map holds, per object id, the warning text and, under the id
					// plus VALUE, the computed value.
					Map<String, String> multiMap = calcServiceMap.get(calcMap.get(warningContentAttri.getIndexCalcType())).calcMultiIndexWarning(planId, dataDate,warningContentAttri,
							objectValues);
					
					for(Map<String, Object> objectValue : objectValues) {
						String flag = "N";
						String v0 = multiMap.get(objectValue.get("OBJECT_ID")+"VALUE");
						
						// Here a line's flag reflects that line alone, unlike calcIndexWaring,
						// which needs every line to fire.
						if(StringUtil.isNotEmpty(multiMap.get(objectValue.get("OBJECT_ID")))) {
							flag = "Y";
						}
						
						DnaIndexWarningPlanInstanceView instance = new DnaIndexWarningPlanInstanceView(
								planId, warningContentAttri.getIndexId(), String.valueOf(objectValue.get("OBJECT_ID")), 
								dataDate, null == v0 ? null : new BigDecimal(v0), flag,String.valueOf(objectValue.get("NAME")),"");
						
						instances.add(instance);
					}
				}
		} else {
				
				for(DnaIndexWarningContentAttribute warningContentAttri : warningContent.getDatas()) {
					
					String indexId = warningContentAttri.getIndexId();
					Map<String,String> tempMap = new HashMap<>();
					
					// Single-index lines use their own range; formula lines again fall back to the
					// plan's object list.
					objectValues = null == dnaIndexInfoMapper.selectById(indexId) ? getFormulaObjects(plan, warningContentAttri.getObjectRange(), objectId)
							: getObjectListByIndexId(indexId, dataDate, objectId, warningContentAttri.getObjectRange());
					
					// The service returns instances only for objects that fire, which tempMap
					// records for the flag loop.
					List<DnaIndexWarningInstance> list =  calcServiceMap.get(calcMap.get(warningContentAttri.getIndexCalcType())).calcIndexWarning(planId, dataDate,warningContentAttri,objectValues);
					
					for(DnaIndexWarningInstance instance : list) {
						tempMap.put(instance.getObjectId(), "Y");
					}
					
					for(Map<String,Object> objectValue : objectValues) {
						String flag = "N";
						
						if(StringUtil.isY(tempMap.get(objectValue.get("OBJECT_ID")))) {
							flag = "Y";
						}
						
						// The value comes from the row's V0 column via its string form; rows
						// without V0, such as formula rows, get null.
						BigDecimal v0 = StringUtil.isEmpty(objectValue.get("V0")) ? null : new BigDecimal(String.valueOf(objectValue.get("V0")));
						
						DnaIndexWarningPlanInstanceView instance = new DnaIndexWarningPlanInstanceView(
								planId, warningContentAttri.getIndexId(), String.valueOf(objectValue.get("OBJECT_ID")), 
								dataDate, v0, flag,String.valueOf(objectValue.get("NAME")),"");
						
						instances.add(instance);
					}
					
					
				}
		}
		
		return instances;
	}
	
	/** The rows of a formula line, which names no index: the plan's objects in its range, without a value. */
	private List<Map<String, Object>> getFormulaObjects(DnaIndexWarningPlan plan, String range, String objectId) {
		// Runs the object SQL twice, once filtered by the range for the allowed ids and once in
		// full for the rows.
		List<String> ids = getWarningObjectByObjectInfo(plan.getObjectInfo(), range);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> row : getObjectList(plan.getObjectInfo())) {
			// A row is kept when its id is in the range and either no object was requested or it
			// is the requested one.
			if (ids.contains(String.valueOf(row.get("ID"))) && (StringUtil.isEmpty(objectId) || objectId.equals(row.get("ID")))) {
				// Copies ID into OBJECT_ID so callers read these rows like the joined data rows.
				row.put("OBJECT_ID", row.get("ID"));
				rows.add(row);
			}
		}
		return rows;
	}

	public void countWarningViewDataList(Map<String, String> params) {
		
	}

	public List<String> getWarningObjectByIndexId(String indexId, String indexCondition) {
		// The index's object info selects the OBJECT_ID meta row whose SQL lists the objects.
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
		String objectInfo = info.getObjectInfo();
		
		return getWarningObjectByObjectInfo(objectInfo,indexCondition);
	}
		
	
	public List<String> getWarningObjectByObjectInfo(String objectInfo, String indexCondition) {
		
		DnaIndexMeta meta = new DnaIndexMeta();
		meta.setMetaType("OBJECT_ID");
		meta.setObjectName(objectInfo);
		DnaIndexMeta indexMeta = dnaIndexMetaMapper.selectByPrimaryKey(meta);
		
		// With no meta row or an empty object SQL, the result is an empty list; query errors are
		// not caught here.
		if(null != indexMeta && !StringUtil.isEmpty(indexMeta.getObjectSql())) {
			
			// The object SQL is wrapped as a subquery and only its ID column is read as strings.
			String sql = "SELECT ID FROM (" + indexMeta.getObjectSql() +")";
			
			// Range handling follows getExcuteResultFromMetaObjectSql: ALL, a bracketed expression
			// list split on AND, or an id list.
			if(!"ALL".equalsIgnoreCase(indexCondition)) {
				if(indexCondition.startsWith("[")) {
					String[] conditions = indexCondition.split("AND");
					indexCondition = "";
					
					for(String condition : conditions) {
						indexCondition += (indexCondition.isEmpty() ? "" : " AND ") + "t." + condition.trim();
					}
					
					sql += String.format(" WHERE %s", indexCondition);
					
				} else {
					sql += " WHERE ID IN ("+ analyzeCondition(indexCondition)+")";
				}
			}
			
			return JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class);
		}
		
		return new ArrayList<>();
	}
	
	public List<String> getObjectType(String planId) {
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		DnaIndexWarningContent warningContent = getWarningContent(plan.getContent());
		List<String> list = new ArrayList<>();
		
		StringBuffer indexs = new StringBuffer();
		
		for(DnaIndexWarningContentAttribute attri : warningContent.getDatas()) {
			// Example: lines for indexes A and B build ",'A','B'", and the leading comma is
			// dropped below.
			indexs.append(",'"+escapeSqlLiteral(attri.getIndexId())+"'");
		}
		
		// A plan with no lines returns an empty list without querying.
		if (indexs.length() == 0) {
			return list;
		}
		
		// Lists each distinct object type used by the plan's indexes.
		String sql = "SELECT distinct(OBJECT_INFO) FROM jes_index_info WHERE INDEX_CODE in (" +indexs.substring(1)+ ")";
		
		list = JdbcSupportDAO.getJdbcTemplate().queryForList(sql, String.class);
		
		return list;
	}

	public List<Map<String, Object>> getRoles() {
		String sql = "SELECT ROLE_ID,ROLE_NAME FROM jes_auth_role";
		
		try {
			// A failed query yields an empty list instead of an exception.
			return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
		} catch (DataAccessException e) {
			return new ArrayList<>();
		}
	}

	public String compareDataDate(String planId, String indexId, String dataDate) {
		
		List<Map<String, Object>> plotLine = getPlotLine(planId, indexId);
		// Builds "current,previous", with the previous date derived from the index frequency.
		String dataDates = dataDate+",";
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
		dataDates += dnaIndexQueryService.getPreDataDate(info.getFreq(),dataDate);
		return dnaIndexQueryService.getChartTemplate(info, dataDate, "DATA_DATE", "OBJECT_ID", "本期上期", dataDates,plotLine);
	}

	public String compareObject(String planId, String indexId, String objectIds) {
		List<Map<String, Object>> plotLine = getPlotLine(planId, indexId);
		
		DnaIndexInfo info = dnaIndexInfoMapper.selectById(indexId);
		// The comma-separated object ids become the chart series, with no fixed data date.
		return dnaIndexQueryService.getChartTemplate(info, "", "OBJECT_ID", "DATA_DATE", "对象", objectIds,plotLine);
	}

	private List<Map<String, Object>> getPlotLine(String planId, String indexId) {
		List<Map<String, Object>> plotLine = new ArrayList<>();
		
		DnaIndexWarningPlan plan = dnaIndexWarningPlanMapper.selectByPrimaryKey(planId);
		
		// Parses the content straight into DnaIndexWarningContent instead of going through
		// getWarningContent.
		DnaIndexWarningContent planContents = StringUtil.objectFormJson(plan.getContent(), DnaIndexWarningContent.class);
		
		for(DnaIndexWarningContentAttribute att : planContents.getDatas()){
			// Every line for this index adds its own limit lines, so a repeated index gives
			// repeated pairs.
			if (indexId.equals(att.getIndexId())) {
				Map<String, Object> upMap = new HashMap<>();
				// A non-empty limit must be numeric, or BigDecimal throws NumberFormatException.
				upMap.put("value", StringUtil.isEmpty(att.getUpperLimit()) ? null : new BigDecimal(att.getUpperLimit()));
				upMap.put("color", "red");
				upMap.put("dashStyle", "shortdash");
				upMap.put("width", 2);
				upMap.put("label", new EasyMap().putValue("text", "上限值:"+att.getUpperLimit()));
				
				
				Map<String, Object> lowMap = new HashMap<>();
				lowMap.put("value", StringUtil.isEmpty(att.getLowerLimit()) ? null : new BigDecimal(att.getLowerLimit()));
				lowMap.put("color", "red");
				lowMap.put("dashStyle", "shortdash");
				lowMap.put("width", 2);
				lowMap.put("label", new EasyMap().putValue("text", "下限值:"+att.getLowerLimit()));
				
				// Limits left empty are dropped: upper "100" with an empty lower gives one red
				// dashed line at 100.
				if (null != upMap.get("value")) plotLine.add(upMap);
				if (null != lowMap.get("value")) plotLine.add(lowMap);
			}
		}
		
		return plotLine;
		
	}

	public List<Map<String, Object>> getIndexList() {
		String sql = "SELECT INDEX_CODE,INDEX_NAME,TABLE_NAME,OBJECT_INFO FROM jes_index_info";
		// Returns code, name, table and object info of every index.
		return JdbcSupportDAO.getJdbcTemplate().queryForList(sql);
	}

	public List<Map<String, Object>> getObjectList(String objectInfo) {
		DnaIndexMetaKey key = new DnaIndexMetaKey();
		key.setMetaType("OBJECT_ID");
		key.setObjectName(objectInfo);
		
		// An OBJECT_ID meta row for objectInfo must exist, as its SQL is run without a null check.
		DnaIndexMeta meta = dnaIndexMetaMapper.selectByPrimaryKey(key);
		return JdbcSupportDAO.getJdbcTemplate().queryForList(meta.getObjectSql());
	}

	
}
