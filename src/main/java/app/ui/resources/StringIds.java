/*
 * Holds one int identifier as a blank final, set during class initialization.
 */
package app.ui.resources;

public final class StringIds {
  public static final int mtrl_badge_content_description;

  static {
    mtrl_badge_content_description = 2131558400;
  }
}
