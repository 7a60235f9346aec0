/*
 * Checks and repairs email address text typed into an auto-complete field. isValid accepts text
 * only when it tokenizes to exactly one RFC 822 address that matches EMAIL_PATTERN. fixText
 * rebuilds each token's address with stripUnsafeChars, fills in the configured domain when the
 * host is missing, and joins the tokens with a comma and a space.
 */
package sources;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.widget.AutoCompleteTextView;

import java.util.regex.Pattern;

public class EmailAddressValidator implements AutoCompleteTextView.Validator
{
  private static final Pattern EMAIL_PATTERN =
      Pattern.compile("[^\\s@]+@([^\\s@\\.]+\\.)+[a-zA-Z][a-zA-Z][a-zA-Z]*");

  /**
   * Used as the host for addresses that have no @ or whose host strips down to nothing.
   */
  private String domain;

  public EmailAddressValidator(String domain)
  {
    this.domain = domain;
  }

  /**
   * Keeps only printable ASCII minus the specials listed below, so spaces, control and non-ASCII
   * characters vanish; for example "jo hn<x>" becomes "johnx".
   */
  private String stripUnsafeChars(String text)
  {
    StringBuilder s = new StringBuilder();
    for(int i = 0, n = text.length(); i < n; i++)
    {
      char c = text.charAt(i);
      if(c > 32 && c <= 126) // From SPACE to DEL skipping SPACE and DEL
      {
        switch(c)
        {
          case '(': break;
          case ')': break;
          case '<': break;
          case '>': break;
          case '@': break;
          case ',': break;
          case ';': break;
          case ':': break;
          case '\\': break;
          case '"': break;
          case '[': break;
          case ']': break;
          default:
            s.append(c);
        }
      }

    }

    return s.toString();
  }

  public CharSequence fixText(CharSequence invalidText)
  {
    // Remove accented or illegal characters in the local part of the email address
    if(TextUtils.getTrimmedLength(invalidText) == 0)
      return "";

    Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(invalidText);
    StringBuilder text = new StringBuilder();
    for(int i = 0; i < tokens.length; i++)
    {
      String address = tokens[i].getAddress();
      int at = address.indexOf('@');
      if (at < 0)
      {
        tokens[i].setAddress(stripUnsafeChars(address) + "@" + domain);
      }
      else
      {
        String localPart = stripUnsafeChars(address.substring(0, at));
        // Any further @ in the host is stripped as well, so a@b@c becomes local part a and host
        // bc.
        String host = stripUnsafeChars(address.substring(at + 1));
        tokens[i].setAddress(localPart + "@" + (host.length() == 0 ? domain : host));
      }

      text.append(tokens[i].toString());

      if(i + 1 < tokens.length)
        text.append(", ");
    }
    return text;
  }

  public boolean isValid(CharSequence text)
  {
    // Is there exactly one email address? Is the domain correct?
    Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
    // The host is checked only against the pattern; the domain field plays no part in validation.
    return tokens.length == 1 && EMAIL_PATTERN.matcher(tokens[0].getAddress()).matches();
  }

}
