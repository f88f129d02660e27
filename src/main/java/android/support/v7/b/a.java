package android.support.v7.b;

public final class a {
  /**
   * Styleable CardView attributes.
   */
  public final static class d {
    public static final int[] CardView = new int[] {16843071, 16843072, 2130903125, 2130903126, 2130903127, 2130903128, 2130903129, 2130903130, 2130903173, 2130903174, 2130903175, 2130903176, 2130903177};
    public static final int CardView_android_minHeight = 1;

    public static final int CardView_android_minWidth = 0;

    public static final int CardView_cardBackgroundColor = 2;

    public static final int CardView_cardCornerRadius = 3;

    public static final int CardView_cardElevation = 4;

    public static final int CardView_cardMaxElevation = 5;

    public static final int CardView_cardPreventCornerOverlap = 6;

    public static final int CardView_cardUseCompatPadding = 7;

    public static final int CardView_contentPadding = 8;

    public static final int CardView_contentPaddingBottom = 9;

    public static final int CardView_contentPaddingLeft = 10;

    public static final int CardView_contentPaddingRight = 11;

    public static final int CardView_contentPaddingTop = 12;
  }

  /**
   * Styles. 
   */
  public final static class c {
    public static final int Base_CardView = 2131623951;

    public static final int CardView = 2131624110;

    public static final int CardView_Dark = 2131624111;

    public static final int CardView_Light = 2131624112;
  }

  public final static class a_2 {
    public static final int cardview_dark_background = 2131034155;

    public static final int cardview_light_background = 2131034156;

    public static final int cardview_shadow_end_color = 2131034157;

    public static final int cardview_shadow_start_color = 2131034158;
  }

  public final static class b {
    public static final int cardview_compat_inset_shadow = 2131099733;

    public static final int cardview_default_elevation = 2131099734;

    public static final int cardview_default_radius = 2131099735;
  }
}
