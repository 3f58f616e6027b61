/*
 * Spring MVC controller for a system-file management screen, with every endpoint bound to the
 * request parameter f=BSYS.0206. The page handler renders a JavaScript template filled with
 * dictionary data. Most other handlers pass file listing, upload, update, edit, delete and
 * download straight to the file service. The subsystem tree and system-type endpoints narrow their
 * results to the subsystems the current user administers, as returned by getAdminSsId.
 */
package jes.ioc.web.c.dna;

import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.entity.dna.DnaFileEx;
import jes.ioc.s.dna.DataModelService;
import jes.ioc.s.dna.SystemFileManagerService;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.TreeModel;
import jes.pub.runtime.LoginManager;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.multipart.MultipartFile;

@Controller
public class SystemFileManagerController {

	@Autowired
	private SystemFileManagerService systemFileService;
	
	@Autowired
	private DataModelService dataModelService;
	
	/**
	 * Both the URL and the parameter f=BSYS.0206 must be present for this mapping to match, and
	 * the same holds for every handler below.
	 */
	@RequestMapping(value = "systemFileManager.do", params = "f=BSYS.0206")
	public String systemFileManager(ModelMap modelMap) {
		
		//获取checkbox中的应用节点
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("chexkBoxSsIdData", dataModelService.getCheckBoxSsid());
		map.put("ssIdData", dataModelService.getDictList("DNA_CHECKBOX_SSID"));
		map.put("systemTypeData", dataModelService.getDictList("DNA_SYSTEM_TYPE"));
		// The template is merged from the classpath using the three map keys above, and the
		// finished script text is handed to the nojspDownload view as "content".
		String text = TextTemplateUtil.mergingByClassPath("vm/dna/systemFileManager.js", map);
		modelMap.put("content", text);
		
		return "nojspDownload";
	}
	
	@RequestMapping(value = "getFileInfoList.ajax", params = "f=BSYS.0206")
    @ResponseBody
    public HashMap<String, Object> getFileInfoList(@RequestParam("start") int start,@RequestParam("limit") int limit,@RequestParam Map<String,String> param){

		HashMap<String, Object> map = new HashMap<String, Object>();
		// Only a non-blank ssId adds the "in" filter, so an absent or blank value lists files of
		// all subsystems.
		if (StringUtil.isNotBlank(param.get("ssId"))) {
			// The trim removes only outer whitespace, and the loop rejoins the parts with commas,
			// so " 01,02 " becomes the filter value "01,02".
			String[] ssIdArr = StringUtil.trim(param.get("ssId")).split(",");
			String ssId = "";
			for (int i = 0; i < ssIdArr.length; i++) {
				if (i > 0) {
					ssId += ",";
				}
				ssId += ssIdArr[i];
			}
			param.put("f.I.ss_id:in", ssId);
		}
		// The bound map holds every request parameter, including start and limit, and is passed on
		// with this flag added.
		param.put("manager_flag", "Y");
		map.put("datas", systemFileService.getFileInfoList(start, limit, param));
		// The count uses the same filtered map as the page query, so total matches the rows being
		// paged.
		map.put("total", systemFileService.getFileInfoListCount(param));
		
		return map;
    }
	
	@RequestMapping(value = "uploadFile.do", params = "f=BSYS.0206")
	@ResponseBody
	public Object uploadFile(@Valid DnaFileEx dnaFileEx,@RequestParam("upload_file") MultipartFile file){
		return systemFileService.uploadFile(dnaFileEx, file);
	}
	
	@RequestMapping(value = "updateFile.do", params = "f=BSYS.0206")
	@ResponseBody
	public Object updateFile(@Valid DnaFileEx dnaFileEx,@RequestParam("update_file") MultipartFile file){
		return systemFileService.updateFile(dnaFileEx, file);
	}
	
	@RequestMapping(value = "editFileInfo.ajax", params = "f=BSYS.0206")
	@ResponseBody
	public Object editFileInfo(@Valid DnaFileEx dnaFileEx){
		return systemFileService.editFileInfo(dnaFileEx);
	}
	
	@RequestMapping(value = "deleteFileRecord.ajax", params = "f=BSYS.0206")
	@ResponseBody
	public Object deleteFileRecord(@Valid DnaFileEx dnaFileEx){
		return systemFileService.deleteFileRecord(dnaFileEx);
	}

	/**
	 * The service writes the file into the response itself, so nothing is returned.
	 */
	@RequestMapping(value = "downloadSystemFile.ajax", params = "f=BSYS.0206")
	@ResponseBody
	public void downloadSystemFile(HttpServletResponse response,
			@Valid DnaFileEx dnaFileEx) throws IOException {
		systemFileService.downloadSystemFile(response, dnaFileEx);
	}
	
	@RequestMapping(value = "getSsIdTreeData.ajax", params = "f=BSYS.0206")
	@ResponseBody
	public TreeModel getSsIdTreeData(@RequestParam Map<String,String> param){
		List<HashMap<String, String>> list = systemFileService.querySubSystem(param);
		TreeModel tModel = new TreeModel();
        String userId = LoginManager.getUserId();
        // For each listed subsystem the user administers, its SS_SUBJECT is added to the set. For
        // example, owning "A1" under group "G1" also allows "G1", so the group node is shown.
        Set<String> authSub = systemFileService.getAdminSsId();
        for (HashMap<String,String> mm:list) {
        	if (authSub.contains(mm.get("SS_ID"))) {
        		authSub.add(mm.get("SS_SUBJECT"));
			}
        }
        
        for (HashMap<String,String> mm:list) {
            CheckedTreeNodeModel treeNodeModel = new  CheckedTreeNodeModel();
            treeNodeModel.setId(mm.get("SS_ID"));
            treeNodeModel.setText(StringUtil.idNameText(mm.get("SS_ID")
                    ,mm.get("SS_NAME")));
            String parentId = mm.get("SS_SUBJECT");
            // A node is skipped unless it is in the widened set, but the user id "admin" sees
            // every node.
            if(!authSub.contains(mm.get("SS_ID"))&& !"admin".equals(userId)){
        		continue;
        	}
            // Nodes whose SS_SUBJECT is "GROUP" are added with an empty parent id, and the rest
            // are added under their SS_SUBJECT.
            if("GROUP".equals(parentId)){    //"大类",
                treeNodeModel.setIconCls("star-empty-icon");
                tModel.addNode(treeNodeModel,"");
            }else {
                treeNodeModel.setIconCls("star-full-icon");
                tModel.addNode(treeNodeModel,parentId);
            }
        }
        return tModel;
	}

    @RequestMapping(value = "getSystemType.ajax", params = "f=BSYS.0206")
    @ResponseBody
    public List<HashMap<String, String>> getSystemType(@RequestParam Map<String, String> param) {
        // The administered ids are joined with commas, and the trailing comma is dropped. If the
        // set is empty, the filter value is an empty string.
        Set<String> ssIdSet = systemFileService.getAdminSsId();
        StringBuilder sb = new StringBuilder();
        for (String ssId : ssIdSet) {
            sb.append(ssId).append(",");
        }
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        Map<String, String> ssMap = new HashMap<String, String>();
        ssMap.put("f.SS_ID:in", sb.toString());
        List<HashMap<String, String>> authSubSystem = systemFileService.querySubSystem(ssMap);
        Set<String> ssGroupIdSet = new HashSet<String>();
        sb = new StringBuilder();
        // The subject of each authorized subsystem is collected, so the same group id may appear
        // more than once.
        for (HashMap<String, String> m : authSubSystem) {
            sb.append(m.get("SS_SUBJECT")).append(",");
        }
        if(sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        // This replaces any caller-supplied f.SS_ID:in, so the final query returns the group rows
        // that contain the user's subsystems.
        param.put("f.SS_ID:in", sb.toString());
        List<HashMap<String, String>> list = systemFileService.querySubSystem(param);
        return list;
    }

    @RequestMapping(value = "getModuleSsIds.ajax", params = "f=BSYS.0206")
    @ResponseBody
    public List<Map<String, String>> getModuleSsIds(@RequestParam Map<String, String> param) {
        // The request parameters are passed to the service unchanged.
        return systemFileService.getModuleSsIds(param);
    }
}
