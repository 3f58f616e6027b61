/*
 * Serves the pages and AJAX endpoints for configuring verification rules, browsing and deleting
 * their logs, rerunning the checks, and moving the rule set in and out of Excel. The page method
 * gathers dropdown data from the service, a mapper and dictionary lookups, serializes it to JSON
 * into the model and merges it into a script template. Each AJAX method passes its request
 * parameters to DnaVerifyConfigService or DnaVerifyLogService and wraps the result in a map or a
 * message string for the browser. Grid queries pair a paged list with an unpaged count. Reruns are
 * handed to AsynRunner and return an id at once.
 */
package jes.ioc.web.c.dna;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaVerifyDefineMapper;
import jes.ioc.entity.dna.DnaFieldInfo;
import jes.ioc.entity.dna.DnaVerifyDefine;
import jes.ioc.entity.dna.DnaVerifyLog;
import jes.ioc.s.dna.DnaVerifyConfigService;
import jes.ioc.s.dna.DnaVerifyLogService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.AsynRunner;
import jes.tools.Entry;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

/**
 * 准入接口规则配置控制器.
 */
@Controller
public class DnaVerifyConfigController {
	/**
	 * Shared logger, written to only when the Excel export or import fails.
	 */
	public final static Logger logger = Logger.getLogger(DnaVerifyConfigController.class);
	
	@Autowired
	private DnaVerifyConfigService dnaVerifyConfigService;
	
	@Autowired
	private DnaVerifyLogService dnaVerifyLogService;
	
	@Autowired
	private DictionaryMapper dictionaryMapper;
	
	/**
	 * Read only by the page builder, which uses it to list the verification types.
	 */
	@Autowired
	private DnaVerifyDefineMapper dnaDevInfoMapper;
	
	/**
	 * Runs the verification rerun off the request thread.
	 */
	@Autowired
	private AsynRunner asynRunner;
		
	/**
	 * Builds the configuration page. Each dropdown list gets an empty-key "请选择" entry at index 0,
	 * so the first choice means no selection.
	 */
	@RequestMapping(value="dnaVerifyConfig.do",params={"f=DNA.0501"})
	public String get(ModelMap mm) {
		// 表名的下拉框，多级联动
		List<Map<String,String>> infolist = dnaVerifyConfigService.getTableInfo();
		// 校验类型的下拉框
		List<DnaVerifyDefine> devInfoList=dnaDevInfoMapper.selectAll();
		// 系统的下拉框
		List<Entry<String, String>> ssIdList = dictionaryMapper.selectByType("DNA_CHECKBOX_SSID");
		//是否的下拉框
		List<Entry<String,String>> flagList = dictionaryMapper.selectByType("DNA_FLAG");
		// These two are serialized before the placeholder rows are inserted below. So
		// verifyDefineData1 and infoListData1 hold only the database rows, while verifyDefineData
		// and infoListData carry the extra first entry.
		mm.put("verifyDefineData1", StringUtil.jsonFromObject(devInfoList));
		mm.put("infoListData1", StringUtil.jsonFromObject(infolist));
		Map<String,String> map = new HashMap<String,String>();
		DnaVerifyDefine dnaDevInfo = new DnaVerifyDefine();
		Entry<String,String> ssIdEntry = new Entry<String,String>();
		Entry<String,String> flagEntry = new Entry<String,String>();
		
		map.put("TABLE_NAME", "");
		map.put("TABLE_DESCRIPTION", "请选择");
		dnaDevInfo.setInfoKey("");
		dnaDevInfo.setInfoValue("请选择");
		ssIdEntry.setKey("");
		ssIdEntry.setValue("请选择");
		flagEntry.setKey("");
		flagEntry.setValue("请选择");
		
		// add(0, …) needs the returned lists to be mutable. Inserting at the front shifts every
		// database row down by one position.
		infolist.add(0, map);
		ssIdList.add(0, ssIdEntry);
		devInfoList.add(0, dnaDevInfo);
		flagList.add(0, ssIdEntry);
		List<Entry<String,String>> busSsIdList = dictionaryMapper.selectByType("DNA_BUS_SS_ID");
		Entry<String,String> busSsIdEntry = new Entry<String,String>();
		busSsIdEntry.setKey("");
		busSsIdEntry.setValue("请选择");
		busSsIdList.add(0, busSsIdEntry);
		mm.put("busSsIdData", StringUtil.jsonFromObject(busSsIdList));
		mm.put("flagListData", StringUtil.jsonFromObject(flagList));
		mm.put("ssIdListData", StringUtil.jsonFromObject(ssIdList));
		mm.put("verifyDefineData", StringUtil.jsonFromObject(devInfoList));
		mm.put("infoListData", StringUtil.jsonFromObject(infolist));
		// 在线日志
		mm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("vm/pub/onlineLogWindow.js", mm));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dnaVerfiyConfig.js", mm));
		return "nojspDownload";
	}
	
	/**
	 * 功能描述：准入接口规则配置，查询所有信息
	 * @param condition
	 * @param start
	 * @param limit
	 */

	@ResponseBody
	@RequestMapping(value="getDnaVerifyConfig.ajax",params={"f=DNA.0502"})
	public HashMap<String,Object> selectByConditionToVerifyConfig(@RequestParam(required=false) Map<String,String> condition,@RequestParam("start")int start,@RequestParam("limit")int limit){
		//执行sql语句,返回查询记录,查询准入接口规则配置表中的信息，分页返回的
		List<Map<String,String>> list = dnaVerifyConfigService.selectByConditionToVerifyConfig(condition,new RowBounds(start,limit));
		//返回查询数据的总记录数
		int count = dnaVerifyConfigService.getCountByConditionToVerifyConfig(condition);
		
		// Spring fills condition with every request parameter, so start, limit and f reach the
		// service too. RowBounds skips start rows and returns at most limit rows; for example,
		// start=20 and limit=10 give rows 21–30. The count uses the same condition without bounds,
		// so total covers every page.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("verifyConfigList", list); //页面表格需要记录列表
		map.put("total", count); //页面表格需要的总记录数
		return map;
	}

	/**
	 * 功能描述：删除准入接口规则配置，删除相关信息
	 * @param verifyIds
	 */
	@ResponseBody
	@RequestMapping(value="removeDnaVerifyConfig.ajax",params={"f=DNA.0503"})
	public String removeDnaVerifyConfig(@RequestParam("verifyIds") String verifyIds){
		// The raw verifyIds string goes to the service unchanged, and the service decides how
		// several ids are separated. The answer is a fixed text message, not a status field, so
		// the page has to compare the text.
		boolean b = dnaVerifyConfigService.removeDnaVerifyConfig(verifyIds);
		if(!b){
			return "删除失败";
		}else{
			return "删除成功";
		}
	}

	/**
	 * 功能描述：准入接口日志，查询所有信息
	 * @param condition
	 * @param start
	 * @param limit
	 */
	@ResponseBody
	@RequestMapping(value="getDnaVerifyLog.ajax" ,params={"f=DNA.0504"})
	public HashMap<String,Object> selectByConditionToVerifyLog(@RequestParam(required=false) Map<String,String> condition,@RequestParam("start")int start,@RequestParam("limit")int limit){
		//修改准入结果表中的flag
		dnaVerifyLogService.updateFlag();
		//执行sql语句,返回查询记录,查询准入接口日志中的信息，分页返回的
		List<Map<String,String>> list = dnaVerifyLogService.selectByConditionToVerifyLog(condition,new RowBounds(start,limit));
		//返回查询数据的总记录数
		int count = dnaVerifyLogService.getCountByConditionToVerifyLog(condition);
		
		// Because updateFlag runs before the query, every load of the log grid also performs that
		// write, and the listed rows already reflect it.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("verifyLogList", list); //页面表格需要记录列表
		map.put("total", count); //页面表格需要的总记录数
		return map;
	}
	
	//获取作业号
	@ResponseBody
	@RequestMapping(value = "getDnaVerifyLogTableId.ajax",params={"f=DNA.0504"})
	public HashMap<String, Object> getDnaVerifyLogTableId(@RequestParam(required = false) Map<String, String> condition){
		// No paging here: total is just the size of the full list, e.g. seven rows give total 7.
		List<DnaVerifyLog> list = dnaVerifyLogService.selectByConditionToVerifyLogTableId(condition);
		HashMap<String, Object> map=new HashMap<String,Object>();
		map.put("exportLogStore", list);
		map.put("total", list.size());
		return map;
	}
	
	//获取数据日期
	@ResponseBody
	@RequestMapping(value = "getDnaVerifyLogDataDate.ajax",params={"f=DNA.0504"})
	public HashMap<String, Object> getDnaVerifyLogDataDate(@RequestParam(required = false) Map<String, String> condition){
		// Same shape as the job-number lookup: the whole list is returned and total equals its
		// size.
		List<Map<String, String>> list = dnaVerifyLogService.selectByConditionToVerifyLogDataDate(condition);
		HashMap<String, Object> map=new HashMap<String,Object>();
		map.put("dataDateStore", list);
		map.put("total", list.size());
		return map;
	}
	
	/**
	 * 功能描述：删除准入接口日志，删除相关信息
	 * @param logIds
	 * @param verifyIds
	 */
	@ResponseBody
	@RequestMapping(value="removeDnaVerifyLog.ajax",params={"f=DNA.0505"})
	public String removeDanVerifyLog(@RequestParam("logIds") String logIds,@RequestParam("verifyIds") String verifyIds){
		// Both id strings pass through untouched. Failure and success each come back as a fixed
		// text message.
		boolean b = dnaVerifyLogService.removeDnaVerifyLog(logIds,verifyIds);
		if(!b){
			return "删除失败";
		}else{
			return "删除成功";
		}
	}
	
	/**
	 * 功能描述：修改关键配置上的flag
	 * @param condition
	 */
	@ResponseBody
	@RequestMapping(value="updateGjpzSelectFlag.ajax",params={"f=DNA.0506"})
	public Object updateGjpzSelectFlag(@RequestParam Map<String,String> condition){
		// Whatever the service returns becomes the response body, serialized by Spring.
		return dnaVerifyConfigService.updateGjSelectFlag(condition);
	}
	
	/**
	 * 功能描述：添加准入接口规则配置上的信息
	 * @param condition
	 */
	@ResponseBody
	@RequestMapping(value="insertVerifyConfig.ajax",params={"f=DNA.0507"})
	public Object insertVerifyConfig(@RequestParam Map<String,String> condition){
		// The whole parameter map, including f, goes to the service, which does any checking.
		return dnaVerifyConfigService.insertVerifyConfig(condition);
	}
	
	/**
	 * 功能描述：获取对应表名的字段信息列表 
	 * @param tableName
	 */
	@ResponseBody
	@RequestMapping(value="getColumnByTableName.ajax",params={"f=DNA.0508"})
	public HashMap<String,Object> getColumnByTableName(
			@RequestParam(required=false,value="tableName") String tableName){
		//执行sql语句,获取准入接口规则配置表中的信息
		List<DnaFieldInfo> list = dnaVerifyConfigService.getColumnByTableName(tableName);
		// tableName is optional, so a request without it reaches the service with null.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("fieldInfoList", list); // 页面表格需要记录列表
		return map;
	}
	
	/**
	 * 功能描述：更新校验配置的数据
	 * @param condition
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value="updateVerifyConfig.ajax",params={"f=DNA.0509"})
	public Object updateVerifyConfig(@RequestParam Map<String,String> condition){
		// Like the insert, the raw parameter map goes to the service, and its result is the
		// response body.
		return dnaVerifyConfigService.updateVerifyConfig(condition);
	}
	
	//**功能描述：修改准入结果表中的flag
	@ResponseBody
	@RequestMapping(value="updateSelectFlag.ajax" ,params={"f=DNA.0510"})
	public Object updateSelectFlag(@RequestParam("verifyId") String verifyId,@RequestParam("selectedFlag") String selectedFlag){
		// The id and the new flag value are both passed as strings; the service decides which
		// values are allowed.
		return dnaVerifyConfigService.updateNorYSelectFlag(verifyId, selectedFlag);
	}
	
	//**功能描述：修改全部校验配置的选中标识
	@ResponseBody
	@RequestMapping(value="updateAllSelectFlag.ajax" ,params={"f=DNA.0510"})
	public Object updateAllSelectFlag(){ 
		// Takes no input, so the service alone decides which rows are affected.
		return dnaVerifyConfigService.updateSelectFlag();
	}
	
	//**功能描述：重新运行准入校验（表记录）
	@ResponseBody
	@RequestMapping(value="runVerifyCofigBySelectFlag.ajax",params={"f=DNA.0511"})
	public Object runVerifyCofigBySelectFlag(@RequestParam("runDataDate") final String runDataDate){
		// 用于记录本次线程执行后的反馈信息,主要用于线程启动时返回给客户端,然后客户端是否需要关注后续日志问题的识别
		final String threadId = StringUtil.getUUID();
		// The check runs on AsynRunner so the request returns at once. runDataDate and threadId
		// are final because the anonymous Runnable captures them.
		asynRunner.run(new Runnable() {
			@Override
			public void run() {
				dnaVerifyConfigService.runVerifyCofigBySelectFlag(runDataDate, threadId);
			}
		});
		// The id is returned before the run finishes, and the same id is given to the service run,
		// so the client can match later log output to this request.
		return threadId;
		
	}
	
	/**
	 * 功能描述：导出准入接口校验模板
	 * @param response
	 */
	@RequestMapping(value = "exportDnaVerifyConfigExcel.ajax", params = { "f=DNA.0512" })
	public void exportDnaVerifyConfigExcel(HttpServletResponse response) {
		// 调用生产excel的方法获取excel对象
		HSSFWorkbook wb = dnaVerifyConfigService.dataExcel();
		// Content type and encoding are set before getOutputStream is called, because headers
		// cannot change once the body is committed.
		response.setContentType("application/excel");
		response.setCharacterEncoding("utf-8");
		// 导出excel集
		try {
			// The file name is encoded as GBK bytes and then read back as ISO-8859-1, which maps
			// each byte to one char. The header therefore carries the GBK bytes unchanged.
			response.addHeader("Content-Disposition", "attachment;filename=" + new String("校验公式表.xls".getBytes("gbk"), "iso-8859-1"));
			wb.write(response.getOutputStream());
		} catch (Exception e) {
			// Failures are only logged. No error status is set, and part of the workbook may
			// already have been written.
			logger.error("exportUserExcel(HttpServletResponse)", e);
		}
	}
	
	/**
	 * 功能描述：导入准入接口校验模板
	 * @param file
	 */
	@RequestMapping(value = "importDnaVerifyConfigExcel.do", method = RequestMethod.POST, params = { "f=DNA.0512" })
	@ResponseBody
	public String uploadReportTemplet(
			@RequestParam(value = "file", required = false) MultipartFile file) {
		EasyResult4FormSubmit result = null;
		String res = null;
		// A missing or zero-byte upload fails at once with a null message, and the service is
		// never called.
		if ((null == file || 0 >= file.getSize())) {
			result = new EasyResult4FormSubmit(false, res);
			return StringUtil.jsonFromObject(result);
		}
		try {
			InputStream in = file.getInputStream();
			// The text the parser returns becomes the message of the success result.
			res = dnaVerifyConfigService.ParserExclData(in);

		} catch (Exception e) {
			logger.error("导入模板数据失败:", e);
			// res is still null here: when the stream or the parser throws, the assignment never
			// completes.
			return StringUtil.jsonFromObject(new EasyResult4FormSubmit(false, res));

		}
		return StringUtil.jsonFromObject(new EasyResult4FormSubmit(true, res));
	}
	
	/**
	 * Dna模块数据查询
	 * 数据通过Condition传递过来
	 * @param response
	 */
	@RequestMapping(value ="dnaQueryData.do",params={"f=DNA.0513"})
	public void exportQueryData(HttpServletResponse response, @RequestParam Map<String,String> condition){
		// The service writes straight to the response, so there is no return value and no view.
		dnaVerifyConfigService.exportQueryData(response, condition);
	}
	
	/**
	 * Dna模块数据查询(导出功能)
	 * @param response
	 * @param condition
	 */
	@RequestMapping(value ="exportDnaQueryData.do",params={"f=DNA.export.0513"})
	public void exportDnaQueryData(HttpServletResponse response, @RequestParam Map<String,String> condition){
		// Same pattern as dnaQueryData.do, but it uses the service's second export path. All
		// parameters pass through as one map.
		dnaVerifyConfigService.exportQueryData2(response, condition);
	}

	/**功能描述：修改准入结果表中的flag*/
	@ResponseBody
	@RequestMapping(value = "updateSelectFlagdnaVerifyLog.ajax", params = { "f=EAST2.6666" })
	public Object updateSelectFlagdnaVerifyLog(
			@RequestParam("verifyId") String verifyId,
			@RequestParam("v1") String v1,
			@RequestParam("logId") String logId) {
		// Reached only by requests whose f parameter equals EAST2.6666. All three strings go to
		// the service unchanged.
		return dnaVerifyConfigService.updateSelectFlagdnaVerifyLog(verifyId, v1, logId);
	}
}
