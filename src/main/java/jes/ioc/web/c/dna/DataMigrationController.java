/*
 * Backs the data migration screens, mostly by handing each request to DataMigrationService or
 * DataMigrationMapper. getAllSubsystems builds a checked tree with a fixed SYS root and subsystems
 * nested under their subject. The script handlers write straight to the HttpServletResponse:
 * gererateDifferentScript stages two SQL files in a dnaData folder under the temp path, zips and
 * streams them, then deletes the folder and the zip. That handler is synchronized because every
 * request shares that fixed folder. The export handlers return null when the service reports
 * success, leaving the response as the service wrote it, and otherwise render an alert script
 * through the nojspDownload view.
 */
package jes.ioc.web.c.dna;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DataMigrationMapper;
import jes.ioc.entity.dna.DataMigration;
import jes.ioc.s.dna.DataMigrationService;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.EasyResult4FormSubmit;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.utils.DateUtil;
import jes.utils.FileUtil;
import jes.utils.IOUtil;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;
import jes.utils.ZipUtil;

import org.apache.ibatis.session.RowBounds;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartHttpServletRequest;

/**
 * 数据迁移controller
 * 
 */
@Controller
public class DataMigrationController {
	
	private static final Logger logger = Logger.getLogger(DataMigrationController.class.getName());
	
	@Autowired
	private DataMigrationMapper dataMigrationMapper;
	
	@Autowired
	private DataMigrationService dataMigrationService;
	
	/**
	 * 数据迁移页面
	 * 
	 * @param mm
	 * @return 视图名
	 */
	@RequestMapping(value = "dataMigration.do", params = "f=DNA.0403.dataMigration")
	public String getSystemTable(ModelMap mm) {
		Map<String,Object>hm = new HashMap<String,Object>();
		// visible is the negation of isRealAdmin, so the template gets true for any user who is
		// not a real administrator.
		hm.put("visible", !LoginManager.getLogin().getUser().isRealAdmin());
		String content = TextTemplateUtil.mergingByClassPath("vm/dna/dataMigration.js", hm);
		mm.put("content", content);
		return "nojspDownload";
	}
	
	/**
	 * @param condition
	 * @param start
	 * @param limit
	 * @return 配置列表及总数
	 */
	@RequestMapping(value = "getDataMigration.ajax", params = "f=dna.migration")
	@ResponseBody
	public HashMap<String, Object> getTaskinstances(@RequestParam Map<String, String> condition, @RequestParam("start") int start, @RequestParam("limit") int limit) {
		HashMap<String, Object> result = new HashMap<String, Object>();
		// 按条件分页查询
		List<DataMigration> dataConfigList = new LinkedList<DataMigration>();
		// The empty LinkedList is simply replaced by the mapper's paged result.
		dataConfigList = dataMigrationMapper.selectByCondition(condition, new RowBounds(start, limit));
		// 获取总记录数
		int count = dataMigrationMapper.getCountByCondition(condition);
		result.put("dataConfigList", dataConfigList);
		result.put("total", count);
		return result;
	}
	
	/**
	 * 导入数据入库
	 */
	@RequestMapping(value = "updateData.ajax", params = "f=dna.update")
	@ResponseBody
	public int updateData(@RequestParam("migType") String migType, @RequestParam("filter") String filter, @RequestParam("projectId") String projectId,
	        @RequestParam("tableName") String tableName) {
		// The service's int result is returned unchanged as the response body.
		int r = dataMigrationService.updateData(migType, filter, projectId, tableName);
		return r;
	}
	
	/**
	 * 批量导出增量数据
	 */
	@RequestMapping(value = "batchExportDataByProjectId.ajax", params = "f=dna.exportBatch")
	@ResponseBody
	public int batchExportDataByProjectId(@RequestParam("projectId") String projectId) {
		int r = dataMigrationService.batchExportDataByProjectId(projectId);
		return r;
	}
	
	/**
	 * 批量转化数据
	 */
	@RequestMapping(value = "batchTransformByProjectId.ajax", params = "f=dna.batchTransform")
	@ResponseBody
	public void batchTransformByProjectId(@RequestParam("projectId") String projectId) {
		dataMigrationService.batchTransformByProjectId(projectId);
	}
	
	/**
	 * 获取所有子系统信息
	 * 
	 * @return 子系统树
	 */
	@RequestMapping(value = "getAllSubsystems.ajax", params = "f=dna.getAllSubsystems")
	@ResponseBody
	public TreeModel getAllSubsystems() {
		List<Map<String, String>> subList = dataMigrationMapper.getAllSubsystems();
		String language = LoginManager.getLogin().getLocaleLanguage();
		
		TreeModel nodes = new TreeModel();
		CheckedTreeNodeModel t1 = new CheckedTreeNodeModel();
		t1.setId("SYS");
		// The English labels apply when the locale language contains "en" anywhere; a blank
		// language falls back to the Chinese label.
		if (StringUtil.isNotBlank(language) && language.indexOf("en") > -1) {
			t1.setText("SYS");
		} else {
			t1.setText("系统管理");
		}
		// The SYS root is always pre-checked.
		t1.setChecked(true);
		nodes.addNode(t1, null);
		for (Map<String, String> m : subList) {
			CheckedTreeNodeModel t = new CheckedTreeNodeModel();
			if (StringUtil.isNotBlank(language) && language.indexOf("en") > -1) {
				t.setText(m.get("SS_ID"));
			} else {
				t.setText(m.get("SS_NAME"));
			}
			t.setId(m.get("SS_ID"));
			// OWL and BSYS are the only subsystems pre-checked by default.
			if (("OWL").equals(m.get("SS_ID")) || ("BSYS").equals(m.get("SS_ID"))) {
				t.setChecked(true);
			}
			// A subsystem hangs under the node named by its SS_SUBJECT. A GROUP subject passes
			// null as the parent, so that row becomes a top-level node.
			nodes.addNode(t, !m.get("SS_SUBJECT").equals("GROUP") ? m.get("SS_SUBJECT") : null);
		}
		return nodes;
	}
	
	/**
	 * 按照选中子系统导出标准结构
	 */
	@RequestMapping(value = "exportStandardStructure.do", params = "f=dna.exportSS")
	public String exportStandardStructure(ModelMap model,HttpServletResponse response, @RequestParam("ssId") String ssId) {
		String result=dataMigrationService.exportStandardStructure(ssId, response);
		// Any result other than "success" falls through to the alert page.
		if (result.equals("success")) {
			return null;
		} else {
			model.put("content",
					"<script>Ext.require('Ext.ux.window.Notification');Ext.onReady(function() {window.parent.jesAlert('生成文件失败，失败原因： ');});</script>");
		}
		return "nojspDownload";
	}

	/**
	 * 按照选中子系统导出标准数据
	 */
	@RequestMapping(value = "exportStandardData.do", params = "f=dna.exportSD")
	public String exportStandardData(ModelMap model,HttpServletResponse response, @RequestParam("ssId") String ssId) {
		String result = dataMigrationService.exportStandardData(ssId, response);
		if (result.equals("success")) {
			return null;
		} else {
			model.put("content",
					"<script>Ext.require('Ext.ux.window.Notification');Ext.onReady(function() {window.parent.jesAlert('生成文件失败，失败原因： ');});</script>");
		}
		return "nojspDownload";
	}

	/**
	 * dat文件导入
	 * 
	 * @param request
	 * @return 导入结果
	 */
	@RequestMapping(value = "updateAllData.do", params = "f=dna.updateAllData")
	@ResponseBody
	public String updateAllData(MultipartHttpServletRequest request) {
		return dataMigrationService.updateData(request);
	}
	
	/**
	 * 生成增量更新脚本
	 * 
	 * @param response
	 * @param request
	 */
	@RequestMapping(value = "generateDifferentScript.do", params = "f=dna.script.download")
	@ResponseBody
	public synchronized void gererateDifferentScript(HttpServletResponse response, MultipartHttpServletRequest request) {
		Writer upWriter = null;
		Writer reWriter = null;
		FileInputStream downLoadTSIn = null;
		// The staging folder is FilePath plus dnaData, and the zip is later read from FilePath,
		// beside that folder.
		String FilePath = FileUtil.TEMP_PATH_NAME + File.separator;
		String tempFilePath = FilePath + "dnaData";
		File dnaTempFile = new File(tempFilePath);
		// mkdir creates only this last directory level and assumes the temp path already exists.
		if (!dnaTempFile.exists()) {
			dnaTempFile.mkdir();
		}
		try {
			// The service returns the update script under fileContent and the restore script under
			// resoreContent.
			Map<String,String>m = dataMigrationService.gererateDifferentScript(request);
			
			//生成脚本文件
			File upFile = new File(tempFilePath + File.separator + "表数据更新"+DateUtil.getNow("yyyyMMddHHmmss")+".sql");
			// Each file name gets its own getNow call, so the two timestamps can differ if the
			// clock crosses a second between them.
			File restoreFile = new File(tempFilePath + File.separator + "表数据恢复"+DateUtil.getNow("yyyyMMddHHmmss")+".sql");
			
			// Both scripts are written in GBK encoding.
			upWriter = new OutputStreamWriter(new FileOutputStream(upFile), "GBK");
			upWriter.write(m.get("fileContent"));
			reWriter = new OutputStreamWriter(new FileOutputStream(restoreFile), "GBK");
			reWriter.write(m.get("resoreContent"));
			
			// The writers are flushed and closed before zipping, so both files are complete on
			// disk when the folder is archived.
			if (upWriter != null) {
				try {
					upWriter.flush();
					upWriter.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			if (reWriter != null) {
				try {
					reWriter.flush();
					reWriter.close();
				} catch (IOException e) {
					logger.error("关闭流失败!", e);
				}
			}
			// The read that follows expects dnaData.zip in FilePath once this call returns.
			ZipUtil.zip("", "", tempFilePath);
			// 下载
			response.addHeader("Content-Disposition", "attachment;filename=dnaData.zip");
			downLoadTSIn = new FileInputStream(FilePath + File.separator + "dnaData.zip");
			IOUtil.copy(downLoadTSIn, response.getOutputStream());
			response.flushBuffer();
			
		} catch (Exception e) {
			// Failures are only logged, so the client may receive an empty or partial download
			// with no error message.
			logger.error("生成差异文件失败！", e);
		} finally {
			// Cleanup runs whether or not the zip stream was opened.
			try {
				if (downLoadTSIn != null) {
					downLoadTSIn.close();
				}
				// Cleanup runs after both success and failure, so no staged scripts or zip remain
				// for the next synchronized call.
				if (!StringUtil.isEmpty(dnaTempFile) && dnaTempFile.exists()) {
					//删除文件夹
					FileUtil.deleteDirectory(dnaTempFile);
					//删除缓存zip文件
					File t = new File(FilePath + File.separator + "dnaData.zip");
					t.delete();
				}
			} catch (IOException e) {
				logger.error("关闭流失败!", e);
			}
		}
	}
	
	/**
	 * 更新注释信息
	 *
	 * @param model
	 * @param request
	 * @return 同步结果
	 */
	@RequestMapping(value = "updateRemark.ajax", params = "f=dna.updateRemark")
	@ResponseBody
	public EasyResult4FormSubmit updateRemark(ModelMap model, MultipartHttpServletRequest request) {
		String result = dataMigrationService.updateRemark(request);
		// Maps the service's result strings to form replies: "fail" and "somefail" report failure,
		// and any other value counts as complete success.
		if (result.equals("fail")) {
			return new EasyResult4FormSubmit(false, "同步失败！");
		} else if (result.equals("somefail")) {
			return new EasyResult4FormSubmit(false, " 部分同步失败，具体错误信息可查看错误日志。这些错误不会影响系统的正常使用！");
		}
		return new EasyResult4FormSubmit(true, "同步完成！");
	}
	
	/**
	 * 生成注释差异脚本
	 * 
	 * @param response
	 * @param request
	 */
	@RequestMapping(value = "generateDifferentRemark.do", params = "f=dna.remark.download")
	@ResponseBody
	public void gererateDifferentRemark(HttpServletResponse response, MultipartHttpServletRequest request) {
		
		InputStream in = null;
		try {
			String fileContent = dataMigrationService.generateDifferentRemark(response, request);
			// 下载文件到本地
			String datFileName = "dna_remark_" + DateUtil.getNow("yyyyMMddHHmmss") + ".sql";
			in = new ByteArrayInputStream(fileContent.getBytes());
			// fileContent.getBytes() uses the platform default charset, unlike the GBK files
			// written by gererateDifferentScript.
			response.setContentType("application/bin");
			// The file name is URL-encoded as UTF-8 so the header carries only ASCII characters.
			response.addHeader("Content-Disposition", "attachment;filename=" + URLEncoder.encode(datFileName, "UTF-8"));
			// 输出
			IOUtil.copy(in, response.getOutputStream());
			response.flushBuffer();
		} catch (Exception e) {
			logger.error("生成注释脚本失败！", e);
		} finally {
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
