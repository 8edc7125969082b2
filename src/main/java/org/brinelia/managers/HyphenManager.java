/*
 * Hyphenation by local rules: hyphenateWord scans each position in the word and asks canBreak
 * whether the current piece may end there. canBreak requires both the piece before the break and
 * the text after it, up to the next hyphen, to pass syllable, and then applies the letter-pair
 * rules. When hyphenation is off in the settings, the word comes back whole as a single piece.
 */
package org.brinelia.managers;

import java.util.ArrayList;
import java.util.List;

/**
 * Splits a word into the pieces a line may break between, by a plain syllable rule: after a
 * hyphen, before a consonant that stands between two vowels (ho-tel), between two consonants
 * that follow a vowel (hap-pen) and after й, ь or ъ before a consonant. Every piece keeps a vowel
 * and two letters.
 */
public class HyphenManager {

	private static final String VOWELS = "aeiouyäöüàáâèéêìíîòóôùúûаеёиоуыэюяіїє";

	/**
	 * Letters that never start a piece.
	 */
	private static final String NO_START = "йьъ";

	private static final String[] DIGRAPHS = { "ch", "ck", "gh", "ph", "sh", "th", "wh" };

	private static HyphenManager instance;

	public static HyphenManager getInstance() {
		if (instance == null) {
			instance = new HyphenManager();
		}
		return instance;
	}

	/**
	 * The word's pieces in order; the whole word alone when it can't be broken or hyphenation is
	 * off in the settings.
	 */
	public List<String> hyphenateWord(String word) throws Exception {
		List<String> pieces = new ArrayList<String>();
		if (SettingsManager.instance.getSettings().hyphenation) {
			int from = 0;
			// i runs from 2 to length minus 2, so no break leaves fewer than two characters before
			// or after it.
			for (int i = 2; i < word.length() - 1; i++) {
				if (canBreak(word, from, i)) {
					pieces.add(word.substring(from, i));
					from = i;
				}
			}
			// Whatever follows the last break becomes the final piece.
			word = word.substring(from);
		}
		pieces.add(word);
		return pieces;
	}

	/**
	 * Whether the piece started at from may end before index i.
	 */
	private boolean canBreak(String word, int from, int i) {
		char a = Character.toLowerCase(word.charAt(i - 1));
		char b = Character.toLowerCase(word.charAt(i));
		int hyphen = word.indexOf('-', i);
		// The right side is checked only up to the next hyphen, because a break will happen at
		// that hyphen anyway.
		if (!syllable(word, from, i) || !syllable(word, i, hyphen == -1 ? word.length() : hyphen)) {
			return false;
		}
		if (a == '-') {
			return true;
		}
		if (!Character.isLetter(a) || !Character.isLetter(b) || NO_START.indexOf(b) != -1) {
			return false;
		}
		if (NO_START.indexOf(a) != -1) {
			return !isVowel(b);
		}
		if (isVowel(a)) {
			// Vowel, consonant, vowel: the break goes before the consonant. For "hotel" at i 2,
			// the letters are 'o', 't' and then 'e', giving "ho" and "tel". For "make", "ke" fails
			// syllable because its final e is silent, so the word stays whole.
			return !isVowel(b) && isVowel(Character.toLowerCase(word.charAt(i + 1)));
		}
		// Two consonants after a vowel: the break goes between them. For "happen" at i 3, "pp"
		// follows 'a' and is no digraph, giving "hap" and "pen".
		if (isVowel(b) || i - 2 < from || !isVowel(Character.toLowerCase(word.charAt(i - 2)))) {
			return false;
		}
		String pair = "" + a + b;
		for (String digraph : DIGRAPHS) {
			if (digraph.equals(pair)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Whether the text holds at least two letters and a vowel; a word's final "e" is silent and
	 * counts as none.
	 */
	private boolean syllable(String word, int from, int to) {
		int letters = 0;
		boolean vowel = false;
		for (int i = from; i < to; i++) {
			char c = Character.toLowerCase(word.charAt(i));
			if (Character.isLetter(c)) {
				letters++;
				// An 'e' followed only by non-word characters up to the end of the word does not
				// count as a vowel.
				vowel |= isVowel(c) && !(c == 'e' && word.substring(i + 1).matches("\\W*"));
			}
		}
		return letters >= 2 && vowel;
	}

	private boolean isVowel(char c) {
		return VOWELS.indexOf(c) != -1;
	}
}
