/*
 * Entry point that, twenty times, calls WorkflowElement.reset() and then constructs a new
 * Workflow, discarding each instance.
 */
package ever.workflowRepresentation;

/**
 * Class to create random workflows.
 * 
 */
public class RandomWorkflow {

    public static void main(String[] args) {
        System.out.println("Starting creation of random workflows.");
        for (int i = 0; i < 20; i++) {
        	WorkflowElement.reset();
            new Workflow();
        }
    }

}
