/*
 * Parses one case-frame block, split on the platform line separator, into its fields. The first
 * line is skipped. The second gives type and name as its second and third colon-separated parts,
 * the third a negation flag, and the fourth a trigger with parentheses removed. The fifth is an
 * objectType=value line whose quoted parts give ex and, when present, sem. A missing line or part
 * makes the constructor throw.
 */
package ever.pipeline;

import java.io.Serializable;
import java.util.Scanner;
import java.util.regex.Pattern;

public class CaseFrame implements Serializable {

	private static final long serialVersionUID = 3L;
	private static String ls = System.getProperty("line.separator");

	private String name;
	private String type;
	private boolean neg;
	private String trigger;
	private String objectType;
	private String ex;
	private String sem;
	private String ppType;

	public CaseFrame(String in) {
		// number, name, negativ, trigger
		Scanner sc = new Scanner(in);
		sc.useDelimiter(ls);
		sc.next();
		
		String[] oneLine = sc.next().split(":");
		type = oneLine[1].trim();
		name = oneLine[2].trim();
		neg = Boolean.parseBoolean(sc.next().split(":")[1].trim());
		trigger = sc.next().split(":")[1].trim();
		//Clean triggers
		trigger = trigger.replaceAll(Pattern.quote("("), "");
		trigger = trigger.replaceAll(Pattern.quote(")"), "");
		
		oneLine = sc.next().split("=");
		objectType = oneLine[0].trim();
		String[] split2;
		// Ex
		ex = oneLine[1].split("\"")[1].trim();
		ex = cleanValue(ex);
		// E.g. for a value of ` "flour" FOOD`, splitting on the quote gives [" ", "flour", "
		// FOOD"], so ex is flour and sem is FOOD; with no text after the closing quote, sem stays
		// null.
		if (oneLine.length > 1
				&& (split2 = oneLine[1].split("\"")).length > 2)
			// Sem
			sem = split2[2].trim();
		// ppType is set only for this frame type; e.g. an objectType of PP(with)_Extraction gives
		// a ppType of with.
		if (type.equals("ActVp_Prep_<NP>")){
			ppType = objectType.replace(")_Extraction", "");
			ppType = ppType.replace("PP(", "");
		}
	}

	public String getName() {
		return name;
	}

	public boolean isNeg() {
		return neg;
	}

	public String getTrigger() {
		return trigger;
	}



	public String getType() {
		return type;
	}

	public String getEx() {
		return ex;
	}

	public String getSem() {
		return sem;
	}

	public String getPpType() {
		return ppType;
	}

	private String cleanValue(String in){
		String out = "";
		out = in.replace("&&", "");

		return out;
	}
}
