/*
 * Compiles WML markup into a compact binary token stream that is appended to a WAPResponse's
 * responseBuffer. parse reads the WML bytes from the response, writes a four-byte header and runs
 * a byte-by-byte state machine driven by the state field. Each completed tag goes to
 * processElement, which calls startElement, endElement or both, while text collects in
 * characterBuffer and is closed by characters(). A start tag is held in elementBuffer until the
 * next event shows whether it has content, so its tag byte gets the 0x40 bit only when something
 * follows before its end tag. Every writer advances the shared bufferOffset, so tokens land in
 * document order.
 */
package uk.co.ixralin.tini.wap;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * All scanner and staging state lives in instance fields, so one instance must not parse two
 * documents at the same time.
 */
final class WMLCompiler implements SystemProperties {

	/**
	 * Command-line entry point: args[0] is the WML input file and args[1] is the output file. A
	 * missing argument throws an ArrayIndexOutOfBoundsException, which is caught and printed like
	 * any other failure.
	 */
	public static void main(String[] args) {
		try {
			// The response supplies both the stream the WML is written to and the responseBuffer
			// the tokens are appended to.
			WAPRequest request = new WAPRequest(new WAPServer(), (byte) 1);
			WAPResponse response = new WAPResponse(request);
			// The offset is saved before compiling, so the output file gets only the bytes that
			// parse appends, from bo up to the final bufferOffset.
			int bo = response.bufferOffset;
			OutputStream os = response.getOutputStream();
			FileInputStream fis = new FileInputStream(args[0]);
			// Copies the file in chunks sized by available(). The stream is closed before parse
			// runs, and parse then takes its input from getWml().
			while (fis.available() > 0) {
				byte[] in = new byte[fis.available()];
				fis.read(in);
				os.write(in);
			}
			os.close();
			fis.close();
			WMLCompiler compiler = new WMLCompiler(response);
			compiler.parse();
			FileOutputStream fos = new FileOutputStream(args[1]);
			fos.write(response.responseBuffer, bo, response.bufferOffset - bo);
			fos.flush();
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * One parsed attribute. Its value already has entities decoded and any variable references
	 * replaced by the marker sequence from processVariable, so it can contain 0 characters.
	 */
	final class Attribute {
		String name;
		String value;

		Attribute(String n, String v) {
			name = n;
			value = v;
		}
	}

	/**
	 * Sets no response and does not call init, so parse can only be used on instances built with
	 * the WAPResponse constructor.
	 */
	public WMLCompiler() {
	}

	/**
	 * The response is both the input and the output: parse reads the WML from it and appends
	 * tokens at its bufferOffset.
	 */
	public WMLCompiler(WAPResponse resp) {
		wapResponse = resp;
		init();
	}

	private WAPResponse wapResponse;
	/**
	 * Number of text bytes collected since the last flush. Zero means no text is pending, which
	 * both the whitespace rule in parse and characters() test.
	 */
	private int characterBufferOffset;

	public void parse() throws Exception {
		is = new ByteArrayInputStream(wapResponse.getWml().toByteArray());

		dbg("Parsing WML [" + is.available() + " bytes]");

		// Four fixed header bytes are written before any token, so main's output always starts
		// with them.
		wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x01;
		wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x04;
		wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x6A;
		wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x00;

		// Only the per-call scanner state is reset here; the element and character buffer offsets
		// are reset only by init in the constructor.
		state = NOTPARSING;
		isEndElement = false;

		// The loop runs only while bytes remain, so the read at the top never returns -1, though
		// the nested reads inside the cases can.
		while (is.available() > 0) {
			int b = is.read();
			/* Skip control characters; tabs and line breaks within text separate words */
			if (b < 31) {
				// Control bytes below 31 are dropped, except that tab, LF and CR become a space
				// inside text once some text has been collected. So the newline between '</p>' and
				// '<p>' produces no text, while 'a\nb' becomes 'a b'.
				if (state != CDATA || characterBufferOffset == 0 || (b != '\t' && b != '\n' && b != '\r'))
					continue;
				b = ' ';
			}
			switch (state) {
				// Everything before the first '<' is ignored.
				case NOTPARSING: // Find start of element
					if (b == '<')
						state = INELEMENT;
					continue;
				case ELEMENTNAME:
					/* Gather the element name */
					if (b == '/') {
						// In '<br/>' the '/' arrives while the name is 'br', so the element is
						// both an end and an empty element. The byte after '/' is read at once and
						// is expected to be '>'.
						isEndElement = true;
						if (elementName.length() > 0) {
							isEmptyElement = true;
						}
						b = is.read();
					}
					if (b == '>') {
						processElement();
						state = CDATA;
						continue;
					}
					// A space ends the name, but the space itself is still appended below, which
					// is why startElement trims the name before looking it up.
					if (b == ' ')
						state = INELEMENT;
					elementName.append((char) b);
					continue;
                case INELEMENT:
                    // '<!' and '<?' constructs produce no output. For '<!--' the byte after '!' is
                    // consumed and the scan runs to '-->'; otherwise it runs to the next '>'. p
                    // counts how much of the terminator has matched so far, and the scan also
                    // stops at end of input.
                    if(b == '!' || b == '?') {
                        /* Skip comments, declarations and processing instructions */
                        String end = ">";
                        if(b == '!' && is.read() == '-')
                            end = "-->";
                        int p = 0;
                        while(p != end.length()) {
                            int c = is.read();
                            if(c == -1)
                                break;
                            if(end.charAt(p) == c)
                                p++;
                            else
                                p = 0;
                        }
                        // After a skip the state is CDATA and any earlier text run continues. For
                        // example, 'hello<!-- c -->world' ends up as the single run 'helloworld',
                        // because characters() does not reset characterBufferOffset.
                        state = CDATA;
                        continue;
                    }
                    /* Start of element found - get the name */
					if (b == ' ') /* Skip leading spaces */
					    continue;
					// A '/' right after '<' (as in '</p>') marks an end tag with an empty name. A
					// '/' after a name (as in '<br />') marks an empty element. In both cases the
					// next byte is read immediately.
					if (b == '/') {
						isEndElement = true;
						if (elementName.length() > 0) {
							/*
							 * Empty element detected (<br/>)
							 */
							isEmptyElement = true;
						}
						b = is.read();
					}
					if (b == '>') {
						/* End of element */
						processElement();
						state = CDATA;
						continue;
					}
					// With no name yet, this byte starts the tag name. With a name already
					// present, it is the first byte of an attribute name and is handled by falling
					// through into ATTRIBUTENAME.
					if (elementName.length() == 0) {
						state = ELEMENTNAME;
						elementName.append((char) b);
						continue;
					} else {
						state = ATTRIBUTENAME;
						/* Fall through to handle this character */
					}
				case ATTRIBUTENAME:
					/*
					 * Attribute found - get the name, up to but not including =
					 */
					if (b == '=') {
						// The byte after '=' is read and discarded as the opening quote, so a
						// value is expected to follow '=' directly inside double quotes, as in
						// href="x".
						b = is.read(); // Skip "
						state = ATTRIBUTEVALUE;
					} else {
						attributeName.append((char) b);
					}
					break;
				case ATTRIBUTEVALUE:
					/* Found attribute value. Look for end */
					if (b == '$') {
						// processVariable writes the reference into attributeValue and returns the
						// byte that follows it, which is then handled here as usual. '$$' returns
						// '$', which is kept as a literal.
						b = processVariable();
					}
					// Only a double quote closes the value. The finished Attribute is queued for
					// startElement and both builders are cleared. Clearing attributeName also
					// makes variables in later text get the non-URL default in processVariable.
					if (b == '\"') {
						/* Add the attribute to current list */
						attributes.addElement(new Attribute(attributeName.toString(), attributeValue.toString()));
						attributeName.setLength(0);
						attributeValue.setLength(0);
						state = INELEMENT;
						continue;
					}
					// Entity decoding. The mark is set just after '&' so that an unknown name can
					// be rewound: '&nbsp;' keeps '&' and 'nbsp;' is then read again as ordinary
					// bytes. '&#65;' and '&#x41;' both yield 65 ('A'), and '&amp;' yields '&' from
					// the elements table.
					if (b == '&') {
						is.mark(is.available());
						b = is.read();
						if (b == '#') {
							/* possible character value */
							StringBuffer x = new StringBuffer(5);
							while ((b = is.read()) != ';')
								x.append((char) b);
							// A leading 'x' means hexadecimal digits follow, so 'x41' parses '41'
							// in base 16. Anything else is parsed as decimal.
							if (x.charAt(0) == 'x') {
								b = (char) Integer.parseInt(x.toString().substring(1), 16);
							} else {
								b = (char) Integer.parseInt(x.toString());
							}
						} else {
							StringBuffer x = new StringBuffer(5);
							x.append((char) b);
							while ((b = is.read()) != ';')
								x.append((char) b);
							String e = elements.get(x.toString());
							if (e != null) {
								// Only the first character of the table value is used; every value
								// in the table is a single character.
								b = e.charAt(0);
							} else {
								/* Unknown entity: keep it as literal text */
								is.reset();
								b = '&';
							}
						}
					}
					// Stored as a char, so a decoded value above 0xFF still fits here. It is
					// turned into bytes later by getBytes in startElement.
					attributeValue.append((char) b);
					break;
				case CDATA:
					/* Gather CDATA ready for writing out */
					if (b == '$') {
						// processVariable has already written the reference into characterBuffer,
						// and its return value is the next input byte. If that byte is a control
						// byte, or -1 at end of input, it is dropped rather than stored.
						b = processVariable();
						if (b < 32)
							continue;
					}
					// '<' ends the text run. characters() writes out a pending start tag with its
					// content bit and marks the text for writing, but the text stays in
					// characterBuffer.
					if (b == '<') {
						characters();
						state = INELEMENT;
						/* End of CDATA */
						continue;
					}
					// Same entity handling as for attribute values.
					if (b == '&') {
						is.mark(is.available());
						b = is.read();
						if (b == '#') {
							/* possible character value */
							StringBuffer x = new StringBuffer(5);
							while ((b = is.read()) != ';')
								x.append((char) b);
							if (x.charAt(0) == 'x') {
								b = (char) Integer.parseInt(x.toString().substring(1), 16);
							} else {
								b = (char) Integer.parseInt(x.toString());
							}
						} else {
							StringBuffer x = new StringBuffer(5);
							x.append((char) b);
							while ((b = is.read()) != ';')
								x.append((char) b);
							String e = elements.get(x.toString());
							if (e != null) {
								b = e.charAt(0);
							} else {
								/* Unknown entity: keep it as literal text */
								is.reset();
								b = '&';
							}
						}
					}
					// Stored as a single byte, so a numeric reference above 255 keeps only its low
					// eight bits; '&#256;' stores 0. The buffer holds 1400 bytes, and a longer run
					// makes this store throw an ArrayIndexOutOfBoundsException out of parse.
					characterBuffer[characterBufferOffset++] = (byte) b;
					break;
			}
		}
	}

	/**
	 * Called right after a '$' in an attribute value or in text. It reads '$$', '$(name)',
	 * '$(name:escape)' or a bare '$name', writes a marker for the variable into the current
	 * buffer, and returns the first byte after the reference for the caller to handle. That is '-'
	 * for '$user-x', or the byte after ')'.
	 */
	private int processVariable() throws Exception {
		int b = is.read();
		if (b == '$')
			return b;
		byte token = NOESC_VARIABLE;
		StringBuffer varName = new StringBuffer(15);
		StringBuffer escapeType = new StringBuffer(7);
		// Parenthesised form: the name runs up to ':' or ')', and the optional text between ':'
		// and ')' names the escaping.
		if (b == '(') {
			b = is.read(); // Skip (
			while ((b != ')') && (b != ':')) {
				varName.append((char) b);
				b = is.read();
			}
			if (b == ':') {
				b = is.read(); // Skip :
				while (b != ')') {
					escapeType.append((char) b);
					b = is.read();
				}
			}
			b = is.read(); // Skip )
		} else {
			// The ranges accept a-z, '_', 0-9 and A-Z. The first other byte ends the name and is
			// returned.
			while ((b > 0x60 && b < 0x7b) || b == 0x5f || (b > 0x2f && b < 0x3a) || (b > 0x40 && b < 0x5b)) {
				varName.append((char) b);
				b = is.read();
			}
		}
		// Without an explicit suffix, the token depends on the attribute being parsed. The four
		// URL-like names listed get ESCAPE_VARIABLE; anything else gets NOESC_VARIABLE, including
		// text, where attributeName is empty.
		if (escapeType.length() == 0) {
			/*
			* Add ESCAPE/UNESC/NOESC elements to variable based on context
			* (URL-type attributes are escaped, everything else isn't)
			*/
			switch (attributeName.toString().hashCode()) {
				case HASH_HREF:
				case HASH_SRC:
				case HASH_ONENTERBACKWARD:
				case HASH_ONENTERFORWARD:
					token = ESCAPE_VARIABLE;
					break;
				default:
					token = NOESC_VARIABLE;
			}
		} else {
			// An explicit suffix is matched by its hashCode. A suffix matching neither HASH_ESCAPE
			// nor HASH_UNESC, HASH_NOESC included, gives NOESC_VARIABLE.
			switch (escapeType.toString().hashCode()) {
				case HASH_ESCAPE:
					token = ESCAPE_VARIABLE;
					break;
				case HASH_UNESC:
					token = UNESC_VARIABLE;
					break;
				default:
					token = NOESC_VARIABLE;
			}
		}
		// The marker is 0, token, name, 0, 3. It ends the current string with the same 0
		// terminator that follows flushed text, then restarts one with 3, the byte written before
		// text and string values. In attribute values it is stored as chars and converted by
		// getBytes in startElement.
		if (state == ATTRIBUTEVALUE) {
			attributeValue.append((char) 0);
			attributeValue.append((char) token);
			attributeValue.append(varName.toString());
			attributeValue.append((char) 0);
			attributeValue.append((char) 3);
		} else if (state == CDATA) {
			// For '$(x)' in text this stores 0x00, 0x42, 'x', 0x00, 0x03. The 0x03 before and the
			// 0x00 after that are added on flush complete the two string runs around it.
			characterBuffer[characterBufferOffset++] = 0;
			characterBuffer[characterBufferOffset++] = token;
			System.arraycopy(varName.toString().getBytes(), 0, characterBuffer, characterBufferOffset, varName.length());
			characterBufferOffset += varName.length();
			characterBuffer[characterBufferOffset++] = 0;
			characterBuffer[characterBufferOffset++] = 3;
		}
		return b;
	}

	/**
	 * Dispatches a completed tag: '<p ...>' only starts, '</p>' only ends, and '<br/>' both starts
	 * and ends. Afterwards the name, flags and attributes are cleared for the next tag, since
	 * startElement has already consumed the attributes.
	 */
	private void processElement() {
		if (!isEndElement || isEmptyElement) {
			/* Start element */
			startElement();
		}
		if (isEndElement) {
			/* end element */
			endElement();
		}
		/* Reset element state */
		elementName.setLength(0);
		isEndElement = false;
		isEmptyElement = false;
		attributes.removeAllElements();
	}

	/**
	 * Writes out whatever the previous events left pending, then buffers this tag. The order
	 * matters: a pending start tag goes out before pending text. This tag stays in elementBuffer
	 * rather than responseBuffer, because whether it needs the 0x40 content bit is only known when
	 * the next text, element or end tag arrives.
	 */
	private void startElement() {
		/* Deal with new element and/or previous element */
		dbg("StartElement");
		/* If there's something in the element buffer then write it out */
		if (elementBufferOffset != 0) {
			// A start tag still pending at this point is followed by a child element, so it is
			// written with the 0x40 bit set.
			dbg("Writing bytes " + elementBufferOffset);
			elementBuffer[0] = (byte) (elementBuffer[0] | 0x40);
			System.arraycopy(elementBuffer, 0, wapResponse.responseBuffer, wapResponse.bufferOffset, elementBufferOffset);
			wapResponse.bufferOffset += elementBufferOffset;
		}
		elementBufferOffset = 0;
		// The new element counts as empty until characters() or a later flush shows otherwise.
		isElementEmpty = true;
		/* If there was something in the character buffer then write it out */
		if (wasText) {
			// Pending text is written as 0x03, the collected bytes and a 0 terminator, and the
			// buffer then restarts at offset 0.
			dbg("Writing text " + characterBufferOffset);
			wasText = false;
			wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x03;
			System.arraycopy(characterBuffer, 0, wapResponse.responseBuffer, wapResponse.bufferOffset, characterBufferOffset);
			wapResponse.bufferOffset += characterBufferOffset;
			wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0; /* EOS */
			characterBufferOffset = 0;
		}
		/* Write new element to element buffer */
		Byte tagCode = (Byte) tags.get(elementName.toString().trim());
		// A name missing from tags (the lookup is case-sensitive) buffers nothing, so no tag byte
		// or attributes are written for it.
		if (tagCode == null) {
			String tag = elementName.toString();
			dbg("Unknown tag: [" + tag + "] " + tag.length());
			return;
		}
		elementBuffer[0] = tagCode.byteValue();
		elementBufferOffset++;
		// When there are attributes, the 0x80 bit is set on the tag byte and the list is closed by
		// a 0x01 byte. For example, <go href="a"> buffers tag|0x80, HREF, 0x03, 'a', 0x00, 0x01.
		if (attributes.size() > 0) {
			elementBuffer[0] = (byte) (elementBuffer[0] | 0x80);
			int numAttribs = attributes.size();
			for (int i = 0; i < numAttribs; i++) {
				Attribute a = (Attribute) attributes.elementAt(i);
				String n = a.name;
				String v = a.value;
				// Names and values are compared through their String.hashCode() against the HASH_
				// constants, because the switches use int cases.
				int nameHash = n.hashCode();
				int valueHash = v.hashCode();
				boolean arrayCopy = false;
				// Each recognised name writes one attribute byte. Where the value is one of a
				// known set, that byte encodes the name and value together and no string follows;
				// otherwise arrayCopy requests the value as a string.
				switch (nameHash) {
					case HASH_ALIGN :
						switch (valueHash) {
							case HASH_TOP :
								elementBuffer[elementBufferOffset++] = ALIGN_TOP;
								break;
							case HASH_MIDDLE :
								elementBuffer[elementBufferOffset++] = ALIGN_MIDDLE;
								break;
							case HASH_BOTTOM :
								elementBuffer[elementBufferOffset++] = ALIGN_BOTTOM;
								break;
							case HASH_CENTER :
								elementBuffer[elementBufferOffset++] = ALIGN_CENTER;
								break;
							case HASH_LEFT :
								elementBuffer[elementBufferOffset++] = ALIGN_LEFT;
								break;
							case HASH_RIGHT :
								elementBuffer[elementBufferOffset++] = ALIGN_RIGHT;
								break;
							// An align value outside the six known ones is written as the plain
							// ALIGN byte followed by the value string.
							default:
								elementBuffer[elementBufferOffset++] = ALIGN;
								arrayCopy = true;
								break;
						}
						break;
					case HASH_ALT :
						elementBuffer[elementBufferOffset++] = ALT;
						arrayCopy = true;
						break;
					case HASH_CLASS :
						elementBuffer[elementBufferOffset++] = CLASS;
						arrayCopy = true;
						break;
					case HASH_COLUMNS :
						elementBuffer[elementBufferOffset++] = COLUMNS;
						arrayCopy = true;
						break;
					case HASH_CONTENT :
						elementBuffer[elementBufferOffset++] = CONTENT;
						arrayCopy = true;
						break;
					case HASH_DOMAIN :
						elementBuffer[elementBufferOffset++] = DOMAIN;
						arrayCopy = true;
						break;
					case HASH_HTTP_EQUIV :
						elementBuffer[elementBufferOffset++] = HTTP_EQUIV;
						arrayCopy = true;
						break;
					// For this and the other true/false attributes, any value whose hash is not
					// HASH_TRUE gives the false byte.
					case HASH_EMPTYOK :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = EMPTYOK_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = EMPTYOK_FALSE;
								break;
						}
						break;
					case HASH_FORMAT :
						elementBuffer[elementBufferOffset++] = FORMAT;
						arrayCopy = true;
						break;
					case HASH_FORUA :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = FORUA_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = FORUA_FALSE;
								break;
						}
						break;
					case HASH_HEIGHT :
						elementBuffer[elementBufferOffset++] = HEIGHT;
						arrayCopy = true;
						break;
					case HASH_HREF :
						elementBuffer[elementBufferOffset++] = HREF;
						arrayCopy = true;
						break;
					case HASH_HSPACE :
						elementBuffer[elementBufferOffset++] = HSPACE;
						arrayCopy = true;
						break;
					case HASH_ID :
						elementBuffer[elementBufferOffset++] = ID;
						arrayCopy = true;
						break;
					case HASH_IVALUE :
						elementBuffer[elementBufferOffset++] = IVALUE;
						arrayCopy = true;
						break;
					case HASH_INAME :
						elementBuffer[elementBufferOffset++] = INAME;
						arrayCopy = true;
						break;
					case HASH_LABEL :
						elementBuffer[elementBufferOffset++] = LABEL;
						arrayCopy = true;
						break;
					case HASH_LOCALSRC :
						elementBuffer[elementBufferOffset++] = LOCALSRC;
						arrayCopy = true;
						break;
					case HASH_MAXLENGTH :
						elementBuffer[elementBufferOffset++] = MAXLENGTH;
						arrayCopy = true;
						break;
					// Any method value other than the one hashing to HASH_GET is encoded as
					// METHOD_POST.
					case HASH_METHOD :
						switch (valueHash) {
							case HASH_GET :
								elementBuffer[elementBufferOffset++] = METHOD_GET;
								break;
							default:
								elementBuffer[elementBufferOffset++] = METHOD_POST;
								break;
						}
						break;
					case HASH_MODE :
						switch (valueHash) {
							case HASH_WRAP :
								elementBuffer[elementBufferOffset++] = MODE_WRAP;
								break;
							default:
								elementBuffer[elementBufferOffset++] = MODE_NOWRAP;
								break;
						}
						break;
					case HASH_MULTIPLE :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = MULTIPLE_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = MULTIPLE_FALSE;
								break;
						}
						break;
					case HASH_NAME :
						elementBuffer[elementBufferOffset++] = NAME;
						arrayCopy = true;
						break;
					case HASH_NEWCONTEXT :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = NEWCONTEXT_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = NEWCONTEXT_FALSE;
								break;
						}
						break;
					case HASH_ONPICK :
						elementBuffer[elementBufferOffset++] = ONPICK;
						arrayCopy = true;
						break;
					case HASH_ONENTERFORWARD :
						elementBuffer[elementBufferOffset++] = ONENTERFORWARD;
						arrayCopy = true;
						break;
					case HASH_ONENTERBACKWARD :
						elementBuffer[elementBufferOffset++] = ONENTERBACKWARD;
						arrayCopy = true;
						break;
					case HASH_ONTIMER :
						elementBuffer[elementBufferOffset++] = ONTIMER;
						arrayCopy = true;
						break;
					case HASH_OPTIONAL :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = OPTIONAL_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = OPTIONAL_FALSE;
								break;
						}
						break;
					case HASH_PATH :
						elementBuffer[elementBufferOffset++] = PATH;
						arrayCopy = true;
						break;
					case HASH_SCHEME :
						elementBuffer[elementBufferOffset++] = SCHEME;
						arrayCopy = true;
						break;
					case HASH_SENDREFERER :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = SENDREFERER_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = SENDREFERER_FALSE;
								break;
						}
						break;
					case HASH_SIZE :
						elementBuffer[elementBufferOffset++] = SIZE;
						arrayCopy = true;
						break;
					case HASH_SRC :
						elementBuffer[elementBufferOffset++] = SRC;
						arrayCopy = true;
						break;
					case HASH_ORDERED :
						switch (valueHash) {
							case HASH_TRUE :
								elementBuffer[elementBufferOffset++] = ORDERED_TRUE;
								break;
							default:
								elementBuffer[elementBufferOffset++] = ORDERED_FALSE;
								break;
						}
						break;
					case HASH_TABINDEX :
						elementBuffer[elementBufferOffset++] = TABINDEX;
						arrayCopy = true;
						break;
					case HASH_TITLE :
						elementBuffer[elementBufferOffset++] = TITLE;
						arrayCopy = true;
						break;
					// Recognised type values become a single combined byte. Any other value falls
					// back to TYPE followed by the value string.
					case HASH_TYPE :
						switch (valueHash) {
							case HASH_ACCEPT :
								elementBuffer[elementBufferOffset++] = TYPE_ACCEPT;
								break;
							case HASH_DELETE :
								elementBuffer[elementBufferOffset++] = TYPE_DELETE;
								break;
							case HASH_HELP :
								elementBuffer[elementBufferOffset++] = TYPE_HELP;
								break;
							case HASH_PASSWORD :
								elementBuffer[elementBufferOffset++] = TYPE_PASSWORD;
								break;
							case HASH_ONPICK :
								elementBuffer[elementBufferOffset++] = TYPE_ONPICK;
								break;
							case HASH_ONENTERFORWARD :
								elementBuffer[elementBufferOffset++] = TYPE_ONENTERFORWARD;
								break;
							case HASH_ONENTERBACKWARD :
								elementBuffer[elementBufferOffset++] = TYPE_ONENTERBACKWARD;
								break;
							case HASH_ONTIMER :
								elementBuffer[elementBufferOffset++] = TYPE_ONTIMER;
								break;
							case HASH_OPTIONS :
								elementBuffer[elementBufferOffset++] = TYPE_OPTIONS;
								break;
							case HASH_PREV :
								elementBuffer[elementBufferOffset++] = TYPE_PREV;
								break;
							case HASH_RESET :
								elementBuffer[elementBufferOffset++] = TYPE_RESET;
								break;
							case HASH_TEXT :
								elementBuffer[elementBufferOffset++] = TYPE_TEXT;
								break;
							default:
								elementBuffer[elementBufferOffset++] = TYPE;
								arrayCopy = true;
								break;
						}
						break;
					case HASH_VALUE :
						elementBuffer[elementBufferOffset++] = VALUE;
						arrayCopy = true;
						break;
					case HASH_VSPACE :
						elementBuffer[elementBufferOffset++] = VSPACE;
						arrayCopy = true;
						break;
					case HASH_WIDTH :
						elementBuffer[elementBufferOffset++] = WIDTH;
						arrayCopy = true;
						break;
					// An unrecognised attribute name is reported on standard output and adds no
					// bytes, though the 0x80 bit and the closing 0x01 are still written.
					default:
						System.out.println("Unknown element: " + n + " (" + nameHash + ")");
				}
				// String values are written as 0x03, then the value's bytes, then 0x00. The copy
				// length is v.length(), the character count of the value.
				if(arrayCopy) {
				    elementBuffer[elementBufferOffset++] = 0x03;
				    System.arraycopy(v.getBytes(), 0, elementBuffer, elementBufferOffset, v.length());
				    elementBufferOffset += v.length();
				    elementBuffer[elementBufferOffset++] = 0x00;
				}
			}
			elementBuffer[elementBufferOffset++] = 0x01;
		}
	}

	/**
	 * Closes the current element. If its start tag is still buffered with no content, it is
	 * written exactly as buffered, with no 0x40 bit and no 0x01, so '<br/>' or '<p></p>' yields
	 * only the tag byte and any attributes. Otherwise pending text goes first and 0x01 follows:
	 * '<p>hi</p>' gives p|0x40, 0x03, 'h', 'i', 0x00, 0x01.
	 */
	private void endElement() {
		/* Flush element on end if empty element */
		if (isElementEmpty && elementBufferOffset > 0) {
			System.arraycopy(elementBuffer, 0, wapResponse.responseBuffer, wapResponse.bufferOffset, elementBufferOffset);
			wapResponse.bufferOffset += elementBufferOffset;
			elementBufferOffset = 0;
			isElementEmpty = false;
			return;
		}
		/* Write character buffer if it contains text */
		if (wasText) {
			wasText = false;
			wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x03;
			System.arraycopy(characterBuffer, 0, wapResponse.responseBuffer, wapResponse.bufferOffset, characterBufferOffset);
			wapResponse.bufferOffset += characterBufferOffset;
			wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0; /* EOS */
			characterBufferOffset = 0;
		}
		wapResponse.responseBuffer[wapResponse.bufferOffset++] = 0x01;
		dbg("EndElement");
		// The flag is shared by all nesting levels, so clearing it here makes the parent's end tag
		// take the 0x01 path.
		isElementEmpty = false;
	}

	/**
	 * Called when '<' ends a text run. With no collected text it does nothing, so gaps made only
	 * of dropped control bytes leave no trace. Otherwise a still-buffered start tag is written
	 * with the 0x40 bit, because this text is its content.
	 */
	private void characters() {
		if (characterBufferOffset == 0)
			return;
		/* If the element buffer isn't empty then write it to response */
		if (elementBufferOffset != 0 && elementBufferOffset > 0) {
			elementBuffer[0] = (byte) (elementBuffer[0] | 0x40);
			System.arraycopy(elementBuffer, 0, wapResponse.responseBuffer, wapResponse.bufferOffset, elementBufferOffset);
			wapResponse.bufferOffset += elementBufferOffset;
			elementBufferOffset = 0;
		}
		/* Text is written out by the next startElement/endElement */
		isElementEmpty = false;
		// The text itself stays in characterBuffer, with characterBufferOffset unchanged, until
		// startElement or endElement writes it out.
		wasText = true;
	}

	/**
	 * Starts with both staging buffers empty; it is called only from the WAPResponse constructor.
	 */
	private void init() {
		elementBufferOffset = 0;
		characterBufferOffset = 0;
	}

	/**
	 * Debug output goes through WAPUtils.debug, passing this compiler as the source.
	 */
	private void dbg(String msg) {
		WAPUtils.debug(this, msg);
	}

	/**
	 * Maps element names to tag bytes; filled in the static block and read by startElement.
	 */
	private static final Hashtable<String, Byte> tags = new Hashtable<String, Byte>();
	/**
	 * Maps entity names, without '&' and ';', to replacement text; only the first character of
	 * each value is used.
	 */
	private static final Hashtable<String, String> elements = new Hashtable<String, String>();

	/* Buffer for character data */
	private final byte[] characterBuffer = new byte[1400];
	/**
	 * Length of the start tag held in elementBuffer. A nonzero value means a start tag is waiting
	 * to learn whether it has content.
	 */
	private int elementBufferOffset;
	/**
	 * 250 bytes must hold the tag byte, every attribute byte and value string, and the closing
	 * 0x01 of one start tag.
	 */
	private final byte[] elementBuffer = new byte[250];
	/**
	 * Current scanner state, one of the byte constants NOTPARSING through CDATA.
	 */
	private byte state;
	private int lastElement;
	/**
	 * Set by characters() when a text run is complete, and cleared when startElement or endElement
	 * writes the text out.
	 */
	private boolean wasText;
	/**
	 * isEndElement and isEmptyElement describe the tag being parsed and are reset in
	 * processElement. isElementEmpty tracks whether the most recently buffered start tag has had
	 * any content.
	 */
	private boolean isEndElement, isEmptyElement, isElementEmpty;
	/**
	 * Stream over the WML bytes, created anew by each parse call. Its mark and reset are used to
	 * rewind unknown entities.
	 */
	private InputStream is;
	/**
	 * Attributes of the tag being parsed, in source order; startElement consumes them.
	 */
	private final Vector<Attribute> attributes = new Vector<Attribute>(10);
	private final StringBuffer elementName = new StringBuffer(20);
	private final StringBuffer attributeName = new StringBuffer(20);
	private final StringBuffer attributeValue = new StringBuffer(100);

	/**
	 * Each constant is one attribute byte written into elementBuffer. Constants with a value
	 * suffix, such as METHOD_GET, encode the attribute and its value together, so no string
	 * follows them. The plain ones are followed by 0x03, the value bytes and 0x00.
	 */
	private static final int ACCEPT_CHARSET = 0x05;
	private static final int ACCESSKEY = 0x5e;
	private static final int ALIGN = 0x52;
	private static final int ALIGN_BOTTOM = 0x06;
	private static final int ALIGN_CENTER = 0x07;
	private static final int ALIGN_LEFT = 0x08;
	private static final int ALIGN_MIDDLE = 0x09;
	private static final int ALIGN_RIGHT = 0x0a;
	private static final int ALIGN_TOP = 0x0b;
	private static final int ALT = 0x0c;
	private static final int CACHE_CONTROL_NO_CACHE = 0x64;
	private static final int CLASS = 0x54;
	private static final int COLUMNS = 0x53;
	private static final int CONTENT = 0x0d;
	private static final int CONTENT_APPLICATION_VND = 0x5c;
	private static final int DOMAIN = 0x0f;
	private static final int EMPTYOK_FALSE = 0x10;
	private static final int EMPTYOK_TRUE = 0x11;
	private static final int ENCTYPE = 0x5f;
	private static final int ENCTYPEFORMURLENC = 0x60;
	private static final int ENCTYPEMULTIPART = 0x61;
	/* Variable tokens: escaped, unescaped, no escaping */
	private static final int ESCAPE_VARIABLE = 0x40;
	private static final int FORMAT = 0x12;
	private static final int FORUA_FALSE = 0x56;
	private static final int FORUA_TRUE = 0x57;
	private static final int HEIGHT = 0x13;
	private static final int HREF = 0x4a;
	private static final int HREF_HTTP = 0x4b;
	private static final int HREF_HTTPS = 0x4c;
	private static final int HSPACE = 0x14;
	private static final int HTTP_EQUIV = 0x5a;
	private static final int HTTP_EQUIV_CONTENT_TYPE = 0x5b;
	private static final int HTTP_EQUIV_EXPIRES = 0x5d;
	private static final int ID = 0x55;
	private static final int IVALUE = 0x15;
	private static final int INAME = 0x16;
	private static final int LABEL = 0x18;
	private static final int LOCALSRC = 0x19;
	private static final int MAXLENGTH = 0x1a;
	private static final int METHOD_GET = 0x1b;
	private static final int METHOD_POST = 0x1c;
	private static final int MODE_NOWRAP = 0x1d;
	private static final int MODE_WRAP = 0x1e;
	private static final int MULTIPLE_FALSE = 0x1f;
	private static final int MULTIPLE_TRUE = 0x20;
	private static final int NAME = 0x21;
	private static final int NEWCONTEXT_FALSE = 0x22;
	private static final int NEWCONTEXT_TRUE = 0x23;
	private static final int NOESC_VARIABLE = 0x42;
	private static final int ONENTERBACKWARD = 0x25;
	private static final int ONENTERFORWARD = 0x26;
	private static final int ONPICK = 0x24;
	private static final int ONTIMER = 0x27;
	private static final int OPTIONAL_FALSE = 0x28;
	private static final int OPTIONAL_TRUE = 0x29;
	private static final int PATH = 0x2a;
	private static final int PRE = 0x1b;
	private static final int SCHEME = 0x2e;
	private static final int SENDREFERER_FALSE = 0x2f;
	private static final int SENDREFERER_TRUE = 0x30;
	private static final int SIZE = 0x31;
	private static final int SRC = 0x32;
	private static final int SRC_HTTP = 0x58;
	private static final int SRC_HTTPS = 0x59;
	private static final int ORDERED_TRUE = 0x33;
	private static final int ORDERED_FALSE = 0x34;
	private static final int TABINDEX = 0x35;
	private static final int TITLE = 0x36;
	private static final int TYPE = 0x37;
	private static final int TYPE_ACCEPT = 0x38;
	private static final int TYPE_DELETE = 0x39;
	private static final int TYPE_HELP = 0x3a;
	private static final int TYPE_PASSWORD = 0x3b;
	private static final int TYPE_ONPICK = 0x3c;
	private static final int TYPE_ONENTERBACKWARD = 0x3d;
	private static final int TYPE_ONENTERFORWARD = 0x3e;
	private static final int TYPE_ONTIMER = 0x3f;
	private static final int TYPE_OPTIONS = 0x45;
	private static final int TYPE_PREV = 0x46;
	private static final int TYPE_RESET = 0x47;
	private static final int TYPE_TEXT = 0x48;
	private static final int TYPE_VND_DOT = 0x49;
	private static final int UNESC_VARIABLE = 0x41;
	private static final int VALUE = 0x4d;
	private static final int VSPACE = 0x4e;
	private static final int WIDTH = 0x4f;

	/* Precalculated hashcodes for attributes */
	private static final int HASH_ACCEPT_CHARSET = 124285319;
	/**
	 * Each constant must equal String.hashCode() of the name or value it stands for, or the
	 * switches in startElement and processVariable will not match. Adding or respelling one means
	 * recomputing it.
	 */
	private static final int HASH_ACCESSKEY = -2115027333;
	private static final int HASH_ALIGN = 92903173;
	private static final int HASH_BOTTOM = -1383228885;
	private static final int HASH_CENTER = -1364013995;
	private static final int HASH_LEFT = 3317767;
	private static final int HASH_MIDDLE = -1074341483;
	private static final int HASH_RIGHT = 108511772;
	private static final int HASH_TOP = 115029;
	private static final int HASH_ALT = 96681;
	private static final int HASH_CLASS = 94742904;
	private static final int HASH_COLUMNS = 949721053;
	private static final int HASH_CONTENT = 951530617;
	private static final int HASH_APPLICATION_VND = 795178038;
	private static final int HASH_DOMAIN = -1326197564;
	private static final int HASH_EMPTYOK = -1623821335;
	private static final int HASH_FALSE = 97196323;
	private static final int HASH_TRUE = 3569038;
	private static final int HASH_ENCTYPE = -1607197932;
	private static final int HASH_ENCTYPE_W = -1485569826;
	private static final int HASH_ENCTYPE_M = -655019664;
	private static final int HASH_FORMAT = -1268779017;
	private static final int HASH_FORUA = 97619221;
	private static final int HASH_HEIGHT = -1221029593;
	private static final int HASH_HREF = 3211051;
	private static final int HASH_HTTP = 1242606098;
	private static final int HASH_HTTPS = -132207921;
	private static final int HASH_HSPACE = -1207897698;
	private static final int HASH_HTTP_EQUIV = -165085519;
	private static final int HASH_CONTENT_TYPE = 949037134;
	private static final int HASH_EXPIRES = 355417876;
	private static final int HASH_ID = 3355;
	private static final int HASH_IVALUE = -1176933720;
	private static final int HASH_INAME = 100343412;
	private static final int HASH_LABEL = 102727412;
	private static final int HASH_LOCALSRC = 1900815001;
	private static final int HASH_MAXLENGTH = 124732746;
	private static final int HASH_METHOD = -1077554975;
	private static final int HASH_GET = 102230;
	private static final int HASH_POST = 3446944;
	private static final int HASH_MODE = 3357091;
	private static final int HASH_NOWRAP = -1039592053;
	private static final int HASH_WRAP = 3657802;
	private static final int HASH_MULTIPLE = 653829648;
	private static final int HASH_NAME = 3373707;
	private static final int HASH_NEWCONTEXT = -118392817;
	private static final int HASH_ONPICK = -1012103552;
	private static final int HASH_OPTIONAL = -79017120;
	private static final int HASH_PATH = 3433509;
	private static final int HASH_SCHEME = -907987547;
	private static final int HASH_SENDREFERER = -843054939;
	private static final int HASH_SIZE = 3530753;
	private static final int HASH_SRC = 114148;
	private static final int HASH_ORDERED = -1207109523;
	private static final int HASH_TABINDEX = -897917347;
	private static final int HASH_TITLE = 110371416;
	private static final int HASH_TYPE = 3575610;
	private static final int HASH_ACCEPT = -1423461112;
	private static final int HASH_DELETE = -1335458389;
	private static final int HASH_HELP = 3198785;
	private static final int HASH_PASSWORD = 1216985755;
	private static final int HASH_ONENTERBACKWARD = -922407108;
	private static final int HASH_ONENTERFORWARD = -1190993844;
	private static final int HASH_ONTIMER = -1306735418;
	private static final int HASH_OPTIONS = -1249474914;
	private static final int HASH_PREV = 3449395;
	private static final int HASH_RESET = 108404047;
	private static final int HASH_TEXT = 3556653;
	private static final int HASH_VALUE = 111972721;
	private static final int HASH_VSPACE = -807089584;
	private static final int HASH_WIDTH = 113126854;
	private static final int HASH_ESCAPE = -1294172031;
	private static final int HASH_UNESC = 111429692;
	private static final int HASH_NOESC = 104994836;

	/**
	 * Scanner states for parse. INELEMENT covers the byte after '<' and the gaps between
	 * attributes; CDATA covers the text between tags.
	 */
	private static final byte NOTPARSING = 0;
	private static final byte ELEMENTNAME = 1;
	private static final byte INELEMENT = 2;
	private static final byte ATTRIBUTENAME = 3;
	private static final byte ATTRIBUTEVALUE = 4;
	private static final byte CDATA = 5;

	static {
		// Tag bytes keyed by exact element name. startElement trims the name before the lookup,
		// but case must still match.
		tags.put("a", new Byte((byte) 0x1c));
		tags.put("anchor", new Byte((byte) 0x22));
		tags.put("access", new Byte((byte) 0x23));
		tags.put("b", new Byte((byte) 0x24));
		tags.put("big", new Byte((byte) 0x25));
		tags.put("br", new Byte((byte) 0x26));
		tags.put("card", new Byte((byte) 0x27));
		tags.put("do", new Byte((byte) 0x28));
		tags.put("em", new Byte((byte) 0x29));
		tags.put("fieldset", new Byte((byte) 0x2a));
		tags.put("go", new Byte((byte) 0x2b));
		tags.put("head", new Byte((byte) 0x2c));
		tags.put("i", new Byte((byte) 0x2d));
		tags.put("img", new Byte((byte) 0x2e));
		tags.put("input", new Byte((byte) 0x2f));
		tags.put("meta", new Byte((byte) 0x30));
		tags.put("noop", new Byte((byte) 0x31));
		tags.put("p", new Byte((byte) 0x20));
		tags.put("postfield", new Byte((byte) 0x21));
		tags.put("prev", new Byte((byte) 0x32));
		tags.put("onevent", new Byte((byte) 0x33));
		tags.put("optgroup", new Byte((byte) 0x34));
		tags.put("option", new Byte((byte) 0x35));
		tags.put("refresh", new Byte((byte) 0x36));
		tags.put("select", new Byte((byte) 0x37));
		tags.put("setvar", new Byte((byte) 0x3E));
		tags.put("small", new Byte((byte) 0x38));
		tags.put("strong", new Byte((byte) 0x39));
		tags.put("table", new Byte((byte) 0x1f));
		tags.put("td", new Byte((byte) 0x1d));
		tags.put("template", new Byte((byte) 0x3b));
		tags.put("timer", new Byte((byte) 0x3c));
		tags.put("tr", new Byte((byte) 0x1e));
		tags.put("u", new Byte((byte) 0x3d));
		tags.put("wml", new Byte((byte) 0x3f));

		// The five named entities decoded in parse. Numeric references are handled separately, and
		// any other name is kept literally.
		elements.put("amp", "&");
		elements.put("quot", "\"");
		elements.put("lt", "<");
		elements.put("gt", ">");
		elements.put("apos", "'");
	}
}
