package uk.co.ixralin.tini.wap;

/**
 * This is a marker interface that parsed waplets implement.
 */
public interface ParsedWaplet extends TiniWaplet {
}
