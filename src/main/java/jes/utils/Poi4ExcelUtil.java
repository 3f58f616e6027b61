package jes.utils;

import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.IndexedColors;

/**
 * Excel (POI) helpers: cell text and the styles of exported sheets.
 */
public final class Poi4ExcelUtil {
	private Poi4ExcelUtil() {
	}

	/** The cell's value as text, whatever its type; a formula gives its cached result. */
	public static String getCellValue(Cell cell) {
		if (cell == null) {
			return "";
		}
		// A formula is judged by the type of its cached result, so the formula text is never
		// returned.
		CellType type = cell.getCellType() == CellType.FORMULA ? cell.getCachedFormulaResultType() : cell.getCellType();
		switch (type) {
		case STRING:
			return cell.getRichStringCellValue().getString();
		case NUMERIC:
			// Formatted with the cell's own number format, so the text follows that format rather
			// than the raw double.
			return new DataFormatter().formatRawCellContents(cell.getNumericCellValue(), cell.getCellStyle().getDataFormat(),
					cell.getCellStyle().getDataFormatString());
		case BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		default:
			// Blank, error and other types give empty text, as a null cell does.
			return "";
		}
	}

	/** A bordered style for data cells. */
	public static HSSFCellStyle getDataStyle(HSSFWorkbook wb) {
		HSSFCellStyle style = wb.createCellStyle();
		style.setBorderTop(BorderStyle.THIN);
		style.setBorderBottom(BorderStyle.THIN);
		style.setBorderLeft(BorderStyle.THIN);
		style.setBorderRight(BorderStyle.THIN);
		style.setWrapText(true);
		return style;
	}

	/** A bordered style with a bold red font, for highlighted cells. */
	public static HSSFCellStyle getRedColorStyle(HSSFWorkbook wb) {
		// Built on the data style so highlighted cells keep the same borders and wrapping; every
		// call adds a new style and font to the workbook.
		HSSFCellStyle style = getDataStyle(wb);
		HSSFFont font = wb.createFont();
		font.setBold(true);
		font.setColor(IndexedColors.RED.getIndex());
		style.setFont(font);
		return style;
	}
}
