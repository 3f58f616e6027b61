/*
 * Handles data version management. It serves a page whose script template receives the current
 * data source id, and ajax endpoints that list data sources, import table information for a
 * source, list imported version numbers and clear stored source and table information. Each
 * endpoint delegates to DatabaseVersionService or to the data source mapper.
 */
package jes.ioc.web.c.dna;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import jes.ioc.dao.dna.SsDataSourceMapper;
import jes.ioc.entity.dna.SsDataSource;
import jes.ioc.s.dna.DatabaseVersionService;
import jes.subsystem.s.JdbcSupportDAO;
import jes.utils.TextTemplateUtil;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.ui.ModelMap;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据版本管理UI
 */
@Controller
public class DatabaseVersionController {

	@Autowired
	private JdbcSupportDAO jdbcSupportDAO;
	@Autowired
	private DatabaseVersionService databaseVersionService;
	@Autowired
	private SsDataSourceMapper dataSourceMapper;
	 
	@RequestMapping(value ="databaseVersion.do",params="f=DNA.0103")
	public String getSystemTable(ModelMap mm){
		// datasourceId must be put into the model before merging, because the same ModelMap is
		// passed to the template as its data.
		mm.put("datasourceId", databaseVersionService.getDataSourceId());
		mm.put("content", TextTemplateUtil.mergingByClassPath("vm/dna/dataSourceManager.js",mm));
		return "nojspDownload";
	}
	 
	/**
	 * 获取当前条件下的所有数据源
	 * @return
	 */
	@RequestMapping(value ="getDateSource.ajax",params="f=DNA.0103.getDateSource")
	@ResponseBody
	public List<SsDataSource>listDataSource(){
		List<SsDataSource> li = new ArrayList<SsDataSource>();
		li = dataSourceMapper.getAll();
		// Rewrites each returned entity's dsName to ssId_dsName, the id format that
		// DataSourceController.userTableTree splits on underscore and compares with the current
		// version's data source.
		for(SsDataSource dataSource : li){
			String ssId = dataSource.getSsId();
			String name = dataSource.getDsName();
			dataSource.setDsName(ssId+"_"+name);
		}
		return li;
	}
	
	/**
	 * 导入表数据
	 * @param dataSourceId
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value ="insertDataTable.ajax",params="f=DNA.0103.insertDataTable")
	public Object insertDataTable(@RequestParam("dataSourceId")String dataSourceId){
		// The id is passed through as received, and the service's result is returned directly as
		// the response body.
		return databaseVersionService.getDbTableInfo(dataSourceId);
	}
	
	/**
	 * 获取已经导入的所有版本号
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value ="listVersionNum.ajax",params="f=DNA.0103.listVersionNum")
	public List<Map<String,String>> listVersionNum(){
		return databaseVersionService.listVersionNum();  
	}
	
	/**
	 * 清除数据库中存储的数据源信息和表信息
	 * @return
	 */
	@ResponseBody
	@RequestMapping(value ="deleteTableInfo.ajax",params="f=DNA.0103.deleteTableInfo")
	public String deleteTableInfo(){
		return databaseVersionService.deleteTableInfo();
	}
	 
	 
}
