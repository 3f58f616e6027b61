/*
 * Maintains mappings from business-system dictionary entries to system dictionary entries. It
 * offers paged listing, upsert, delete by business type and Excel export and import. The headName
 * array fixes the 17 spreadsheet columns in order, seven named ones and then V0 to V9.
 * valiDnaDictMapping checks a header row against it, getDictMapping reads a data row by the same
 * column positions, and the export query uses the same labels as column aliases. importExcel turns
 * every data row of every sheet into a DnaDictMapping. It then looks each one up by primary key
 * and sends new ones to a batch insert and existing ones to a batch update. A caller is expected
 * to run validateIsDnaDictMapping on the workbook before importExcel, since the import itself
 * checks no header.
 */
package jes.ioc.s.dna;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletResponse;

import jes.ioc.dao.dna.DnaDataDictionaryMapper;
import jes.ioc.dao.dna.DnaDictMappingMapper;
import jes.ioc.entity.dna.DnaDataDictionary;
import jes.ioc.entity.dna.DnaDictMapping;
import jes.pub.entity.Dictionary;
import jes.pub.runtime.dao.BatchHandler;
import jes.pub.runtime.dao.MybatisBatchDAO;
import jes.subsystem.dao.DictionaryMapper;
import jes.subsystem.s.ExcelExportService;
import jes.tools.Entry;
import jes.utils.DateUtil;
import jes.utils.StringUtil;

import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.session.RowBounds;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DnaDictMappingService {

	@Autowired
	private MybatisBatchDAO mybatisBatchDAO;

	@Autowired
	private DnaDictMappingMapper dnaDictMappingMapper;

	@Autowired
	private DictionaryMapper dictionaryMapper;
	
	@Autowired
	private DnaDataDictionaryMapper dataDictionaryMapper;
	
	@Autowired
	private ExcelExportService  excelExportService ;
	//excel导入导出的表头
	private final String[] headName = { 
			"业务系统号",
			"业务字典类型",
			"业务字典键",
			"业务字典名称",
			"系统号",
			"系统字典类型",
			"系统字典键",
			"V0",
			"V1",
			"V2",
			"V3",
			"V4",
			"V5",
			"V6",
			"V7",
			"V8",
			"V9",};
	
	public List<DnaDictMapping> listDictMapping(int start , int limit, Map<String,String> map){
		return this.dnaDictMappingMapper.listDictMapping(new RowBounds(start, limit), map);
	}
	
	public int countDictMapping(Map<String,String> map){
		return this.dnaDictMappingMapper.countDictMapping(map);
	}
	
	/**
	 * Chooses insert or update with a primary-key lookup, and returns the mapper's result for
	 * whichever one ran.
	 */
	public int addOrUpdateDictMapping(DnaDictMapping ddMapping){
		DnaDictMapping temp = this.dnaDictMappingMapper.selectByPrimaryKey(ddMapping);
		if(temp == null){
			return this.dnaDictMappingMapper.insert(ddMapping);
		}else{
			return this.dnaDictMappingMapper.updateByPrimaryKey(ddMapping);
		}
	}
	
	public List<DnaDictMapping> getDictMappingByType(){
		return this.dnaDictMappingMapper.getDictMappings();
	}
	public List<DnaDataDictionary> getDataDictionaryByType(@Param("ssId") String ssId,@Param("dictType") String dictType){
		return this.dataDictionaryMapper.getDataDictionaryByType(ssId, dictType);
	}
	
	public List<Dictionary> getDictionaryByType(@Param("ssId") String ssId,@Param("dictType") String dictType){
		return this.dictionaryMapper.getDictionarysByType(ssId, dictType);
	}
	
	/**
	 * Removes every mapping row of one business dictionary type within one business system.
	 */
	public int deleteDictMapping(@Param("busDictType") String busDictType,@Param("busSsId") String busSsId){
		return this.dnaDictMappingMapper.deleteByType(busDictType, busSsId);
	}
	
	/**
	 * excel的导出功能
	 * @param response
	 */
	public void exportExcel(HttpServletResponse response) {
		// The Chinese column aliases are the same strings, in the same order, as headName, with V0
		// to V9 unaliased.
		String sql = "SELECT BUS_SS_ID 业务系统号,BUS_DICT_TYPE 业务字典类型,BUS_DICT_KEY 业务字典键,BUS_DICT_NAME 业务字典名称,SS_ID 系统号,SS_DICT_TYPE 系统字典类型,SS_DICT_KEY 系统字典键, V0, V1, V2,V3,V4, V5,V6,V7,V8,V9 FROM dna_dict_mapping";
		// The file name is "字典映射_" followed by today's date in the form DateUtil.getTodayYYMMDD
		// gives.
		excelExportService.export(sql, response, "字典映射_"+DateUtil.getTodayYYMMDD());
	}

	public void importExcel(Workbook wb) {
		List<DnaDictMapping> dnaDictMappings = new ArrayList<DnaDictMapping>();
		List<DnaDictMapping> addDnaDictMapping = new ArrayList<DnaDictMapping>();
		List<DnaDictMapping> updateDnaDictMapping = new ArrayList<DnaDictMapping>();
		Row row;
		Sheet sheet;
		// Reads every sheet, while validateIsDnaDictMapping checks only the header of the first
		// one.
		for(int i=0; i< wb.getNumberOfSheets(); i++){
			sheet =  wb.getSheetAt(i);
			int rows = sheet.getLastRowNum();
			// getLastRowNum is the zero-based index of the last row, so j runs from 1 up to and
			// including it, and header row 0 on each sheet is skipped.
			for (int j = 1; j <= rows; j++) {
				row = sheet.getRow(j);
				//跳过空行
				if(row == null){
					continue;
				}
				dnaDictMappings.add(getDictMapping(row));
			}
		}
		
		// Runs one primary-key query per imported row, so a large file costs as many lookups
		// before the two batches start.
		for(DnaDictMapping dnaDictMapping : dnaDictMappings){
			DnaDictMapping temp = this.dnaDictMappingMapper.selectByPrimaryKey(dnaDictMapping);
			if(temp == null){
				addDnaDictMapping.add(dnaDictMapping);
			}else{
				updateDnaDictMapping.add(dnaDictMapping);
			}
		}
		// Inserts run before updates, each as a separate MybatisBatchDAO batch.
		insertBatch(addDnaDictMapping);
		updateBatch(updateDnaDictMapping);
	}
	
	public void insertBatch(final List<DnaDictMapping> dnaDictMappings){
		this.mybatisBatchDAO.execute(DnaDictMappingMapper.class, new BatchHandler<DnaDictMappingMapper, DnaDictMapping>() {
			@Override
			public void doIt(DnaDictMappingMapper mapper, DnaDictMapping data) {
				mapper.insert(data);
			}

			public List<DnaDictMapping> getDatas() {
				return dnaDictMappings;
			}

		});
	}
	public void updateBatch(final List<DnaDictMapping> dnaDictMappings){
		this.mybatisBatchDAO.execute(DnaDictMappingMapper.class, new BatchHandler<DnaDictMappingMapper, DnaDictMapping>() {
			@Override
			public void doIt(DnaDictMappingMapper mapper, DnaDictMapping data) {
				mapper.updateByPrimaryKey(data);
			}

			public List<DnaDictMapping> getDatas() {
				return dnaDictMappings;
			}

		});
	}

	/**
	 * 通过这几个表头来判断是否为获取字典映射，现在还只是大概的验证
	 */
	
	public boolean valiDnaDictMapping(Row rowHead) {
		// Every header cell must match exactly; a missing row or cell fails the check.
		if(rowHead == null){
			return false;
		}
		// Only the first 17 cells are compared, so extra columns to the right do not fail the
		// check.
		for (int i = 0; i < headName.length; i++) {
			Cell cell = rowHead.getCell(i);
			if(cell == null || !getCellValue(cell).equals(headName[i])){
				return false;
			}
		}
		return true;
	}

	public boolean validateIsDnaDictMapping(Workbook workbook) {
		// Only row 0 of the first sheet is checked; a missing row gives false through the null
		// check.
		Sheet sheet = workbook.getSheetAt(0);
		Row row = sheet.getRow(0);
		return valiDnaDictMapping(row);
	}

	public DnaDictMapping getDictMapping(Row row) {
		DnaDictMapping dictMapping = new DnaDictMapping();
		// Cell position i maps to the field at the same position in headName, so a reordered sheet
		// puts values in the wrong fields; an empty cell leaves its field unset.
		for(int i = 0 ; i< headName.length;i++){
			Cell cell = row.getCell(i);
			if(cell!=null){
				if (i == 0) {
					dictMapping.setBusSsId(getCellValue(row.getCell(i)));
				} else if (i == 1) {
					dictMapping.setBusDictType(getCellValue(row.getCell(i)));
				} else if (i == 2) {
					dictMapping.setBusDictKey(getCellValue(row.getCell(i)));
				} else if (i == 3) {
					dictMapping.setBusDictName(getCellValue(row.getCell(i)));
				} else if (i == 4) {
					dictMapping.setSsId(getCellValue(row.getCell(i)));
				} else if (i == 5) {
					dictMapping.setSsDictType(getCellValue(row.getCell(i)));
				} else if (i == 6) {
					dictMapping.setSsDictKey(getCellValue(row.getCell(i)));
				} else if (i == 7) {
					dictMapping.setV0(getCellValue(row.getCell(i)));
				} else if (i == 8) {
					dictMapping.setV1(getCellValue(row.getCell(i)));
				} else if (i == 9) {
					dictMapping.setV2(getCellValue(row.getCell(i)));
				} else if (i == 10) {
					dictMapping.setV3(getCellValue(row.getCell(i)));
				} else if (i == 11) {
					dictMapping.setV4(getCellValue(row.getCell(i)));
				} else if (i == 12) {
					dictMapping.setV5(getCellValue(row.getCell(i)));
				} else if (i == 13) {
					dictMapping.setV6(getCellValue(row.getCell(i)));
				} else if (i == 14) {
					dictMapping.setV7(getCellValue(row.getCell(i)));
				} else if (i == 15) {
					dictMapping.setV8(getCellValue(row.getCell(i)));
				} else if (i == 16) {
					dictMapping.setV9(getCellValue(row.getCell(i)));
				}
			}
		}
		return dictMapping;
	}

	private String getCellValue(Cell cell){
		// Numeric cells go through BigDecimal, so a cell holding 1000.0 gives "1000" instead of
		// "1000.0" or "1E+3"; all other cell types are read as strings.
		if(cell.getCellType() == CellType.NUMERIC){
			// Numeric cells are written without trailing zeros or exponent, so 1 is read as "1".
			return BigDecimal.valueOf(cell.getNumericCellValue()).stripTrailingZeros().toPlainString();
		}else{
			return cell.getStringCellValue();
		}
	}

	public List<Entry<String, String>> listDnaDataDictionaryType(){
		return dnaDictMappingMapper.listDnaDataDictionaryType();
	}

	public List<HashMap<String, String>> getDnaDataDictionaryType() {
		// Each row is expected to carry "key" and "value" entries, which are combined into
		// keyValue before the "请选择" placeholder is put first.
		List<HashMap<String, String>> result = this.dataDictionaryMapper.getDictTypeByDictionary();
		for (HashMap<String, String> dictionary : result) {
			dictionary.put("keyValue", StringUtil.idNameText(dictionary.get("key"), dictionary.get("value")));
		}
		
		HashMap<String, String> temp = new HashMap<String, String>();
		temp.put("key", "");
		temp.put("keyValue", "请选择");
		result.add(0, temp);
		return result;
	}


}
