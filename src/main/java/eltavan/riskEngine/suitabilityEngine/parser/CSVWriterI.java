/*
 * Contract for a delimited row writer: append rows, replace a row by line number, flush, close,
 * and read filename and delimiter.
 */
package eltavan.riskEngine.suitabilityEngine.parser;

import java.io.IOException;

public interface CSVWriterI {

	public String getFilename();

	public String appendLine(String[] row) throws IOException;

	public void updateLine(int lineNumber, String[] row);

	public void flush() throws IOException;

	public String getDelimiter();

	public void close() throws IOException;

}
