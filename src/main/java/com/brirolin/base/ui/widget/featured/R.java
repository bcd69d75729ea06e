package com.brirolin.base.ui.widget.featured;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class R {
  private R() {}

  public static final class attr {
    private attr() {}

    public static int sfl_bottomShow = 0x7f040338;

    public static int sfl_cornerRadius = 0x7f040339;

    public static int sfl_dx = 0x7f04033a;

    public static int sfl_dy = 0x7f04033b;

    public static int sfl_leftShow = 0x7f04033c;

    public static int sfl_rightShow = 0x7f04033d;

    public static int sfl_shadowColor = 0x7f04033e;

    public static int sfl_shadowLimit = 0x7f04033f;

    public static int sfl_topShow = 0x7f040340;
  }

  public static final class color {
    private color() {}

    public static int default_tg_shadow_layout_color = 0x7f06007c;
  }

  public static final class styleable {
    private styleable() {}

    public static int[] tgShadowFrameLayout = {
      0x7f040338, 0x7f040339, 0x7f04033a, 0x7f04033b,
      0x7f04033c, 0x7f04033d, 0x7f04033e, 0x7f04033f,
      0x7f040340
    };

    public static int tgShadowFrameLayout_sfl_bottomShow = 0;

    public static int tgShadowFrameLayout_sfl_cornerRadius = 1;

    public static int tgShadowFrameLayout_sfl_dx = 2;

    public static int tgShadowFrameLayout_sfl_dy = 3;

    public static int tgShadowFrameLayout_sfl_leftShow = 4;

    public static int tgShadowFrameLayout_sfl_rightShow = 5;

    public static int tgShadowFrameLayout_sfl_shadowColor = 6;

    public static int tgShadowFrameLayout_sfl_shadowLimit = 7;

    public static int tgShadowFrameLayout_sfl_topShow = 8;
  }
}
