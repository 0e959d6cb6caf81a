package fr.belmerix.gind.commons.utils.excel;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * Wraps a streaming workbook that keeps only a window of recent rows in memory and writes older
 * rows to temporary files.
 */
public class ExcelProjectManager {

	private SXSSFWorkbook wb = null;

	/**
	 * Keeps 100 rows in memory
	 */
	public ExcelProjectManager() {
		this(SXSSFWorkbook.DEFAULT_WINDOW_SIZE);
	}

	/**
	 * @param flushInMemory
	 *            number of rows to keep in memory
	 */
	public ExcelProjectManager(int flushInMemory) {
		// Once more rows than flushInMemory exist, the oldest rows are flushed and can no longer
		// be read or changed.
		this.wb = new SXSSFWorkbook(flushInMemory);
	}

	public ExcelSheet addSheet(String name) {
		Sheet sh = this.wb.createSheet(name);
		return new ExcelSheet(wb, sh);
	}

	public SXSSFWorkbook getWb() {
		return wb;
	}

	public void write(File outputFile) throws Exception {
		// Write the output to a file
		FileOutputStream out = new FileOutputStream(outputFile);
		try {
			this.wb.write(out);
		} finally {
			out.close();

			// dispose of temporary files backing this workbook on disk
			this.wb.dispose();
		}
	}

	public ByteArrayOutputStream writeInByteArray() throws Exception {
		// Write the output to a byte array
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		this.wb.write(out);
		out.close();

		// dispose of temporary files backing this workbook on disk
		this.wb.dispose();

		return out;
	}
}
