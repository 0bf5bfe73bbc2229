/*
 * Parses a markup string into a tree of nodes, each with a tag name, attributes, and either
 * trimmed text or child nodes. parse resets the static read position and parseSource skips leading
 * declarations before parseElement descends recursively, each call reading a start tag,
 * attributes, content and the matching end tag. All input passes through nextChar with a
 * one-character pushback, and the position is static, so every node of one parse reads the same
 * cursor. Syntax errors throw the shared parseError, which parse turns into a null result.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public final class MarkupNode {
   /**
    * One preallocated exception thrown for every syntax error and caught in parse.
    */
   private static final IllegalArgumentException parseError = new IllegalArgumentException();
   private static final String[] markerStrings = new String[]{"<a href=", "<a href =", "</a>", "<go href=", "<go href =", "</>", "</go>"};
   public final Hashtable attributes;
   /**
    * One character of lookahead returned by the next nextChar; 0 means empty.
    */
   private char pushback;
   public final Vector children;
   /**
    * Trimmed element text; stays empty when the element has children.
    */
   public String text;
   public String tagName;
   private String source;
   /**
    * Static cursor into source shared by the root and every child node.
    */
   private static int position;

   private MarkupNode() {
      this.attributes = new Hashtable();
      this.children = new Vector();
   }

   public final String getAttribute(String name) {
      return (String)this.attributes.get(name);
   }

   /**
    * Skips any number of leading "<!" or "<?" declarations, then parses the first element into
    * this node.
    */
   private void parseSource(String source) throws IOException {
      this.tagName = null;
      this.text = "";
      this.attributes.clear();
      this.children.removeAllElements();
      this.pushback = 0;
      this.source = source;

      while(true) {
         if(this.skipWhitespace() != '<') {
            throw parseError;
         }

         char ch;
         // Anything other than '!' or '?' is the first letter of the root tag name, so it is
         // pushed back for readName.
         if((ch = this.nextChar()) != '!' && ch != '?') {
            this.pushback = ch;
            this.parseElement(this);
            return;
         }

         this.skipDeclaration(0);
      }
   }

   /**
    * Returns the root node or null on a syntax error.
    */
   public static MarkupNode parse(String source) throws IOException {
      position = 0;
      MarkupNode root = new MarkupNode();

      try {
         root.parseSource(source);
         return root;
      } catch (IllegalArgumentException e) {
         e.printStackTrace();
         return null;
      }
   }

   private void readName(StringBuffer buffer) throws IOException {
      char ch;
      // Accepts letters, digits, '_', '.', ':', '-' and any char above '~'; the first other char
      // is pushed back.
      while((ch = this.nextChar()) >= 65 && ch <= 90 || ch >= 97 && ch <= 122 || ch >= 48 && ch <= 57 || ch == 95 || ch == 46 || ch == 58 || ch == 45 || ch > 126 || ch == 8212) {
         buffer.append(ch);
      }

      this.pushback = ch;
   }

   /**
    * Returns, already consumed, the first character that is not a tab, newline, carriage return or
    * space.
    */
   private char skipWhitespace() throws IOException {
      char ch;
      while((ch = this.nextChar()) == 9 || ch == 10 || ch == 13 || ch == 32) {
         ;
      }

      return ch;
   }

   // like skipWhitespace, but keeps the skipped blanks (except '\r') in the buffer
   private char skipWhitespaceKeep(StringBuffer buffer) throws IOException {
      while(true) {
         char ch = this.nextChar();
         if(ch == 9 || ch == 10 || ch == 32) {
            buffer.append(ch);
         } else if(ch != 13) {
            return ch;
         }
      }
   }

   /**
    * The value may open with ', " or a right double quote and ends at the same char; '&' sequences
    * go through readEntity.
    */
   private void readQuotedValue(StringBuffer buffer) throws IOException {
      char quote;
      if((quote = this.nextChar()) != 39 && quote != 34 && quote != 8221) {
         throw parseError;
      } else {
         char ch;
         while((ch = this.nextChar()) != quote) {
            if(ch == 38) {
               this.readEntity(buffer);
            } else {
               buffer.append(ch);
            }
         }
      }
   }

   /**
    * Collects text. With no endTag it stops at the first '<'; otherwise only at "</" followed by
    * endTag. In both cases the '<' is consumed and the char after it is pushed back.
    */
   private void readContent(StringBuffer buffer, String endTag) throws IOException {
      while(true) {
         char ch;
         if((ch = this.nextChar()) == '<') {
            char next = this.nextChar();
            if(endTag == null) {
               this.pushback = next;
               return;
            }

            if(next == '/') {
               // look ahead at the closing tag name without consuming it
               StringBuffer closing = new StringBuffer();
               char peek;
               // Scans source directly from position so the cursor does not move.
               for(int i = position; (peek = this.source.charAt(i)) != '>'; ++i) {
                  closing.append(peek);
               }

               if(closing.toString().equals(endTag)) {
                  this.pushback = next;
                  return;
               }
            }

            // A '<' that does not begin the end tag is kept as literal text.
            buffer.append('<');
            this.pushback = next;
         } else if(ch == '&') {
            // Only numeric references starting "&#" are decoded; for any other '&' the ampersand
            // is dropped and the following chars stay as text.
            char next = this.nextChar();
            this.pushback = next;
            if(next == '#') {
               this.readEntity(buffer);
            }
         } else {
            buffer.append(ch);
         }
      }
   }

   private void skipComment() throws IOException {
      // Ends at the first two dashes in a row (hyphen or em dash), which must then be followed by
      // '>'.
      int dashes = 2;

      while(dashes > 0) {
         char ch;
         if((ch = this.nextChar()) != 45 && ch != 8212) {
            dashes = 2;
         } else {
            --dashes;
         }
      }

      if(this.nextChar() != 62) {
         throw parseError;
      }
   }

   /**
    * Skips a "<!" or "<?" construct by counting nested '<' and '>' until balanced; '>' inside
    * quotes or square brackets does not count, as in an internal DOCTYPE subset.
    */
   private void skipDeclaration(int bracketDepth) throws IOException {
      int angleDepth = 1;
      char quote = 0;
      if(bracketDepth == 0) {
         char ch;
         if((ch = this.nextChar()) == '[') {
            ++bracketDepth;
         } else if(ch == '-' || ch == '\u2014') {
            char next;
            if((next = this.nextChar()) == '[') {
               ++bracketDepth;
            } else if(next == ']') {
               --bracketDepth;
            } else if(next == '-' || next == '\u2014') {
               this.skipComment();
               return;
            }
         }
      }

      while(angleDepth > 0) {
         char ch = this.nextChar();
         if(quote == 0) {
            if(ch != '"' && ch != '\'' && ch != '\u201d') {
               if(bracketDepth <= 0) {
                  if(ch == '<') {
                     ++angleDepth;
                  } else if(ch == '>') {
                     --angleDepth;
                  }
               }
            } else {
               quote = ch;
            }

            if(ch == '[') {
               ++bracketDepth;
            } else if(ch == ']') {
               --bracketDepth;
            }
         } else if(ch == quote) {
            quote = 0;
         }
      }
   }

   /**
    * Consumes chars while they match and returns false at the first mismatch, leaving the cursor
    * after it.
    */
   private boolean matchesString(String expected) throws IOException {
      int length = expected.length();

      for(int i = 0; i < length; ++i) {
         if(this.nextChar() != expected.charAt(i)) {
            return false;
         }
      }

      return true;
   }

   private char nextChar() throws IOException {
      // A pending pushback is served first and cleared.
      if(this.pushback != 0) {
         char ch = this.pushback;
         this.pushback = 0;
         return ch;
      }

      char ch = this.source.charAt(position);
      ++position;
      if(ch < 0) {
         throw parseError;
      }

      if(ch == 10) {
         return '\n';
      }

      return ch;
   }

   /**
    * Reads one element into node: name, name="value" attributes, then either text or child
    * elements, then "</name>". Text and children cannot be mixed, since text must be followed by
    * the closing tag.
    */
   private void parseElement(MarkupNode node) throws IOException {
      StringBuffer buffer = new StringBuffer();
      this.readName(buffer);
      String name = buffer.toString();
      node.tagName = name;

      char ch;
      while((ch = this.skipWhitespace()) != '>' && ch != '/') {
         buffer.setLength(0);
         this.pushback = ch;
         this.readName(buffer);
         String attributeName = buffer.toString();
         // Blanks around '=' are allowed, but the '=' itself is required.
         if(this.skipWhitespace() != '=') {
            this.ensureBuffered();
            throw parseError;
         }

         this.pushback = this.skipWhitespace();
         buffer.setLength(0);
         this.readQuotedValue(buffer);
         node.attributes.put(attributeName, buffer.toString());
      }

      if(ch == '/') {
         // self-closing element
         if(this.nextChar() != '>') {
            this.ensureBuffered();
            throw parseError;
         }

         return;
      }

      buffer.setLength(0);
      char next;
      content: {
         // Blanks right after '>' are kept in buffer in case they are part of the text.
         if((next = this.skipWhitespaceKeep(buffer)) == '<') {
            do {
               if((next = this.nextChar()) != '!') {
                  // a child element or the closing tag follows
                  buffer.setLength(0);
                  if(next == '/') {
                     this.pushback = next;
                  }

                  break content;
               }

               if((next = this.skipWhitespaceKeep(buffer)) == '-') {
                  this.nextChar();
                  this.skipComment();
                  // Text after the comment is pushed back below and read as the element's text.
                  next = this.skipWhitespaceKeep(buffer);
               }
            } while(next == '<');

            // Text after a comment is read up to the next '<' with no end-tag check.
            this.pushback = next;
            this.readContent(buffer, (String)null);
         } else {
            // Text starting straight after '>' runs to "</name", so a stray '<' inside it stays
            // literal.
            this.pushback = next;
            this.readContent(buffer, name);
         }
      }

      if(buffer.length() == 0) {
         // next holds the char after a '<'; '/' marks this element's end, "!--" a comment, and
         // anything else the first char of a child's name.
         for(; next != '/'; next = this.nextChar()) {
            if(next == '!') {
               char dash;
               if(((dash = this.nextChar()) == '-' || dash == '\u2014') && ((dash = this.nextChar()) == '-' || dash == '\u2014')) {
                  this.skipComment();
               }
            } else {
               this.pushback = next;
               MarkupNode child = new MarkupNode();
               this.parseElement(child);
               node.children.addElement(child);
            }

            // Every child or comment must be followed, after blanks, by another '<'.
            if(this.skipWhitespace() != '<') {
               this.ensureBuffered();
               throw parseError;
            }
         }

         this.pushback = next;
      } else {
         node.text = buffer.toString().trim();
      }

      // Both paths leave '/' pending, so the end tag's name and '>' are checked next.
      if(this.nextChar() != '/') {
         this.ensureBuffered();
         throw parseError;
      }

      this.pushback = this.skipWhitespace();
      if(!this.matchesString(name)) {
         this.ensureBuffered();
         throw parseError;
      }

      if(this.skipWhitespace() != '>') {
         this.ensureBuffered();
         throw parseError;
      }
   }

   /**
    * Reads up to ';'. "quot" gives '"', "#x41" is parsed as hex and "#65" as decimal, both giving
    * 'A'.
    */
   private void readEntity(StringBuffer buffer) throws IOException {
      StringBuffer name = new StringBuffer();

      char ch;
      while((ch = this.nextChar()) != 59) {
         name.append(ch);
      }

      String entity = name.toString();
      if(entity.equals("quot")) {
         buffer.append('\"');
      } else if(entity.charAt(0) == 35) {
         char value;
         try {
            if(entity.charAt(1) == 120) {
               value = (char)Integer.parseInt(entity.substring(2), 16);
            } else {
               value = (char)Integer.parseInt(entity.substring(1), 10);
            }
         } catch (NumberFormatException e) {
            throw parseError;
         }

         buffer.append(value);
      } else {
         // other entities are dropped and the ';' is pushed back
         this.pushback = ch;
      }
   }

   // has no effect
   private void ensureBuffered() {
      if(this.source.length() - position >= 10) {
         return;
      }

      this.source.length();
   }
}
