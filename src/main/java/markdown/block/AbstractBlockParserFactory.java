package markdown.block;

/**
 * Minimal base class for {@link BlockParserFactory} implementations.
 */
public abstract class AbstractBlockParserFactory implements BlockParserFactory {
}
