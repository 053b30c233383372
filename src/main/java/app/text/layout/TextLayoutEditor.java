package app.text.layout;

import app.text.nodes.TextNode;

/**
 * Edits a text layout: it copies a range between two text nodes, reports the start and end
 * characters and the length, and compares two cursors.
 */
public interface TextLayoutEditor {
    void copyRange(TextNode line, TextNode line2, int n);
    
    char getStart();
    
    int getLength();
    
    char getEnd();
    
    int compareRange(TextCursor point, TextCursor point2);
}
