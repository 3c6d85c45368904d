/*
 * Checked exception thrown when a product name is empty, as SimpleProduct does.
 */
package ever.workflowRepresentation;

public class EmptyProductException extends Exception {
	private static final long serialVersionUID = 1L;

}
