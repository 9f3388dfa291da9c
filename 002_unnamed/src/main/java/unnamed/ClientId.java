package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.StringItem;

/**
 * Utility class that stores a client identifier and has various utility method
 * for various string manipulation tasks on J2ME.
 */
public class ClientId {
   
   /**
    * The client identifier string.
    */
   private String clientId;
   
   /**
    * Initializes a client identifier string by concatenating the given values,
    * in the order delivered, separated by '/'.
    * 
    * @param providedWith the technology the client is programmed with: "java", "flash" or "native".
    * Must not be empty or null.
    * @param appName a user-friendly string describing the application. Must not be empty or null.
    * @param vendorName name of the vendor of the application. Must not be empty or null.
    * 
    * @throws NullPointerException if any of the arguments are null
    * @throws IllegalArgumentException if providedWith is not one of "java", "flash", or "native", if 
    * appName or vendorName are empty strings, or if the identifier is longer than 128 characters
    */
   public ClientId(String providedWith, String appName, String vendorName) {

      // The null checks come first so that the later equals and length calls cannot fail on null.
      // Each failure is logged before it is thrown.
      if (providedWith == null) {
         Logger.error("[ClientId.ClientId] providedWith=null");
         throw new NullPointerException("ClientId(): providedWith=null");
      }
      if (appName == null) {
         Logger.error("[ClientId.ClientId] appName=null");
         throw new NullPointerException("ClientId(): appName=null");
      }
      if (vendorName == null) {
         Logger.error("[ClientId.ClientId] vendorName=null");
         throw new NullPointerException("ClientId(): vendorName=null");
      }
      
      // Matching is case sensitive, so "Java" is rejected.
      if (!providedWith.equals("java") && !providedWith.equals("flash") && !providedWith.equals("native")) {
         Logger.error("[ClientId.ClientId] bad providedWith parameter");
         throw new IllegalArgumentException("ClientId(): bad providedWith parameter");
      }
            
      if (appName.length() == 0) {
         Logger.error("[ClientId.ClientId] appName is empty string");
         throw new IllegalArgumentException("ClientId(): appName is empty string");
      }
      
      if (vendorName.length() == 0) {
         Logger.error("[ClientId.ClientId] vendorName is empty string");
         throw new IllegalArgumentException("ClientId(): vendorName is empty string");
      }
      
      // Example: ("java", "App", "Vendor") gives "java/App/Vendor".
      clientId = (new StringBuffer())
               .append(providedWith)
               .append('/')
               .append(appName)
               .append('/')
               .append(vendorName).toString();
      
      //Check the length of the final identifier string.
      //Maximum length for the client identifier is 128 chars
      if (clientId.length() > 128) {     
         // The limit applies to the joined string, so both separators count toward it. Exactly 128
         // characters is accepted. Unlike the checks above, this failure is not logged.
         throw new IllegalArgumentException("Client identifier too long");
      }
   }
   
   /**
    * Gets the client identifier.
    * 
    * @return the string representation of the client identifier.
    */
   public final String getClientId() {
      return clientId;
   }
   
   /**
    * This leaves clientId null, so getClientId then returns null.
    */
   public ClientId() {
   }
   
   /**
    * This method takes an input string and replaces the first occurrence
    * of the target substring with a replacement string.
    * 
    * @param source input string
    * @param target string in input string to be replaced
    * @param newToken replacement string
    * @param leftBound not used.
    * @param rightBound not used.
    * 
    * @return the input string, with possible replacement made.
    */
   public static String replaceToken(String source, 
                                     String target, 
                                     String newToken,
                                     boolean leftBound, 
                                     boolean rightBound) {
      
      StringBuffer result = new StringBuffer();
      // Only the first occurrence is replaced. Example: replacing "{q}" in "a{q}b{q}" with "x"
      // gives "axb{q}". With no match the source object itself is returned. An empty target
      // matches at index 0, so newToken is prepended.
      int newPos = source.indexOf(target);
      
      if (newPos == -1) {
         //No match at all
         return source;
      }
      
      int targetLength = target.length();
      int pos = 0;
      
      result.append(source.substring(0, newPos));
      result.append(newToken);
      pos = newPos + targetLength;
      
      //Append the rest of the source string
      result.append(source.substring(pos));
      
      return result.toString();
   }
   
   /**
    * Strips a string off trailing punctuation characters.
    * 
    * @param input a string, possibly with trailing punctuation.
    * @return the input string with all trailing dots, commas, closing parens and newline characters removed.
    */
   public static String stripTrailingPunctuation(String input) {
      // Example: "a.b)." gives "a.b". The first pass removes "." and then ")", and the second pass
      // removes nothing.
      String[] punctuation = { ".", ",", ")", "\n" };
      boolean domore = false;
      String output = input;
      
      // domore stays true only when a whole pass removed nothing. An input made only of these
      // characters becomes the empty string, and empty input is returned as it is.
      while (!domore) {
        domore = true;
        for (int i = 0; i < punctuation.length; ++i) {
           if (output.endsWith(punctuation[i])) {
              domore = false;
              output = output.substring(0, output.length() - 1);
           }
        }
      }
      return output;
   }

   /**
    * Splits the input with {@link #splitIntoItems} and moves a leading closing paren of any
    * produced item into a StringItem of its own, placed before that item.
    *
    * @param input the input string
    * @param font the font used to render the string items.
    * @param separator a string to be looked for as separator.
    * @return the StringItems covering the input string.
    */
   public static StringItem[] fixClosingParens(final String input, final Font font, final String separator) {
      Vector tmpParensArray = new Vector();
      // splitIntoItems returns null for null input, so input must not be null here.
      StringItem[] split = splitIntoItems(input, font, separator);
      for (int i = 0; i < split.length; ++i) {
         // Example: the items "see" and ")more" become "see", ")", "more". The paren gets its own
         // item before the item it was cut from, using the same font.
         if (split[i].getText().startsWith(")")) {
            String newContent = split[i].getText().substring(1);
            split[i].setText(newContent);
            StringItem paren = new StringItem("",")");
            paren.setFont(font);
            tmpParensArray.addElement(paren);
         }
         tmpParensArray.addElement(split[i]);
      }
      StringItem[] splitPlus = new StringItem[tmpParensArray.size()];
      tmpParensArray.copyInto(splitPlus);
      tmpParensArray.removeAllElements();
      return splitPlus;
   }

   /**
    * Splits the input into plain text items and hyperlink items. Every hyperlink item starts at an
    * occurrence of the separator and runs to the next linefeed, closing paren or space.
    *
    * @param input the input string
    * @param font the font used to render the string items.
    * @param separator a string to be looked for as separator.
    * @return the produced StringItems, or null if input is a null reference.
    */
   public static StringItem[] splitIntoItems(final String input, final Font font, final String separator) {
      if (input == null)
         return null;

      Vector tmpItemArray;

      final int indexOfSeparator = input.indexOf(separator);
      // With no separator, the whole input becomes one plain item, not trimmed.
      if (indexOfSeparator == -1) {
         // no separators
         StringItem item = new StringItem("", input);
         item.setFont(font);
         return new StringItem[]{item};
      } else {
         tmpItemArray = new Vector();
      }

      int itemStartIndex = 0;
      int separatorIndex = input.indexOf(separator);
      while (separatorIndex != -1) {
         // Text between the previous item and this separator becomes a plain item. One bracket is
         // stripped from each end and whitespace is trimmed.
         if (separatorIndex != itemStartIndex) {
            String trimItem = input.substring(itemStartIndex, separatorIndex);
            if (trimItem.endsWith(")") || trimItem.endsWith("(")) {
               trimItem = trimItem.substring(0, trimItem.length() - 1);
            }
            if (trimItem.startsWith(")") || trimItem.startsWith("(")) {
               trimItem = trimItem.substring(1, trimItem.length());
            }
            trimItem = trimItem.trim();

            // Remaining text of one character or less is dropped, so stray single characters
            // between links do not become items.
            if (trimItem.length() > 1) {
               final StringItem item = new StringItem("", trimItem);
               item.setFont(font);
               tmpItemArray.addElement(item);
            }
         }

         // The result is capped at the last index and is never -1. A link that reaches the end of
         // the input therefore takes the else branch below, even when the last character is itself
         // a break.
         int nextIndex = findBreakIndex(separatorIndex, input.length()-1, input);
         StringItem button = new StringItem("", "", StringItem.HYPERLINK);
         // Every link item gets the same default command, the one at index 0.
         button.setDefaultCommand(CommandSet.getInstance().getCommand(0));
         button.setFont(font);
         if (nextIndex != -1 && nextIndex != input.length() - 1) {
            // This search is capped at the first break, so it returns the same index as nextIndex.
            // The link text runs from the separator up to, but not including, that break.
            int nextNextIndex = findBreakIndex(separatorIndex, nextIndex, input);
            String buttonText = input.substring(separatorIndex, nextNextIndex);
            if (buttonText.endsWith(".") || buttonText.endsWith(",") ||
                    buttonText.endsWith(")")) {
               button.setText(stripTrailingPunctuation(buttonText.substring(0, buttonText.length() - 1)));
               tmpItemArray.addElement(button);
            } else {
               button.setText(buttonText);
               tmpItemArray.addElement(button);
            }
            // Go to the next new Item in the string.
            itemStartIndex = nextNextIndex;
            // Scanning resumes at the break character itself. That character becomes the first
            // character of the next plain item, where a leading paren is stripped.
            separatorIndex = input.indexOf(separator, itemStartIndex);
            // The rest of the tail, not containing the separator. Add it for completeness.
            if (separatorIndex == -1 && input.length() > nextNextIndex) {
               // Text after the last link is added untrimmed and without the bracket stripping
               // applied to earlier plain text.
               final StringItem tailItem = new StringItem("", input.substring(itemStartIndex, input.length()));
               tailItem.setFont(font);
               tmpItemArray.addElement(tailItem);
            }
         } else {
            // The link runs to the end of the input. Both branches end the loop, so no further
            // separators are looked for.
            String buttonText = input.substring(separatorIndex, input.length());
            if (buttonText.endsWith(".") || buttonText.endsWith(",") ||
                    buttonText.endsWith(")") || buttonText.endsWith("\n")) {
               String strippedButtonText = stripTrailingPunctuation(buttonText);
               button.setText(strippedButtonText);
               tmpItemArray.addElement(button);
               // When the link ended in a newline, the punctuation tail cut off by stripping is
               // examined. It is kept only if it is longer than one character and ends in a
               // newline. It then loses that last newline and is trimmed like other plain text.
               if (buttonText.endsWith("\n") &&
                      (buttonText = buttonText.substring(strippedButtonText.length())).endsWith("\n") &&
                      buttonText.length() > 1) {
                  buttonText = buttonText.substring(0, buttonText.length() - 1);
                  String trimBuffer = buttonText.trim();
                  if (trimBuffer.endsWith(")") || trimBuffer.endsWith("(")) {
                     trimBuffer = trimBuffer.substring(0, trimBuffer.length() - 1);
                  }
                  if (trimBuffer.startsWith(")") || trimBuffer.startsWith("(")) {
                     trimBuffer = trimBuffer.substring(1, trimBuffer.length());
                  }
                  trimBuffer = trimBuffer.trim();
                  if (trimBuffer.length() > 1) {
                     StringItem text = new StringItem("", trimBuffer);
                     text.setFont(font);
                     tmpItemArray.addElement(text);
                  }
               }
               break;
            } else {
               button.setText(buttonText);
               tmpItemArray.addElement(button);
               break;
            }
         }
      }
      StringItem[] split = new StringItem[tmpItemArray.size()];
      tmpItemArray.copyInto(split);
      return split;
   }

   /**
    * Returns the first linefeed, space or right paren at or after startPos.
    *
    * @param startPos index where to start searching.
    * @param endPos the largest index that is returned.
    * @param inputString the string to search.
    * @return the position of the first linefeed, right paren or space, or endPos if none comes before it.
    */
   private static int findBreakIndex(final int startPos, final int endPos, final String inputString) {

      // endPos is the default result, so the result is never -1 and never above endPos.
      int minimalIndex = endPos;

      int breakAt;
      // The searches start at startPos, so a break character inside the separator itself counts as
      // a break.
      breakAt = inputString.indexOf("\n", startPos);
      if (breakAt != -1)
         if (breakAt < minimalIndex)
            minimalIndex = breakAt;
      breakAt = inputString.indexOf(")", startPos);
      if (breakAt != -1)
         if (breakAt < minimalIndex)
            minimalIndex = breakAt;
      breakAt = inputString.indexOf(" ", startPos);
      if (breakAt != -1)
         if (breakAt < minimalIndex)
            minimalIndex = breakAt;
      return minimalIndex;
   }

   /**
    * Truncates a string to form a new string that has smaller width than a given width. The returned string
    * is formatted with "..." at the end if truncation has taking place.
    *
    * @param input the string which can be truncated.
    * @param font the font object that is used to measure the length of the input string.
    * @param expectedWidth the maximum length of the string that can be truncated.
    * @param multiLine not used.
    * @param checkTrunc not used.
    * @return the truncated string with the truncate mark "..." when the input string is longer than the given width.
    */
   public static String truncateWithEllipsis(final String input, final Font font, int expectedWidth,
                                             boolean multiLine, boolean checkTrunc) {
      final String preferredTruncation = "...";
      // Keep a small margin.
      expectedWidth -= 2;

      String formattedString;
      // Input that fits within the width minus the 2-pixel margin is returned unchanged.
      final int width = font.stringWidth(input);
      if (width > expectedWidth) {
         // Estimate the cut position, then adjust it until the text fits.
         final char[] inputChars = input.toCharArray();

         // The first guess assumes even character widths. Example: 40 characters measuring 200
         // against a limit of 100 gives 40*100/200 = 20 characters.
         int i = inputChars.length * expectedWidth / width;
         int curWidth = measureWidth(font, inputChars, 0, i);

         while (curWidth < expectedWidth) {
            // The guess grows in proportion to the remaining room, by at least one character, and
            // is clamped to the input length. The loop ends at the latest when the whole input is
            // measured, because it is wider than the limit.
            i += i * (expectedWidth - curWidth) / expectedWidth + 1;
            if (i > inputChars.length)
               i = inputChars.length;
            curWidth = measureWidth(font, inputChars, 0, i);
         }
         // The prefix then shrinks one character at a time until it fits. measureWidth returns 0
         // for length -1, so the loop stops at -1 at worst.
         while (curWidth > expectedWidth && i >= 0) {
            i--;
            curWidth = measureWidth(font, inputChars, 0, i);
         }

         // Step back past spaces and until the text and the truncation mark fit.
         final char spaceChar = ' ';

         if (i < 0) {
            i = 0;
         }

         final int trucStrWidth = font.stringWidth(preferredTruncation);

         // One more character is always dropped. After that, characters are dropped while the
         // prefix ends in a space or the prefix plus "..." is too wide.
         i--;
         while (i > 0 && (inputChars[i - 1] == spaceChar ||
                 measureWidth(font, inputChars, 0, i) > (expectedWidth - trucStrWidth))) {
            i--;
         }
         // With nothing left, the result is just "...".
         if (i < 0) {
            i = 0;
         }
         formattedString = (new StringBuffer(new String(inputChars, 0, i)))
                 .append(preferredTruncation).toString();
      } else {
         formattedString = input;
      }
      return formattedString;
   }

   /**
    * Measures the width of the first characters of a char[] sequence.
    *
    * @param font the font to be used.
    * @param chars the chars to measure.
    * @param offset not used; measuring always starts at index 0.
    * @param length indicates how many chars are measured.
    * @return the width of the portion on the char[] array in the specified font, or 0 if length is out of range.
    */
   private static int measureWidth(final Font font, final char[] chars, final int offset, final int length) {
      // Out-of-range lengths measure as 0. The shrinking loop in truncateWithEllipsis relies on
      // this to stop at -1.
      if (length < 0 || length > chars.length)
         return 0;
      return font.charsWidth(chars, 0, length);
   }
}
