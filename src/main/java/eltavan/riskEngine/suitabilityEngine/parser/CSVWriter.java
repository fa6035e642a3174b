/*
 * Buffers rows in memory, each field followed by the delimiter ";", and writes them to the
 * validated file only when flush is called. flush prints every buffered line without clearing the
 * buffer.
 */
package eltavan.riskEngine.suitabilityEngine.parser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.HashMap;
import java.util.Map;

public class CSVWriter implements CSVWriterI {

	private String filename;
	private PrintWriter writer;
	private String delimiter = ";";
	private int count = 0;
	private Map<Integer, String> lines = new HashMap<Integer, String>();

	public CSVWriter(String filename) throws IOException {
		this(filename, false);
	}

	/**
	 * With append true the file is opened for appending instead of being truncated.
	 */
	public CSVWriter(String filename, boolean append) throws IOException {
		this.filename = filename;
		writer = new PrintWriter(new FileWriter(ValidationsFactory.validator(
				"ENGINES").createValidFile("file_name", filename), append));
	}

	@Override
	public String getDelimiter() {
		return delimiter;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	/**
	 * Fields are joined with a trailing delimiter, so {"a","b"} becomes "a;b;"; the count is
	 * raised before the put, so the first appended row gets key 1. Returns null.
	 */
	private String append(String[] row) throws IOException {
		String rowToWrite = new String();
		for (int i = 0; i < row.length; i++) {
			rowToWrite += row[i] + delimiter;
		}
		count++;
		lines.put(new Integer(count), rowToWrite);
		return null;
	}

	@Override
	public void close() throws IOException {
		writer.close();
	}

	@Override
	public void flush() throws IOException {
		for (int index : lines.keySet()) {
			writer.println(lines.get(index));
		}
		writer.flush();
	}

	@Override
	public void updateLine(int lineNumber, String[] row) {
		String rowToWrite = new String();
		for (int i = 0; i < row.length; i++) {
			rowToWrite += row[i] + delimiter;
		}
		lines.put(new Integer(lineNumber), rowToWrite);
	}

	@Override
	public String appendLine(String[] row) throws IOException {
		return append(row);
	}

}
