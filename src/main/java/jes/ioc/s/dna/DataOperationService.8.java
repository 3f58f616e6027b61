package jes.ioc.s.dna;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.servlet.http.HttpServletResponse;
import jes.dna.tools.XmlAnalyze;
import jes.pub.model.ExtJsForm4LoadData;
import jes.pub.runtime.LoginManager;
import jes.subsystem.s.AsynRunner;
import jes.subsystem.s.JdbcSupportDAO;
import jes.subsystem.s.OnlineLogService;
import jes.tools.DatabaseInfo;
import jes.utils.DateUtil;
import jes.utils.DownloadUtil;
import jes.utils.FileUtil;
import jes.utils.JdbcUtil;
import jes.utils.StringUtil;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.dom4j.DocumentHelper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.web.multipart.MultipartFile;

@Service
public class DataOperationService {
	private final static Logger logger = Logger.getLogger(DataOperationService.class);

	@Autowired
	private AsynRunner asynRunner;

	@Autowired
	private OnlineLogService onlineLogService;

	//导出表定义同步失败的数据收集
	public Workbook importFailResult(HttpServletResponse response,
			List<Map<String, Object>> failResult) {
		try {
			SXSSFWorkbook wb = new SXSSFWorkbook();
			SXSSFSheet sheet = wb.createSheet();
			sheet.trackAllColumnsForAutoSizing();
			CellStyle titleStyle = getStyle(wb, "title", (short) 0);
			CellStyle headerStyle = getStyle(wb, "header",
					(short) 0);
			CellStyle contentStyle = getStyle(wb, "content",
					(short) 0);
			Row titleRow = sheet.createRow(0);
			Cell titleRowCell = titleRow.createCell(0);
			titleRowCell.setCellValue(URLDecoder.decode( "数据同步错误结果"+DateUtil.getToday(), "UTF-8"));
			titleRowCell.setCellStyle(titleStyle);
			titleRow.setHeight((short) 500);
			// Insertion order fixes the column order: the keys are the sheet headings and the
			// values are the keys read from each result map.
			Map<String,String> mapping = new LinkedHashMap<String,String>();
			mapping.put("sql 脚本","sql");
			mapping.put("差异类型(XML)","differenceType");
			mapping.put("执行结果", "errorMessage");
			mapping.put("表名", "tableName");
			mapping.put("字段名","columnName");
			mapping.put("字段类型(XML)","typeXml");
			mapping.put("字段类型(DB)","typeSys");
			mapping.put("允许空(X-D)","nullableSys");
			mapping.put("主键(XML)","keyXml");
			mapping.put("主键(SYS)","keySys");
			mapping.put("索引名称","indexName");
			mapping.put("索引","diffIndex");
			
			// The title cell is merged across one column per mapping entry, so adding a mapping
			// widens the title.
			sheet.addMergedRegion(new CellRangeAddress(
					0,0,0,mapping.size()-1));
			Row headerRow = sheet.createRow(1);
			sheet.setColumnWidth(0, 5000);
			sheet.setColumnWidth( 1, 2000);
			sheet.setColumnWidth(2, 5000);
			sheet.setColumnWidth(3,  2000);
			headerRow.setHeight((short) 2000);
			for(int i=0;i<excelHeader.length;i++) {
				Cell headerCell = headerRow.createCell(i);
				headerCell.setCellStyle(headerStyle);
				headerCell.setCellValue(excelHeader[i]);
				sheet.autoSizeColumn(i);
			}
			String[] header = new String[mapping.size()];
			int index = 0;
			for(String key:mapping.keySet()){
		      header[index] = key;
		      index++;
		    }
			if(failResult!=null&&failResult.size()>0){
				int i = 0;
				for(Map<String,Object> value:failResult){
					// Data starts at row 2, below the title row and the header row.
					Row contentRow = sheet.createRow(i+2);
					i++;
					for(int j=0;j<header.length;j++){
						Cell contentCell = contentRow.createCell(j);
						contentCell.setCellStyle(contentStyle);
						String dbKey = mapping.get(header[j]);
						Object obj = value.get(dbKey);
						// A missing or null value gives an empty cell, so every row has the same
						// number of cells.
						if(obj!=null){
							try{
								contentCell.setCellValue(String.valueOf(obj));
							}catch(Exception e){
								logger.error(obj.toString(), e);
								contentCell.setCellValue("");
							}
						}else{
							contentCell.setCellValue("");
						}
					}
				}
			}
			DownloadUtil.makeResponseHeader(response, "数据同步错误结果.xlsx");  
			return wb;
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("OwlVerifyConfigExcelExportService--exportExcel():",e);
		}
		return null;
	}
			
	/**
	 * The color argument is used only by the "alert" style; an unknown style type gets only wrap
	 * text and centering.
	 */
	private CellStyle getStyle(SXSSFWorkbook workbook, String styleType,
		short color) {
		CellStyle style = workbook.createCellStyle();
		style.setWrapText(true);
		Font blackFont = workbook.createFont();
		blackFont.setFontName("黑体");
		blackFont.setBold(true);
		style.setAlignment(HorizontalAlignment.CENTER);
		style.setVerticalAlignment(VerticalAlignment.CENTER);
		if ("title".equalsIgnoreCase(styleType)) {
			blackFont.setFontHeightInPoints((short) 16);
			style.setFont(blackFont);
		} else if ("header".equalsIgnoreCase(styleType)) {
			style.setBorderBottom(BorderStyle.THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(BorderStyle.THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(BorderStyle.THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(BorderStyle.THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
			style.setFont(blackFont);
			style.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		} else if ("content".equalsIgnoreCase(styleType)) {
			style.setBorderBottom(BorderStyle.THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(BorderStyle.THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(BorderStyle.THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(BorderStyle.THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
			style.setFillForegroundColor(IndexedColors.WHITE.getIndex());
			style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		} else if ("alert".equalsIgnoreCase(styleType)) {
			Font colorFont = workbook.createFont();
			colorFont.setFontHeightInPoints((short) 16);
			colorFont.setColor(color);
			style.setFont(colorFont);
			style.setBorderBottom(BorderStyle.THIN);
			style.setBottomBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderLeft(BorderStyle.THIN);
			style.setLeftBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderRight(BorderStyle.THIN);
			style.setRightBorderColor(IndexedColors.BLACK.getIndex());
			style.setBorderTop(BorderStyle.THIN);
			style.setTopBorderColor(IndexedColors.BLACK.getIndex());
		}
		return style;
	}
	
	/**
	 * Strips everything up to the last '/' or '\\'; "a/b\\c.sql" gives "c.sql", and a name with no
	 * separator is returned unchanged.
	 */
	private static String baseName(String name) {
		if (name == null) {
			return null;
		}
		int pos = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(pos + 1);
	}

	/**
	 * Returns at once with only the archive name set as the error message; the parsing and the
	 * .jesql output happen later in a background task, and the end is signalled through
	 * insertFinishFlag on the same threadId.
	 */
	public String sqlPreproccess(MultipartFile file,final String threadId) {
		final DatabaseInfo dbInfo = JdbcSupportDAO.getDatabaseInfo();
		final String userId = LoginManager.getUserId();
		onlineLogService.info(threadId, "准备从 "+dbInfo.getProductName()+"-"+dbInfo.getProductVersion()+" 导出数据",userId);
		File downLoadXmlFolder = null;


        // The archive name carries a timestamp to the second, so the output path is set apart only
        // by the time of the call.
        String FilePath = FileUtil.TEMP_PATH_NAME+File.separator ;
		String zipName = "sqlPreproccess"+DateUtil.getNow("yyyyMMddHHmmss");
		String downLoadTSPath = FilePath+zipName;
		List<Map<String, InputStream>> list = new ArrayList<Map<String, InputStream>>();

		InputStream in = null;
		InputStream is = null;
		try {
			in = file.getInputStream();
			// The choice goes by a substring of the uploaded name, so "x.zip.sql" is handled as a
			// zip and a name with neither suffix gives an empty list.
			if(file.getOriginalFilename().contains(".zip")){
				ZipInputStream zip = new ZipInputStream(in);
				ZipEntry entry;
				try {

					while((entry = zip.getNextEntry()) !=null){
						Map<String, InputStream> m = new HashMap<String, InputStream>();
						// Only the last path segment of an entry is kept, with either separator,
						// so entries with the same base name in different folders give maps with
						// the same key.
						String sqlFileName = baseName(entry.getName());
						// Each entry is read fully into memory, so the background task does not
						// depend on the zip stream.
						byte[] data = getByte(zip);
						is = new ByteArrayInputStream(data);
						m.put(sqlFileName, is);
						list.add(m);
					}

				} catch (IOException e) {
					logger.error("当前条目的字节数据转换成Inputstream流 失败！",e);
				}
			}
			else if(file.getOriginalFilename().contains(".sql")){
				Map<String, InputStream> m = new HashMap<String, InputStream>();
				m.put(baseName(file.getOriginalFilename()), in);
				list.add(m);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		finally {
			if(is != null){
				try {
					is.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！",e);
				}
			}
			if(in != null){
				try {
					in.close();
				} catch (IOException e) {
					logger.error("输入流关闭失败！",e);
				}
			}
		}
		final ExtJsForm4LoadData<List<Map<String,String>>> extjs = new ExtJsForm4LoadData<List<Map<String,String>>>();
		asynRunner.run(new Runnable() {
			public void run() {
				// Each list entry is a single-key map of base file name to stream, so the inner
				// loop below leaves inputStream set to that one stream.
				for (final Map<String, InputStream> in:list){
					try {
						InputStream inputStream = null;
						for(String key:in.keySet()){
							inputStream = in.get(key);
						}
						BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
						String line = null;
						StringBuilder contentBuffer = new StringBuilder();

						String tmpResult=null;
						boolean isStart=false;
						// xmlName comes from the key set's string form, so for "a.sql" it is
						// "[a]", with the brackets kept.
						String xmlName = String.valueOf(in.keySet()).replace(".sql","");
						onlineLogService.info(threadId, "正在导出"+in.keySet()+"文件数据.",userId);

						try {
							while((line = reader.readLine())!=null){
								// Runs of two or more whitespace characters become one space
								// before comment handling, so the index checks below see compacted
								// text.
								tmpResult = new String(line.replaceAll("\\s{2,}"," "));
								if(tmpResult!=null){
									// A block comment that opens and closes on one line is removed
									// in place; the non-greedy pattern also handles several such
									// comments on one line.
									if(tmpResult.indexOf("/*")!=-1&&tmpResult.indexOf("*/")!=-1){
										tmpResult = tmpResult.replaceAll("\\/\\*.*?\\*\\/","");
									}else if(tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("*/") == -1 && tmpResult.indexOf("--") == -1 ){
										isStart=true;
									}else if(tmpResult.indexOf("/*") != -1 && tmpResult.indexOf("--") != -1 && tmpResult.indexOf("--") < tmpResult.indexOf("/*")){
										tmpResult = tmpResult.replaceAll("--.*","");
									}
									if(isStart){
										if(tmpResult.indexOf("*/")!=-1){
											isStart = false;
											continue;
										}
									}
									// Any remaining "--" tail is cut; a "--" inside a string
									// literal is cut the same way.
									tmpResult = new String(tmpResult.replaceAll("--.*",""));
								}

								// Lines are joined with no separator, so statements rely on ";"
								// and not on line breaks to stay apart.
								if(!isStart){
									contentBuffer.append(tmpResult);
								}
							}
						} catch (IOException e1) {
							onlineLogService.info(threadId, "导出"+in.keySet()+"文件数据异常."+e1,userId);
							logger.error(e1);
						}finally{
							try {
								inputStream.close();
							} catch (IOException e) {
								logger.error(e);
							}
						}
						line = contentBuffer.toString();

						//line为完整的sql语句，将所有连续空白替换为一个空格
						line = new String(line.replaceAll("\\s{1,}"," "));
						//按';'分隔
						String[] sqlstr = line.split(";");
						XmlAnalyze xmlAnalyze = new XmlAnalyze();
						//以下生成.xml文件
						org.dom4j.Document document = DocumentHelper.createDocument();
						List<org.dom4j.Document> listDocument = new ArrayList<>();
						org.dom4j.Element root = document.addElement("database");
						org.dom4j.Element exportInfo = root.addElement("exportInfo");
						org.dom4j.Element createTime = exportInfo.addElement("createTime");
						createTime.addText(DateUtil.getNowTime());
						org.dom4j.Element databaseName = exportInfo.addElement("databaseName");
						databaseName.addText(dbInfo.getProductName());
						org.dom4j.Element url = exportInfo.addElement("url");
						url.addText(dbInfo.getUrl());
						org.dom4j.Element userName = exportInfo.addElement("userName");
						userName.addText(dbInfo.getUserName().split("@")[0]);
						org.dom4j.Element sqlNumber = exportInfo.addElement("sqlNumber");
						// The count is the number of pieces minus one; for "a;b;" split gives 2
						// pieces, so 1 is written.
						sqlNumber.addText(String.valueOf(sqlstr.length-1));
						String tables = "";
						for(String s:sqlstr){
							// Table names from every statement are joined with ";" as separators,
							// and a name found in several statements appears once per statement.
							Map<String, String> m = JdbcUtil.getTables(s);
							for(String key:m.keySet()){
								tables += key+";";
							}
						}
						org.dom4j.Element involveTables = exportInfo.addElement("involveTables");
						involveTables.addText(tables);
						//每条sql语句一个线程执行
						try {
							// The latch is sized to every piece, blank ones included, and each
							// task counts down whether or not it adds an element, so await returns
							// only after all tasks have run.
							final CountDownLatch cuntDownLatch = new CountDownLatch(sqlstr.length);
							for(final String s:sqlstr){
								asynRunner.run(new Runnable() {
									public void run() {
										// Blank pieces add no <sql> element. The elements are
										// added from separate tasks, so their order in the
										// document follows task completion, not file order.
										if (StringUtil.isNotBlank(s)) {
											org.dom4j.Element element = root.addElement("sql");
											element.addAttribute("value",s);
										}
										cuntDownLatch.countDown();
									}
								}, "sql预处理");	
							}
							cuntDownLatch.await();
						} catch (InterruptedException e1) {
							onlineLogService.info(threadId, "导出"+in.keySet()+"文件数据异常."+e1,userId);			
							logger.error(e1);
						}
						// The file is written only after the latch wait, so it holds every <sql>
						// element unless the wait was interrupted.
						xmlAnalyze.generalXmlFile(document,listDocument,
								(String)xmlName,downLoadXmlFolder,downLoadTSPath,".jesql");
					} catch (Exception e) {
						onlineLogService.info(threadId, "导出"+in.keySet()+"文件数据异常."+e,userId);
					} 
				}
				onlineLogService.insertFinishFlag(threadId, userId);
			}
		});
		extjs.setErrorMessage(zipName);
		return StringUtil.jsonFromObject(extjs);
	}
}
