/*
 * Checked exception whose toString always returns a fixed message saying that a string holds no
 * suitable numeric value.
 */
package ever.pipeline;

public class NoNumericValueException extends Exception{
	
	@Override
	public String toString() {
		return "There is no suitable NumericValue in this String";
	}
}
