package ever.pipeline;

/**
 * Empty Pipeline-Step-group
 */
public class EmptyGroupException extends Exception 
{
}
