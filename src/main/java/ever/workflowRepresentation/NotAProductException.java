/*
 * Checked exception that carries the rejected text; its toString reports that text followed by "is
 * not a product."
 */
package ever.workflowRepresentation;

public class NotAProductException extends Exception {
	private static final long serialVersionUID = 1L;
	private String name;
	
	public NotAProductException(String name) {
		this.name = name;
	}
	
	@Override
	public String toString() {
		return this.name + " is not a product.";
	}
	
}
