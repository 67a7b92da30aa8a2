/*
 * Prints Java source lines that declare private static final int constants, each set to the
 * String.hashCode of a fixed string. The strings are WML attribute names, attribute values such as
 * alignment words, methods and booleans, plus a few header names, content types and URL prefixes.
 * Output goes to standard output in the order written, formatted as declarations ready to paste
 * into a class. String.hashCode is specified as s[0]*31^(n-1) + ... + s[n-1] in int arithmetic, so
 * each value is the same on every JVM and only needs computing once here.
 */
package uk.co.ixralin.tini.wap.dev;

public final class HashCodeGenerator {

	/**
	 * Takes no arguments and reads no input; each println emits one complete declaration line,
	 * indented four spaces and ending in a semicolon.
	 */
	public static final void main(String[] args) {


        // Hyphens and other punctuation count as ordinary characters in the hash, so
        // "accept-charset" and "acceptcharset" give different values.
        System.out.println("    private static final int HASH_ACCEPT_CHARSET = " + "accept-charset".hashCode() + ";");
        System.out.println("    private static final int HASH_ACCESSKEY = " + "accesskey".hashCode() + ";");
        System.out.println("    private static final int HASH_ALIGN = " + "align".hashCode() + ";");
        System.out.println("    private static final int HASH_BOTTOM = " + "bottom".hashCode() + ";");
        System.out.println("    private static final int HASH_CENTER = " + "center".hashCode() + ";");
        System.out.println("    private static final int HASH_LEFT = " + "left".hashCode() + ";");
        System.out.println("    private static final int HASH_MIDDLE = " + "middle".hashCode() + ";");
        System.out.println("    private static final int HASH_RIGHT = " + "right".hashCode() + ";");
        // Worked example: "top" is 116*31*31 + 111*31 + 112 = 111476 + 3441 + 112 = 115029.
        System.out.println("    private static final int HASH_TOP = " + "top".hashCode() + ";");
        System.out.println("    private static final int HASH_ALT = " + "alt".hashCode() + ";");
        System.out.println("    private static final int HASH_CLASS = " + "class".hashCode() + ";");
        System.out.println("    private static final int HASH_COLUMNS = " + "columns".hashCode() + ";");
        System.out.println("    private static final int HASH_CONTENT = " + "content".hashCode() + ";");
        // The hash covers the whole text including ";charset=", so this constant matches only that
        // exact text, not the bare content type or one with a value after the equals sign.
        System.out.println("    private static final int HASH_APPLICATION_VND = " + "application/vnd.wap.wmlc;charset=".hashCode() + ";");
        System.out.println("    private static final int HASH_DOMAIN = " + "domain".hashCode() + ";");
        System.out.println("    private static final int HASH_EMPTYOK = " + "emptyok".hashCode() + ";");
        System.out.println("    private static final int HASH_FALSE = " + "false".hashCode() + ";");
        System.out.println("    private static final int HASH_TRUE = " + "true".hashCode() + ";");
        System.out.println("    private static final int HASH_ENCTYPE = " + "enctype".hashCode() + ";");
        // Long strings overflow int while hashing and wrap around, so the printed value may be
        // negative; any comparison must use the same int result, not a widened or unsigned one.
        System.out.println("    private static final int HASH_ENCTYPE_W = " + "application/x-www-form-urlencoded".hashCode() + ";");
        System.out.println("    private static final int HASH_ENCTYPE_M = " + "multipart/form-data".hashCode() + ";");
        System.out.println("    private static final int HASH_FORMAT = " + "format".hashCode() + ";");
        System.out.println("    private static final int HASH_FORUA = " + "forua".hashCode() + ";");
        System.out.println("    private static final int HASH_HEIGHT = " + "height".hashCode() + ";");
        System.out.println("    private static final int HASH_HREF = " + "href".hashCode() + ";");
        // The scheme prefixes include "://", so they match only those exact seven- and
        // eight-character texts, not the bare words.
        System.out.println("    private static final int HASH_HTTP = " + "http://".hashCode() + ";");
        System.out.println("    private static final int HASH_HTTPS = " + "https://".hashCode() + ";");
        System.out.println("    private static final int HASH_HSPACE = " + "hspace".hashCode() + ";");
        System.out.println("    private static final int HASH_HTTP_EQUIV = " + "http-equiv".hashCode() + ";");
        // Case counts: "Content-Type" and "content-type" hash differently, so text must be in this
        // exact case before its hash is looked up.
        System.out.println("    private static final int HASH_CONTENT_TYPE = " + "Content-Type".hashCode() + ";");
        System.out.println("    private static final int HASH_EXPIRES = " + "Expires".hashCode() + ";");
        // Two-character example: "id" is 105*31 + 100 = 3355.
        System.out.println("    private static final int HASH_ID = " + "id".hashCode() + ";");
        System.out.println("    private static final int HASH_IVALUE = " + "ivalue".hashCode() + ";");
        System.out.println("    private static final int HASH_INAME = " + "iname".hashCode() + ";");
        System.out.println("    private static final int HASH_LABEL = " + "label".hashCode() + ";");
        System.out.println("    private static final int HASH_LOCALSRC = " + "localsrc".hashCode() + ";");
        System.out.println("    private static final int HASH_MAXLENGTH = " + "maxlength".hashCode() + ";");
        System.out.println("    private static final int HASH_METHOD = " + "method".hashCode() + ";");
        // Equal hashes don't prove equal strings, since different texts can share a value;
        // matching on these constants alone accepts any such collision as a hit.
        System.out.println("    private static final int HASH_GET = " + "get".hashCode() + ";");
        System.out.println("    private static final int HASH_POST = " + "post".hashCode() + ";");
        System.out.println("    private static final int HASH_MODE = " + "mode".hashCode() + ";");
        System.out.println("    private static final int HASH_NOWRAP = " + "nowrap".hashCode() + ";");
        System.out.println("    private static final int HASH_WRAP = " + "wrap".hashCode() + ";");
        System.out.println("    private static final int HASH_MULTIPLE = " + "multiple".hashCode() + ";");
        System.out.println("    private static final int HASH_NAME = " + "name".hashCode() + ";");
        System.out.println("    private static final int HASH_NEWCONTEXT = " + "newcontext".hashCode() + ";");
        System.out.println("    private static final int HASH_ONPICK = " + "onpick".hashCode() + ";");
        System.out.println("    private static final int HASH_OPTIONAL = " + "optional".hashCode() + ";");
        System.out.println("    private static final int HASH_PATH = " + "path".hashCode() + ";");
        System.out.println("    private static final int HASH_SCHEME = " + "scheme".hashCode() + ";");
        System.out.println("    private static final int HASH_SENDREFERER = " + "sendreferer".hashCode() + ";");
        // Adding a string means adding a line here and copying the printed declaration; the
        // constant names are typed by hand and nothing checks them against the hashed text.
        System.out.println("    private static final int HASH_SIZE = " + "size".hashCode() + ";");
        System.out.println("    private static final int HASH_SRC = " + "src".hashCode() + ";");
        System.out.println("    private static final int HASH_ORDERED = " + "ordered".hashCode() + ";");
        System.out.println("    private static final int HASH_TABINDEX = " + "tabindex".hashCode() + ";");
        System.out.println("    private static final int HASH_TITLE = " + "title".hashCode() + ";");
        System.out.println("    private static final int HASH_TYPE = " + "type".hashCode() + ";");
        System.out.println("    private static final int HASH_ACCEPT = " + "accept".hashCode() + ";");
        System.out.println("    private static final int HASH_DELETE = " + "delete".hashCode() + ";");
        System.out.println("    private static final int HASH_HELP = " + "help".hashCode() + ";");
        System.out.println("    private static final int HASH_PASSWORD = " + "password".hashCode() + ";");
        System.out.println("    private static final int HASH_ONENTERBACKWARD = " + "onenterbackward".hashCode() + ";");
        System.out.println("    private static final int HASH_ONENTERFORWARD = " + "onenterforward".hashCode() + ";");
        System.out.println("    private static final int HASH_ONTIMER = " + "ontimer".hashCode() + ";");
        System.out.println("    private static final int HASH_OPTIONS = " + "options".hashCode() + ";");
        System.out.println("    private static final int HASH_PREV = " + "prev".hashCode() + ";");
        System.out.println("    private static final int HASH_RESET = " + "reset".hashCode() + ";");
        System.out.println("    private static final int HASH_TEXT = " + "text".hashCode() + ";");
        System.out.println("    private static final int HASH_VALUE = " + "value".hashCode() + ";");
        System.out.println("    private static final int HASH_VSPACE = " + "vspace".hashCode() + ";");
        System.out.println("    private static final int HASH_WIDTH = " + "width".hashCode() + ";");
        System.out.println("    private static final int HASH_ESCAPE = " + "escape".hashCode() + ";");
        System.out.println("    private static final int HASH_UNESC = " + "unesc".hashCode() + ";");
        System.out.println("    private static final int HASH_NOESC = " + "noesc".hashCode() + ";");
        

    }
}
