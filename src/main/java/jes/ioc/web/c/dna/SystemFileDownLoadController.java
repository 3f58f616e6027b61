/*
 * Backs a page for browsing and downloading system files. The page template is filled with
 * dictionary and subsystem data from DataModelService, and the list, single-download, zip-download
 * and subsystem-tree requests are passed to SystemFileManagerService. getSsIdTreeDatas turns the
 * service's subsystem rows into a checkable tree for filtering by subsystem, and getFileInfoList
 * turns the chosen ids into an "in" filter for the paged file list.
 */
package jes.ioc.web.c.dna;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;
import javax.validation.Valid;

import jes.ioc.entity.dna.DnaFileEx;
import jes.ioc.s.dna.DataModelService;
import jes.ioc.s.dna.SystemFileManagerService;
import jes.pub.model.CheckedTreeNodeModel;
import jes.pub.model.TreeModel;
import jes.utils.StringUtil;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Controller
public class SystemFileDownLoadController {

    @Autowired
    private SystemFileManagerService systemFileService;

    @Autowired
    private DataModelService dataModelService;

    /**
     * 文件下载
     */
    @RequestMapping(value = "systemFileDownload.do", params = "f=BSYS.0207")
    public String systemFileDownload(ModelMap modelMap, @RequestParam("ssId") String ssId) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("chexkBoxSsIdData", dataModelService.getCheckBoxSsid());
        map.put("ssIdData", dataModelService.getDictList("DNA_CHECKBOX_SSID"));
        map.put("systemTypeData", dataModelService.getDictList("DNA_SYSTEM_TYPE"));
        map.put("ssId", ssId);
        // The three dictionary lists and the requested ssId are merged into systemFileDownLoad.js,
        // and the result is stored under "content" for the "nojspDownload" view.
        modelMap.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/systemFileDownLoad.js", map));
        return "nojspDownload";
    }


    /**
     * 系统文件管理List数据
     */
    @RequestMapping(value = "getFileInfoLists.ajax", params = "f=BSYS.0207")
    @ResponseBody
    public HashMap<String, Object> getFileInfoList(@RequestParam("start") int start, @RequestParam("limit") int limit, @RequestParam Map<String, String> param) {

        HashMap<String, Object> map = new HashMap<>();
        if (StringUtil.isNotBlank(param.get("ssId"))) {
            // The trimmed value is split on commas and rejoined, which drops trailing empty parts;
            // for example, " A,B, " becomes "A,B".
            String[] ssIdArr = StringUtil.trim(param.get("ssId")).split(",");
            String ssId = "";
            for (int i = 0; i < ssIdArr.length; i++) {
                if (i > 0) {
                    ssId += ",";
                }
                ssId += ssIdArr[i];
            }
            // The ids go under the key "f.I.ss_id:in" in the same parameter map that both service
            // calls receive, so the page of rows and the total are filtered alike.
            param.put("f.I.ss_id:in", ssId);
        }
        map.put("datas", systemFileService.getFileInfoList(start, limit, param));
        // The total is counted separately from the page bounded by start and limit, so a paging
        // client can compute the number of pages.
        map.put("total", systemFileService.getFileInfoListCount(param));
        return map;
    }

    /**
     * 系统文件下载
     */
    @RequestMapping(value = "downloadSystemFiles.ajax", params = "f=BSYS.0207")
    @ResponseBody
    public void downloadSystemFile(HttpServletResponse response, @Valid DnaFileEx dnaFileEx) throws IOException {
        // Request parameters are bound to DnaFileEx and validated, and then the service writes the
        // file to the response.
        systemFileService.downloadSystemFile(response, dnaFileEx);
    }


    /**
     * 批量下载
     */
    @RequestMapping(value = "batchDownloads.do", params = "f=BSYS.0207")
    @ResponseBody
    public void batchDownload(HttpServletResponse response, @RequestParam("ssId") String ssId, @RequestParam("fileKey") String[] fileKey) throws IOException {
        // The service packs the files named by the fileKey values into a zip and writes it to the
        // response.
        systemFileService.fileToZip(fileKey, response);
    }


    @RequestMapping(value = "getSsIdTreeDatas.ajax", params = "f=BSYS.0207")
    @ResponseBody
    public TreeModel getSsIdTreeDatas(@RequestParam Map<String, String> param) {
        List<HashMap<String, String>> list = systemFileService.querySubSystem(param);
        TreeModel tModel = new TreeModel();
        for (HashMap<String, String> mm : list) {
            CheckedTreeNodeModel treeNodeModel = new CheckedTreeNodeModel();
            treeNodeModel.setId(mm.get("SS_ID"));
            treeNodeModel.setText(StringUtil.idNameText(mm.get("SS_ID"), mm.get("SS_NAME")));
            String parentId = mm.get("SS_SUBJECT");
            // Rows whose SS_SUBJECT is "GROUP" become root nodes with the empty-star icon. All
            // other rows hang under the node whose id equals their SS_SUBJECT, with the full-star
            // icon.
            if ("GROUP".equals(parentId)) {
                treeNodeModel.setIconCls("star-empty-icon");
                tModel.addNode(treeNodeModel, "");
            } else {
                treeNodeModel.setIconCls("star-full-icon");
                tModel.addNode(treeNodeModel, parentId);
            }
        }
        return tModel;
    }


}
