package coma;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * Writes text to a file, each piece after one tab per indentation level. At level 0 nothing goes
 * before the text, so the XML declaration can stay first in the file.
 */
public class IndentFileWriter {

	private FileWriter writer;
	
	private int indentLevel = 0;

	public IndentFileWriter(File file) throws IOException {
		writer = new FileWriter(file, StandardCharsets.UTF_8);
	}

	public void write(String text) throws IOException {
		for (int i = 0; i < indentLevel; i++)
			writer.write('\t');
		writer.write(text);
	}

	public void indentInc() {
		indentLevel++;
	}

	public void indentDec() {
		indentLevel--;
	}

	public void close() throws IOException {
		writer.close();
	}
}
