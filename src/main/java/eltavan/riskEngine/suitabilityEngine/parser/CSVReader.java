/*
 * Holds a whole delimited text source in memory, one entry per line keyed by its zero-based index,
 * read from either an input stream or a file path passed through the "ENGINES" validator. Both
 * constructors and setFilename go through initReader, which clears the map, closes any previous
 * reader and reads everything at once, so getLine and size never touch the source afterwards. The
 * delimiter is only stored and returned.
 */
package eltavan.riskEngine.suitabilityEngine.parser;

import it.eltavan.utility.validation.ValidationsFactory;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class CSVReader implements CSVReaderI {
	private static final Logger logger = Logger.getLogger(CSVReader.class);

	private InputStream stream;
	private String filename;

	private BufferedReader reader;
	private String delimiter;
	private Map<Integer, String> lines = new HashMap<Integer, String>();

	public CSVReader(String filename, String delimiter) throws IOException {
		this.filename = filename;
		this.delimiter = delimiter;
		initReader();
	}

	public CSVReader(InputStream stream, String delimiter) throws IOException {
		this.stream = stream;
		this.delimiter = delimiter;
		initReader();
	}

	private void initReader() throws IOException {
		lines.clear();
		if (reader != null) {
			reader.close();
		}
		// A stream wins over a filename when both are set; setFilename clears the stream so that a
		// reload reads the new file.
		if (stream != null) {
			reader = new BufferedReader(new InputStreamReader(stream));
		} else if (filename != null) {
			reader = new BufferedReader(new FileReader(ValidationsFactory
					.validator("ENGINES").createValidFile("file_name", filename)));
		}
		if (reader != null) {
			String line;
			int count = 0;
			while ((line = reader.readLine()) != null) {
				// Keys start at 0, so the first line is getLine(0); an empty source leaves size()
				// at 0.
				lines.put(new Integer(count), line);
				count++;
			}
		} else {
			throw new IOException("No such file or directory: " + filename);
		}
	}

	@Override
	public void close() throws IOException {
		reader.close();
	}

	@Override
	public String getDelimiter() {
		return delimiter;
	}

	@Override
	public String getFilename() {
		return filename;
	}

	@Override
	public String getLine(int lineNumber) {
		return lines.get(new Integer(lineNumber));
	}

	@Override
	public void setFilename(String filename) {
		this.filename = filename;
		this.stream = null;
		try {
			initReader();
		} catch (IOException e) {
			logger.error(e);
			// The interface method declares no IOException, so read failures surface as an
			// unchecked exception here.
			throw new IllegalArgumentException("Cannot read file: " + filename, e);
		}
	}

	@Override
	public int size() {
		if (lines == null) {
			return 0;
		}
		return lines.size();
	}
	
	public Map<Integer, String> getLines() {
		return lines;
	}
}
