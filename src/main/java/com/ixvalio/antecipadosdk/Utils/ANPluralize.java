/*
 * Chooses a zero, singular or plural message for a count and formats the count into it, taking the
 * templates either as format strings or as string resource ids looked up through a Context.
 */
package com.ixvalio.antecipadosdk.Utils;

import android.content.Context;

public class ANPluralize {

  private ANPluralize(){}

  /**
   * Zero returns its string unformatted. Exactly 1 uses the singular template, and every other
   * count, negatives included, uses the plural one. For example, count 3 with "%d itens" gives "3
   * itens".
   */
  public static String getString( String zeroResString, String singularResString,
                          String pluralResString, int count ) {
    return count == 0 ?
            zeroResString
            : count == 1 ? String.format(singularResString, count)
            : String.format (pluralResString, count);
  }

  /**
   * There is no zero case here, so a count of 0 is formatted with the plural template.
   */
  public static String getString( String singularResString, String pluralResString, int count ) {
    return count == 1 ? String.format(singularResString, count)
            : String.format (pluralResString, count);
  }

  /**
   * Applies the same rules as the string overload, resolving each id only on the branch that uses
   * it.
   */
  public static String getString ( Context context, int zeroResId, int singularResId,
                           int pluralResId, int count ) {
    return count == 0
            ? context.getString (zeroResId)
            : count == 1
            ? String.format (context.getString (singularResId), count)
            : String.format (context.getString (pluralResId), count);
  }

}
