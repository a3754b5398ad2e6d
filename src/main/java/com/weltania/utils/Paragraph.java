package com.weltania.utils;

import org.apache.pdfbox.pdmodel.font.PDFont;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A text broken into lines at word breaks, so that no line is wider than the given width when
 * drawn in the given font and size. A single word wider than that stays on a line of its own.
 */
public class Paragraph {

	private final int width;
	private final PDFont font;
	private final int fontSize;
	private final String text;

	public Paragraph(int width, PDFont font, int fontSize, String text) {
		this.width = width;
		this.font = font;
		this.fontSize = fontSize;
		this.text = text;
	}

	public List<String> getLines() throws IOException {
		List<String> lines = new ArrayList<String>();
		String line = "";
		// Splitting on single spaces keeps runs of spaces as empty words, so "a  b" stays "a  b"
		// when it fits.
		for (String word : text.split(" ")) {
			String candidate = line.isEmpty() ? word : line + " " + word;
			// The first word of a line is never measured, so an over-wide word still gets a line.
			// Widths are in 1/1000 font units: 500 units at size 12 give 6.
			if (!line.isEmpty() && font.getStringWidth(candidate) / 1000 * fontSize > width) {
				lines.add(line);
				line = word;
			} else {
				line = candidate;
			}
		}
		// Empty text gives an empty list, not one empty line.
		if (!line.isEmpty()) {
			lines.add(line);
		}
		return lines;
	}
}
