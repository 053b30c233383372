package app.text.layout;

/**
 * A position in text that reports its index and length, and whether it is empty or valid.
 */
public interface TextCursor {
    boolean isEmpty();
    
    int getIndex();
    
    boolean isValid();
    
    int length();
}
