/*
 * Contract for line-indexed access to a delimited text source, with its delimiter, size, filename
 * and close.
 */
package eltavan.riskEngine.suitabilityEngine.parser;

import java.io.IOException;

public interface CSVReaderI {

	public String getFilename();

	public void setFilename(String filename);

	public String getLine(int lineNumber);

	public String getDelimiter();

	public int size();

	public void close() throws IOException;

}
