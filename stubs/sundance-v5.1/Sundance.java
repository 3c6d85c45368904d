/*
 * STAND-IN for the Sundance 5.1 shallow parser and its AutoSlog case-frame generator (University
 * of Utah), which cannot be had here. It is not Sundance: it is a small parser of imperative
 * cooking text with a lexicon of its own, written from what the pipeline's readers (CaseLoader,
 * Sentence, Clause, CaseFrame) take in. bin/aslog and bin/nlp run it with java in source-file mode.
 *
 *   aslog -d D -f F       writes the verb/object and verb/preposition patterns of F to F.aslog
 *   nlp -d D -seg -f F    writes the sentences of F, split into segments, to F's name with .sundance
 *   nlp -d D -ext -f F    writes the case frames of F whose pattern stands in data/D/caseframe.D.txt
 *                         to F's name with .cases
 */

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Sundance {

	private static final Set<String> VERBS = words("add arrange bake beat blend boil bring brown chill chop "
			+ "combine cook cool cover cream crush cut dice discard dissolve drain drizzle dust fill flip fold fry "
			+ "garnish grate grease grill halve heat knead let marinate mash melt mince mix peel place pour "
			+ "preheat press put reduce remove reserve rinse roast roll saute season serve set shake sift simmer "
			+ "slice soak spoon spread sprinkle squeeze steam stir strain stuff taste toast top toss transfer trim "
			+ "turn use wash whip whisk wrap");
	private static final Set<String> BE = words("am is are was were be");
	private static final Set<String> ARTICLES = words("a an the some each every your this that these those any another");
	private static final Set<String> PREPOSITIONS = words("in into on onto with over under to for from of at by about "
			+ "through without across around between until");
	private static final Set<String> CONJUNCTIONS = words("and or but");
	private static final Set<String> SUBORDINATORS = words("while if when once as after before");
	private static final Set<String> ADVERBS = words("meanwhile then frequently occasionally constantly thoroughly "
			+ "alternately gently well slowly quickly immediately together again also just still");
	private static final Set<String> NEGATIONS = words("not don't never");
	private static final Set<String> PRONOUNS = words("you it them they");
	private static final String FRAME_LINE = "-----------------------------------------------";
	private static final String SENTENCE_LINE = "**********************************************";

	private static Set<String> words(String list) {
		return new HashSet<String>(Arrays.asList(list.split(" ")));
	}

	/** One bracket line of a segment: the word as written and its info. */
	private static class Word {
		String text;
		String info;

		Word(String text, String info) {
			this.text = text;
			this.info = info;
		}
	}

	private static class Segment {
		String header;
		List<Word> words = new ArrayList<Word>();
		String verb;
		String prep;
		boolean negated;

		Segment(String header) {
			this.header = header;
		}

		String text() {
			StringBuilder out = new StringBuilder();
			for (Word w : words) {
				out.append(out.length() == 0 ? "" : " ").append(w.text);
			}
			return out.toString();
		}
	}

	/** A case frame found in a sentence; its key names the pattern in the dictionary. */
	private static class Frame {
		String type;
		String trigger;
		String prep;
		boolean negated;
		String extraction;

		String key() {
			return type + " " + trigger + " " + (prep == null ? "-" : prep);
		}
	}

	private static class Parse {
		String original;
		List<String> tokens = new ArrayList<String>();
		List<Segment> segments = new ArrayList<Segment>();
		List<Frame> frames = new ArrayList<Frame>();
	}

	public static void main(String[] args) throws IOException {
		String tool = args[0];
		Path home = Paths.get(args[1]);
		String domain = null;
		String file = null;
		String mode = null;
		for (int i = 2; i < args.length; i++) {
			if (args[i].equals("-d")) {
				domain = args[++i];
			} else if (args[i].equals("-f")) {
				file = args[++i];
			} else {
				mode = args[i];
			}
		}
		if (domain == null || file == null || (tool.equals("nlp") && mode == null)) {
			System.err.println("usage: aslog -d DOMAIN -f FILE | nlp -d DOMAIN (-seg|-ext) -f FILE");
			System.exit(1);
		}
		Path in = Paths.get(file);
		List<Parse> parses = parseText(new String(Files.readAllBytes(in), StandardCharsets.UTF_8));
		String base = in.getFileName().toString().replaceFirst("\\.txt$", "");
		Path dictionary = home.resolve("data").resolve(domain).resolve("caseframe." + domain + ".txt");
		if (tool.equals("aslog")) {
			Files.write(Paths.get(file + ".aslog"), aslog(parses).getBytes(StandardCharsets.UTF_8));
		} else if (mode.equals("-seg")) {
			Files.write(in.resolveSibling(base + ".sundance"), segments(parses).getBytes(StandardCharsets.UTF_8));
		} else if (mode.equals("-ext")) {
			Map<String, String> names = new LinkedHashMap<String, String>();
			if (Files.exists(dictionary)) {
				for (String line : Files.readAllLines(dictionary, StandardCharsets.UTF_8)) {
					String[] parts = line.trim().split(" ");
					if (parts.length == 4) {
						names.put(parts[0] + " " + parts[1] + " " + parts[2], parts[3]);
					}
				}
			}
			String out = extractions(parses, names, "Case frames extracted from " + in + " with " + dictionary);
			Files.write(in.resolveSibling(base + ".cases"), out.getBytes(StandardCharsets.UTF_8));
		}
	}

	/** Sentences end at ".", ";", "!" or "?" before white space or the end of the text. */
	static List<Parse> parseText(String text) {
		List<Parse> out = new ArrayList<Parse>();
		for (String sentence : text.trim().split("(?<=[.;!?])\\s+")) {
			if (sentence.trim().length() > 0) {
				out.add(parseSentence(sentence.trim()));
			}
		}
		return out;
	}

	private static String root(String w) {
		if (w.endsWith("ing") && w.length() > 4) {
			String stem = w.substring(0, w.length() - 3);
			boolean doubled = stem.length() > 2 && stem.charAt(stem.length() - 1) == stem.charAt(stem.length() - 2);
			if (VERBS.contains(stem)) {
				return stem;
			}
			if (VERBS.contains(stem + "e")) {
				return stem + "e";
			}
			return doubled ? stem.substring(0, stem.length() - 1) : stem;
		}
		if (w.endsWith("ies") && w.length() > 4) {
			return w.substring(0, w.length() - 3) + "y";
		}
		if (w.matches(".+(oes|ches|shes|xes|sses)")) {
			return w.substring(0, w.length() - 2);
		}
		if (w.endsWith("s") && !w.endsWith("ss") && !w.endsWith("us") && w.length() > 3) {
			return w.substring(0, w.length() - 1);
		}
		return w;
	}

	private static boolean isWord(String token) {
		return Character.isLetterOrDigit(token.charAt(0));
	}

	private static boolean isIng(String w) {
		return w.endsWith("ing") && w.length() > 4;
	}

	private static boolean isNumber(String w) {
		return Character.isDigit(w.charAt(0));
	}

	/** A word that can go on a noun phrase after a comma or a conjunction. */
	private static boolean isNounWord(String w) {
		return !VERBS.contains(w) && !isIng(w) && !BE.contains(w) && !ADVERBS.contains(w)
				&& !PREPOSITIONS.contains(w) && !CONJUNCTIONS.contains(w) && !SUBORDINATORS.contains(w)
				&& !NEGATIONS.contains(w) && !w.equals("do");
	}

	private static String nounInfo(String w) {
		if (ARTICLES.contains(w)) {
			return "(LEX)(ART)";
		}
		if (isNumber(w)) {
			return "(LEX)(NUM)";
		}
		if (PRONOUNS.contains(w)) {
			return "(LEX)(PRON)";
		}
		String root = root(w);
		return "(root: " + root + ") (MOR)(N " + (root.equals(w) ? "SINGULAR" : "PLURAL") + ")";
	}

	/**
	 * Splits one sentence into segments. A verb is a word of the verb lexicon where a clause can
	 * start (the beginning, after a comma, a conjunction, an adverb or a negation), or any unknown
	 * word at the beginning or after a negation. The noun phrase right after a verb is its direct
	 * object; a noun phrase after a preposition is that preposition's object.
	 */
	static Parse parseSentence(String sentence) {
		Parse p = new Parse();
		p.original = sentence;
		Matcher m = Pattern.compile("[0-9]+(?:[./][0-9]+)*|[\\p{L}0-9_'\\-]+|\\S").matcher(sentence);
		while (m.find()) {
			p.tokens.add(m.group());
		}
		if (p.tokens.size() > 0 && p.tokens.get(p.tokens.size() - 1).matches("[.;!?]")) {
			p.tokens.remove(p.tokens.size() - 1);
		}
		Segment np = null;
		String lastVerb = null;
		boolean lastVerbNegated = false;
		boolean negated = false;
		boolean strongSlot = true;
		boolean weakSlot = false;
		for (int i = 0; i < p.tokens.size(); i++) {
			String t = p.tokens.get(i);
			String w = t.toLowerCase();
			String next = i + 1 < p.tokens.size() ? p.tokens.get(i + 1).toLowerCase() : "";
			Segment previous = p.segments.isEmpty() ? null : p.segments.get(p.segments.size() - 1);
			if (!isWord(t)) {
				if (t.equals(",") && np != null && next.length() > 0 && isWord(next) && isNounWord(next)) {
					np.words.add(new Word(">COMMA", "(LEX)(COMMA)"));
					continue;
				}
				np = close(p, np, lastVerb, lastVerbNegated);
				weakSlot = t.equals(",") || t.equals(":");
				continue;
			}
			if (NEGATIONS.contains(w) || (w.equals("do") && next.equals("not"))) {
				np = close(p, np, lastVerb, lastVerbNegated);
				add(p, "ADVP SEGMENT:", new Word(t, "(LEX)(NEG)"));
				negated = true;
				strongSlot = true;
				continue;
			}
			if (CONJUNCTIONS.contains(w)) {
				if (np != null && isNounWord(next)) {
					np.words.add(new Word(t, "(LEX)(CONJ)"));
					continue;
				}
				np = close(p, np, lastVerb, lastVerbNegated);
				add(p, "CONJ SEGMENT:", new Word(t, "(LEX)(CONJ)"));
				weakSlot = true;
				continue;
			}
			if (SUBORDINATORS.contains(w)) {
				np = close(p, np, lastVerb, lastVerbNegated);
				add(p, "CONJ SEGMENT:", new Word(t, "(LEX)(SUBCONJ)"));
				lastVerb = null;
				strongSlot = false;
				weakSlot = false;
				continue;
			}
			if (BE.contains(w)) {
				np = close(p, np, lastVerb, lastVerbNegated);
				String tense = w.equals("be") ? "BASE" : w.startsWith("w") ? "PAST" : "PRESENT";
				Segment vp = add(p, "VP SEGMENT (ACTIVE_VERB):", new Word(t, "(root: be) (MOR)(V " + tense + ")"));
				if (isIng(next)) {
					vp.words.add(new Word(p.tokens.get(++i), "(root: " + root(next) + ") (MOR)(V PARTICIPLE)"));
				}
				lastVerb = null;
				strongSlot = false;
				weakSlot = false;
				continue;
			}
			if (ADVERBS.contains(w) || (np == null && w.endsWith("ly") && w.length() > 5)) {
				np = close(p, np, lastVerb, lastVerbNegated);
				add(p, "ADVP SEGMENT:", new Word(t, "(LEX)(ADV)"));
				continue;
			}
			if (PREPOSITIONS.contains(w)) {
				np = close(p, np, lastVerb, lastVerbNegated);
				add(p, "PP SEGMENT (PREP):", new Word(t, "(LEX)(PREP)"));
				strongSlot = false;
				weakSlot = false;
				continue;
			}
			boolean unknown = isNounWord(w) && !ARTICLES.contains(w) && !PRONOUNS.contains(w) && !isNumber(w);
			if (np == null && ((VERBS.contains(w) && (strongSlot || weakSlot)) || (strongSlot && unknown))) {
				Segment vp = add(p, "VP SEGMENT (ACTIVE_VERB):", new Word(t, "(root: " + w + ") (MOR)(V BASE)"));
				vp.verb = t.toUpperCase();
				vp.negated = negated;
				lastVerb = vp.verb;
				lastVerbNegated = negated;
				negated = false;
				strongSlot = false;
				weakSlot = false;
				continue;
			}
			if (np == null) {
				boolean afterPrep = previous != null && previous.header.startsWith("PP");
				if (isIng(w) && !afterPrep) {
					np = add(p, "NP SEGMENT:", new Word(t, "(root: " + root(w) + ") (INF-MOR)(GER)"));
					lastVerb = null;
				} else {
					boolean dobj = previous != null && previous.verb != null;
					np = add(p, dobj ? "NP SEGMENT (DOBJ):" : "NP SEGMENT:", new Word(t, nounInfo(w)));
					if (dobj) {
						np.verb = previous.verb;
						np.negated = previous.negated;
					} else if (afterPrep) {
						np.prep = previous.words.get(0).text.toUpperCase();
					}
				}
			} else {
				np.words.add(new Word(t, nounInfo(w)));
			}
			strongSlot = false;
			weakSlot = false;
			if (PRONOUNS.contains(w)) {
				np = close(p, np, lastVerb, lastVerbNegated);
				weakSlot = true;
			}
		}
		close(p, np, lastVerb, lastVerbNegated);
		return p;
	}

	private static Segment add(Parse p, String header, Word first) {
		Segment seg = new Segment(header);
		seg.words.add(first);
		p.segments.add(seg);
		return seg;
	}

	/**
	 * A finished noun phrase gives a frame when it is a direct object or a verb's prepositional
	 * object. Returns null, the noun phrase that is open afterwards.
	 */
	private static Segment close(Parse p, Segment np, String lastVerb, boolean lastVerbNegated) {
		if (np == null) {
			return null;
		}
		Frame f = new Frame();
		f.extraction = np.text();
		if (np.verb != null) {
			f.type = "ActVp_<dobj>";
			f.trigger = np.verb;
			f.negated = np.negated;
		} else if (np.prep != null && lastVerb != null) {
			f.type = "ActVp_Prep_<NP>";
			f.trigger = lastVerb;
			f.prep = np.prep;
			f.negated = lastVerbNegated;
		} else {
			return null;
		}
		p.frames.add(f);
		return null;
	}

	/** The dictionary: one pattern a line, "type TRIGGER PREP name", numbered in order of finding. */
	static String aslog(List<Parse> parses) {
		Map<String, String> names = new LinkedHashMap<String, String>();
		for (Parse p : parses) {
			for (Frame f : p.frames) {
				if (!names.containsKey(f.key())) {
					names.put(f.key(), f.trigger + "_" + (names.size() + 1));
				}
			}
		}
		StringBuilder out = new StringBuilder();
		for (Map.Entry<String, String> e : names.entrySet()) {
			out.append(e.getKey()).append(" ").append(e.getValue()).append("\n");
		}
		return out.toString();
	}

	static String segments(List<Parse> parses) {
		StringBuilder out = new StringBuilder();
		for (Parse p : parses) {
			out.append("Original : ").append(p.original).append("\n");
			out.append("PreProc  : ").append(String.join(" ", p.tokens)).append(" <EOS>\n");
			out.append("CLAUSE:\n");
			for (Segment seg : p.segments) {
				out.append(seg.header).append("\n");
				for (Word w : seg.words) {
					out.append("   [").append(w.text).append(" ").append(w.info).append("]\n");
				}
				out.append("\n");
			}
		}
		return out.toString();
	}

	static String extractions(List<Parse> parses, Map<String, String> names, String header) {
		StringBuilder out = new StringBuilder(header).append("\n");
		for (Parse p : parses) {
			out.append(SENTENCE_LINE).append("\n");
			out.append("Sentence: ").append(p.original).append("\n");
			int n = 0;
			for (Frame f : p.frames) {
				if (!names.containsKey(f.key())) {
					continue;
				}
				String slot = f.prep == null ? "DOBJ_Extraction" : "PP(" + f.prep + ")_Extraction";
				out.append(FRAME_LINE).append("\n");
				out.append("Extraction ").append(++n).append("\n");
				out.append("CaseFrame: ").append(f.type).append(": ").append(names.get(f.key())).append("\n");
				out.append("Negated: ").append(f.negated).append("\n");
				out.append("Trigger: (").append(f.trigger).append(")\n");
				out.append(slot).append(" = \"").append(f.extraction).append("\"\n");
			}
		}
		return out.toString();
	}
}
