package text;

/**
 * Base of TextUtilsKt.
 */
public abstract class BaseStringsKt {
}
