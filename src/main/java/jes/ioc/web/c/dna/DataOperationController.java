/*
 * Spring MVC endpoints for data import and export, table-structure comparison and synchronization,
 * SQL script runs, and comment updates, with most of the work passed to DataOperationService. The
 * controller is session-scoped, so its five lists keep one user's comparison and failure results
 * between requests. updateAllData clears and refills queue, difQueue and ssIds. runSynchro and
 * coverUpdate then pass those same lists back to the service, getDiffrence reads queue or
 * failQueue, and importFailResult reads failResult. Calling updateAllData or executeSqlFile first
 * is what gives the later endpoints data to work on.
 */
package jes.ioc.web.c.dna;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.s.dna.DataOperationService;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.TextTemplateUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.context.annotation.ScopedProxyMode;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * The session scope with a target-class proxy gives each HTTP session its own instance, so the
 * list fields below are per user and not shared across sessions.
 */
@Controller
@Scope(value = "session", proxyMode = ScopedProxyMode.TARGET_CLASS)
public class DataOperationController {
	private static final Logger logger = Logger.getLogger(DataOperationController.class);
	/**
	 * getDiffrence reads comparison rows from this list and reports its size minus one as the
	 * total.
	 */
	List<Map<String, Object>> queue = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> difQueue = new ArrayList<Map<String, Object>>();
	List<Map<String, Object>> failQueue = new ArrayList<Map<String, Object>>();
	/**
	 * Rows read by importFailResult to build the failure workbook.
	 */
	List<Map<String, Object>> failResult = new ArrayList<Map<String, Object>>();
	List<String> ssIds = new ArrayList<String>();// 用来存放profile中的ssId

	@Autowired
	private DataOperationService dataOperationService;

	@RequestMapping(value = "dataImport.do", params = "f=DNA.0000")
	public String dataImport(ModelMap mm) {
		Map<String, Object> hm = new HashMap<String, Object>();
		// visible is true only for users who are not real admins, and both templates below see it.
		hm.put("visible", !LoginManager.getLogin().getUser().isRealAdmin());
		// The log-window script is rendered first and stored back into hm, so the page template
		// can embed it under onlineLogWindow.
		hm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("/vm/pub/onlineLogWindow.js", hm));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dataImport.js", hm));
		return "nojspDownload";
	}

	@RequestMapping(value = "dataSynchro.do", params = "f=DNA.0000")
	public String dataSynchro(ModelMap mm) {
		Map<String, Object> hm = new HashMap<String, Object>();
		hm.put("visible", !LoginManager.getLogin().getUser().isRealAdmin());
		hm.put("onlineLogWindow", TextTemplateUtil.mergingByClassPath("/vm/pub/onlineLogWindow.js", hm));
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dataSynchro.js", hm));
		return "nojspDownload";
	}

	@ResponseBody
	@RequestMapping(value = "exportTable.ajax", params = "f=DNA.0000")
	public HashMap<String, Object> exportTable(@RequestParam("ssId") final String ssId, @RequestParam("threadId") final String threadId) {
		HashMap<String, Object> map = new HashMap<String, Object>();

		// This is always null and is passed to the service unchanged.
		final File downLoadXmlFolder = null;
		// 下载路径的文件夹
		String FilePath = FileUtil.TEMP_PATH_NAME + File.separator;
		// 下载zip包文件的名称
		String zipName = "dataZip" + DateUtil.getNow("yyyyMMddHHmmss");
		// 下载zip包文件夹的路径
		final String downLoadTSPath = FilePath + zipName;

		// The user id is read here on the request thread and captured as a final value for the
		// background thread.
		final String userId = LoginManager.getUserId();
		// The export runs on a new thread, so the response reports success at once, before any
		// export has finished. Progress and errors are not part of this reply; the threadId
		// identifies the run.
		new Thread(new Runnable() {
			@Override
			public void run() {
				dataOperationService.exportTable(ssId, threadId, downLoadXmlFolder, downLoadTSPath, userId, "normal", "");
			}
		}).start();

		map.put("result", "success");
		map.put("zipName", zipName);
		return map;
	}

	@ResponseBody
	@RequestMapping(value = "downExportFile.do", params = "f=DNA.0000")
	public void downExportFile(final HttpServletResponse response, @RequestParam("zipName") final String zipName) {
		dataOperationService.downZip(response, zipName);
	}

	@ResponseBody
	@RequestMapping(value = "importToXml.do", params = "f=DNA.0000")
	public EasyResult4FormSubmit importToXml(HttpServletResponse response, @RequestParam("fileKey") String fileKey) {
		// The service writes the response directly, so the returned null adds nothing of its own.
		dataOperationService.importToXml(response, fileKey);
		return null;
	}

	@ResponseBody
	@RequestMapping(value = "getDiffrence.ajax", params = "f=DNA.0000")
	public HashMap<String, Object> getDiffrence(@RequestParam Map<String, String> condition) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		List<Map<String, Object>> differenceResult = new ArrayList<Map<String, Object>>();
		int total = 0;
		// 当profile数组中只有一条数据时，此数组中的数据即为比对结果结束时存放的数据
		if (queue.size() == 1 && failQueue.size() != 0) {
			if ("---end".equals(queue.get(0).get("end"))) {
				differenceResult = dataOperationService.getDifferenceResult(condition, failQueue, result);
				total = failQueue.size();
			}
		} else {
			differenceResult = dataOperationService.getDifferenceResult(condition, queue, result);
			total = queue.size();
		}
		result.put("data", differenceResult);
		// One is subtracted from the size, so a queue of 5 entries reports total 4. The
		// single-entry case without an end marker reports -1.
		result.put("total", total - 1);
		return result;
	}

	@RequestMapping(value = "updateAllData.do", params = "f=DNA.0000")
	@ResponseBody
	public String updateAllData(MultipartHttpServletRequest request, @RequestParam("threadId") String threadId) {
		// All five lists are cleared before a new comparison, so results from an earlier run in
		// this session are not mixed in.
		queue.clear();
		difQueue.clear();
		failQueue.clear();
		failResult.clear();
		ssIds.clear();
		return dataOperationService.updateAllData(request, queue, difQueue, threadId, ssIds);
	}

	@RequestMapping(value = "executeSqlFile.do", params = "f=DNA.0000")
	@ResponseBody
	public String executeSqlFile(@RequestParam("file") MultipartFile file, @RequestParam("threadId") String threadId, @RequestParam("charsetName") String charsetName) {
		// Only the three result lists are cleared here. difQueue and ssIds keep whatever the last
		// updateAllData left in them.
		queue.clear();
		failQueue.clear();
		failResult.clear();
		return dataOperationService.executeSqlFile(file, queue, failQueue, failResult, threadId, charsetName);
	}

	@RequestMapping(value = "sqlExecution.do", params = "f=DNA.0000")
	@ResponseBody
	public String updateAllData(MultipartHttpServletRequest request) {
		return dataOperationService.sqlExecution(request);
	}

	@RequestMapping(value = "initAllData.do", params = "f=DNA.0000")
	@ResponseBody
	public Object initAllData(MultipartHttpServletRequest request, @RequestParam("threadId") String threadId) {
		return dataOperationService.initAllData(request, threadId);
	}

	@ResponseBody
	@RequestMapping(value = "compareView.do", params = "f=DNA.0000")
	public String compareView(ModelMap model, HttpServletResponse response, MultipartHttpServletRequest request) {
		return dataOperationService.compareView(request);
	}

	@RequestMapping(value = "createSqlscript.ajax", params = "f=DNA.0000")
	@ResponseBody
	public EasyResult4FormSubmit createSqlscript(@RequestParam("fileKey") String fileKey, @RequestParam("tableName") String tableName, @RequestParam("dfType") String dfType,
			@RequestParam("typeDB") String typeDB, @RequestParam("nullableDB") String nullableDB, @RequestParam("keyDB") String keyDB, @RequestParam("columnName") String columnName,
			@RequestParam("typeXml") String typeXml, @RequestParam("nullableXml") String nullableXml, @RequestParam("keyXml") String keyXml,
			@RequestParam("indexName") String indexName, @RequestParam("diffIndex") String diffIndex,
			@RequestParam("defaultSys") String defaultSys, @RequestParam("defaultXml") String defaultXml, @RequestParam("commentSys") String commentSys,
			@RequestParam("commentXml") String commentXml

	) {
		return dataOperationService.createSqlscript(fileKey, tableName, dfType, typeDB, nullableDB, keyDB, columnName, typeXml, nullableXml, keyXml, indexName, diffIndex, defaultSys,
				defaultXml, commentSys, commentXml);
	}

	@ResponseBody
	@RequestMapping(value = "runSynchro.ajax", params = "f=DNA.0000")
	public void runSynchro(ModelMap model, @RequestParam("fk") String fileKey, @RequestParam("threadId") String threadId) {
		// This uses the lists filled by the last updateAllData in this session. coverUpdate makes
		// the same call with mode "coverUpdate".
		dataOperationService.runSynchro("runSynchro", queue, difQueue, failQueue, failResult, fileKey, threadId, ssIds);
	}

	@ResponseBody
	@RequestMapping(value = "importFailResult.do", params = "f=DNA.0000")
	public void importFailResult(HttpServletResponse response) {
		try {
			// The workbook is built from failResult and streamed to the client. Any exception is
			// only logged, so the client may get an empty or partial body.
			Workbook wb = dataOperationService.importFailResult(response, failResult);
			wb.write(response.getOutputStream());
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("DataOperationController--importFailResult:", e);
		}
	}

	@RequestMapping(value = "sqlPreproccess.do", params = "f=DNA.0000")
	@ResponseBody
	public String sqlPreproccess(@RequestParam("file") MultipartFile file, @RequestParam("threadId") String threadId) {
		return dataOperationService.sqlPreproccess(file, threadId);
	}

	@ResponseBody
	@RequestMapping(value = "downSqlPreproccess.do", params = "f=DNA.0000")
	public void downSqlPreproccess(ModelMap model, final HttpServletResponse response, @RequestParam("zipName") final String zipName) {
		dataOperationService.downZip(response, zipName);
	}

	@ResponseBody
	@RequestMapping(value = "coverUpdate.ajax", params = "f=DNA.0000")
	public void coverUpdate(ModelMap model, @RequestParam("fk") String fileKey, @RequestParam("threadId") String threadId) {
		dataOperationService.runSynchro("coverUpdate", queue, difQueue, failQueue, failResult, fileKey, threadId, ssIds);
	}

	@RequestMapping(value = "updateComment.ajax", params = "f=dna.updateComment")
	@ResponseBody
	public EasyResult4FormSubmit updateRemark(ModelMap model, MultipartHttpServletRequest request) {
		// The service must return a non-null string, or the equals calls below throw a
		// NullPointerException. Any value other than "fail" or "somefail" counts as full success.
		String result = dataOperationService.updateComment(request);
		if (result.equals("fail")) {
			return new EasyResult4FormSubmit(false, "同步失败！");
		} 

		if (result.equals("somefail")) {
			return new EasyResult4FormSubmit(false, " 部分同步失败，具体错误信息可查看错误日志。这些错误不会影响系统的正常使用！");
		}  

		return new EasyResult4FormSubmit(true, "同步完成！");
	}

	@RequestMapping(value = "generateDifferentComment.do", params = "f=dna.comment.download")
	@ResponseBody
	public void generateDifferentComment(HttpServletResponse response, MultipartHttpServletRequest request) {
		InputStream in = null;
		try {
			String fileContent = dataOperationService.generateDifferentComment(response, request);
			String datFileName = "dna_comment_" + DateUtil.getNow("yyyyMMddHHmmss") + ".sql";
			in = new ByteArrayInputStream(fileContent.getBytes());
			response.setContentType("application/bin");
			// The file name is URL-encoded as UTF-8 for the Content-Disposition header. It only
			// holds ASCII here, so it passes through unchanged.
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(datFileName, "UTF-8"));
			IOUtil.copy(in, response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			// Any failure is only logged. The client gets whatever was written before the error,
			// possibly nothing.
			logger.error("生成注释脚本失败！", e);
		} finally {
			// in stays null if the service call or file naming threw, so the null check avoids
			// closing a stream that was never opened.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
		}
	}

}
