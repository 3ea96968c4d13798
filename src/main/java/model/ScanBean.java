/*
 * Callers check words_result for null before reading it; each entry's words field holds that
 * line's text.
 */
package model;

import java.util.List;

/**
 * The OCR service's answer, read by Gson: one entry per recognised line. words_result is null
 * when the answer is an error.
 */
public class ScanBean {

	public List<WordsResultEntity> words_result;

	public static class WordsResultEntity {
		public String words;
	}
}
