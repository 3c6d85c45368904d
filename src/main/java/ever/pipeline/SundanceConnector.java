package ever.pipeline;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

public class SundanceConnector{

	/**
	 * Writes the shell script runSundance.sh into the working directory and
	 * makes it executable. The script runs the Sundance tools (aslog, then nlp
	 * with -seg and -ext) on singlePrep.txt and moves the aslog output to the
	 * cooking caseframe file.
	 * 
	 * @param d
	 *            value passed to the Sundance tools as the -d option
	 */
	public static void setUpConnector(String d) {
		// Every path is absolute under user.dir, so the script works from any current directory.
		// The order matters: aslog must finish and its output be moved into the cooking data
		// before the two nlp calls run.
		String command = System.getProperty("user.dir")+ "/sundance-v5.1/bin/aslog -d " + d + " -f " + System.getProperty("user.dir")+ "/singlePrep.txt \n"
				+ "mv " + System.getProperty("user.dir") + "/singlePrep.txt.aslog " + System.getProperty("user.dir")  +"/sundance-v5.1/data/cooking/caseframe.cooking.txt\n"
				+ System.getProperty("user.dir")+ "/sundance-v5.1/bin/nlp -d " + d + " -seg -f " + System.getProperty("user.dir")+ "/singlePrep.txt \n"
				+ System.getProperty("user.dir")+ "/sundance-v5.1/bin/nlp -d " + d + " -ext -f "+System.getProperty("user.dir")+"/singlePrep.txt \n" ;
		try {
			System.out.println("Working Directory = "+ System.getProperty("user.dir"));
			FileWriter writer = new FileWriter(System.getProperty("user.dir") + "/runSundance.sh");
			writer.write(command);
			writer.close();
			// FileWriter creates the script without execute permission, and run() executes it
			// directly rather than through a shell, so chmod must be done before this returns.
			Runtime.getRuntime().exec(new String[] {"chmod", "755", System.getProperty("user.dir") + "/runSundance.sh"}).waitFor();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires setUpConnector to have written runSundance.sh. Reading stdout to the end keeps the
	 * script from stalling on a full pipe and returns only once its output closes.
	 */
	public static void run() {
		try {
			Process proc = Runtime.getRuntime().exec(System.getProperty("user.dir") + "/runSundance.sh");
			BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
			String line = null;
			// drain the script's output until it ends
			while ((line = in.readLine()) != null) {
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
